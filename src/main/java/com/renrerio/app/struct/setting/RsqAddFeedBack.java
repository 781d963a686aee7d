/*
 * Feedback response: an RspHeader plus an RsqAddFeedBackBody that declares no fields.
 */
package com.renrerio.app.struct.setting;

import com.renrerio.app.struct.RspHeader;

public class RsqAddFeedBack {

	public RspHeader rsphead;
	public RsqAddFeedBackBody body;
}
