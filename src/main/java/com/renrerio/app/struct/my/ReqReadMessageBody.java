/*
 * Body holding the msgid string for the read-message request, with no other fields.
 */
package com.renrerio.app.struct.my;

public class ReqReadMessageBody {

	public String msgid;
}
