/*
 * Like entry holding userid, username and userhead; share list items reuse it for their userlist.
 */
package com.renrerio.app.struct.share;

public class RspGetShareDetailBodyLikeItem {

	public String userid;
	public String username;
	public String userhead;
}
