/*
 * User response body of thirteen string fields; counts such as likednum and sharenum, and status,
 * arrive as strings, not numbers.
 */
package com.renrerio.app.struct.user;

public class RspUserBody {

	public String userid;
	public String userhead;
	public String username;
	public String background;
	public String weibo;
	public String weixin;
	public String douban;
	public String likednum;
	public String is_finish;
	public String mobile;
	public String likenum;
	public String sharenum;
	public String status;
}
