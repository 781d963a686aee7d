/*
 * Detail request body naming shareid and userid, both held as strings.
 */
package com.renrerio.app.struct.share;

public class ReqGetShareDetailBody {

	public String shareid;
	public String userid;
}
