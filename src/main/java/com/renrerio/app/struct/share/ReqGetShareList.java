package com.renrerio.app.struct.share;

import com.renrerio.app.struct.ReqHeader;

public class ReqGetShareList {

	public ReqHeader reqhead;
	/**
	 * body is typed ReqgetShareListBody, with a lowercase g in its name.
	 */
	public ReqgetShareListBody body;
}
