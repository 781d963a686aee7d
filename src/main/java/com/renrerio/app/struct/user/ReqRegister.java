/*
 * Request envelope pairing the shared request header with a registration body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqRegister {

	public ReqHeader reqhead;
	public ReqRegisterBody body;
}
