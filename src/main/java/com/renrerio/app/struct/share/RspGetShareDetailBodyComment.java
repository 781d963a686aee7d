/*
 * One comment entry; addtime is a long here, while other addtime fields in these structures are
 * strings.
 */
package com.renrerio.app.struct.share;

public class RspGetShareDetailBodyComment {

	public String userid;
	public String username;
	public String userhead;
	public String shareid;
	public String commentcontent;
	public String replyuserid;
	public String replyusername;
	public long addtime;
}
