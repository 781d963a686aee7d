/*
 * Request envelope pairing the shared request header with an unbind body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqUnBindUser {

	public ReqHeader reqhead;
	public ReqUnBindUserBody body;
}
