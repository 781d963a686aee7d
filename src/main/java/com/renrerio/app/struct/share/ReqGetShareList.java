/*
 * Share list request combining a ReqHeader with a ReqGetShareListBody of paging fields.
 */
package com.renrerio.app.struct.share;

import com.renrerio.app.struct.ReqHeader;

public class ReqGetShareList {

	public ReqHeader reqhead;
	public ReqGetShareListBody body;
}
