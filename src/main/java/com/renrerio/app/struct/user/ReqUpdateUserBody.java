/*
 * User-update body: userid, headimg with its imgtype, and username, all strings.
 */
package com.renrerio.app.struct.user;

public class ReqUpdateUserBody {

	public String userid;
	public String headimg;
	public String imgtype;
	public String username;
}
