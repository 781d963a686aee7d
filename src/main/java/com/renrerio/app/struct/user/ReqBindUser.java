/*
 * Request envelope pairing the shared request header with a bind-user body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqBindUser {

	public ReqHeader reqhead;
	public ReqBindUserBody body;
}
