package com.app.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.AppTestBase;
import com.app.network.MainCtrl;
import com.app.util.GeneralUtil;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspGetSMSCode;
import com.renrerio.app.struct.user.RspUser;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/** Accounts and shares made on the local server for the screen tests. */
public abstract class Accounts extends AppTestBase
{
	/** A new user with this phone, password and name; returns its id. */
	public static String register(String phone, String password, String name)
	{
		RspGetSMSCode sms = ok("captcha", h -> MainCtrl.net.sendGetSMSCode(h, phone, 1));
		String userid = ((RspUser) ok("register", h -> MainCtrl.net.sendRegister(h, phone, password, sms.body.captcha))).body.userid;
		ok("name", h -> MainCtrl.net.sendUpdateUserImg(h, userid, null, name));
		return userid;
	}

	public static void type(Activity screen, int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Opens the screen the given one started last, with the intent it started it with. */
	public static <T extends Activity> T next(Activity from, Class<T> screen)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A private field of a screen, such as the code it got from the server. */
	public static Object field(Object screen, String name)
	{
		try
		{
			Field f = screen.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(screen);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The shown view with this text, as a tap finds it. */
	public static View byText(View view, String text)
	{
		if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString()))
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = byText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** The grid of tab position (0 works, 1 liked) of a profile page's pager. */
	public static GridView grid(FragmentManager fragments, int position)
	{
		Fragment page = GeneralUtil.findPagerFragment(fragments, R.id.viewpager, position);
		return (GridView) ((ViewGroup) page.getView()).getChildAt(0);
	}
}
