/*
 * Request envelope pairing the shared request header with a login body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqLogin {

	public ReqHeader reqhead;
	public ReqLoginBody body;
}
