/*
 * Builds and sends the app's HTTP requests and turns each reply into a ResponseResult. Every send
 * method asks EncodeDecodePackager for the encoded body and wraps it in an HttpTask. The task is
 * aimed at either the login address or the main address, is given the shared header, the caller's
 * Handler and a command type, and is queued on the single ThreadPool. When the task finishes, the
 * pool's HttpTask calls back into this object as its HttpTaskListener. The reply bytes or the
 * error are then packed into a ResponseResult and passed to the packager's onResponse, which
 * receives the seqId, cmdType and handler needed to route it.
 */
package com.app.network;

import android.graphics.Bitmap;
import android.os.Handler;

import com.common.exception.AppException;
import com.common.net.http.HttpTask;
import com.common.net.http.HttpTaskListener;
import com.common.threadpool.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class ProtocolHttp implements HttpTaskListener
{
	private static final String TAG = ProtocolHttp.class.getSimpleName();
	
	/**
	 * Lazily created single instance shared by every caller; getInstance is the only place it is
	 * assigned.
	 */
	private static ProtocolHttp mInstance = null;
	
	/**
	 * Private monitor for creating the instance, so outside code cannot hold it and stall
	 * getInstance.
	 */
	private static final Object LOCK = new Object();
	
	/**
	 * Set once in the constructor; every response and error is forwarded here, so a null would
	 * drop replies in onReceiveResponseData and fail in onNetworkError.
	 */
	private EncodeDecodePackager mPackager = null;
	
	/**
	 * Queue that runs all HttpTasks; send methods add to it and cancel removes from it, so both
	 * must use this same pool.
	 */
	private ThreadPool mThreadPool = null;
	
	/**
	 * Base comes from the "app.server" system property with a built-in fallback, read once at
	 * class load. The field is public and non-final, so reassigning it redirects only tasks
	 * created afterwards.
	 */
	public static String mLoginServerAddress = System.getProperty("app.server", "http://webapi.app.example") + "/user/sso";
	
	/**
	 * Same base as the login address with a different path suffix; content requests go here, while
	 * account requests use mLoginServerAddress.
	 */
	public static String mServerAddress = System.getProperty("app.server", "http://webapi.app.example") + "/content/main";
	
	/**
	 * get
	 * @param listener
	 * @return
	 */
	public static ProtocolHttp getInstance(ICommonCallBackListener listener)
	{
		// The first check skips locking on every call once the instance exists.
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				// The second check inside the lock stops two threads that both saw null from
				// building two instances. The listener of any later call is ignored because only
				// the first construction uses it.
				if (mInstance == null)
				{
					mInstance = new ProtocolHttp(listener);
				}
			}
		}
		
		return (mInstance);
	}
	
	/**
	 * 
	 * @param listener
	 */
	private ProtocolHttp(ICommonCallBackListener listener)
	{
		mThreadPool = new ThreadPool(4);

		// The listener reaches the packager only here, so it decides where all decoded responses
		// are reported for the life of the singleton.
		mPackager = EncodeDecodePackager.getInstance(listener);
	}
	
	/**
	 * 
	 * @param response
	 * @param httpTask
	 * @throws Exception
	 */
	@Override
	public void onReceiveResponseData(HttpResponse response, HttpTask httpTask) throws Exception
	{
		InputStream in = null;
		
		HttpEntity entity = response.getEntity();

		// The whole body is buffered in memory before decoding, so the packager always receives a
		// complete byte array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = null;
		// Each read fills at most 4096 bytes. For example, a 10000-byte body needs at least three
		// reads, such as 4096, 4096 and 1808, before read returns -1.
		byte[] buffer = new byte[4096];
		int readLength = 0;
		
		try
		{
			in = entity.getContent();

			
			// With no packager, the body is left unread and no result is produced for this task.
			if (mPackager != null)
			{
				while ((readLength = in.read(buffer)) != -1)
				{
					baos.write(buffer, 0, readLength);
				}

				// The pieces are joined only after end of stream; an empty body still yields a
				// zero-length array reported as success.
				data = baos.toByteArray();
				// cmdType, seqId and handler are copied from the task so the receiver can tell
				// which request this reply answers.
				ResponseResult rr = new ResponseResult();
				rr.cmdType = httpTask.cmdType;
				rr.data = data;
				rr.resultCode = ResponseResult.CODE_SUCCESS;
				rr.seqId = httpTask.getSeqId();
				rr.handler = httpTask.mHandler;
				mPackager.onResponse(rr);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			String errorMsg = e.toString();
			// The exception is stored on the task first, because onNetworkError copies
			// httpTask.exception into the error result.
			httpTask.exception = AppException.io(e);
			
			// A read failure is reported through the same error path as a network failure, so the
			// caller gets exactly one CODE_ERROR result instead of a success.
			onNetworkError(httpTask, errorMsg);
		}
		finally
		{
			// Closing runs on both success and failure. Exceptions from getEntity or getContent
			// other than IOException still propagate to the caller after this cleanup.
			baos.close();
			
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onNetworkError(HttpTask httpTask, String errorMsg)
	{
		// Builds an error result with no data. errorMsg and exception are whatever the caller or
		// onReceiveResponseData set, and exception may be null when the task never recorded one.
		ResponseResult rr = new ResponseResult();
		rr.cmdType = httpTask.cmdType;
		rr.resultCode = ResponseResult.CODE_ERROR;
		rr.seqId = httpTask.getSeqId();
		rr.errorMsg = errorMsg;
		rr.handler = httpTask.mHandler;
		rr.exception = httpTask.exception;
		
		// Errors reach the same onResponse as successes; receivers tell them apart by resultCode.
		mPackager.onResponse(rr);
	}
	
	@Override
	public boolean needRetryWhenFail()
	{
		// Returns true for every task regardless of command type or cause of failure.
		return (true);
	}

	/**
	 * 
	 * @param seqId
	 */
	public int cancel(int seqId)
	{
		// Forwards to the pool and returns its result unchanged. The send methods return the
		// pool's addTask value, which is what callers hold for this call.
		return (mThreadPool.cancelTask(seqId));
	}
	
	/**
	 * 
	 * @param ht
	 */
	public void addHttpTaskHeader(HttpTask ht)
	{
		// Every task built in this class gets the same fixed header value before it is queued.
		ht.addHeader("signature", "com.renrerio.app");
	}
	
	
	/**
	 * send login
	 * 
	 * @param phone
	 * @param password
	 */
	public int sendLogin(Handler handler, String phone, String password)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendLogin(phone, password);

		// Each send method follows the same order: encode the body, build the task, add the
		// header, set handler and cmdType, then queue. The fields must be set before addTask
		// because the pool may run the task and call back at once.
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this);

		addHttpTaskHeader(ht);

		ht.mHandler = handler;
		ht.cmdType = CmdType.LOGIN;
		
		// The return value comes straight from addTask and is the handle callers keep for cancel.
		return (mThreadPool.addTask(ht));
	}

	/**
	 * send login
	 * */
	public int sendLogin(Handler handler, String phone, String password,int type)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendLogin(phone, password,type);

		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this);

		addHttpTaskHeader(ht);

		ht.mHandler = handler;
		ht.cmdType = CmdType.LOGIN;

		return (mThreadPool.addTask(ht));
	}

	/**
	 * 
	 * @param phone
	 * @return
	 */
	public int sendGetSMSCode(Handler handler, String phone,int captchatype)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendGetSMSCode(phone,captchatype);
		
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);

		ht.mHandler = handler;
		// Shares CmdType.GET_CAPTCHA with sendGetSMSUser, so a handler can tell the two apart only
		// by seqId, not by cmdType.
		ht.cmdType = CmdType.GET_CAPTCHA;
		
		return (mThreadPool.addTask(ht));
	}

	/**
	 * 
	 * @param phone
	 * @return
	 */
	public int sendGetSMSUser(Handler handler, String phone,String userid,int captchatype)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendGetSMSUser(phone,userid,captchatype);

		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this);

		addHttpTaskHeader(ht);

		ht.mHandler = handler;
		ht.cmdType = CmdType.GET_CAPTCHA;

		return (mThreadPool.addTask(ht));
	}

	/**
	 * 
	 * @param phone
	 * @param password
	 * @param captcha
	 * @return
	 */
	public int sendRegister(Handler handler, String phone, String password, String captcha)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendRegister(phone, password, captcha);
		
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.REGISTER;
		
		return (mThreadPool.addTask(ht));
	}

	/**
	 *
	 * @param userid
	 * @param headImg
	 * @param username
	 * @return
	 */
	public int sendUpdateUserImg(Handler handler, String userid,Bitmap headImg ,String username)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendUpdateUserImg(userid,headImg, username);
		
		// Account updates go to the login address. The bitmap is encoded into the body by the
		// packager, so a large image enlarges the request.
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this);
		
		addHttpTaskHeader(ht);

		ht.mHandler = handler;
		ht.cmdType = CmdType.USER_UPDATE;
		
		return (mThreadPool.addTask(ht));
	}

	public int sendUpdateUserUrl(Handler handler, String userid,String headImgUrl ,String username)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendUpdateUserUrl(userid, headImgUrl, username);

		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this);

		addHttpTaskHeader(ht);

		ht.mHandler = handler;
		// Shares CmdType.USER_UPDATE with sendUpdateUserImg; only the body differs, carrying a URL
		// instead of image data.
		ht.cmdType = CmdType.USER_UPDATE;

		return (mThreadPool.addTask(ht));
	}

	/**
	 * 
	 * @param userid
	 * @param bindid
	 * @param captcha
	 * @param bindtype
	 * @return
	 */
	public int sendBindUser(Handler handler, String userid, String bindid, String captcha,int bindtype)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendBindUser(userid, bindid,captcha, bindtype);
		
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this);
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.USER_BIND;
		
		return (mThreadPool.addTask(ht));
	}
	
	/**
	 * 
	 * @param userid
	 * @param bindid
	 * @param bindtype
	 * @return
	 */
	public int sendUnBindUser(Handler handler, String userid, String bindid, int bindtype)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendUnBindUser(userid, bindid, bindtype);
		
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.USER_UNBIND;
		
		return (mThreadPool.addTask(ht));
	}

	/**
	 * 
	 * @param userid
	 * @return
	 */
	public int sendUserInfo(Handler handler, String userid)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendUserInfo(userid);
		
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.USER_USERINFO;
		
		return (mThreadPool.addTask(ht));
	}
	
	
	/**
	 * 
	 * @param userid
	 * @param oldpassword
	 * @param newpassword
	 * @return
	 */
	public int sendUpdatePassword(Handler handler, String userid, String oldpassword, String newpassword)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendUpdatePassword(userid, oldpassword, newpassword);
		
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.USER_PASSWORD_UPDATE;
		
		return (mThreadPool.addTask(ht));
	}
	
	/**
	 * 
	 * @param userid
	 * @param newpassword
	 * @param captcha
	 * @return
	 */
	public int sendFindPassword(Handler handler, String userid, String newpassword, String captcha)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendFindPassword(userid, newpassword, captcha);
		
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.USER_PASSWORD_FIND;
		
		return (mThreadPool.addTask(ht));
	}
	

	/**
	 * 
	 * @param handler
	 * @return
	 */
	public int sendGetAd(Handler handler)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendGetAd();
		
		// Content requests from here on use mServerAddress instead of the login address.
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.GET_AD;
		
		return (mThreadPool.addTask(ht));
	}
	
	
	/**
	 * 
	 * @param handler
	 * @return
	 */
	public int sendGetTopicList(Handler handler, String pageindex)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendGetTopicList(pageindex);
		
		// pageindex is passed as a String here, while sendGetMessageList takes an int; the
		// packager is what puts either into the body.
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.GET_TOPIC_LIST;
		
		return (mThreadPool.addTask(ht));
	}
	

	/**
	 * 
	 * @param topicid
	 * @return
	 */
	public int sendGetTopicDetail(Handler handler, String topicid)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendGetTopicDetail(topicid);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this);
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.GET_TOPIC_DETAIL;
		
		return (mThreadPool.addTask(ht));
	}
	

	
	/**
	 * 
	 * @param handler
	 * @param searchtype
	 * @return
	 */
	public int sendGetShareList(Handler handler, String pageindex, String searchtype, String searchid,String userid)
	{
		byte[] data = EncodeDecodePackager.sendGetShareList(pageindex, searchtype, searchid,userid);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.GET_SHARE_LIST;
		
		return (mThreadPool.addTask(ht));
	}
	
	
	/**
	 * 
	 * @param handler
	 * @param shareid
	 * @return
	 */
	public int sendGetShareDetail(Handler handler, String shareid,String userid)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendGetShareDetail(shareid, userid);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.GET_SHARE_DETAIL;
		
		return (mThreadPool.addTask(ht));
	}
	
	
	/**
	 * 
	 * @param handler
	 * @param userid
	 * @return
	 */
	public int sendLikeShare(Handler handler, String userid, String shareid,String liketype)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendLikeShare(userid, shareid,liketype);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.LIKE_SHARE;
		
		return (mThreadPool.addTask(ht));
	}

	/**
	 * 回复评论,回复楼层,海报评论
	 * @param handler
	 * @param shareid 海报ID
	 * @param shareuserid 创建海报的用户ID
	 * @param commentuserid 发表评论的用户ID
	 * @param replyuserid 回复到的用户ID
	 * @param commentcontent 评论内容
	 * @return
	 */
	public int sendAddComment(Handler handler, String shareid, String shareuserid, String commentuserid,String replyuserid, String commentcontent)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendAddComment(shareid, shareuserid, commentuserid, replyuserid,commentcontent);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.ADD_COMMENT;
		
		return (mThreadPool.addTask(ht));
	}
	

	/**
	 * 
	 * @param handler
	 * @param userid
	 * @param shareimg
	 * @param sharecontent
	 * @param topicid
	 * @return
	 */
	public int sendAddShare(Handler handler, String userid, String shareimg, String sharecontent, String topicid)
	{
		byte[] data = EncodeDecodePackager.sendAddShare(userid, shareimg, sharecontent, topicid);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.ADD_SHARE;
		
		return (mThreadPool.addTask(ht));
	}
	
	
	/**
	 * 
	 * @param handler
	 * @param userid
	 * @param pageindex
	 * @return
	 */
	public int sendGetMessageList(Handler handler, String userid, int pageindex)
	{
		byte[] data = EncodeDecodePackager.sendGetMessageList(userid, pageindex);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.GET_MESSAGE_LIST;
		
		return (mThreadPool.addTask(ht));
	}
	
	
	/**
	 * 海报被用户举报
	 * @param handler
	 * @param userid 用户ID
	 * @param shareid 海报ID
	 * @param reporttype 举报类型
	 * @param content 举报内容
	 * @return
	 */
	public int sendAddReport(Handler handler, String userid, String shareid, String reporttype,String content)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendAddReport(userid, shareid, reporttype,content);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.ADD_REPORT;
		
		return (mThreadPool.addTask(ht));
	}
	
	/**
	 * 
	 * @param handler
	 * @return
	 */
	public int sendGetShareTitle(Handler handler)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendGetShareTitle();
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.GET_SHARE_TITLE;
		
		return (mThreadPool.addTask(ht));
	}
	
	
	/**
	 * 
	 * @param handler
	 * @param userid
	 * @param content
	 * @param equipment
	 * @param version
	 * @return
	 */
	public int sendAddFeedBack(Handler handler, String userid, String content, String equipment, String version)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendAddFeedBack(userid, content, equipment, version);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.ADD_FEED_BACk;
		
		return (mThreadPool.addTask(ht));
	}
	
	
	/**
	 * 
	 * @param handler
	 * @param userid
	 * @param shareid
	 * @return
	 */
	public int sendDeleteShare(Handler handler, String userid,String shareid)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendDeleteShare(userid, shareid);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.DELETE_SHARE;
		
		return (mThreadPool.addTask(ht));
	}
	

	/**
	 * 
	 * @param handler
	 * @param msgid
	 * @return
	 */
	public int sendReadMessage(Handler handler, String msgid)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendReadMessage(msgid);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.READ_MESSAGE;
		
		return (mThreadPool.addTask(ht));
	}
	

	/**
	 * 
	 * @param handler
	 * @param userid
	 * @return
	 */
	public int sendGetUnReadmsgCount(Handler handler, String userid)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendGetUnReadmsgCount(userid);
		
		HttpTask ht = new HttpTask(mServerAddress, true, data, this); 
		
		addHttpTaskHeader(ht);
		
		ht.mHandler = handler;
		ht.cmdType = CmdType.UNREAD_MSG_COUNT;
		
		return (mThreadPool.addTask(ht));
	}

	/**
	 *
	 * @param handler
	 * @param os
	 * @return
	 */
	public int sendUpdateApp(Handler handler, String os)
	{
		// create post data
		byte[] data = EncodeDecodePackager.sendUpdateApp(os);

		// The app update check goes to the login address, unlike the other non-account requests
		// near it.
		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this);

		addHttpTaskHeader(ht);

		ht.mHandler = handler;
		ht.cmdType = CmdType.UPDATE_APP;

		return (mThreadPool.addTask(ht));
	}

	/**
	 * Generic entry for a body the caller has already encoded. Any cmdType value is accepted and
	 * copied unchecked into the result, so the receiver must recognise it.
	 */
	public int addSsoHttpTask(Handler handler, byte[] data, int cmdType)
	{

		HttpTask ht = new HttpTask(mLoginServerAddress, true, data, this);

		addHttpTaskHeader(ht);
		ht.mHandler = handler;
		ht.cmdType = cmdType;

		return (mThreadPool.addTask(ht));
	}

	/**
	 * Same as addSsoHttpTask but sends to the main address.
	 */
	public int addMainHttpTask(Handler handler, byte[] data, int cmdType)
	{
		HttpTask ht = new HttpTask(mServerAddress, true, data, this);

		addHttpTaskHeader(ht);
		ht.mHandler = handler;
		ht.cmdType = cmdType;

		return (mThreadPool.addTask(ht));
	}
}
