/*
 * A database-mapped record of one user's profile, stored in table "HostUserInfo" at schema version
 * 4 with userId as its key. createUser builds an instance from the body of an RspUser response by
 * copying each profile field. The string constants hold column-style names that other code can use
 * as keys.
 */
package com.app.data.bean;

import com.common.dblib.annotation.Column;
import com.common.dblib.annotation.Id;
import com.common.dblib.annotation.Table;
import com.renrerio.app.struct.user.RspUser;

@Table(name = "HostUserInfo",version = 4)
public class HostUserInfo{
	
	/**
	 * These are plain name strings. USER_ID is "userid" while the key field below is userId, so
	 * the constant and the field name differ in case.
	 */
	public static final String USER_ID = "userid";
	public static final String USERHEAD = "userhead";
	public static final String USERNAME = "username";
	public static final String BACKGROUND = "background";
	public static final String WEIBO = "weibo";
	public static final String WEIXIN = "weixin";
	public static final String DOUBAN = "douban";
	public static final String LIKEDNUM = "likednum";
	public static final String IS_FINISH = "is_finish";
	public static final String MOBILE = "mobile";
	public static final String LIKENUM = "likenum";
	public static final String SHARENUM = "sharenum";
	public static final String STATUS = "status";
	public static final String ISACTIVE = "isActive";
	/**
	 * Primary key with id strategy 1. createUser fills it by parsing a string, not by reading a
	 * number directly.
	 */
	@Id(strategy = 1)
	public long userId;
	@Column
	public String userhead;
	@Column
	public String username;
	@Column
	public String background;
	@Column
	public String weibo;
	@Column
	public String weixin;
	@Column
	public String douban;
	@Column
	public String likednum;
	@Column
	public String is_finish;
	@Column
	public String mobile;
	@Column
	public String likenum;
	@Column
	public String sharenum;
	@Column
	public String status;
	/**
	 * createUser never sets this flag, so a freshly created instance keeps the default false until
	 * a caller changes it.
	 */
	@Column
	public boolean isActive;
	
	/**
	 * 创建并自动赋值
	 */
	public static HostUserInfo createUser(RspUser huser){
		HostUserInfo mHostUserInfo = new HostUserInfo();
		// huser and huser.body must be non-null. Long.parseLong throws NumberFormatException if
		// userid is null or not a decimal number; for example "1024" becomes 1024L.
		mHostUserInfo.userId = Long.parseLong(huser.body.userid);
		// The remaining fields are copied as they are, and the like, liked and share counts stay
		// strings with no conversion.
		mHostUserInfo.userhead = huser.body.userhead;
		mHostUserInfo.username = huser.body.username;
		mHostUserInfo.background = huser.body.background;
		mHostUserInfo.weibo = huser.body.weibo;
		mHostUserInfo.weixin = huser.body.weixin;
		mHostUserInfo.douban = huser.body.douban;
		mHostUserInfo.likednum = huser.body.likednum;
		mHostUserInfo.is_finish = huser.body.is_finish;
		mHostUserInfo.mobile = huser.body.mobile;
		mHostUserInfo.likenum = huser.body.likenum;
		mHostUserInfo.sharenum = huser.body.sharenum;
		mHostUserInfo.status = huser.body.status;
		return mHostUserInfo;
		
	}
}
