/*
 * Version response with an extra nesting level, so the details are read through body.app.
 */
package com.renrerio.app.struct.setting;

import com.renrerio.app.struct.RspHeader;

public class RsqUpdateVersion {

	public RspHeader rsphead;
	public RsqUpdateVersionApp body;
}
