/*
 * Bind request body: userid, bindid, captcha and bindtype, all strings.
 */
package com.renrerio.app.struct.user;

public class ReqBindUserBody {

	public String userid;
	public String bindid;
	public String captcha;
	public String bindtype;
}
