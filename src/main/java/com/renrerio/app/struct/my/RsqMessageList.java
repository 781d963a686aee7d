/*
 * Message list response: an RspHeader plus a body with a count and a list of items.
 */
package com.renrerio.app.struct.my;

import com.renrerio.app.struct.RspHeader;

public class RsqMessageList {

	public RspHeader rsphead;
	public RsqMessageListBody body;
}
