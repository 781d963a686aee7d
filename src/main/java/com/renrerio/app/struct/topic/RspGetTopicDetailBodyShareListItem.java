/*
 * One share entry with its shareid, shareimg, sharecontent, userid and userhead strings.
 */
package com.renrerio.app.struct.topic;

public class RspGetTopicDetailBodyShareListItem {

	public String shareid;
	public String shareimg;
	public String sharecontent;
	public String userid;
	public String userhead;
}
