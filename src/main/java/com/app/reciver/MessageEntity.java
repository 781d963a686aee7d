/*
 * Plain data holder for one push message, with public fields and no behaviour.
 */
package com.app.reciver;

/**
 * 推送消息：extras中的字段与消息列表项同名，content和titile为推送的内容和标题
 */
public class MessageEntity {
	public String msgid;
	public int msgtype;
	public String shareid;
	public String content;
	public String titile;
}
