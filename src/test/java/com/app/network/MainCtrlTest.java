/*
 * Sends each kind of request through MainCtrl.net to the local test server and checks the replies,
 * with ok for replies that must succeed and error for those that must fail. Most tests make their
 * own users with register, which fetches an SMS captcha and registers with it. Each then walks one
 * flow: the account lifecycle, phone binding and recovery, shares with likes, comments and
 * messages, or seeded content. The last test feeds raw JSON to EncodeDecodePackager through decode
 * to check empty, repeated and error replies. It then checks that requests without the server fail
 * with a network error and leave the threads usable.
 */
package com.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.app.AppTestBase;
import com.common.exception.AppException;
import com.renrerio.app.struct.ad.RsqAd;
import com.renrerio.app.struct.my.RsqGetUnReadmsgCount;
import com.renrerio.app.struct.my.RsqMessageList;
import com.renrerio.app.struct.share.RspGetShareDetail;
import com.renrerio.app.struct.share.RspGetShareList;
import com.renrerio.app.struct.share.RsqGetShareTitle;
import com.renrerio.app.struct.setting.RsqUpdateVersion;
import com.renrerio.app.struct.topic.RspGetTopicDetail;
import com.renrerio.app.struct.topic.RspGetTopicList;
import com.renrerio.app.struct.user.RspGetSMSCode;
import com.renrerio.app.struct.user.RspUser;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each job's requests through MainCtrl.net, answered by the local server. */
public class MainCtrlTest extends AppTestBase
{
	static ResponseResult error(String what, Consumer<Handler> send)
	{
		// arg1 of 1 marks a failed reply; obj then holds the ResponseResult with the server code
		// and message.
		Message msg = reply(what, send);
		assertEquals(what + " should fail", 1, msg.arg1);
		return (ResponseResult) msg.obj;
	}

	static String register(String phone, String password)
	{
		RspGetSMSCode sms = ok("captcha", h -> MainCtrl.net.sendGetSMSCode(h, phone, 1));
		// The captcha in the reply has six characters and is passed straight to sendRegister.
		assertEquals(6, sms.body.captcha.length());
		RspUser user = ok("register", h -> MainCtrl.net.sendRegister(h, phone, password, sms.body.captcha));
		return user.body.userid;
	}

	@Test
	public void accountLifecycle()
	{
		String phone = newPhone();
		String userid = register(phone, "first");

		// null is passed for the image along with a new name; the reply and a later user info must
		// both show the name.
		RspUser updated = ok("update", h -> MainCtrl.net.sendUpdateUserImg(h, userid, null, "Rosa"));
		assertEquals("Rosa", updated.body.username);
		RspUser info = ok("user info", h -> MainCtrl.net.sendUserInfo(h, userid));
		assertEquals(phone, info.body.mobile);
		assertEquals("Rosa", info.body.username);
		assertEquals("0", info.body.sharenum);

		ResponseResult wrongOld = error("change with a wrong old password",
				h -> MainCtrl.net.sendUpdatePassword(h, userid, "nope", "second"));
		// Code 8 answers a wrong old password; a wrong login below is answered with code 2 and its
		// message.
		assertEquals(8, wrongOld.servCode);
		ok("change password", h -> MainCtrl.net.sendUpdatePassword(h, userid, "first", "second"));

		// more wrong passwords in a row than the four network threads: each is answered
		for (int i = 0; i < 6; i++)
		{
			ResponseResult rr = error("login with the old password", h -> MainCtrl.net.sendLogin(h, phone, "first"));
			assertEquals(2, rr.servCode);
			assertEquals("用户名或密码错误", rr.errorMsg);
		}
		// The failed logins also show their message as a toast.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		RspUser login = ok("login", h -> MainCtrl.net.sendLogin(h, phone, "second"));
		assertEquals(userid, login.body.userid);
	}

	@Test
	public void phoneBindingAndPasswordRecovery()
	{
		String phone = newPhone();
		// A type 2 login with a wx-prefixed name gives a user with an empty mobile, which the bind
		// below fills.
		RspUser wx = ok("WeChat login", h -> MainCtrl.net.sendLogin(h, "wx" + phone, "123456", 2));
		String userid = wx.body.userid;
		assertEquals("", wx.body.mobile);

		RspGetSMSCode bindSms = ok("bind captcha", h -> MainCtrl.net.sendGetSMSUser(h, phone, userid, 3));
		ok("bind", h -> MainCtrl.net.sendBindUser(h, userid, phone, bindSms.body.captcha, 1));
		// null as the old password sets a password for a user who had none, after which the phone
		// login works.
		ok("first password", h -> MainCtrl.net.sendUpdatePassword(h, userid, null, "first"));
		assertEquals(userid, ((RspUser) ok("phone login", h -> MainCtrl.net.sendLogin(h, phone, "first"))).body.userid);

		RspGetSMSCode findSms = ok("find captcha", h -> MainCtrl.net.sendGetSMSCode(h, phone, 2));
		// The recovery captcha of type 2 comes with the userid that owns the phone.
		assertEquals(userid, findSms.body.userid);
		ok("find password", h -> MainCtrl.net.sendFindPassword(h, findSms.body.userid, "second", findSms.body.captcha));
		ok("login", h -> MainCtrl.net.sendLogin(h, phone, "second"));

		ok("unbind", h -> MainCtrl.net.sendUnBindUser(h, userid, phone, 1));
		assertEquals("", ((RspUser) ok("user info", h -> MainCtrl.net.sendUserInfo(h, userid))).body.mobile);
	}

