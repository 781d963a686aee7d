/*
 * Message list request body; pageindex is carried as a string, not as a number.
 */
package com.renrerio.app.struct.my;

public class ReqMessageListBody {

	public String userid;
	public String pageindex;
}
