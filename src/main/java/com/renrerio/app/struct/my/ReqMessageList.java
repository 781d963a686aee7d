/*
 * Message list request combining a ReqHeader with a userid and pageindex body.
 */
package com.renrerio.app.struct.my;

import com.renrerio.app.struct.ReqHeader;

public class ReqMessageList {

	public ReqHeader reqhead = null;
	public ReqMessageListBody body;
}
