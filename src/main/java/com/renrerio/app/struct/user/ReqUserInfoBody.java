/*
 * User-info request body holding only the userid to look up.
 */
package com.renrerio.app.struct.user;

public class ReqUserInfoBody {

	public String userid;
}
