/*
 * Gives callers one entry point for HTTP requests and a single route for their replies. The nested
 * Net object forwards each send call to ProtocolHttp, passing itself as the callback listener, and
 * returns whatever int ProtocolHttp returns. When ProtocolHttp reports a reply, the matching
 * callback wraps it in an android.os.Message and sends it to the Handler that the caller passed
 * with the request. In that message, what holds the command type, arg1 is 0 for success and 1 for
 * error, arg2 holds the seq value, and obj holds the parsed reply or the error result. The outer
 * MainCtrl keeps no state beyond its own singleton.
 */
package com.app.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.ApplicationContext;
import com.app.util.GeneralUtil;
import com.common.util.TLog;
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
 * Holds only the lazily created singleton. Requests go through the static net field, not through
 * this instance.
 */
public class MainCtrl {
	private static MainCtrl mInstance = null;
	private static final Object LOCK = new Object();

	/**
	 * Double-checked locking. The first null check skips the lock once the instance exists. The
	 * second check, inside the lock, stops two threads that both saw null from each creating an
	 * instance.
	 */
	public static MainCtrl g() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new MainCtrl();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Created when the class loads and shared by every caller, so every reply ProtocolHttp
	 * delivers for these requests comes back to this one listener.
	 */
	public static Net net = new Net();

	/** Net发送 */
	public static class Net implements ICommonCallBackListener {
		/**
		 * Private, so the object in net is the only Net that exists.
		 */
		private Net() {
		};

		/**
		 * Each send method passes the caller's Handler down so the reply can be posted back to it.
		 * The success callbacks call handler.sendMessage with no null check, so a request whose
		 * reply succeeds needs a non-null Handler.
		 */
		public int sendGetSMSCode(Handler handler, String mobile, int captchatype) {
			return ProtocolHttp.getInstance(this).sendGetSMSCode(handler, mobile, captchatype);
		}

		public int sendGetSMSUser(Handler handler, String mobile, String userid, int captchatype) {
			return ProtocolHttp.getInstance(this).sendGetSMSUser(handler, mobile, userid, captchatype);
		}

		public int sendLogin(Handler handler, String mobile, String password) {
			// Calls the same four-argument ProtocolHttp.sendLogin as the overload below, with the
			// last argument fixed at 1. A password login is therefore sent as the case where that
			// int is 1.
			return ProtocolHttp.getInstance(this).sendLogin(handler, mobile, password, 1);
		}

		/**
		 * The two overloads are told apart only by the trailing int parameter, so a call with
		 * three Strings and no int picks the password form above.
		 */
		public int sendLogin(Handler handler, String openid, String bindid, int bindtype) {
			return ProtocolHttp.getInstance(this).sendLogin(handler, openid, bindid, bindtype);
		}

		public int sendRegister(Handler handler, String mobile, String password, String captchaToken) {
			return ProtocolHttp.getInstance(this).sendRegister(handler, mobile, password, captchaToken);
		}

		/**
		 * Sends the picture as a Bitmap, while sendUpdateUserUrl below sends it as a String.
		 */
		public int sendUpdateUserImg(Handler handler, String userid, Bitmap logo, String nickname) {
			return ProtocolHttp.getInstance(this).sendUpdateUserImg(handler, userid, logo, nickname);
		}

		public int sendUpdateUserUrl(Handler handler, String userid, String logo, String nickname) {
			return ProtocolHttp.getInstance(this).sendUpdateUserUrl(handler, userid, logo, nickname);
		}

		public int sendUserInfo(Handler handler, String userid) {
			return ProtocolHttp.getInstance(this).sendUserInfo(handler, userid);
		}

		public int sendBindUser(Handler handler, String userid, String bindid, String captcha, int bindtype) {
			return ProtocolHttp.getInstance(this).sendBindUser(handler, userid, bindid, captcha, bindtype);
		}

