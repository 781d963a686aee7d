/*
 * Unread count request: a ReqHeader plus a body that names the userid.
 */
package com.renrerio.app.struct.my;

import com.renrerio.app.struct.ReqHeader;

public class ReqGetUnReadmsgCount {

	public ReqHeader reqhead = null;
	public ReqGetUnReadmsgCountBody body;
}
