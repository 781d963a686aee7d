/*
 * Converts between request and reply objects and the JSON byte payloads exchanged with the server.
 * Every static send method builds a request object, gives it a header through createReqHeader (the
 * command plus the next sequence number), fills the body and returns the UTF-8 bytes from toJson.
 * onResponse works in the other direction on the single instance: a reply with a zero resultCode
 * and data is decoded into the class for its cmdType and rejected if its seq was seen before.
 * Otherwise it goes to the matching ICommonCallBackListener method, or through onServCodeError
 * when svrcode is nonzero. getInstance has to run first, because it creates that instance and
 * fixes its listener.
 */
package com.app.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.app.ApplicationContext;
import com.app.util.BitmapUtils;
import com.app.util.GeneralUtil;
import com.common.algorithm.MD5;
import com.common.util.TLog;
import com.google.gson.Gson;
import com.renrerio.app.struct.ReqHeader;
import com.renrerio.app.struct.ReqSuperBody;
import com.renrerio.app.struct.RspHeader;
import com.renrerio.app.struct.ad.ReqAd;
import com.renrerio.app.struct.ad.RsqAd;
import com.renrerio.app.struct.my.ReqGetUnReadmsgCount;
import com.renrerio.app.struct.my.ReqGetUnReadmsgCountBody;
import com.renrerio.app.struct.my.ReqMessageList;
import com.renrerio.app.struct.my.ReqMessageListBody;
import com.renrerio.app.struct.my.ReqReadMessage;
import com.renrerio.app.struct.my.ReqReadMessageBody;
import com.renrerio.app.struct.my.RsqGetUnReadmsgCount;
import com.renrerio.app.struct.my.RsqMessageList;
import com.renrerio.app.struct.my.RsqReadMessage;
import com.renrerio.app.struct.product.ReqAddCommentBody;
import com.renrerio.app.struct.product.ReqAddComment;
import com.renrerio.app.struct.product.ReqAddReport;
import com.renrerio.app.struct.product.ReqAddReportBody;
import com.renrerio.app.struct.product.ReqAddShare;
import com.renrerio.app.struct.product.ReqAddShareBody;
import com.renrerio.app.struct.product.ReqDeleteShare;
import com.renrerio.app.struct.product.ReqDeleteShareBody;
import com.renrerio.app.struct.product.ReqSendLikeShare;
import com.renrerio.app.struct.product.ReqSendLikeShareBody;
import com.renrerio.app.struct.product.RspAddComment;
import com.renrerio.app.struct.product.RspAddReport;
import com.renrerio.app.struct.product.RspAddShare;
import com.renrerio.app.struct.product.RspDeleteShare;
import com.renrerio.app.struct.product.RspSendLikeShare;
import com.renrerio.app.struct.setting.ReqAddFeedBack;
import com.renrerio.app.struct.setting.ReqAddFeedBackBody;
import com.renrerio.app.struct.setting.ReqUpdateVersion;
import com.renrerio.app.struct.setting.ReqUpdateVersionBody;
import com.renrerio.app.struct.setting.RsqAddFeedBack;
import com.renrerio.app.struct.setting.RsqUpdateVersion;
import com.renrerio.app.struct.share.ReqGetShareDetail;
import com.renrerio.app.struct.share.ReqGetShareDetailBody;
import com.renrerio.app.struct.share.ReqGetShareList;
import com.renrerio.app.struct.share.ReqGetShareTitle;
import com.renrerio.app.struct.share.ReqGetShareListBody;
import com.renrerio.app.struct.share.RspGetShareDetail;
import com.renrerio.app.struct.share.RspGetShareList;
import com.renrerio.app.struct.share.RsqGetShareTitle;
import com.renrerio.app.struct.topic.ReqGetTopicDetail;
import com.renrerio.app.struct.topic.ReqGetTopicDetailBody;
import com.renrerio.app.struct.topic.ReqGetTopicList;
import com.renrerio.app.struct.topic.ReqGetTopicListBody;
import com.renrerio.app.struct.topic.RspGetTopicDetail;
import com.renrerio.app.struct.topic.RspGetTopicList;
import com.renrerio.app.struct.user.ReqBindUser;
import com.renrerio.app.struct.user.ReqBindUserBody;
import com.renrerio.app.struct.user.ReqFindPassword;
import com.renrerio.app.struct.user.ReqFindPasswordBody;
import com.renrerio.app.struct.user.ReqGetSMSCode;
import com.renrerio.app.struct.user.ReqGetSMSCodeBody;
import com.renrerio.app.struct.user.ReqGetSMSUser;
import com.renrerio.app.struct.user.ReqGetSMSUserBody;
import com.renrerio.app.struct.user.ReqLogin;
import com.renrerio.app.struct.user.ReqLoginBody;
import com.renrerio.app.struct.user.ReqRegister;
import com.renrerio.app.struct.user.ReqRegisterBody;
import com.renrerio.app.struct.user.ReqUnBindUser;
import com.renrerio.app.struct.user.ReqUnBindUserBody;
import com.renrerio.app.struct.user.ReqUpdatePassword;
import com.renrerio.app.struct.user.ReqUpdatePasswordBody;
import com.renrerio.app.struct.user.ReqUpdateUser;
import com.renrerio.app.struct.user.ReqUpdateUserBody;
import com.renrerio.app.struct.user.ReqUserInfo;
import com.renrerio.app.struct.user.ReqUserInfoBody;
import com.renrerio.app.struct.user.RspGetSMSCode;
import com.renrerio.app.struct.user.RspResult;
import com.renrerio.app.struct.user.RspUser;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;

