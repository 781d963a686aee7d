/*
 * Request envelope pairing the shared request header with a user-info body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqUserInfo {

	public ReqHeader reqhead;
	public ReqUserInfoBody body;
}
