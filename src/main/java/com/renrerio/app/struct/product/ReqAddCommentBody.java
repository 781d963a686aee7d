/*
 * Comment body with commentuserid, replyuserid, shareid, shareuserid and commentcontent, all held
 * as strings.
 */
package com.renrerio.app.struct.product;

public class ReqAddCommentBody {

	public String commentuserid;
	public String replyuserid;
	public String shareid;
	public String shareuserid;
	public String commentcontent;
}