public class EncodeDecodePackager {

    private static final String TAG = EncodeDecodePackager.class.getSimpleName();

    /**
     * Created by the first getInstance call. Later calls return this same object and ignore the
     * listener they pass in.
     */
    private static EncodeDecodePackager mInstance = null;

    /**
     * The next sequence number to hand out. It starts at 1 and is shared by all commands, so the
     * first request of any kind gets seq 1, the next gets 2, and so on. As an int, the
     * post-increment wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
     */
    private static int mRequestId = 1;
    /**
     * Guards mRequestId in getRequestId. addAndCheckRequestId also locks on this object around the
     * seen-seq set.
     */
    private static final Object LOCK_mRequestId = new Object();
    /**
     * Guards the creation of mInstance in getInstance.
     */
    private static final Object LOCK = new Object();

    /**
     * A public boxed Long that starts at 0. getSid reads it and maps 0 to 1, and the constructor
     * stores that result back here.
     */
    public static Long sid = 0L;
    public static long sysId = 0L;

    private static final Object LOCK_mRequestIdCheckSet = new Object();

    /**
     * Receives every decoded reply and every error that onResponse produces; it is fixed when the
     * instance is created.
     */
    private ICommonCallBackListener mListener = null;

    /**
     * Holds the seq of every reply header already handled. Entries are never removed, so the set
     * grows by one for each distinct seq received, whether that reply succeeded or carried a
     * server error code.
     */
    private HashSet<Integer> mRequestIdCheckSet = new HashSet<Integer>();

    private EncodeDecodePackager(ICommonCallBackListener listener) {

        mListener = listener;

        try {

            // Replaces an initial 0 with 1 through getSid. The surrounding catch means a failure
            // here still leaves a usable instance with its listener set.
            sid = getSid();

            sysId = 0;

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected static EncodeDecodePackager getInstance(ICommonCallBackListener listener) {

        // Checking and creating inside one lock means two threads that call this at the same time
        // still end up with a single instance.
        synchronized (LOCK) {
            if (mInstance == null) {
                mInstance = new EncodeDecodePackager(listener);
            }

            return mInstance;
        }
    }

    private static int getRequestId() {

        synchronized (LOCK_mRequestId) {

            // The value is read and then incremented inside the lock, so two threads never receive
            // the same seq until the counter wraps.
            return mRequestId++;
        }
    }

    /** Returns true if a response with this seq has already been received. */
    private boolean addAndCheckRequestId(RspHeader rsp) {

        synchronized (LOCK_mRequestId) {

            // HashSet.add returns false when the value is already present, so this returns true
            // only for a seq seen before. For example, the first reply with seq 7 is recorded and
            // processed; a second reply with seq 7 makes add return false, and the caller reports
            // a repeat. Only the reply's own seq is checked; it is not compared against the seqs
            // that were sent.
            return mRequestIdCheckSet.add(rsp.seq) == false;
        }
    }

    /**
     * Fills in only cmd and seq. Each call takes a new seq, so calling this twice for one request
     * would skip a number.
     */
    private static ReqHeader createReqHeader(int cmd) {

        ReqHeader req = new ReqHeader();
        req.cmd = cmd;
        req.seq = getRequestId();

        return req;
    }

    /**
     * Returns the shared instance, which is null until getInstance has run.
     */
    private static EncodeDecodePackager g() {
        return mInstance;
    }

    /**
     * Stores svrcode in rr and, for the codes listed, puts a fixed Chinese message into errorMsg;
     * any other code leaves errorMsg as it was. It then reports rr to the listener as an error in
     * every case. rr is final because the toast Runnable reads rr.errorMsg later, when the main
     * thread runs it.
     */
    private void onServCodeError(final ResponseResult rr, int svrcode) {

        // Starts true; only the cases 1, 2, 3, 4, 8, 12 and 13 set it to false. Case 1001 and any
        // code not listed leave it true.
        boolean needShow = true;

        rr.servCode = svrcode;
        switch (svrcode) {

            case 1:
                rr.errorMsg = "手机号码已经存在";
                needShow = false;
                break;
            case 2:
                rr.errorMsg = "用户名或密码错误";
                needShow = false;
                break;
            case 3:
                rr.errorMsg = "用户不存在";
                needShow = false;
                break;
            case 4:
                rr.errorMsg = "该用户无效";
                needShow = false;
                break;
            case 8:
                rr.errorMsg = "原密码错误";
                needShow = false;
                break;
            case 12:
                rr.errorMsg = "该微信已绑定用户";
                needShow = false;
                break;
            case 13:
                rr.errorMsg = "该微博已绑定用户";
                needShow = false;
                break;
            case 1001:
                rr.errorMsg = "系统繁忙";
                break;

        }

        // A toast is posted only when needShow is false, that is, for codes 1, 2, 3, 4, 8, 12 and
        // 13. Code 1001 and codes not listed reach only the listener.
        if (!needShow) {

            // shown on the main thread: this runs on a network thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Uses the Application saved by ApplicationContext.onCreate as the toast's
                    // context.
                    GeneralUtil.showToastLong(ApplicationContext.getInstance(),
                                              rr.errorMsg);
                }
            });
        }

