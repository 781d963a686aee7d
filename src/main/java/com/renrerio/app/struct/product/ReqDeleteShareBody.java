/*
 * Delete-share body identifying the share by userid and shareid, both held as strings.
 */
package com.renrerio.app.struct.product;

public class ReqDeleteShareBody {

	public String userid;
	public String shareid;
}
