/*
 * Response envelope pairing the shared response header with a user body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.RspHeader;

public class RspUser {

	public RspHeader rsphead;
	public RspUserBody body;
}
