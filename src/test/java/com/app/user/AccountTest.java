/*
 * Runs the account screens end to end against the server. It covers registering with a code;
 * setting password, nickname and head picture; logging out and in; wrong password and code;
 * password reset; binding a phone to a WeChat-style login; and social login. getCode asks for a
 * code the way the screen does and reads it back. setPassword fills the password page a screen
 * started and follows on to the next one. page() opens one account page directly. The last tests
 * check input rules, offline behaviour and keyboard handling without waiting on replies.
 */
package com.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.app.data.DataModel;
import com.app.data.bean.HostUserInfo;
import com.app.main.MainActivity;
import com.app.setting.SettingActivity;
import com.app.view.HeadIconView;
import com.renrerio.app.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, login, password recovery and phone binding through the account screens. */
public class AccountTest extends Accounts
{
	/** Asks the screen for a code and returns the one the server's reply gave it. */
	private static String getCode(Activity screen, String phone)
	{
		type(screen, R.id.mobile, phone);
		screen.findViewById(R.id.get_verification_code).performClick();
		// The code reaches the test only through the screen's private servSmsCode field, so that
		// field is polled until the reply has filled it.
		await("code", () -> !"".equals(field(screen, "servSmsCode")));
		return (String) field(screen, "servSmsCode");
	}

	private static <T extends Activity> T setPassword(Activity from, Class<T> next, String password)
	{
		// The screen passed in must just have started the password page; next follows that started
		// intent.
		UserDetailActivity page = next(from, UserDetailActivity.class);
		type(page, R.id.et_password, password);
		type(page, R.id.et_password_repeat, password);
		page.findViewById(R.id.button).performClick();
		await("password set", () -> page.isFinishing());
		// A null next means the caller stops at the finished page, as after binding a phone.
		return next == null ? null : next(page, next);
	}

	/** An account page: 0 set password, 1 nickname, 2 reset password. */
	private static UserDetailActivity page(int obj)
	{
		Intent intent = new Intent().putExtra("msg_what", "fragment").putExtra("msg_obj", obj);
		return Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
	}

