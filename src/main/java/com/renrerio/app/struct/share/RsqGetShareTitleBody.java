/*
 * Body with four string fields: weibo, douban, weixin_pengyou and weixin_haoyou.
 */
package com.renrerio.app.struct.share;

public class RsqGetShareTitleBody {

	public String weibo;
	public String douban;
	public String weixin_pengyou;
	public String weixin_haoyou;
}
