/*
 * Like body with userid, shareid and liketype, each held as a string.
 */
package com.renrerio.app.struct.product;

public class ReqSendLikeShareBody {

	public String userid;
	public String shareid;
	public String liketype;
}
