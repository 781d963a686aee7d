/*
 * Settings screen whose click handlers either act locally or send network requests that report
 * back through uiHandler on the main thread. The handler closes the loading dialog, logs and drops
 * failures (arg1 non-zero), and dispatches on what: 9 for unbinding, 11 for the version check, 114
 * for feedback. onCreate calls init, initActionBar, bind, data and listener in that order, so
 * views found in bind exist before data sets the title.
 */
package com.app.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.DataModel;
import com.app.data.bean.HostUserInfo;
import com.app.main.MainActivity;
import com.app.network.MainCtrl;
import com.app.setting.fragment.SettingBaseFragment;
import com.app.setting.fragment.UpdateNickNameFragment;
import com.app.setting.fragment.UpdatePasswordFragment;
import com.app.user.UserTypes;
import com.app.user.VerifyPhoneActivity;
import com.app.util.ConstantValues;
import com.app.util.ExampleUtil;
import com.app.util.GeneralUtil;
import com.app.util.StringUtils;
import com.common.data.PreferencesWrapper;
import com.common.util.TLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrerio.app.R;
import com.renrerio.app.struct.setting.RsqUpdateVersion;
import com.renrerio.app.struct.setting.RsqUpdateVersionBody;

/**
 * Settings, started by MeFragment for request 18; it always answers RESULT_OK so that the Me page
 * re-reads the user. Nickname and password are edited in the fragments shown over the list.
 */
public class SettingActivity extends BaseSherlockFragmentActivity implements SettingBaseFragment.OnUpdateTitleListener {
	private String TAG = SettingActivity.class.getSimpleName();
	private EditText mEditTextFeedBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		init();
		initActionBar();
		bind();
		data();
		listener();
	}

	@Override
	public void bind() {
		super.bind();
		mEditTextFeedBack = (EditText) findViewById(R.id.feedback);
	}

	@Override
	public void data() {
		super.data();
		mActionBarTitle.setText("设置");
		setResult(RESULT_OK);
	}

	final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Checked for every reply, because unbinding and the version check never show the
			// dialog.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (msg.arg1 != 0) {
				TLog.d(TAG, "handleMessage  " + msg.obj);
				return;
			}
			switch (msg.what) {
			case 9:
				GeneralUtil.showToastShort(mContext, "解除绑定成功");
				break;
			case 11:
				RsqUpdateVersionBody app = ((RsqUpdateVersion) msg.obj).body.app;
				// versioncode arrives as a string: a server value of "12" against an installed 11
				// offers the update, while an equal value shows the up-to-date toast. A
				// non-numeric value throws NumberFormatException.
				if (Integer.parseInt(app.versioncode) > getVersionCode()) {
					showUpdate(app);
				} else {
					GeneralUtil.showToastShort(mContext, "已是最新版本");
				}
				break;
			case 114:
				// The box is cleared only on success; a failed send returns earlier, so the typed
				// text stays.
				mEditTextFeedBack.setText("");
				GeneralUtil.showToastShort(mContext, "感谢您的反馈");
				break;
			}
		}
	};

	public void clickUpdateNickName(View v) {
		addFragment(new UpdateNickNameFragment());
	}

	public void clickUpdatePassword(View v) {
		addFragment(new UpdatePasswordFragment());
	}

	/**
	 * Fragments go over R.id.content and join the back stack, so back pops them; onBackPressed
	 * then restores the title the fragment changed through updateTitle.
	 */
	private void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).addToBackStack(null).commit();
	}

	public void clickBindPhone(View v) {
		Intent in = new Intent(this, VerifyPhoneActivity.class);
		in.putExtra(VerifyPhoneActivity.TYPE, UserTypes.SMS_TYPE_BIND_USER);
		startActivity(in);
	}

	public void clickUnBind(View v) {
		HostUserInfo user = DataModel.getInstance().getCurrentHostUserInfo();
		// WeChat takes precedence: a non-empty weixin id is sent with type 2, otherwise the weibo
		// id is sent with type 3.
		boolean weixin = !StringUtils.isEmpty(user.weixin);
		MainCtrl.net.sendUnBindUser(uiHandler, String.valueOf(user.userId), weixin ? user.weixin : user.weibo, weixin ? 2 : 3);
	}

	public void clickFeedBack(View v) {
		// Trimmed, so input made only of whitespace counts as empty and is rejected.
		String content = mEditTextFeedBack.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			GeneralUtil.showToastShort(mContext, "请输入反馈内容");
			return;
		}
		loadingDialog.update("正在发送反馈");
		loadingDialog.show();
		String userid = String.valueOf(DataModel.getInstance().getCurrentHostUserInfo().userId);
		MainCtrl.net.sendAddFeedBack(uiHandler, userid, content, Build.MODEL, ExampleUtil.GetVersion(mContext));
	}

	public void clickUpdateApp(View v) {
		MainCtrl.net.sendUpdateApp(uiHandler, ConstantValues.OS_NAME);
	}

	public void clickCleanCache(View v) {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		DataModel.getInstance().deleteTopic();
		GeneralUtil.showToastShort(mContext, "缓存已清除");
	}

	public void clickLogout(View v) {
		// Clears the local session, stores the login flag as false and replaces the push alias
		// before returning to MainActivity; finish removes settings from the stack.
		DataModel.getInstance().onlogout();
		new PreferencesWrapper(mContext).setBooleanValueAndCommit("LOGIN", false);
		JPushInterface.setAlias(mContext, "", null);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Installed versionCode, or 0 when the package lookup fails, which makes any positive server
	 * code look newer.
	 */
	private int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Download hands downloadurl to an ACTION_VIEW intent; Cancel only closes the dialog.
	 */
	private void showUpdate(final RsqUpdateVersionBody app) {
		new AlertDialog.Builder(this).setTitle(app.title).setMessage(app.content)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.downloadurl)));
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void updateTitle(String title) {
		mActionBarTitle.setText(title);
	}

	@Override
	public void onBackPressed() {
		// Runs after super so the title is reset once the fragment has been popped.
		super.onBackPressed();
		mActionBarTitle.setText("设置");
	}
}
