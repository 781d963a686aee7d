/*
 * One message list entry; every field, addtime and status included, is held as a plain string with
 * no conversion.
 */
package com.renrerio.app.struct.my;

public class RsqMessageListBodyItem {

	public String msgid;
	public String msgtype;
	public String msgcontent;
	public String addtime;
	public String status;
	public String fromuserid;
	public String userhead;
	public String username;
	public String shareimg;
	public String shareid;
	public String msgurl;
}
