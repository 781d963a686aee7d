/*
 * Add-share request combining a ReqHeader with a ReqAddShareBody holding the share data.
 */
package com.renrerio.app.struct.product;

import com.renrerio.app.struct.ReqHeader;

public class ReqAddShare {

	public ReqHeader reqhead;
	public ReqAddShareBody body;
}