		public int sendUnBindUser(Handler handler, String userid, String bindid, int bindtype) {
			return ProtocolHttp.getInstance(this).sendUnBindUser(handler, userid, bindid, bindtype);
		}

		public int sendUpdatePassword(Handler handler, String userid, String oldpassword, String newpassword) {
			return ProtocolHttp.getInstance(this).sendUpdatePassword(handler, userid, oldpassword, newpassword);
		}

		public int sendFindPassword(Handler handler, String mobile, String password, String captchaToken) {
			return ProtocolHttp.getInstance(this).sendFindPassword(handler, mobile, password, captchaToken);
		}

		public int sendGetAd(Handler handler) {
			return ProtocolHttp.getInstance(this).sendGetAd(handler);
		}

		/**
		 * Here the page index is a String, whereas sendGetMessageList takes it as an int.
		 */
		public int sendGetTopicList(Handler handler, String pageindex) {
			return ProtocolHttp.getInstance(this).sendGetTopicList(handler, pageindex);
		}

		public int sendGetTopicDetail(Handler handler, String topicid) {
			return ProtocolHttp.getInstance(this).sendGetTopicDetail(handler, topicid);
		}

		public int sendGetShareList(Handler handler, String pageindex, String searchtype, String searchid, String userid) {
			return ProtocolHttp.getInstance(this).sendGetShareList(handler, pageindex, searchtype, searchid, userid);
		}

		public int sendGetShareDetail(Handler handler, String shareid, String userid) {
			return ProtocolHttp.getInstance(this).sendGetShareDetail(handler, shareid, userid);
		}

		public int sendLikeShare(Handler handler, String userid, String shareid, String liketype) {
			return ProtocolHttp.getInstance(this).sendLikeShare(handler, userid, shareid, liketype);
		}

		public int sendAddComment(Handler handler, String shareid, String shareuserid, String commentuserid, String replyuserid,
		                          String commentcontent) {
			return ProtocolHttp.getInstance(this).sendAddComment(handler, shareid, shareuserid, commentuserid, replyuserid, commentcontent);
		}

		public int sendAddShare(Handler handler, String userid, String shareimg, String sharecontent, String topicid) {
			return ProtocolHttp.getInstance(this).sendAddShare(handler, userid, shareimg, sharecontent, topicid);
		}

		public int sendGetMessageList(Handler handler, String userid, int pageindex) {
			return ProtocolHttp.getInstance(this).sendGetMessageList(handler, userid, pageindex);
		}

		public int sendGetShareTitle(Handler handler) {
			return ProtocolHttp.getInstance(this).sendGetShareTitle(handler);
		}

		public int sendDeleteShare(Handler handler, String userid, String shareid) {
			return ProtocolHttp.getInstance(this).sendDeleteShare(handler, userid, shareid);
		}

		public int sendAddFeedBack(Handler handler, String userid, String content, String equipment,
		                           String version) {
			return ProtocolHttp.getInstance(this).sendAddFeedBack(handler, userid, content, equipment, version);
		}

		public int sendAddReport(Handler handler, String userid, String shareid, String reporttype, String reportcontent) {
			return ProtocolHttp.getInstance(this).sendAddReport(handler, userid, shareid, reporttype, reportcontent);
		}

		public int sendGetUnReadmsgCount(Handler handler, String userid) {
			return ProtocolHttp.getInstance(this).sendGetUnReadmsgCount(handler, userid);
		}

		public int sendReadMessage(Handler handler, String msgid) {
			return ProtocolHttp.getInstance(this).sendReadMessage(handler, msgid);
		}

		public int sendUpdateApp(Handler handler, String os) {
			return ProtocolHttp.getInstance(this).sendUpdateApp(handler, os);
		}

