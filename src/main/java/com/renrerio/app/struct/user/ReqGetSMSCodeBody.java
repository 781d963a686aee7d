/*
 * SMS-code request body: the mobile number and captchatype, both strings.
 */
package com.renrerio.app.struct.user;

public class ReqGetSMSCodeBody {

	public String mobile;
	public String captchatype;
}
