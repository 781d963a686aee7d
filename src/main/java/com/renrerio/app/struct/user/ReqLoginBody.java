/*
 * Login body: loginid, password and logintype, each one a string.
 */
package com.renrerio.app.struct.user;

public class ReqLoginBody {

	public String loginid;
	public String password;
	public String logintype;
}
