/*
 * Exercises the app's start. SplashActivity hands off to MainActivity after a delay and sends a
 * launcher shortcut only once. MainActivity then shows its tabs, downloads the splash advert,
 * keeps the Me tab behind a login and exits on a second back press. The Before hook logs out so
 * each test begins with no current user. Time moves only through the main looper's idleFor, so the
 * 1.5 s delay is measured on Robolectric's paused clock rather than in real time.
 */
package com.app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.AppTestBase;
import com.app.data.DataModel;
import com.app.user.Accounts;
import com.app.user.LoginActivity;
import com.app.util.DataCleanManager;
import com.app.view.MainFragmentTabHost;
import com.common.data.PreferencesWrapper;
import com.renrerio.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Native graphics: MainActivity shows the stored splash image with ImageView.setImageURI. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase
{
	@Before
	public void noUser()
	{
		DataModel.getInstance().onlogout();
	}

	@Test
	public void splashAddsShortcutOnceAndHandsOnToMainAfterOneAndAHalfSeconds()
	{
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At 1400 ms nothing has started yet; the further 100 ms reaches 1500 ms, when
		// MainActivity must be started and the splash must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// left within 1.5 s and come back: the main screen opens once, 1.5 s after the return
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Stopped after 1000 ms, this splash must not fire during the 2000 ms it is away, even
		// though its first 1500 ms mark passes in that time.
		left.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		left.restart().resume();
		// After the return a whole new delay runs and 3000 ms covers it. The second assertNull
		// proves the hand-off happened once, not once per start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(MainActivity.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		// backed out: it never opens
		ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).setup();
		// Back followed by destroy must cancel the pending hand-off for good.
		back.get().onBackPressed();
		back.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(back.get()).getNextStartedActivity());

		Robolectric.buildActivity(SplashActivity.class).setup();
		// Four splashes were created in this test, yet the shortcut broadcast must appear once, so
		// the app has to remember that the shortcut was already sent.
		long shortcuts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, shortcuts);
	}

	@Test
	public void mainShowsThreeTabsFetchesTheSplashAdvertAndOpensMeTabOnlyAfterLogin() throws Exception
	{
		// an image left from an earlier advert, and a stale part file of an interrupted download
		File splashFile = new File(DataCleanManager.JSH_FILE_SPLASH_DIRECTORY, "flower_splash.jpg");
		// The old image and the .tmp leftover check that the download replaces both. The final
		// file must equal the served bytes, not the 4x4 PNG or the three stray bytes.
		splashFile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(splashFile))
		{
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Files.write(new File(splashFile.getPath() + ".tmp").toPath(), new byte[] {4, 5, 6});

		// The last assertion expects no service connection left bound once the activity is
		// destroyed.
		bindNotificationService();
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = start.get();
		MainFragmentTabHost host = (MainFragmentTabHost) main.findViewById(android.R.id.tabhost);
		String[] names = main.getResources().getStringArray(R.array.TabBarText);
		assertEquals(3, host.getTabWidget().getTabCount());
		for (int i = 0; i < 3; i++)
		{
			TextView text = (TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textview);
			assertEquals(names[i], text.getText().toString());
		}

		PreferencesWrapper pw = new PreferencesWrapper(main);
		// The advert URL reaches the preferences asynchronously. The test then fetches the same
		// URL itself to learn the bytes it should expect.
		await("splash advert", () -> pw.getStringValue("splash_img", "").startsWith("http"));
		byte[] served;
		try (InputStream in = new URL(pw.getStringValue("splash_img", "")).openStream())
		{
			served = in.readAllBytes();
		}
		// Waiting on the length first gives a partly written file time to complete before the
		// byte-by-byte comparison.
		await("splash image", () -> splashFile.exists() && splashFile.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(splashFile.toPath()));

		// Two seconds on, the overlay that showed the stored splash must be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// the overlay: main_activity's own imageview, above the tab host (the tab items hold that id too)
		assertEquals(View.GONE, ((ViewGroup) host.getParent()).getChildAt(2).getVisibility());

		// Tapping the third tab while logged out keeps tab 0, creates no Me fragment and starts
		// LoginActivity for a result.
		host.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(0, host.getCurrentTab());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("我"));
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		// signed in there, the login screen's answer opens the Me tab
		String phone = newPhone();
		Accounts.register(phone, "secret1", "Rose");
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		Accounts.type(screen, R.id.mobile, phone);
		Accounts.type(screen, R.id.password, "secret1");
		screen.findViewById(R.id.login).performClick();
		await("login", screen::isFinishing);
		// Robolectric does not carry results between activities built separately, so the login
		// result is handed over by hand; with it MainActivity switches to index 2.
		shadowOf(main).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(2, host.getCurrentTab());

		// back twice leaves
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only arms the exit and leaves the activity running; the second
		// press right after it finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		start.pause().stop().destroy();
		assertTrue(shadowOf(main.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
