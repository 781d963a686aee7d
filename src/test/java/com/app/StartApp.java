/*
 * Walks through the app's startup under Robolectric. It binds each service declared in the
 * manifest as the host would, then launches the launcher activity and lets its main looper run for
 * about three seconds. It then prints the visible text of the activity's window and follows
 * whichever activity that screen starts. The chain ends when getNextStartedActivity returns null,
 * so an activity that keeps starting others keeps the loop going.
 */
package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README: mvn -B -q test -Dtest=StartApp): does the Android host's part of a launcher tap under Robolectric,
 * against the local server that AppTestBase starts, and prints what each screen shows. Not part of the test run.
 */
public class StartApp extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// the host binds the app's services for it
		for (ServiceInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services)
		{
			// Each service is created before its binder is taken, so bindService calls from the
			// activities get a binder that already exists.
			Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
			ComponentName name = new ComponentName(context, info.name);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
					service.onBind(new Intent().setComponent(name)));
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		while (intent != null)
		{
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Three rounds of one simulated second plus a real 300 ms sleep give the network
			// threads time to reply, and the main looper time to run what they post.
			for (int second = 0; second < 3; second++)
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Thread.sleep(300);
			}
			System.out.println("== " + activity.getClass().getName() + " (server " + System.getProperty("app.server") + ")");
			print(activity.getWindow().getDecorView());
			// Only an activity started by this screen is followed, and null ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view)
	{
		// Hidden or off-screen views are skipped together with all their children, because
		// returning here also stops the descent.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
		{
			return;
		}
		// Text views with empty text print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				print(group.getChildAt(i));
			}
		}
	}
}
