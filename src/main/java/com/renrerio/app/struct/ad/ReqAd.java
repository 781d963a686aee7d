/*
 * Ad request pairing a ReqHeader with a ReqAdBody, both explicitly null at first.
 */
package com.renrerio.app.struct.ad;

import com.renrerio.app.struct.ReqHeader;

public class ReqAd {

	public ReqHeader reqhead = null;
	public ReqAdBody body = null;
}
