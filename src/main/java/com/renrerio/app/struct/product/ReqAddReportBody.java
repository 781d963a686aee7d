/*
 * Report body naming userid, shareid, reporttype and content, all held as strings.
 */
package com.renrerio.app.struct.product;

public class ReqAddReportBody {

	public String userid;
	public String shareid;
	public String reporttype;
	public String content;
}
