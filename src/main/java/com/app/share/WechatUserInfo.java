/*
 * Copies three entries of a WeChat profile map into strings; a missing key becomes the text
 * "null".
 */
package com.app.share;

import java.util.Map;

/**
 * 微信用户信息
 */
public class WechatUserInfo {
	public String openid;
	public String nickname;
	public String headimgurl;

	public WechatUserInfo(Map<String, Object> info) {
		openid = String.valueOf(info.get("openid"));
		nickname = String.valueOf(info.get("nickname"));
		headimgurl = String.valueOf(info.get("headimgurl"));
	}
}
