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
     * Each typed callback gets the Handler given with the request plus reqId and errorcode, so a
     * reply can be posted back to the caller that asked for it.
     */
    void onRspUser(Handler handler, RspUser rspUser, int reqId, int errorcode);
    void onRspLogin(Handler handler, RspUser rspUser, int reqId, int errorcode);
    void onRspRegister(Handler handler, RspUser rspUser, int reqId, int errorcode);
    void onRspGetSMSCode(Handler handler, RspGetSMSCode smscode, int reqId, int errorcode);
    void onRspResult(Handler handler, RspResult rspUser, int reqId, int errorcode);
    /**
     * The error path carries no Handler and no typed body, so reqId is its only link back to the
     * request.
     */
    void onRspError(ResponseResult responseResult,int reqId);
    void onRsqUpdateApp(Handler handler, RsqUpdateVersion rspUpdateVersion, int reqId, int errorcode);
    // 获取轮播广告
    void onRspGetAd(Handler handler,RsqAd rspId,int reqId,int errorcode);
    // 话题列表
    void onRspGetTopicList(Handler handler,RspGetTopicList rspId,int reqId,int errorcode);
    // 话题详情
    void onRspGetTopicDetail(Handler handler,RspGetTopicDetail rspId,int reqId,int errorcode);
    // 拿到分享列表
    void onRspGetShareList(Handler handler,RspGetShareList rspId,int reqId,int errorcode);
    // 分享详情
    void onRspGetShareDetail(Handler handler,RspGetShareDetail rspId,int reqId,int errorcode);
    // 点赞
    void onRspLikeShare(Handler handler,RspSendLikeShare rspId,int reqId,int errorcode);
    // 评论
    void onRspAddComment(Handler handler,RspAddComment rspId,int reqId,int errorcode);
    // 分享上传
    void onRspAddShare(Handler handler,RspAddShare rspId,int reqId,int errorcode);
    // 分享的标题
    void onRsqGetShareTitle(Handler handler,RsqGetShareTitle rspId,int reqId,int errorcode);
    // 删除分享
    void onRspDeleteShare(Handler handler,RspDeleteShare rspId,int reqId,int errorcode);
    // 用户举报
    void onRspAddReport(Handler handler,RspAddReport rspId,int reqId,int errorcode);
    // 意见反馈
    void onRsqAddFeedBack(Handler handler,RsqAddFeedBack rspId,int reqId,int errorcode);
    // 消息列表
    void onRsqMessageList(Handler handler,RsqMessageList rspId,int reqId,int errorcode);
    // 设置消息为阅读
    void onRsqReadMessage(Handler handler,RsqReadMessage rspId,int reqId,int errorcode);
    // 未读消息数量
    void onRsqGetUnReadmsgCount(Handler handler,RsqGetUnReadmsgCount rspId,int reqId,int errorcode);
}
