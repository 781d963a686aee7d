/*
 * Screen for choosing a new password after an SMS check. Two password fields gate a submit button.
 * A tap validates the fields and calls MainCtrl.net.sendFindPassword with the user id and SMS code
 * taken from the fragment's arguments. The reply comes back on uiHandler, where success opens
 * LoginActivity and finishes the host activity. The arguments must be set through setArguments
 * before the button is tapped, because clickNext reads them from the args field.
 */
package com.app.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.app.network.MainCtrl;
import com.app.setting.fragment.SettingBaseFragment;
import com.app.user.LoginActivity;
import com.app.util.GeneralUtil;
import com.app.util.NetworkUtil;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspResult;
import com.umeng.analytics.MobclickAgent;

public class ReSetPasswordFragment extends SettingBaseFragment implements
		View.OnClickListener {

	private View mCurView = null;
	private EditText mEditTextPassword;
	private EditText mEditTextRepeat;
	private Button mButton;
	

	Bundle args;
	/**
	 * Mirrors the button's enabled state, so setEnabled is called only when the state flips. It
	 * starts false, but nothing here disables the button, so its first state comes from the
	 * layout.
	 */
	boolean isEnable=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view kept from an earlier onCreateView is detached from its old parent before a fresh
		// one is inflated over it.
		if (mCurView != null) {
			((ViewGroup) mCurView.getParent()).removeView(mCurView);
		}
		mCurView = inflater.inflate(R.layout.set_password, container, false);

		// Order matters: bind looks up views inside mCurView, and listener attaches handlers to
		// the views bind found.
		init();
		initActionBar();
		bind();
		data();
		listener();

		return mCurView;
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle(getResources().getString(R.string.reset_password));
	}

	@Override
	public void bind() {

		super.bind();
		mEditTextPassword = ((EditText) mCurView.findViewById(R.id.et_password));
		mEditTextRepeat = ((EditText) mCurView.findViewById(R.id.et_password_repeat));
		mButton = ((Button) mCurView.findViewById(R.id.button));
	}

	@Override
	public void data() {
		super.data();
	}
	
	/**
	 * Keeps the same Bundle in args as well as handing it to the Fragment. clickNext reads
	 * getArgs, so it needs a non-null Bundle here.
	 */
	public void setArguments(Bundle args) {

		super.setArguments(args);
		this.args = args;
	}

	public Bundle getArgs() {
		return args;
	}

	public void setArgs(Bundle args) {
		this.args = args;
	}
	
	

	@Override
	public void listener() {
		super.listener();
		mButton.setOnClickListener(this);
		
		// Only the repeat field is watched, so editing just the first field does not update the
		// button. Each change rechecks both lengths: with 8 characters in the first field, the
		// repeat field going from 5 to 6 characters reaches the else branch and enables the
		// button.
		mEditTextRepeat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if(mEditTextPassword.getText().length()<6){
					if(isEnable){
						isEnable=false;
						mButton.setEnabled(isEnable);
					}
				}else if(mEditTextRepeat.getText().length()<6){
					if(isEnable){
						isEnable=false;
						mButton.setEnabled(isEnable);
					}
				}else {
					if(!isEnable){
						isEnable=true;
						mButton.setEnabled(isEnable);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.button:// 提交

			clickNext();
			break;
		
		}
	}

	private void clickNext() {

		// Checks run in order: first field length, repeat length (minimum 6 each), equality, then
		// network. Each failure shows one toast and returns. For example, "abc123" and "abc124"
		// pass both length checks and stop at equality.
		String password = mEditTextPassword.getText().toString();
		if (password.length() < 6) {
			GeneralUtil.showToastShort(getActivity(), "密码不能少于六位");
			return;
		}
		String repeatPassword = mEditTextRepeat.getText().toString();
		if (repeatPassword.length() < 6) {
			GeneralUtil.showToastShort(getActivity(), "重复密码不能少于六位");
			return;
		}

		if (!password.equals(repeatPassword)) {

			GeneralUtil.showToastShort(getActivity(), "两次输入密码不一致");
			return;
		}

		if (!NetworkUtil.isNetworkConnected(mContext)) {
			GeneralUtil.showToastShort(mContext, "网络不给力哦");
			return;
		}

		// The dialog is shown before the request and closes only when uiHandler gets a what 7
		// reply.
		loadingDialog.update("正在重置密码");
		loadingDialog.show();
		// Reads the keys user_id and sms_code; a missing key gives null, which is passed on
		// unchanged.
		String userid = getArgs().getString("user_id");
		String captcha = getArgs().getString("sms_code");
		MainCtrl.net.sendFindPassword(uiHandler, userid, password, captcha);
	}

	/**
	 * Bound to the main looper, so the reply runs on the UI thread where the dialog and activity
	 * may be touched.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // the reply came after the fragment left its activity
			switch (msg.what) {
			case 7:
				// Only what 7 is handled. The dialog closes; on success the login screen opens and
				// the host activity finishes. Error replies are only logged, and msg.obj must be
				// non-null there.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (msg.arg1 == 0) {// ok
					@SuppressWarnings("unused")
					RspResult obj = (RspResult) msg.obj;
					// The login screen is started before finish, while the host activity is still
					// alive.
					Intent in = new Intent(getActivity(), LoginActivity.class);
					startActivity(in);
					GeneralUtil.showToastShort(getActivity(), "重置密码成功");
					getActivity().finish();
				} else if (msg.arg1 == 1) {// erro
					TLog.d(ReSetPasswordFragment.class.getSimpleName(),
							"handleMessage  " + msg.obj.toString());
				}
				break;
			}
		}
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, so the page is timed only while the fragment is in the
		// foreground.
		MobclickAgent.onPageStart("重置密码");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("重置密码");

	}

}
