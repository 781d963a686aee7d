/*
 * Version-update request combining a ReqHeader with a body that names the os.
 */
package com.renrerio.app.struct.setting;

import com.renrerio.app.struct.ReqHeader;

public class ReqUpdateVersion {

	public ReqHeader reqhead;
	public ReqUpdateVersionBody body;
}
