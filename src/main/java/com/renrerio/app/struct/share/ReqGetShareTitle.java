/*
 * Share title request combining a ReqHeader with a body that declares no fields.
 */
package com.renrerio.app.struct.share;

import com.renrerio.app.struct.ReqHeader;

public class ReqGetShareTitle {

	public ReqHeader reqhead;
	public ReqGetShareTitleBody body;
}
