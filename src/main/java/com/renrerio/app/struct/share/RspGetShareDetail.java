/*
 * Share detail response: an RspHeader plus a body holding the share content, like items and
 * comments.
 */
package com.renrerio.app.struct.share;

import com.renrerio.app.struct.RspHeader;

public class RspGetShareDetail {

	public RspHeader rsphead;
	public RspGetShareDetailBody body;
}
