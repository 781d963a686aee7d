/*
 * Same fields as the SMS-code body, plus a userid, all three strings.
 */
package com.renrerio.app.struct.user;

public class ReqGetSMSUserBody {

	public String userid;
	public String mobile;
	public String captchatype;
}
