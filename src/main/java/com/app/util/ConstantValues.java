/*
 * Holds shared string keys, request codes and fixed values used across the app: extra and setting
 * key names, a date pattern, a share link prefix, report type codes and the local database file
 * name.
 */
package com.app.util;

import android.os.Environment;

public class ConstantValues {

	public static final String WEB_WINDOW_CALL = "call";

	
	
	public static final String IMAGE_PATH = "imagePath";
	
	/**
	 * Not final, so it can be reassigned at runtime; its starting value is computed once, when the
	 * class loads, from the external storage root.
	 */
	public static String cachePath = Environment.getExternalStorageDirectory()+"/hz/Cache/";
	
	public static final String SPLASH_IMG = "splash_img";
	
	public static final String WEB_URL = "webUrl";
	public static final String WEB_TITLE = "web_title";
	public static final String Media_URL = "mediaUrl";

	public static final String MESSAGES_TYPE = "messages_type";
    

	public static final String yyyyMMddHHmm = "yyyy-MM-dd HH:mm";
	/**
	 * === shareID
	 */
	public static final String SHARE_ID = "share_id";
	//share url
	public static final String SHARE_URL = "http://app.example/web/index.php?m=share&a=index&id=";

	// 注册+校验
	public static final String MESSAGE_STATUS = "message_status";
	public static final String SMS_CODE = "sms_code";
	
	public static final String PASSWORD_TYPE = "password_type";
	public static final String USERINFO_UPDATE = "userinfo_update";
	// 手机号码
	public static final String PHONE = "PHONE";
	// 密码
	public static final String PASSWORD = "PASSWORD";
	// 是否自动登录
	public static final String LOGIN = "LOGIN";
	
	//是否添加快捷方式
	public static final String IS_ADD_SHORTCUT = "IS_ADD_SHORTCUT";
	
	
	/**
	 * Six distinct consecutive request codes, 16 through 21; a new code must not reuse any of
	 * these values.
	 */
	public static final int REQUEST_MEPAGE = 16;
	public static final int REQUEST_MESSAGE = 17;
	public static final int REQUEST_SETTING = 18;
	public static final int REQUEST_SHARE_DETAIL = 19;
	public static final int REQUEST_SHARE_DETAIL_LOVE = 20;
	public static final int REQUEST_SHARE_DETAIL_PRODUCT = 21;

	
	/**
	 * 检查是否新消息的StartActivity页面动作常量值
	 */
	public static final String ME_PAGE_STATUS = "me_page_status";
	
	
	/**
	 * Separate key names for the what, arg1, arg2 and obj parts of a message, plus an id.
	 */
	public static final String MSG_WHAT = "msg_what";
	public static final String MSG_ARG1 = "msg_arg1";
	public static final String MSG_ARG2 = "msg_arg2";
	public static final String MSG_OBJ = "msg_obj";
	public static final String MSG_ID = "msg_id";
	
	
	
	/** 手机系统 1:Android**/
	public static final String OS_NAME = "1";
	
	
	
	public static final String DATABASE_NAME = "laneta.db";
	
	//类型 1：广告 2：色情 3 :人身攻击 ；4：信息轰炸
	public static final String REPORT_TYPE_ADVERTISING = "1";
	public static final String REPORT_TYPE_PORN = "2";
	public static final String REPORT_TYPE_LIFE_ATTACK = "3";
	public static final String REPORT_TYPE_LIMIT_INFO = "4";
}
