/*
 * Password-update body: userid with the old and new passwords as strings.
 */
package com.renrerio.app.struct.user;

public class ReqUpdatePasswordBody {

	public String userid;
	public String oldpassword;
	public String newpassword;
}
