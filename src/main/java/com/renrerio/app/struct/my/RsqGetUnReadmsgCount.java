/*
 * Unread count response pairing an RspHeader with a body whose count is text.
 */
package com.renrerio.app.struct.my;

import com.renrerio.app.struct.RspHeader;

public class RsqGetUnReadmsgCount {

	public RspHeader rsphead;
	public RsqGetUnReadmsgCountBody body;
}
