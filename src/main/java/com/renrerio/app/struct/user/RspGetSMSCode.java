/*
 * Response envelope pairing the shared response header with an SMS-code body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.RspHeader;

public class RspGetSMSCode {

	public RspHeader rsphead;
	public RspGetSMSCodeBody body;
}
