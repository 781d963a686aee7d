/*
 * Screen for setting a password, either to register a new account or to update an existing one.
 * After length, match and network checks, clickNext reads password_type from the arguments and
 * calls either MainCtrl.net.sendUpdatePassword or DataModel.register. Replies land on uiHandler on
 * the main thread. A successful what 3 reply sets a JPush alias to the current user id and opens
 * UserDetailActivity for the returned user; a successful what 6 reply shows a toast and finishes
 * the host activity. reqTime and endRsq are shared between clickNext and the handler to log the
 * request's duration.
 */
package com.app.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.app.data.DataModel;
import com.app.data.bean.HostUserInfo;
import com.app.network.MainCtrl;
import com.app.setting.fragment.SettingBaseFragment;
import com.app.user.UserDetailActivity;
import com.app.user.UserTypes;
import com.app.util.GeneralUtil;
import com.app.util.NetworkUtil;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspUser;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class SetPasswordFragment extends SettingBaseFragment implements
		View.OnClickListener {

	private String TAG = SetPasswordFragment.class.getSimpleName();
	private View mCurView = null;
	private EditText mEditTextPassword;
	private EditText mEditTextRepeat;
	private Button mButton;
	/**
	 * reqTime is stamped at the end of clickNext and endRsq in the what 3 success branch. Their
	 * difference is logged in milliseconds, so 1500 means 1.5 s.
	 */
	long reqTime,endRsq;
	private String servSmsCode;
	Bundle args;

	/**
	 * Tracks the button's enabled state, so setEnabled runs only when it flips.
	 */
	boolean isEnable=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view kept from an earlier call is detached from its old parent before a fresh one is
		// inflated.
		if (mCurView != null) {
			((ViewGroup) mCurView.getParent()).removeView(mCurView);
		}
		mCurView = inflater.inflate(R.layout.set_password, container, false);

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
		setTitle(getResources().getString(R.string.set_password));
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
	 * Keeps the same Bundle in args; clickNext reads it through getArgs, so it must be non-null.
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
		
		// Only the repeat field is watched, and each change rechecks both lengths. With 6
		// characters in the first field and 5 in the repeat, typing one more enables the button.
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

		// Checks run in order (first length, repeat length, equality, network), and each failure
		// shows one toast and returns before any request.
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

			loadingDialog.update("正在设置密码");
		loadingDialog.show();

	
		// A Bundle without password_type falls back to PASSWORD_TYPE_REGISTER. Any other value
		// matches no case and sends no request.
		int updateType = getArgs().getInt("password_type",
				UserTypes.PASSWORD_TYPE_REGISTER);
		switch (updateType) {
		case UserTypes.PASSWORD_TYPE_UPDATE:
			// The update path takes the id from the current user, passes null as the third
			// argument and the new password last.
			String userid = String.valueOf(DataModel.getInstance()
					.getCurrentHostUserInfo().userId);
			// 更新passwprd
			MainCtrl.net.sendUpdatePassword(
					uiHandler, userid, null, password);
			break;
		case UserTypes.PASSWORD_TYPE_REGISTER:
			// 用户注册
			String phone = getArgs().getString("PHONE");
			String servSmsCode = getArgs().getString("sms_code");
			DataModel.getInstance().register(uiHandler, phone,
					 password, servSmsCode);

			break;
		}
		// Stamps reqTime after the request has been handed off; the handler measures from this
		// point.
		Log.d(TAG, "clickNext   startReq  "+(reqTime=System.currentTimeMillis()));
	}

	/**
	 * Bound to the main looper, so replies from either request path run on the UI thread.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // the reply came after the fragment left its activity
			switch (msg.what) {
			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Intent in = null;
				// 注册
				if (msg.arg1 == 0) {// ok
					HostUserInfo user = DataModel.getInstance()
							.getCurrentHostUserInfo();
					long userId = 0;
					if (user != null) {
						userId = user.userId;
					}
					// msg.obj must be an RspUser with a body, since rsp.body.userid is read below
					// for the user_id extra.
					RspUser rsp = (RspUser) msg.obj;
					// 成功之后注册JPush相关信息
					JPushInterface
							.setAlias(
									mContext,
									String.valueOf(DataModel.getInstance()
											.getCurrentHostUserInfo().userId),
									new TagAliasCallback() {

										@Override
										public void gotResult(int code,
												String alias,
												Set<String> tags) {

										}
									});
					
					// Logs the elapsed milliseconds since clickNext; a reply before any clickNext
					// would measure from reqTime 0.
					Log.d(TAG, "handleMessage   endRsq  "+(endRsq=System.currentTimeMillis()));
					Log.d(TAG, "handleMessage   time  "+(endRsq-reqTime));
					
					// 注册
					in = new Intent(getActivity(), UserDetailActivity.class);
					// UserDetailActivity receives msg_what as a String, msg_obj as the int 1, and
					// user_id from the reply body rather than from the local user.
					in.putExtra("msg_what",
							"fragment");
					in.putExtra("user_id", rsp.body.userid);
					in.putExtra("msg_obj",
							1);
					startActivity(in);
					getActivity().finish();
				} else if (msg.arg1 == 1) {// erro

					TLog.d(TAG, "handleMessage  " + msg.obj.toString());
				}
				break;
				
			// The what 6 branch closes the dialog and, on success, finishes the host activity
			// without opening another screen.
			case 6:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (msg.arg1 == 0) {// ok
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					GeneralUtil.showToastShort(getActivity(), "手机绑定成功");
					getActivity().finish();
				} else if (msg.arg1 == 1) {// erro
					TLog.d(TAG,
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
		MobclickAgent.onPageStart("设置密码");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置密码");

	}
}
