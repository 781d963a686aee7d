/*
 * Request envelope pairing the shared request header with a password-update body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqUpdatePassword {

	public ReqHeader reqhead;
	public ReqUpdatePasswordBody body;
}