		@Override
		public void onRspError(ResponseResult rr, int seq) {
			// A null result is dropped, so no message is sent and no toast is shown.
			if (rr != null) {
				TLog.debugToast(rr.toString());

				// 网络错误回包 error = 1 ，业务可能需要知道网络异常信息
				if (rr.handler != null) {
					// Message.obtain takes a Message from the platform's pool instead of
					// allocating a new one each time.
					Message msg = Message.obtain();
					msg.what = rr.cmdType;
					// 1 marks an error, which is the opposite of the 0 that onMessage sets for
					// successful replies.
					msg.arg1 = 1;
					msg.arg2 = seq;
					// On error, obj is the ResponseResult itself, not a reply struct. A handler
					// should read arg1 before casting obj.
					msg.obj = rr;
					rr.handler.sendMessage(msg);
				}
				// Only an exception of type 1 shows the toast. Any other type, or no exception,
				// ends after the handler message above.
				if (rr.exception != null && rr.exception.getType() == 1) {
					// This runs on a network thread, so the toast is shown on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Uses the application-wide context from ApplicationContext, since
							// this listener holds no Activity.
							GeneralUtil.showToastLong(ApplicationContext.getInstance(), "无网络");
						}
					});
				}
			}
		}

		/**
		 * Builds the success message shared by every reply callback below. For example, onRspLogin
		 * with cmdType 5 and seq 12 yields what = 5, arg1 = 0, arg2 = 12, and obj = the RspUser
		 * reply.
		 */
		private Message onMessage(int cmdType, Object r, int seq) {
			Message msg = Message.obtain();
			msg.what = cmdType;
			msg.arg1 = 0;
			msg.arg2 = seq;
			msg.obj = r;
			return msg;
		}

		@Override
		public void onRspGetSMSCode(Handler handler, RspGetSMSCode r, int seq, int cmdType) {
			// sendMessage only queues the message, so handleMessage runs later on the Looper
			// thread the Handler belongs to, not on the thread that delivered the reply.
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspRegister(Handler handler, RspUser r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspUser(Handler handler, RspUser r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspResult(Handler handler, RspResult r, int seq, int cmdType) {
		    // Shared by every request whose reply is a plain RspResult. The caller can tell which
		    // request it answers only by what and arg2.
		    handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspLogin(Handler handler, RspUser r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspGetTopicList(Handler handler, RspGetTopicList r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspGetTopicDetail(Handler handler, RspGetTopicDetail r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspGetShareList(Handler handler, RspGetShareList r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspGetShareDetail(Handler handler, RspGetShareDetail r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspLikeShare(Handler handler, RspSendLikeShare r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspAddComment(Handler handler, RspAddComment r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspGetAd(Handler handler, RsqAd r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspAddShare(Handler handler, RspAddShare r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		/**
		 * Both the Rsp and Rsq callbacks follow the same pattern: the typed reply goes into obj
		 * without any change or check.
		 */
		@Override
		public void onRsqMessageList(Handler handler, RsqMessageList r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRsqGetShareTitle(Handler handler, RsqGetShareTitle r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspDeleteShare(Handler handler, RspDeleteShare r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRsqAddFeedBack(Handler handler, RsqAddFeedBack r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRspAddReport(Handler handler, RspAddReport r, int seq, int cmdType) {
			handler.sendMessage(onMessage(cmdType, r, seq));
		}

		@Override
		public void onRsqReadMessage(Handler handler, RsqReadMessage r, int seqId, int cmdType) {
			// seqId has the same role as seq in the other callbacks and ends up in arg2.
			handler.sendMessage(onMessage(cmdType, r, seqId));
		}

		@Override
		public void onRsqUpdateApp(Handler handler, RsqUpdateVersion r, int seqId, int cmdType) {
			// An app update reply reaches the caller in the same way as any other reply, with the
			// RsqUpdateVersion in obj.
			handler.sendMessage(onMessage(cmdType, r, seqId));
		}

		@Override
		public void onRsqGetUnReadmsgCount(Handler handler, RsqGetUnReadmsgCount r, int seqId, int cmdType) {
			// Like every success callback here, this sends exactly one message per reply and does
			// nothing more.
			handler.sendMessage(onMessage(cmdType, r, seqId));
		}

    }
}
