/*
 * Read-message request combining a ReqHeader with a body that holds msgid.
 */
package com.renrerio.app.struct.my;

import com.renrerio.app.struct.ReqHeader;

public class ReqReadMessage {

	public ReqHeader reqhead = null;
	public ReqReadMessageBody body;
}
