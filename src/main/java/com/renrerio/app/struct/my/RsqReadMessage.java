/*
 * Read-message response: an RspHeader plus an RsqReadMessageBody that declares no fields.
 */
package com.renrerio.app.struct.my;

import com.renrerio.app.struct.RspHeader;

public class RsqReadMessage {

	public RspHeader rsphead;
	public RsqReadMessageBody body;
}
