package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.data.DataModel;
import com.app.main.MainActivity;
import com.app.network.MainCtrl;
import com.app.network.ProtocolHttp;
import com.app.service.NotificationManagerService;
import com.app.util.BitmapUtils;
import com.app.util.DataCleanManager;
import com.common.dblib.EntityManagerFactory;
import com.renrerio.app.struct.product.RspAddShare;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.LocalServer;

/** Starts the local replacement server once per JVM and points the app's "app.server" setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	static
	{
		if (System.getProperty("app.server") == null)
		{
			try
			{
				File dir = Files.createTempDirectory("server-data").toFile();
				System.setProperty("app.server", LocalServer.start(0, dir).baseUrl());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	private static long sPhone = 18000000000L + System.currentTimeMillis() % 1000000000L;

	/** A phone number no other test of this run has used. */
	protected static String newPhone()
	{
		return String.valueOf(sPhone++);
	}

	/** Runs the main looper until cond holds: replies arrive from the network threads. */
	protected static void await(String what, BooleanSupplier cond)
	{
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/** Sends one request with a main-thread handler and returns its reply. */
	protected static Message reply(String what, Consumer<Handler> send)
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

	/** The reply's object, once it says the request succeeded. */
	@SuppressWarnings("unchecked")
	protected static <T> T ok(String what, Consumer<Handler> send)
	{
		Message msg = reply(what, send);
		assertEquals(what + " failed: " + msg.obj, 0, msg.arg1);
		return (T) msg.obj;
	}

	/** Logs in as the app does, so the user is the active one. */
	protected static void login(String phone, String password)
	{
		ok("login", h -> DataModel.getInstance().login(h, phone, password, 1));
	}

	/** A share of this user; returns its id. */
	protected static String addShare(String userid, String text, String topicid)
	{
		String image = BitmapUtils.imageToBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		return ((RspAddShare) ok("add share", h -> MainCtrl.net.sendAddShare(h, userid, image, text, topicid))).body.shareid;
	}

	/** The host's part of MainActivity's bindService: the notification service's binder. */
	protected static void bindNotificationService()
	{
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), NotificationManagerService.class),
				Robolectric.setupService(NotificationManagerService.class).onBind(null));
	}

	/** The main screen, set up, with the notification service bound as the Android host binds it. */
	protected static ActivityController<MainActivity> startMain()
	{
		// the splash image an earlier start downloaded: Robolectric's legacy graphics cannot decode a file
		new File(DataCleanManager.JSH_FILE_SPLASH_DIRECTORY, "flower_splash.jpg").delete();
		bindNotificationService();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** A finger drag from y0 to y1 in steps, then lifted. */
	protected static void drag(View view, float y0, float y1)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++)
		{
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	/** Runs the step with the app pointed at a closed port of this machine, as when no server can be reached. */
	protected static void withoutServer(Runnable step)
	{
		String address = ProtocolHttp.mServerAddress;
		ProtocolHttp.mServerAddress = "http://127.0.0.1:1/content/main";
		try
		{
			step.run();
		}
		finally
		{
			ProtocolHttp.mServerAddress = address;
		}
	}

	/** Lets half a second pass on the main looper: animations and delayed posts run. */
	protected static void settle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Each test gets a new application and new files, so it starts as a new start of the app. */
	@Before
	public void newAppStart()
	{
		resetSingletons();
	}

	/**
	 * Drops the app's static singletons that hold its database (DataModel and the EntityManagerFactory
	 * instances), as a restart of the app does; the files stay.
	 */
	protected static void resetSingletons()
	{
		try
		{
			Field field = DataModel.class.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
			field = EntityManagerFactory.class.getDeclaredField("mInstances");
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}
}
