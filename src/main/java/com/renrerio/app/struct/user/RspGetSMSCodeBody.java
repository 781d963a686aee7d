/*
 * SMS-code response body: a captcha and a userid, both strings.
 */
package com.renrerio.app.struct.user;

public class RspGetSMSCodeBody {

	public String captcha;
	public String userid;
}
