/*
 * Request envelope pairing the shared request header with a user-update body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqUpdateUser {

	public ReqHeader reqhead;
	public ReqUpdateUserBody body;
}
