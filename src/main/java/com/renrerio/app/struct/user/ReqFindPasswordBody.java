/*
 * Find-password body: userid, the new password and a captcha, all strings.
 */
package com.renrerio.app.struct.user;

public class ReqFindPasswordBody {

	public String userid;
	public String newpassword;
	public String captcha;
}
