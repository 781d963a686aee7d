/*
 * Share list response: an RspHeader plus a body with counts and share items.
 */
package com.renrerio.app.struct.share;

import com.renrerio.app.struct.RspHeader;

public class RspGetShareList {

	public RspHeader rsphead;
	public RspGetShareListBody body;
}
