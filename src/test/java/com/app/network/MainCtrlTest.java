package com.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.AppTestBase;
import com.renrerio.app.struct.my.RsqGetUnReadmsgCount;
import com.renrerio.app.struct.my.RsqMessageList;
import com.renrerio.app.struct.product.RspAddShare;
import com.renrerio.app.struct.share.RspGetShareDetail;
import com.renrerio.app.struct.share.RspGetShareList;
import com.renrerio.app.struct.user.RspGetSMSCode;
import com.renrerio.app.struct.user.RspUser;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each job's requests through MainCtrl.net, answered by the local server. */
public class MainCtrlTest extends AppTestBase
{
	private static long sPhone = 16000000000L + System.currentTimeMillis() % 1000000000L;

	static String newPhone()
	{
		return String.valueOf(sPhone++);
	}

	/** Sends a request with a main-thread handler and waits for its one reply. */
	static Message call(String what, Consumer<Handler> send)
	{
		final Message[] reply = new Message[1];
		send.accept(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				reply[0] = Message.obtain(msg);
			}
		});
		await(what, () -> reply[0] != null);
		return reply[0];
	}

	@SuppressWarnings("unchecked")
	static <T> T ok(String what, Consumer<Handler> send)
	{
		Message msg = call(what, send);
		assertEquals(what + " failed: " + msg.obj, 0, msg.arg1);
		return (T) msg.obj;
	}

	static ResponseResult error(String what, Consumer<Handler> send)
	{
		Message msg = call(what, send);
		assertEquals(what + " should fail", 1, msg.arg1);
		return (ResponseResult) msg.obj;
	}

	static String register(String phone, String password)
	{
		RspGetSMSCode sms = ok("captcha", h -> MainCtrl.net.sendGetSMSCode(h, phone, 1));
		assertEquals(6, sms.body.captcha.length());
		RspUser user = ok("register", h -> MainCtrl.net.sendRegsiter(h, phone, password, sms.body.captcha));
		return user.body.userid;
	}

	@Test
	public void accountLifecycle()
	{
		String phone = newPhone();
		String userid = register(phone, "first");

		RspUser updated = ok("update", h -> MainCtrl.net.sendUpdateUserImg(h, userid, null, "Rosa"));
		assertEquals("Rosa", updated.body.username);
		RspUser info = ok("user info", h -> MainCtrl.net.sendUserInfo(h, userid));
		assertEquals(phone, info.body.mobile);
		assertEquals("Rosa", info.body.username);
		assertEquals("0", info.body.sharenum);

		ResponseResult wrongOld = error("change with a wrong old password",
				h -> MainCtrl.net.sendUpdatePassword(h, userid, "nope", "second"));
		assertEquals(8, wrongOld.servCode);
		ok("change password", h -> MainCtrl.net.sendUpdatePassword(h, userid, "first", "second"));

		// more wrong passwords in a row than the four network threads: each is answered
		for (int i = 0; i < 6; i++)
		{
			ResponseResult rr = error("login with the old password", h -> MainCtrl.net.sendLogin(h, phone, "first"));
			assertEquals(2, rr.servCode);
			assertEquals("用户名或密码错误", rr.errorMsg);
		}
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		RspUser login = ok("login", h -> MainCtrl.net.sendLogin(h, phone, "second"));
		assertEquals(userid, login.body.userid);
	}
}
