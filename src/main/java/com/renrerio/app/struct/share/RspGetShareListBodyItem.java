/*
 * One share in a list; haveliked is a string here while the detail body uses an int, and userlist
 * reuses RspGetShareDetailBodyLikeItem entries.
 */
package com.renrerio.app.struct.share;

import java.util.List;

public class RspGetShareListBodyItem {

	public String shareid;
	public String userid;
	public String username;
	public String userhead;
	public String sharecontent;
	public String shareoriginal;
	public String likenum;
	public String addtime;
	public String shareimg;
	public String topicid;
	public List<RspGetShareDetailBodyLikeItem> userlist;
	public String haveliked;
}
