/*
 * Request envelope pairing the shared request header with a find-password body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqFindPassword {

	public ReqHeader reqhead;
	public ReqFindPasswordBody body;
}
