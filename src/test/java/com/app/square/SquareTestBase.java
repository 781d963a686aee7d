package com.app.square;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.AppTestBase;
import com.app.data.DataModel;
import com.app.main.MainActivity;
import com.app.network.MainCtrl;
import com.app.service.NotificationManagerService;
import com.app.util.BitmapUtils;
import com.app.util.DataCleanManager;
import com.renrerio.app.struct.product.RspAddShare;
import com.renrerio.app.struct.share.RspGetShareDetail;
import com.renrerio.app.struct.user.RspGetSMSCode;

import java.io.File;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signs users in and posts shares through the app's own requests, as the app does. */
public abstract class SquareTestBase extends AppTestBase
{
	private static long sPhone = 17000000000L + System.currentTimeMillis() % 1000000000L;

	/** Sends a request with a main-thread handler and returns its successful reply. */
	protected static Object call(String what, Consumer<Handler> send)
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
		assertEquals(what + " failed", 0, reply[0].arg1);
		return reply[0].obj;
	}

	/** The main screen, with the notification service bound as the Android host binds it. */
	protected static MainActivity startMain()
	{
		// the splash image an earlier start downloaded: Robolectric's legacy graphics cannot decode a file
		new File(DataCleanManager.JSH_FILE_SPLASH_DIRECTORY, "flower_splash.jpg").delete();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), NotificationManagerService.class),
				Robolectric.setupService(NotificationManagerService.class).onBind(new Intent()));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Registers a new user, who is then the app's signed-in user; returns the phone number. */
	protected static String newUser()
	{
		String phone = String.valueOf(sPhone++);
		RspGetSMSCode sms = (RspGetSMSCode) call("captcha", h -> MainCtrl.net.sendGetSMSCode(h, phone, 1));
		call("register", h -> DataModel.getInstance().register(h, phone, "pw", sms.body.captcha));
		return phone;
	}

	protected static void login(String phone)
	{
		call("login", h -> DataModel.getInstance().login(h, phone, "pw", 1));
	}

	protected static String userid()
	{
		return String.valueOf(DataModel.getInstance().getCurrentHostUserInfo().userId);
	}

	/** A share of the signed-in user; returns its id. */
	protected static String share(String content, String topicid)
	{
		String image = BitmapUtils.imageToBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		return ((RspAddShare) call("add share", h -> MainCtrl.net.sendAddShare(h, userid(), image, content, topicid))).body.shareid;
	}

	protected static RspGetShareDetail detail(String shareid)
	{
		return (RspGetShareDetail) call("detail", h -> MainCtrl.net.sendGetShareDetail(h, shareid, userid()));
	}
}