	@Test
	public void shareLikeCommentMessagesAndDelete()
	{
		String owner = register(newPhone(), "pw");
		String fan = register(newPhone(), "pw");
		String shareid = addShare(owner, "roses", "1");

		// The owner's list is asked for with the fan as viewer, so haveliked is 0 before the like.
		RspGetShareList list = ok("owner's shares", h -> MainCtrl.net.sendGetShareList(h, "0", "4", owner, fan));
		assertEquals(shareid, list.body.sharelist.get(0).shareid);
		assertEquals("0", list.body.sharelist.get(0).haveliked);

		ok("like", h -> MainCtrl.net.sendLikeShare(h, fan, shareid, "0"));
		ok("comment", h -> MainCtrl.net.sendAddComment(h, shareid, owner, fan, "", "lovely"));
		RspGetShareDetail detail = ok("detail", h -> MainCtrl.net.sendGetShareDetail(h, shareid, fan));
		assertEquals(1, detail.body.haveliked);
		assertEquals("1", detail.body.share.likenum);
		assertEquals("lovely", detail.body.commentlist.get(0).commentcontent);

		RsqMessageList msgs = ok("messages", h -> MainCtrl.net.sendGetMessageList(h, owner, 0));
		// newest first, after the seeded system messages
		assertEquals("4", msgs.body.messagelist.get(0).msgtype);
		assertEquals("3", msgs.body.messagelist.get(1).msgtype);
		int unread = Integer.parseInt(((RsqGetUnReadmsgCount) ok("unread", h -> MainCtrl.net.sendGetUnReadmsgCount(h, owner))).body.count);
		// The unread count equals the whole message list, and reading the newest one lowers it by
		// exactly one.
		assertEquals(msgs.body.messagelist.size(), unread);
		ok("read", h -> MainCtrl.net.sendReadMessage(h, msgs.body.messagelist.get(0).msgid));
		assertEquals(String.valueOf(unread - 1), ((RsqGetUnReadmsgCount) ok("unread", h -> MainCtrl.net.sendGetUnReadmsgCount(h, owner))).body.count);

		ok("report", h -> MainCtrl.net.sendAddReport(h, fan, shareid, "4", ""));
		// a non-zero svrcode of cmd 112 reaches the caller
		assertEquals(1001, error("delete by another user", h -> MainCtrl.net.sendDeleteShare(h, fan, shareid)).servCode);
		ok("delete", h -> MainCtrl.net.sendDeleteShare(h, owner, shareid));
		// After the owner's delete, the detail reply has no share.
		assertNull(((RspGetShareDetail) ok("deleted", h -> MainCtrl.net.sendGetShareDetail(h, shareid, fan))).body.share);
	}

	@Test
	public void seededContent()
	{
		// The seeded advert, topics, share titles and version must be non-empty; feedback only has
		// to succeed.
		assertTrue(((RsqAd) ok("advert", h -> MainCtrl.net.sendGetAd(h))).body.imgurl.startsWith("http"));
		RspGetTopicList topics = ok("topics", h -> MainCtrl.net.sendGetTopicList(h, "0"));
		RspGetTopicDetail topic = ok("topic", h -> MainCtrl.net.sendGetTopicDetail(h, topics.body.topics.get(0).topicid));
		assertFalse(topic.body.topic.title.isEmpty());
		assertFalse(topic.body.goodslist.isEmpty());
		assertFalse(((RsqGetShareTitle) ok("share titles", h -> MainCtrl.net.sendGetShareTitle(h))).body.weibo.isEmpty());
		assertFalse(((RsqUpdateVersion) ok("version", h -> MainCtrl.net.sendUpdateApp(h, "1"))).body.app.versionname.isEmpty());
		ok("feedback", h -> MainCtrl.net.sendAddFeedBack(h, "", "more roses", "robolectric", "1.0"));
	}

	/** Hands the packager a reply as ProtocolHttp does. */
	private static Message decode(int cmd, String json)
	{
		// The packager gets a ResponseResult with the cmd, the raw bytes and the handler that is
		// to receive the decoded Message.
		return reply("reply " + json, h -> {
			ResponseResult rr = new ResponseResult();
			rr.cmdType = cmd;
			rr.data = json.getBytes();
			rr.handler = h;
			EncodeDecodePackager.getInstance(MainCtrl.net).onResponse(rr);
		});
	}

	@Test
	public void packagerAndNetworkErrors()
	{
		// An empty body gives the empty-data error message.
		assertEquals("网络数据返回空!", ((ResponseResult) decode(101, "").obj).errorMsg);
		String reply = "{\"rsphead\":{\"seq\":-7,\"svrcode\":0},\"body\":{\"topics\":[]}}";
		// The same reply decoded twice: the first succeeds with arg1 0, and the second, identical
		// one is rejected as repeated data.
		assertEquals(0, decode(101, reply).arg1);
		assertEquals("服务器返回重复数据！", ((ResponseResult) decode(101, reply).obj).errorMsg);
		// svrcodes of cmds 107, 112-116 and 11 used to be dropped
		ResponseResult rr = (ResponseResult) decode(116, "{\"rsphead\":{\"seq\":-8,\"svrcode\":1001},\"body\":{}}").obj;
		// The non-zero svrcode 1001 of cmd 116 stays on the result together with its message.
		assertEquals(1001, rr.servCode);
		assertEquals("系统繁忙", rr.errorMsg);

		// no server: each request is answered, and more than four of them leave the threads free
		withoutServer(() -> {
			for (int i = 0; i < 5; i++)
			{
				assertEquals(AppException.TYPE_NETWORK, error("no server", h -> MainCtrl.net.sendGetAd(h)).exception.getType());
			}
		});
		assertEquals("无网络", ShadowToast.getTextOfLatestToast());
		// Once the server is back, the same request succeeds, so no network thread was left stuck.
		ok("advert", h -> MainCtrl.net.sendGetAd(h));
	}
}
