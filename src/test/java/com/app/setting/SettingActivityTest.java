/*
 * Exercises the settings screen as a signed-in user. @Before registers a fresh phone, signs in and
 * sets up the screen. Each test opens an entry by its label through tap(), fills the page it
 * shows, and waits for the network reply, a toast or the finish. Results are checked against the
 * shared DataModel and, for the password, against a fresh login request.
 */
package com.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.app.data.DataModel;
import com.app.network.MainCtrl;
import com.app.network.ResponseResult;
import com.app.user.Accounts;
import com.app.user.LoginActivity;
import com.renrerio.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends Accounts
{
	private String mPhone;

	private SettingActivity mSetting;

	@Before
	public void loggedIn()
	{
		mPhone = newPhone();
		register(mPhone, "secret1", "Rose");
		login(mPhone, "secret1");
		mSetting = Robolectric.setupActivity(SettingActivity.class);
	}

	/**
	 * Finds the clickable view by its visible label and drains the main looper, so work the click
	 * posts has run before the test goes on.
	 */
	private void tap(String text)
	{
		byText(mSetting.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nicknameIsChanged()
	{
		tap("修改昵称");
		// The nickname page starts filled with the current name, "Rose" from registration.
		assertEquals("Rose", ((EditText) mSetting.findViewById(R.id.et_nickname)).getText().toString());
		type(mSetting, R.id.et_nickname, "Violet");
		mSetting.findViewById(R.id.button).performClick();
		await("nickname", () -> mSetting.isFinishing());
		assertEquals("Violet", DataModel.getInstance().getCurrentHostUserInfo().username);
		// The screen reports RESULT_OK to its caller once the name is saved.
		assertEquals(Activity.RESULT_OK, shadowOf(mSetting).getResultCode());
	}

	/** The screen is built again (as on rotation) while the new name is on its way: the reply finds no screen. */
	@Test
	public void nicknameReplyAfterTheScreenIsRebuilt()
	{
		// A second screen is built through a controller, replacing the one from @Before, because
		// recreate() needs the controller.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		mSetting = controller.get();
		tap("修改昵称");
		type(mSetting, R.id.et_nickname, "Violet");
		mSetting.findViewById(R.id.button).performClick();
		controller.recreate();
		await("nickname", () -> "Violet".equals(DataModel.getInstance().getCurrentHostUserInfo().username));
		// Once the model has the new name, settle lets the late reply be handled; the rebuilt
		// screen must still show the typed name.
		settle();
		assertEquals("Violet", ((EditText) controller.get().findViewById(R.id.et_nickname)).getText().toString());
	}

	@Test
	public void passwordIsChanged()
	{
		tap("修改密码");
		type(mSetting, R.id.et_old_passwold, "secret1");
		type(mSetting, R.id.et_new_passwold, "secret2");
		// The repeat differs from the new password, so the click only shows the mismatch toast and
		// sends nothing.
		type(mSetting, R.id.et_repeat_passwold, "secret3");
		mSetting.findViewById(R.id.button).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(mSetting, R.id.et_repeat_passwold, "secret2");
		mSetting.findViewById(R.id.button).performClick();
		await("password", () -> mSetting.isFinishing());
		// A changed password ends the session and leads to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(mSetting).getNextStartedActivity().getComponent().getClassName());

		// The old password no longer signs in, so its reply carries servCode 2; the new one then
		// does.
		Message old = reply("old password", h -> MainCtrl.net.sendLogin(h, mPhone, "secret1"));
		assertEquals(2, ((ResponseResult) old.obj).servCode);
		login(mPhone, "secret2");
	}

	@Test
	public void feedbackIsSent()
	{
		type(mSetting, R.id.feedback, "more roses please");
		tap("发送反馈");
		await("feedback", () -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// Sending the feedback also empties its field.
		assertEquals("", ((EditText) mSetting.findViewById(R.id.feedback)).getText().toString());
	}

	@Test
	public void updateIsChecked()
	{
		tap("检查更新");
		await("version", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cacheIsCleared()
	{
		ok("topics", h -> DataModel.getInstance().getTopicList(h, 0));
		assertTrue(DataModel.getInstance().getTopicList().size() > 0);
		// Clearing happens within the tap itself, so no await is needed before the topic list is
		// empty.
		tap("清除缓存");
		assertEquals(0, DataModel.getInstance().getTopicList().size());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}
}
