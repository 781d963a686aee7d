/*
 * Share title response pairing an RspHeader with an RsqGetShareTitleBody.
 */
package com.renrerio.app.struct.share;

import com.renrerio.app.struct.RspHeader;

public class RsqGetShareTitle {

	public RspHeader rsphead;
	public RsqGetShareTitleBody body;
}