	private static void touch(View view, int action)
	{
		long t = SystemClock.uptimeMillis();
		// One event with the current uptime as both down and event time, at point (1, 1) in the
		// view's coordinates and with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	private static String picture() throws IOException
	{
		// A 320×320 PNG in a temp file, handed to the nickname page as if picked from the album.
		File file = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void newPhoneRegistersSetsNicknameLogsOutAndLogsIn() throws IOException
	{
		String phone = newPhone();
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		// The code typed back is the one the server sent, which enables the register button.
		type(register, R.id.code, getCode(register, phone));
		assertTrue(register.findViewById(R.id.register).isEnabled());
		register.findViewById(R.id.register).performClick();

		// Registering leads to the password page and from there to the nickname page.
		UserDetailActivity nickname = setPassword(register, UserDetailActivity.class, "secret1");
		type(nickname, R.id.et_nickname, "Rosa");
		nickname.findViewById(R.id.iv_head).performClick();
		// Draining the looper lets the photo choice opened by the head tap show.
		shadowOf(Looper.getMainLooper()).idle();
		nickname.findViewById(R.id.pick_photo).performClick();
		Intent album = shadowOf(nickname).getNextStartedActivityForResult().intent;
		// The album request is answered with the temp picture's path under "imagePath".
		shadowOf(nickname).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("imagePath", picture()));
		// The 320-pixel-wide picture reaches the head view 160 pixels wide.
		assertEquals(160, ((HeadIconView) nickname.findViewById(R.id.iv_head)).getOriginalBitmap().getWidth());
		nickname.findViewById(R.id.button).performClick();
		await("nickname set", () -> nickname.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(nickname).getNextStartedActivity().getComponent().getClassName());
		HostUserInfo user = DataModel.getInstance().getCurrentHostUserInfo();
		assertEquals("Rosa", user.username);
		// The head picture was uploaded, and its URL lies under the files path of the server named
		// by the app.server system property.
		assertTrue(user.userhead, user.userhead.startsWith(System.getProperty("app.server") + "/files/"));

		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		// Logging out clears the signed-in user and returns to the main screen.
		byText(setting.getWindow().getDecorView(), "退出登录").performClick();
		assertNull(DataModel.getInstance().getCurrentHostUserInfo());
		assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.mobile, phone);
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		await("login", () -> login.isFinishing());
		assertEquals(user.userId, DataModel.getInstance().getCurrentHostUserInfo().userId);
		// A new login screen starts with the last signed-in phone filled in.
		assertEquals(phone, ((EditText) Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.mobile)).getText().toString());
	}

	@Test
	public void wrongPasswordAndWrongCodeAreRefused()
	{
		String phone = newPhone();
		register(phone, "secret1", "Iris");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.mobile, phone);
		type(login, R.id.password, "secret2");
		login.findViewById(R.id.login).performClick();
		await("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(DataModel.getInstance().getCurrentHostUserInfo());

		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		String code = getCode(register, newPhone());
		// Picks a code sure to differ from the real one: 111111 when the server sent 000000, else
		// 000000.
		type(register, R.id.code, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.register).performClick();
		assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
		// A wrong code starts no next screen.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsReset()
	{
		String phone = newPhone();
		String userid = register(phone, "secret1", "Lily");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forget_password).performClick();
		VerifyPhoneActivity verify = next(login, VerifyPhoneActivity.class);
		type(verify, R.id.code, getCode(verify, phone));
		// A right code moves on to the password page, which setPassword fills before returning to
		// login.
		verify.findViewById(R.id.button).performClick();

		setPassword(verify, LoginActivity.class, "secret2");
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		login(phone, "secret2");
		// The new password signs in the same account the registration made.
		assertEquals(userid, String.valueOf(DataModel.getInstance().getCurrentHostUserInfo().userId));
	}

	@Test
	public void phoneIsBound()
	{
		String phone = newPhone();
		// A sign-in with a "wx" id gives an account that has no phone yet.
		ok("WeChat login", h -> DataModel.getInstance().login(h, "wx" + phone, "123456", 2));
		long userId = DataModel.getInstance().getCurrentHostUserInfo().userId;
		Intent intent = new Intent().putExtra(VerifyPhoneActivity.TYPE, 3);
		VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get();
		type(verify, R.id.code, getCode(verify, phone));
		verify.findViewById(R.id.button).performClick();
		await("bound", () -> verify.isFinishing());

		setPassword(verify, null, "secret1");
		assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
		login(phone, "secret1");
		// Signing in by phone and the new password reaches the account from the WeChat-style
		// login, so the phone was bound to it.
		assertEquals(userId, DataModel.getInstance().getCurrentHostUserInfo().userId);
	}

	@Test
	public void weChatLoginRunsThroughTheSignIn()
	{
		String uid = "wx" + newPhone();
		// The id is put under WEIXIN in UMSocialService.accounts before the screen's WeChat button
		// is tapped; the asserts below expect it back as user.weixin.
		UMSocialService.accounts.put(SHARE_MEDIA.WEIXIN, uid);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		byText(login.getWindow().getDecorView(), "微信登录").performClick();
		await("login", () -> login.isFinishing());
		// The profile name arrives after the login screen has finished, so it is awaited on its
		// own.
		await("profile", () -> ("wechat " + uid).equals(DataModel.getInstance().getCurrentHostUserInfo().username));
		HostUserInfo user = DataModel.getInstance().getCurrentHostUserInfo();
		assertEquals(uid, user.weixin);
		assertEquals(System.getProperty("app.server") + "/files/avatar2.png", user.userhead);
		// After sign-in the push alias is the user id as text.
		assertEquals(String.valueOf(user.userId), JPushInterface.getAlias());
	}

	/** The checks the screens make before they send anything. */
	@Test
	public void inputChecks()
	{
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// 12812345678 is refused with the wrong-number toast; a five-character password then
		// disables the login button.
		type(login, R.id.mobile, "12812345678");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		assertEquals("手机号错误!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "12345");
		assertFalse(login.findViewById(R.id.login).isEnabled());

		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		// With ten digits, the register screen puts a format error on the phone field.
		type(register, R.id.mobile, "1381234567");
		register.findViewById(R.id.get_verification_code).performClick();
		assertEquals("您输入的手机号格式不正确", ((EditText) register.findViewById(R.id.mobile)).getError().toString());

		VerifyPhoneActivity verify = Robolectric.setupActivity(VerifyPhoneActivity.class);
		type(verify, R.id.mobile, "13812345678");
		// No code was requested on this screen, so the typed code is refused and the screen stays
		// open.
		type(verify, R.id.code, "123456");
		verify.findViewById(R.id.button).performClick();
		assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(verify.isFinishing());

		Intent intent = new Intent().putExtra("msg_what", "fragment").putExtra("msg_obj", 0);
		UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
		type(page, R.id.et_password, "12345");
		type(page, R.id.et_password_repeat, "123456");
		// The button is disabled with a five-character password, but performClick still runs the
		// handler, which shows the length toast.
		assertFalse(page.findViewById(R.id.button).isEnabled());
		page.findViewById(R.id.button).performClick();
		assertEquals("密码不能少于六位", ShadowToast.getTextOfLatestToast());
		type(page, R.id.et_password, "123456");
		type(page, R.id.et_password_repeat, "654321");
		// Six characters in both fields enable the button even though they differ; the click then
		// fails on the match check.
		assertTrue(page.findViewById(R.id.button).isEnabled());
		page.findViewById(R.id.button).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
	}

	/** Offline, each account page shows the toast and sends nothing, so no loading dialog stays up. */
	@Test
	public void offlinePagesSendNothing()
	{
		String phone = newPhone();
		register(phone, "secret1", "Iris");
		login(phone, "secret1");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, each page must refuse before sending.
		shadowOf(network).setActiveNetworkInfo(null);
		for (int obj : new int[] { 0, 1, 2 })
		{
			UserDetailActivity page = page(obj);
			// Page 1 is the nickname page and takes one field; pages 0 and 2 take the password
			// twice.
			type(page, obj == 1 ? R.id.et_nickname : R.id.et_password, "secret2");
			if (obj != 1)
			{
				type(page, R.id.et_password_repeat, "secret2");
			}
			page.findViewById(R.id.button).performClick();
			assertEquals("网络不给力哦", ShadowToast.getTextOfLatestToast());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Passes whether the dialog was never created, never shown or already dismissed.
			assertTrue("page " + obj, dialog == null || !dialog.isShowing());
		}
	}

	/** After a touch on the background hid the keyboard, a touch on the nickname field lets it type again. */
	@Test
	public void nicknameFieldTypesAgainAfterBackgroundTouch()
	{
		String phone = newPhone();
		register(phone, "secret1", "Iris");
		login(phone, "secret1");
		EditText nickname = (EditText) page(1).findViewById(R.id.et_nickname);
		View background = (View) nickname.getParent();
		touch(background, MotionEvent.ACTION_DOWN);
		touch(background, MotionEvent.ACTION_UP);
		// Touching the background sets the field's input type to TYPE_NULL, so it no longer takes
		// typing.
		assertEquals(InputType.TYPE_NULL, nickname.getInputType());
		touch(nickname, MotionEvent.ACTION_DOWN);
		touch(nickname, MotionEvent.ACTION_UP);
		// Touching the field makes it a text editor again.
		assertTrue(nickname.onCheckIsTextEditor());
	}
}
