/*
 * Request envelope pairing the shared request header with an SMS-code body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqGetSMSCode {

	public ReqHeader reqhead;
	public ReqGetSMSCodeBody body;
}
