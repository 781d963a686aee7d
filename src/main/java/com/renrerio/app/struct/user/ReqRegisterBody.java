/*
 * Registration body: mobile number, password and captcha, each one a string.
 */
package com.renrerio.app.struct.user;

public class ReqRegisterBody {

	public String mobile;
	public String password;
	public String captcha;
}
