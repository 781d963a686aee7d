/*
 * Report request combining a ReqHeader with a ReqAddReportBody holding the report data.
 */
package com.renrerio.app.struct.product;

import com.renrerio.app.struct.ReqHeader;

public class ReqAddReport {

	public ReqHeader reqhead;
	public ReqAddReportBody body;
}
