/*
 * Add-share response: an RspHeader plus a body that carries a shareid.
 */
package com.renrerio.app.struct.product;

import com.renrerio.app.struct.RspHeader;

public class RspAddShare {

	public RspHeader rsphead;
	public RspAddShareBody body;
}
