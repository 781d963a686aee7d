/*
 * Share content inside detail responses; likenum and addtime are strings, and unlike list items it
 * has no shareimg field.
 */
package com.renrerio.app.struct.share;

public class RspGetShareDetailBodyContent {

	public String shareid;
	public String userid;
	public String username;
	public String userhead;
	public String sharecontent;
	public String shareoriginal;
	public String likenum;
	public String addtime;
	public String topicid;
	
}
