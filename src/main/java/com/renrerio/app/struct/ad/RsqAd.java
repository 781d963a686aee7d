/*
 * Ad response pairing an RspHeader with an RsqAdBody that holds imgurl.
 */
package com.renrerio.app.struct.ad;

import com.renrerio.app.struct.RspHeader;

public class RsqAd {

	public RspHeader rsphead;
	public RsqAdBody body;
}
