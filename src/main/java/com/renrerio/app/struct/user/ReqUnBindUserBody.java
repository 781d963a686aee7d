/*
 * Unbind body: userid, unbindid and unbindtype; like the bind body, but without a captcha.
 */
package com.renrerio.app.struct.user;

public class ReqUnBindUserBody {

	public String userid;
	public String unbindid;
	public String unbindtype;
}
