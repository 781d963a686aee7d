/*
 * Callback contract through which the network layer hands parsed replies back. There is one method
 * per reply type, and each gets the Handler passed with the request, the reqId and the cmdType,
 * while errors go to a single shared method. SquareNewFragment reads a GET_SHARE_LIST reply as
 * Message.what equal to the command, arg1 0 for success and obj as the RspGetShareList. An
 * implementation that posts to that handler therefore has to fill the Message in that shape. Like
 * replies are read the same way by what and arg1.
 */
package com.app.network;

import android.os.Handler;

import com.renrerio.app.struct.ad.RsqAd;
import com.renrerio.app.struct.my.RsqGetUnReadmsgCount;
import com.renrerio.app.struct.my.RsqMessageList;
import com.renrerio.app.struct.my.RsqReadMessage;
import com.renrerio.app.struct.product.RspAddComment;
import com.renrerio.app.struct.product.RspAddReport;
import com.renrerio.app.struct.product.RspAddShare;
import com.renrerio.app.struct.product.RspDeleteShare;
import com.renrerio.app.struct.product.RspSendLikeShare;
import com.renrerio.app.struct.setting.RsqAddFeedBack;
import com.renrerio.app.struct.setting.RsqUpdateVersion;
import com.renrerio.app.struct.share.RspGetShareDetail;
import com.renrerio.app.struct.share.RspGetShareList;
import com.renrerio.app.struct.share.RsqGetShareTitle;
import com.renrerio.app.struct.topic.RspGetTopicDetail;
import com.renrerio.app.struct.topic.RspGetTopicList;
import com.renrerio.app.struct.user.RspGetSMSCode;
import com.renrerio.app.struct.user.RspResult;
import com.renrerio.app.struct.user.RspUser;

/**
 * 网络回调接口
 */
public interface ICommonCallBackListener {
    /**
     * Each typed callback gets the Handler given with the request plus reqId and cmdType, so a
     * reply can be posted back to the caller that asked for it.
     */
    void onRspUser(Handler handler, RspUser rspUser, int reqId, int cmdType);
    /**
     * Login and registration replies carry the same RspUser type as onRspUser; the method called,
     * together with cmdType, tells them apart.
     */
    void onRspLogin(Handler handler, RspUser rspUser, int reqId, int cmdType);
    void onRspRegister(Handler handler, RspUser rspUser, int reqId, int cmdType);
    void onRspGetSMSCode(Handler handler, RspGetSMSCode smscode, int reqId, int cmdType);
    void onRspResult(Handler handler, RspResult rspResult, int reqId, int cmdType);
    /**
     * Unlike the other callbacks, it gets no Handler or cmdType, only the ResponseResult and
     * reqId, so the reqId is what links an error to its request.
     */
    void onRspError(ResponseResult responseResult,int reqId);
    /**
     * The prefixes differ, with Rsq here and Rsp elsewhere, and both spellings appear in the
     * struct class names too.
     */
    void onRsqUpdateApp(Handler handler, RsqUpdateVersion rspUpdateVersion, int reqId, int cmdType);
    // 获取轮播广告
    void onRspGetAd(Handler handler,RsqAd rsp,int reqId,int cmdType);
    // 话题列表
    void onRspGetTopicList(Handler handler,RspGetTopicList rsp,int reqId,int cmdType);
    // 话题详情
    void onRspGetTopicDetail(Handler handler,RspGetTopicDetail rsp,int reqId,int cmdType);
    // 拿到分享列表
    void onRspGetShareList(Handler handler,RspGetShareList rsp,int reqId,int cmdType);
    // 分享详情
    void onRspGetShareDetail(Handler handler,RspGetShareDetail rsp,int reqId,int cmdType);
    // 点赞
    void onRspLikeShare(Handler handler,RspSendLikeShare rsp,int reqId,int cmdType);
    // 评论
    void onRspAddComment(Handler handler,RspAddComment rsp,int reqId,int cmdType);
    // 分享上传
    void onRspAddShare(Handler handler,RspAddShare rsp,int reqId,int cmdType);
    // 分享的标题
    void onRsqGetShareTitle(Handler handler,RsqGetShareTitle rsp,int reqId,int cmdType);
    // 删除分享
    void onRspDeleteShare(Handler handler,RspDeleteShare rsp,int reqId,int cmdType);
    // 用户举报
    void onRspAddReport(Handler handler,RspAddReport rsp,int reqId,int cmdType);
    // 意见反馈
    void onRsqAddFeedBack(Handler handler,RsqAddFeedBack rsp,int reqId,int cmdType);
    // 消息列表
    void onRsqMessageList(Handler handler,RsqMessageList rsp,int reqId,int cmdType);
    // 设置消息为阅读
    void onRsqReadMessage(Handler handler,RsqReadMessage rsp,int reqId,int cmdType);
    // 未读消息数量
    void onRsqGetUnReadmsgCount(Handler handler,RsqGetUnReadmsgCount rsp,int reqId,int cmdType);
}
