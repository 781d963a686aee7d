/*
 * Share body with userid, shareimg, sharecontent and topicid, all held as strings.
 */
package com.renrerio.app.struct.product;

public class ReqAddShareBody {

	public String userid;
	public String shareimg;
	public String sharecontent;
	public String topicid;
}