        // This call runs on the caller's thread right away and does not wait for the posted toast,
        // so the listener may run before the toast appears.
        mListener.onRspError(rr, rr.seqId);
    }

    /**
     * Replaces errorMsg with a fixed repeated-data message; servCode keeps whatever value it
     * already had.
     */
    private void onRspRepeatError(ResponseResult rr) {

        rr.errorMsg = "服务器返回重复数据！";

        mListener.onRspError(rr, rr.seqId);
    }

    /**
     * Has three outcomes: a nonzero resultCode is passed straight to onRspError; a zero resultCode
     * with null or empty data gets an "empty data" error message; otherwise the data is decoded by
     * cmdType. Every case follows one order: the duplicate-seq check first, then svrcode 0 goes to
     * the success callback and any other svrcode to onServCodeError.
     */
    public void onResponse(ResponseResult rr) {

        // Logs the command, seq and result to standard error, but only when the hard debug flag is
        // on.
        if (TLog.getHardDebugFlag()) {
            System.err.println("onResponse cmd:" + rr.cmdType
                    + " seq:" + rr.seqId
                    + " rr.resultCode:" + rr.resultCode
                    + " " + rr.errorMsg);
        }

        // For a nonzero resultCode, errorMsg stays exactly as the caller set it before onRspError
        // is called.
        if (rr.resultCode == 0) {

            if (rr.data != null && rr.data.length > 0) {

                // A new Gson is created for each reply. Gson leaves fields that are missing from
                // the JSON as null, so a reply without rsphead fails on the first dereference
                // below and ends up in the catch block.
                Gson gson = new Gson();
                try {
                    // The reply bytes are always decoded as UTF-8, the same charset toJson uses
                    // for requests.
                    String jsonStr = new String(rr.data, "UTF-8");

                    if (TLog.getHardDebugFlag()) {
                        System.err.println("rspJson = " + jsonStr);
                    }

                    // Only the commands listed here are decoded. A cmdType with no case gets no
                    // callback at all, neither success nor error.
                    switch (rr.cmdType) {

                        case CmdType.LOGIN:
                            RspUser rsp =
                                gson.fromJson(jsonStr, RspUser.class);
                            // The seq is recorded before svrcode is looked at. A repeated reply is
                            // therefore reported as a repeat even if it carries a server error,
                            // and a first reply with an error still uses up its seq.
                            if (addAndCheckRequestId(rsp.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rsp.rsphead.svrcode == 0) {
                                mListener.onRspUser(rr.handler,
                                                    rsp,
                                                    rr.seqId,
                                                    rr.cmdType);
                            } else {
                                onServCodeError(rr, rsp.rsphead.svrcode);
                            }
                            break;
                        // Replies to both sendGetSMSCode and sendGetSMSUser arrive under this one
                        // command and are decoded as RspGetSMSCode.
                        case CmdType.GET_CAPTCHA:
                            RspGetSMSCode rspsms =
                                gson.fromJson(jsonStr, RspGetSMSCode.class);
                            if (addAndCheckRequestId(rspsms.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspsms.rsphead.svrcode == 0) {
                                mListener.onRspGetSMSCode(rr.handler,
                                                          rspsms,
                                                          rr.seqId,
                                                          rr.cmdType);
                            } else {
                                onServCodeError(rr, rspsms.rsphead.svrcode);
                            }
                            break;

                        // Registration replies use the same RspUser class and onRspUser callback
                        // as login. The listener can tell them apart only by the cmdType passed
                        // with the reply.
                        case CmdType.REGISTER:
                            RspUser rspi =
                                gson.fromJson(jsonStr, RspUser.class);
                            if (addAndCheckRequestId(rspi.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspi.rsphead.svrcode == 0) {
                                mListener.onRspUser(rr.handler,
                                                    rspi,
                                                    rr.seqId,
                                                    rr.cmdType);
                            } else {
                                onServCodeError(rr, rspi.rsphead.svrcode);
                            }
                            break;

                        // Replies to both avatar updates, sendUpdateUserImg and sendUpdateUserUrl,
                        // share this command and land in onRspUser.
                        case CmdType.USER_UPDATE:
                            RspUser rspim =
                                gson.fromJson(jsonStr, RspUser.class);
                            if (addAndCheckRequestId(rspim.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspim.rsphead.svrcode == 0) {
                                mListener.onRspUser(rr.handler,
                                                    rspim,
                                                    rr.seqId,
                                                    rr.cmdType);
                            } else {
                                onServCodeError(rr, rspim.rsphead.svrcode);
                            }
                            break;
                        // The user-info reply also arrives as an RspUser through onRspUser, so
                        // four different commands share that callback.
                        case CmdType.USER_USERINFO:
                            RspUser rsppu =
                                gson.fromJson(jsonStr, RspUser.class);
                            if (addAndCheckRequestId(rsppu.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rsppu.rsphead.svrcode == 0) {
                                mListener.onRspUser(rr.handler,
                                                    rsppu,
                                                    rr.seqId,
                                                    rr.cmdType);
                            } else {
                                onServCodeError(rr, rsppu.rsphead.svrcode);
                            }
                            break;
                        // These three commands fall through to one decoding into RspResult and one
                        // onRspResult callback. The braces limit rsppf to this case.
                        case CmdType.USER_PASSWORD_UPDATE:
                        case CmdType.USER_PASSWORD_FIND:
                        case CmdType.USER_UNBIND: {
                            RspResult rsppf =
                                gson.fromJson(jsonStr, RspResult.class);
                            if (addAndCheckRequestId(rsppf.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rsppf.rsphead.svrcode == 0) {
                                mListener.onRspResult(rr.handler,
                                                      rsppf,
                                                      rr.seqId,
                                                      rr.cmdType);
                            } else {
                                onServCodeError(rr, rsppf.rsphead.svrcode);
                            }
                            break;
                        }
                        // The ad reply is decoded as RsqAd and goes to onRspGetAd.
                        case CmdType.GET_AD: {
                            RsqAd rsqad =
                                gson.fromJson(jsonStr, RsqAd.class);
                            if (addAndCheckRequestId(rsqad.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rsqad.rsphead.svrcode == 0) {
                                mListener.onRspGetAd(rr.handler,
                                                     rsqad,
                                                     rr.seqId,
                                                     rr.cmdType);
                            } else {
                                onServCodeError(rr, rsqad.rsphead.svrcode);
                            }
                            break;
                        }
                        // A page of topics is decoded as RspGetTopicList; it carries only the page
                        // the request asked for.
                        case CmdType.GET_TOPIC_LIST:
                            RspGetTopicList rspt =
                                gson.fromJson(jsonStr, RspGetTopicList.class);
                            if (addAndCheckRequestId(rspt.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspt.rsphead.svrcode == 0) {
                                mListener.onRspGetTopicList(rr.handler,
                                                            rspt,
                                                            rr.seqId,
                                                            rr.cmdType);
                            } else {
                                onServCodeError(rr, rspt.rsphead.svrcode);
                            }
                            break;
                        // The detail of one topic is decoded as RspGetTopicDetail and goes to
                        // onRspGetTopicDetail.
                        case CmdType.GET_TOPIC_DETAIL:
                            RspGetTopicDetail rspd =
                                gson.fromJson(jsonStr, RspGetTopicDetail.class);
                            if (addAndCheckRequestId(rspd.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspd.rsphead.svrcode == 0) {
                                mListener.onRspGetTopicDetail(rr.handler,
                                                              rspd,
                                                              rr.seqId,
                                                              rr.cmdType);
                            } else {
                                onServCodeError(rr, rspd.rsphead.svrcode);
                            }
                            break;
                        // One page of shares goes to onRspGetShareList. The page size was set by
                        // sendGetShareList when the request was built.
                        case CmdType.GET_SHARE_LIST:
                            RspGetShareList rspds =
                                gson.fromJson(jsonStr, RspGetShareList.class);
                            if (addAndCheckRequestId(rspds.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspds.rsphead.svrcode == 0) {
                                mListener.onRspGetShareList(rr.handler,
                                                            rspds,
                                                            rr.seqId,
                                                            rr.cmdType);
                            } else {
                                onServCodeError(rr, rspds.rsphead.svrcode);
                            }

                            break;
                        // The detail of one share is decoded as RspGetShareDetail and goes to
                        // onRspGetShareDetail.
                        case CmdType.GET_SHARE_DETAIL:
                            RspGetShareDetail rspsc =
                                gson.fromJson(jsonStr, RspGetShareDetail.class);
                            if (addAndCheckRequestId(rspsc.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspsc.rsphead.svrcode == 0) {
                                mListener.onRspGetShareDetail(rr.handler,
                                                              rspsc,
                                                              rr.seqId,
                                                              rr.cmdType);
                            } else {
                                onServCodeError(rr, rspsc.rsphead.svrcode);

                            }

                            break;
                        // The braces make rspas local to this case, so other cases can reuse
                        // variable names without clashing.
                        case CmdType.ADD_SHARE: {
                            RspAddShare rspas =
                                gson.fromJson(jsonStr, RspAddShare.class);
                            if (addAndCheckRequestId(rspas.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspas.rsphead.svrcode == 0) {
                                mListener.onRspAddShare(rr.handler,
                                                        rspas,
                                                        rr.seqId,
                                                        rr.cmdType);
                            } else {
                                onServCodeError(rr, rspas.rsphead.svrcode);
                            }
                            break;
                        }
                        // The share-title reply is decoded as RsqGetShareTitle and goes to
                        // onRsqGetShareTitle.
                        case CmdType.GET_SHARE_TITLE: {
                            RsqGetShareTitle rspst =
                                gson.fromJson(jsonStr, RsqGetShareTitle.class);
                            if (addAndCheckRequestId(rspst.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspst.rsphead.svrcode == 0) {
                                mListener.onRsqGetShareTitle(rr.handler,
                                                             rspst,
                                                             rr.seqId,
                                                             rr.cmdType);
                            } else {
                                onServCodeError(rr, rspst.rsphead.svrcode);
                            }
                            break;
                        }
                        // One page of messages is decoded as RsqMessageList and goes to
                        // onRsqMessageList.
                        case CmdType.GET_MESSAGE_LIST: {
                            RsqMessageList rspmg =
                                gson.fromJson(jsonStr, RsqMessageList.class);
                            if (addAndCheckRequestId(rspmg.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspmg.rsphead.svrcode == 0) {
                                mListener.onRsqMessageList(rr.handler,
                                                           rspmg,
                                                           rr.seqId,
                                                           rr.cmdType);
                            } else {
                                onServCodeError(rr, rspmg.rsphead.svrcode);
                            }
                            break;
                        }
                        // The comment reply is decoded as RspAddComment. The name rspc is reused
                        // in the USER_BIND case below, which works only because each case has its
                        // own braces.
                        case CmdType.ADD_COMMENT: {
                            RspAddComment rspc =
                                gson.fromJson(jsonStr, RspAddComment.class);
                            if (addAndCheckRequestId(rspc.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspc.rsphead.svrcode == 0) {
                                mListener.onRspAddComment(rr.handler,
                                                          rspc,
                                                          rr.seqId,
                                                          rr.cmdType);
                            } else {
                                onServCodeError(rr, rspc.rsphead.svrcode);
                            }
                            break;
                        }
                        // Binding is decoded as RspResult and reported through onRspResult, like
                        // unbinding, but it has a case of its own rather than joining the three
                        // commands that fall through together above.
                        case CmdType.USER_BIND: {
                            RspResult rspc =
                                gson.fromJson(jsonStr, RspResult.class);
                            if (addAndCheckRequestId(rspc.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspc.rsphead.svrcode == 0) {
                                mListener.onRspResult(rr.handler,
                                                      rspc,
                                                      rr.seqId,
                                                      rr.cmdType);
                            } else {
                                onServCodeError(rr, rspc.rsphead.svrcode);
                            }
                            break;
                        }
                        // The like reply is decoded as RspSendLikeShare and goes to
                        // onRspLikeShare.
                        case CmdType.LIKE_SHARE: {
                            RspSendLikeShare rspls =
                                gson.fromJson(jsonStr, RspSendLikeShare.class);
                            if (addAndCheckRequestId(rspls.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspls.rsphead.svrcode == 0) {
                                mListener.onRspLikeShare(rr.handler,
                                                         rspls,
                                                         rr.seqId,
                                                         rr.cmdType);
                            } else {
                                onServCodeError(rr, rspls.rsphead.svrcode);

                            }
                            break;
                        }
                        // The delete reply is decoded as RspDeleteShare and goes to
                        // onRspDeleteShare.
                        case CmdType.DELETE_SHARE: {
                            RspDeleteShare rsppd =
                                gson.fromJson(jsonStr, RspDeleteShare.class);
                            if (addAndCheckRequestId(rsppd.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rsppd.rsphead.svrcode == 0) {
                                mListener.onRspDeleteShare(rr.handler,
                                                           rsppd,
                                                           rr.seqId,
                                                           rr.cmdType);
                            } else {
                                onServCodeError(rr, rsppd.rsphead.svrcode);
                            }
                            break;
                        }
                        // The report reply is decoded as RspAddReport and goes to onRspAddReport.
                        case CmdType.ADD_REPORT: {
                            RspAddReport rspar =
                                gson.fromJson(jsonStr, RspAddReport.class);
                            if (addAndCheckRequestId(rspar.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspar.rsphead.svrcode == 0) {
                                mListener.onRspAddReport(rr.handler,
                                                         rspar,
                                                         rr.seqId,
                                                         rr.cmdType);
                            } else {
                                onServCodeError(rr, rspar.rsphead.svrcode);
                            }
                            break;
                        }
                        // The feedback reply is decoded as RsqAddFeedBack and goes to
                        // onRsqAddFeedBack.
                        case CmdType.ADD_FEED_BACk: {
                            RsqAddFeedBack rspadf =
                                gson.fromJson(jsonStr, RsqAddFeedBack.class);
                            if (addAndCheckRequestId(rspadf.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspadf.rsphead.svrcode == 0) {
                                mListener.onRsqAddFeedBack(rr.handler,
                                                           rspadf,
                                                           rr.seqId,
                                                           rr.cmdType);
                            } else {
                                onServCodeError(rr, rspadf.rsphead.svrcode);
                            }
                            break;
                        }
                        // Marking a message as read replies with RsqReadMessage, which goes to
                        // onRsqReadMessage.
                        case CmdType.READ_MESSAGE: {
                            RsqReadMessage rsprm =
                                gson.fromJson(jsonStr, RsqReadMessage.class);
                            if (addAndCheckRequestId(rsprm.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rsprm.rsphead.svrcode == 0) {
                                mListener.onRsqReadMessage(rr.handler,
                                                           rsprm,
                                                           rr.seqId,
                                                           rr.cmdType);
                            } else {
                                onServCodeError(rr, rsprm.rsphead.svrcode);
                            }
                            break;
                        }
                        // The unread-message count reply is decoded as RsqGetUnReadmsgCount and
                        // goes to onRsqGetUnReadmsgCount.
                        case CmdType.UNREAD_MSG_COUNT: {
                            RsqGetUnReadmsgCount rspgu =
                                    gson.fromJson(jsonStr, RsqGetUnReadmsgCount.class);
                            if (addAndCheckRequestId(rspgu.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspgu.rsphead.svrcode == 0) {
                                mListener.onRsqGetUnReadmsgCount(rr.handler,
                                        rspgu,
                                        rr.seqId,
                                        rr.cmdType);
                            } else {
                                onServCodeError(rr, rspgu.rsphead.svrcode);
                            }
                            break;
                        }
                        // rspar is declared again here, with the version-update type; this is
                        // legal only because the ADD_REPORT case keeps its own rspar inside
                        // braces.
                        case CmdType.UPDATE_APP: {
                            RsqUpdateVersion rspar =
                                gson.fromJson(jsonStr, RsqUpdateVersion.class);
                            if (addAndCheckRequestId(rspar.rsphead)) {
                                onRspRepeatError(rr);
                            } else if (rspar.rsphead.svrcode == 0) {
                                mListener.onRsqUpdateApp(rr.handler,
                                                         rspar,
                                                         rr.seqId,
                                                         rr.cmdType);
                            } else {
                                onServCodeError(rr, rspar.rsphead.svrcode);
                            }
                            break;
                        }
                    }
                } catch (Throwable e) {
                    // Everything in the try ends up here: JSON parse errors, a null reply or
                    // rsphead, and exceptions thrown by the listener's own success callbacks. In
                    // the last case onRspError runs after a success callback has already started.
                    e.printStackTrace();
                    // The message becomes the exception's toString, which is its class name
                    // followed by its message if it has one.
                    rr.errorMsg = e.toString();
                    mListener.onRspError(rr, rr.seqId);
                }
            } else {
                // A zero resultCode with null or zero-length data is treated as an error, with a
                // fixed message.
                rr.errorMsg = "网络数据返回空!";
                mListener.onRspError(rr, rr.seqId);
            }
        } else {
            // rr goes to the listener unchanged, including the errorMsg and servCode the caller
            // gave it.
            mListener.onRspError(rr, rr.seqId);
        }
    }

    public static byte[] sendLogin(String account, String password) {
        // Uses login type 1 when the caller gives none.
        return sendLogin(account, password, 1);
    }

    public static byte[] sendLogin(String account, String password, int type) {
        ReqLogin login = new ReqLogin();
        login.reqhead = createReqHeader(CmdType.LOGIN);

        ReqLoginBody body = new ReqLoginBody();
        body.loginid = account;
        // The body carries the result of MD5.StrMD5, not the password as typed.
        body.password = MD5.StrMD5(password);
        // The login type is sent as a decimal string; for example, type 1 becomes "1".
        body.logintype = String.valueOf(type);

        login.body = body;

        return toJson(login);
    }

    /**
     * Requests a captcha for a mobile number; the captcha type is sent as a decimal string.
     */
    public static byte[] sendGetSMSCode(String phone, int type) {
        ReqGetSMSCode sms = new ReqGetSMSCode();
        sms.reqhead = createReqHeader(CmdType.GET_CAPTCHA);
        sms.body = new ReqGetSMSCodeBody();
        sms.body.mobile = phone;
        sms.body.captchatype = String.valueOf(type);

        return toJson(sms);
    }

    public static byte[] sendGetSMSUser(String phone, String userid, int type) {
        ReqGetSMSUser sms = new ReqGetSMSUser();
        // Uses the same GET_CAPTCHA command as sendGetSMSCode but adds userid, so onResponse
        // decodes both replies the same way.
        sms.reqhead = createReqHeader(CmdType.GET_CAPTCHA);
        sms.body = new ReqGetSMSUserBody();
        sms.body.userid = userid;
        sms.body.mobile = phone;
        sms.body.captchatype = String.valueOf(type);

        return toJson(sms);
    }

    /**
     * The password is hashed with MD5.StrMD5 the same way as in sendLogin; the captcha is passed
     * as given.
     */
    public static byte[] sendRegister(String account, String password,
                                      String captcha) {
        ReqRegister rr = new ReqRegister();
        rr.reqhead = createReqHeader(CmdType.REGISTER);
        ReqRegisterBody body = new ReqRegisterBody();

        body.mobile = account;
        body.password = MD5.StrMD5(password);
        body.captcha = captcha;

        rr.body = body;

        return toJson(rr);

    }

    /**
     * Sends the avatar inline with imgtype "1". A bitmap is Base64-encoded by
     * BitmapUtils.imageToBase64, and a null bitmap is sent as an empty headimg.
     */
    public static byte[] sendUpdateUserImg(String userid, Bitmap headImg,
                                           String username) {

        ReqUpdateUser urq = new ReqUpdateUser();
        urq.reqhead = createReqHeader(CmdType.USER_UPDATE);

        ReqUpdateUserBody body = new ReqUpdateUserBody();
        body.userid = userid;
        if (headImg != null) {
            body.headimg = BitmapUtils.imageToBase64(headImg);
        } else {
            body.headimg = "";
        }
        body.imgtype = String.valueOf(1);
        body.username = username;

        urq.body = body;

        return toJson(urq);
    }

    /**
     * Sends the avatar as an address with imgtype "2"; a null address is sent as an empty headimg.
     * The username is passed as given in both variants.
     */
    public static byte[] sendUpdateUserUrl(String userid, String headImgurl,
                                           String username) {

        ReqUpdateUser urq = new ReqUpdateUser();
        urq.reqhead = createReqHeader(CmdType.USER_UPDATE);

        ReqUpdateUserBody body = new ReqUpdateUserBody();
        body.userid = userid;
        if (headImgurl != null) {
            body.headimg = headImgurl;
        } else {
            body.headimg = "";
        }
        body.imgtype = String.valueOf(2);
        body.username = username;

        urq.body = body;

        return toJson(urq);
    }

    /**
     * The bind type goes out as a decimal string next to the id being bound and its captcha.
     */
    public static byte[] sendBindUser(String userid, String bindid,
                                      String captcha, int bindtype) {
        ReqBindUser bu = new ReqBindUser();
        bu.reqhead = createReqHeader(CmdType.USER_BIND);
        ReqBindUserBody body = new ReqBindUserBody();
        body.userid = userid;
        body.bindid = bindid;
        body.captcha = captcha;
        body.bindtype = String.valueOf(bindtype);

        bu.body = body;

        return toJson(bu);
    }

    /**
     * The unbind request uses the body fields unbindid and unbindtype, filled from the bindid and
     * bindtype parameters.
     */
    public static byte[] sendUnBindUser(String userid, String bindid,
                                        int bindtype) {
        ReqUnBindUser bu = new ReqUnBindUser();
        bu.reqhead = createReqHeader(CmdType.USER_UNBIND);
        ReqUnBindUserBody body = new ReqUnBindUserBody();
        body.userid = userid;
        body.unbindid = bindid;
        body.unbindtype = String.valueOf(bindtype);

        bu.body = body;

        return toJson(bu);
    }

    /**
     * The body carries only the user id.
     */
    public static byte[] sendUserInfo(String userid) {
        ReqUserInfo ui = new ReqUserInfo();
        ui.reqhead = createReqHeader(CmdType.USER_USERINFO);
        ReqUserInfoBody body = new ReqUserInfoBody();
        body.userid = userid;

        ui.body = body;

        return toJson(ui);
    }

    public static byte[] sendUpdatePassword(String userid, String oldpassword,
                                            String newpassword) {
        ReqUpdatePassword ub = new ReqUpdatePassword();
        ub.reqhead = createReqHeader(CmdType.USER_PASSWORD_UPDATE);
        ReqUpdatePasswordBody body = new ReqUpdatePasswordBody();
        body.userid = userid;
        // A null old password is sent as an empty string without hashing; any other value is
        // hashed with StrMD5. The new password is always hashed.
        if (oldpassword != null) {
            body.oldpassword = MD5.StrMD5(oldpassword);
        } else {
            body.oldpassword = "";
        }

        body.newpassword = MD5.StrMD5(newpassword);
        ub.body = body;

        return toJson(ub);
    }

    /**
     * Resets a password with a captcha instead of the old password; only the new password is
     * hashed.
     */
    public static byte[] sendFindPassword(String userid,
                                          String newpassword,
                                          String captcha) {
        ReqFindPassword ub = new ReqFindPassword();
        ub.reqhead = createReqHeader(CmdType.USER_PASSWORD_FIND);
        ReqFindPasswordBody body = new ReqFindPasswordBody();
        body.userid = userid;

        body.newpassword = MD5.StrMD5(newpassword);
        body.captcha = captcha;

        ub.body = body;

        return toJson(ub);
    }

    /**
     * Sends only a header; a null body field is left out of the JSON by Gson by default.
     */
    public static byte[] sendGetAd() {

        ReqAd ad = new ReqAd();
        ad.reqhead = createReqHeader(CmdType.GET_AD);

        return toJson(ad);

    }

    /**
     * The page index travels as a string.
     */
    public static byte[] sendGetTopicList(String pageindex) {
        ReqGetTopicList tql = new ReqGetTopicList();
        tql.reqhead = createReqHeader(CmdType.GET_TOPIC_LIST);
        tql.body = new ReqGetTopicListBody();
        tql.body.pageindex = pageindex;
        return toJson(tql);
    }

    public static byte[] sendGetTopicDetail(String topicid) {
        ReqGetTopicDetail td = new ReqGetTopicDetail();
        td.reqhead = createReqHeader(CmdType.GET_TOPIC_DETAIL);
        td.body = new ReqGetTopicDetailBody();
        td.body.topicid = topicid;
        return toJson(td);
    }

    public static byte[] sendGetShareList(String pageindex,
                                          String searchtype,
                                          String searchid,
                                          String userid) {
        ReqGetShareList sl = new ReqGetShareList();
        sl.reqhead = createReqHeader(CmdType.GET_SHARE_LIST);
        sl.body = new ReqGetShareListBody();
        sl.body.pageindex = pageindex;
        sl.body.searchtype = searchtype;
        sl.body.searchid = searchid;
        sl.body.userid = userid;
        // searchtype must not be null, since equals is called on it. The types "4" and "5" ask for
        // 12 items per page, and every other type asks for 10; for example, "2" gives pagesize
        // "10".
        if (searchtype.equals("4") || searchtype.equals("5")) {
            sl.body.pagesize = "12";
        } else {
            sl.body.pagesize = "10";
        }
        return toJson(sl);
    }

    /**
     * Both ids are passed as given.
     */
    public static byte[] sendGetShareDetail(String shareid, String userid) {
        ReqGetShareDetail sd = new ReqGetShareDetail();
        sd.reqhead = createReqHeader(CmdType.GET_SHARE_DETAIL);
        sd.body = new ReqGetShareDetailBody();
        sd.body.shareid = shareid;
        sd.body.userid = userid;
        return toJson(sd);
    }

    /**
     * The like type is passed through as a string, with no check on its value.
     */
    public static byte[] sendLikeShare(String userid, String shareid,
                                       String liketype) {
        ReqSendLikeShare sl = new ReqSendLikeShare();
        sl.reqhead = createReqHeader(CmdType.LIKE_SHARE);
        sl.body = new ReqSendLikeShareBody();
        sl.body.liketype = liketype;
        sl.body.shareid = shareid;
        sl.body.userid = userid;

        return toJson(sl);
    }

    /**
     * The five strings go into the body unchanged, including replyuserid, which may be null; in
     * that case Gson leaves the field out.
     */
    public static byte[] sendAddComment(String shareid, String shareuserid,
                                        String commentuserid,
                                        String replyuserid,
                                        String commentcontent) {
        ReqAddComment ac = new ReqAddComment();
        ac.reqhead = createReqHeader(CmdType.ADD_COMMENT);
        ac.body = new ReqAddCommentBody();
        ac.body.commentcontent = commentcontent;
        ac.body.commentuserid = commentuserid;
        ac.body.replyuserid = replyuserid;
        ac.body.shareid = shareid;
        ac.body.shareuserid = shareuserid;

        return toJson(ac);
    }

    /**
     * The image field is a string supplied by the caller and placed in the body as is.
     */
    public static byte[] sendAddShare(String userid,
                                      String shareimg,
                                      String sharecontent,
                                      String topicid) {
        ReqAddShare as = new ReqAddShare();
        as.reqhead = createReqHeader(CmdType.ADD_SHARE);
        as.body = new ReqAddShareBody();

        as.body.sharecontent = sharecontent;
        as.body.userid = userid;
        as.body.shareimg = shareimg;
        as.body.topicid = topicid;

        return toJson(as);
    }

    public static byte[] sendGetMessageList(String userid, int pageindex) {
        ReqMessageList ml = new ReqMessageList();
        ml.reqhead = createReqHeader(CmdType.GET_MESSAGE_LIST);
        ml.body = new ReqMessageListBody();
        ml.body.userid = userid;
        // The int page index is turned into a decimal string; for example, 3 becomes "3".
        ml.body.pageindex = String.valueOf(pageindex);

        return toJson(ml);
    }

    /**
     * Like sendGetAd, this sends a header with no body.
     */
    public static byte[] sendGetShareTitle() {

        ReqGetShareTitle st = new ReqGetShareTitle();
        st.reqhead = createReqHeader(CmdType.GET_SHARE_TITLE);

        return toJson(st);
    }

    public static byte[] sendDeleteShare(String userid, String shareid) {
        ReqDeleteShare sd = new ReqDeleteShare();
        sd.body = new ReqDeleteShareBody();
        sd.body.shareid = shareid;
        sd.body.userid = userid;
        // The header is created after the body here. The seq is taken only when createReqHeader
        // runs, so this order does not change the request.
        sd.reqhead = createReqHeader(CmdType.DELETE_SHARE);

        return toJson(sd);
    }

    /**
     * Sends the feedback text with the equipment and version strings exactly as the caller gives
     * them.
     */
    public static byte[] sendAddFeedBack(String userid, String content, String equipment, String version) {
        ReqAddFeedBack sd = new ReqAddFeedBack();
        sd.body = new ReqAddFeedBackBody();
        sd.reqhead = createReqHeader(CmdType.ADD_FEED_BACk);
        sd.body.userid = userid;
        sd.body.content = content;
        sd.body.equipment = equipment;
        sd.body.version = version;
        return toJson(sd);
    }

    /**
     * The report type and content are placed in the body unchanged.
     */
    public static byte[] sendAddReport(String userid, String shareid, String reporttype, String content) {
        ReqAddReport sd = new ReqAddReport();
        sd.body = new ReqAddReportBody();
        sd.body.shareid = shareid;
        sd.body.userid = userid;
        sd.body.content = content;
        sd.body.reporttype = reporttype;
        sd.reqhead = createReqHeader(CmdType.ADD_REPORT);
        return toJson(sd);
    }

    /**
     * Only the message id goes into the body.
     */
    public static byte[] sendReadMessage(String msgid) {
        ReqReadMessage sd = new ReqReadMessage();
        sd.body = new ReqReadMessageBody();
        sd.reqhead = createReqHeader(CmdType.READ_MESSAGE);
        sd.body.msgid = msgid;
        return toJson(sd);
    }

    /**
     * Only the user id goes into the body.
     */
    public static byte[] sendGetUnReadmsgCount(String userid) {
        ReqGetUnReadmsgCount sd = new ReqGetUnReadmsgCount();
        sd.body = new ReqGetUnReadmsgCountBody();
        sd.reqhead = createReqHeader(CmdType.UNREAD_MSG_COUNT);
        sd.body.userid = userid;
        return toJson(sd);
    }

    /**
     * The os string is sent unchanged.
     */
    public static byte[] sendUpdateApp(String os) {
        ReqUpdateVersion sd = new ReqUpdateVersion();
        sd.body = new ReqUpdateVersionBody();
        sd.reqhead = createReqHeader(CmdType.UPDATE_APP);
        sd.body.os = os;
        return toJson(sd);
    }

    /**
     * Writes the value from getSid into the given body and returns that same object.
     */
    private static ReqSuperBody appendBody(ReqSuperBody req) {
        req.sid = getSid();

        return req;
    }

    /**
     * 对象转回json
     */
    public static byte[] toJson(Object element) {

        // Gson skips null fields by default, so any request or body field left null is absent from
        // the JSON rather than sent as null.
        Gson gson = new Gson();

        String result = gson.toJson(element);

        if (TLog.getHardDebugFlag()) {
            System.out.println("reqJson = " + result);
        }

        byte[] re = null;
        try {
            // Java requires every platform to support UTF-8, so this encoding does not fail in
            // practice; the null return exists only because the checked exception has to be
            // caught.
            re = result.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return re;
    }

    private static long getSid() {
        // Unboxes sid and returns 1 in place of 0; for example, 0 gives 1 and 42 gives 42.
        return sid.longValue() == 0 ? 1 : sid.longValue();
    }

}
