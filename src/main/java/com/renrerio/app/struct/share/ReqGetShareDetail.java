/*
 * Share detail request combining a ReqHeader with a body holding shareid and userid.
 */
package com.renrerio.app.struct.share;

import com.renrerio.app.struct.ReqHeader;

public class ReqGetShareDetail {

	public ReqHeader reqhead;
	public ReqGetShareDetailBody body;
}
