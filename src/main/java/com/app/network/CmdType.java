/*
 * Integer codes naming each network command; the fragment switches on them as Message.what, and
 * the callback interface passes them as cmdType. Because switch cases match on these values, each
 * one has to stay distinct.
 */
package com.app.network;

public class CmdType {

    public static final int LOGIN=1;
    public static final int GET_CAPTCHA=2;
    public static final int REGISTER = 3;
    public static final int USER_UPDATE=4;
    public static final int USER_BIND = 5;
    public static final int USER_PASSWORD_UPDATE = 6;
    public static final int USER_PASSWORD_FIND = 7;
    public static final int USER_USERINFO = 8;
    public static final int USER_UNBIND = 9;
    public static final int UPDATE_APP = 11;
    /**
     * The only negative code, kept apart from the positive request codes.
     */
    public static final int EXCEPTION = -1;
    /**
     * The codes from GET_AD onward run from 100 to 116 in steps of one.
     */
    public static final int GET_AD = 100;
    public static final int GET_TOPIC_LIST = 101;
    public static final int GET_TOPIC_DETAIL = 102;
    /**
     * The square fragment's handler matches replies on this value and on LIKE_SHARE.
     */
    public static final int GET_SHARE_LIST = 103;
    public static final int GET_SHARE_DETAIL = 104;
    public static final int GET_USER_LIST = 105;
    public static final int GET_COMMENT_LIST = 106;
    public static final int ADD_SHARE = 107;
    public static final int LIKE_SHARE = 108;
    public static final int ADD_COMMENT = 109;
    public static final int GET_MESSAGE_LIST = 110;
    // 获取分享标题
    public static final int GET_SHARE_TITLE = 111;
    // 删除分享
    public static final int DELETE_SHARE = 112;
    // 用户举报
    public static final int ADD_REPORT = 113;
    // 意见反馈
    public static final int ADD_FEED_BACk = 114;
    // 消息中心-阅读消息
    public static final int READ_MESSAGE = 115;
    // 消息中心-未读消息数量
    public static final int UNREAD_MSG_COUNT = 116;

}
