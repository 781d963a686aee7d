/*
 * Response envelope pairing the shared response header with an empty result body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.RspHeader;

public class RspResult {

	public RspHeader rsphead;
	public RspResultBody body;
}
