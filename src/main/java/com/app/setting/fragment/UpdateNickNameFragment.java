/*
 * Lets the user edit their nickname. The field is filled with the current username, and the submit
 * button turns on and off as the text crosses two characters. A click sends the name through
 * DataModel with uiHandler as the reply target. uiHandler runs on the main looper: it closes the
 * loading dialog and, on success, shows a toast and finishes the host activity. onCreateView runs
 * init first because the later setup steps use the views it finds.
 */
package com.app.setting.fragment;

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

import com.app.data.DataModel;
import com.app.util.GeneralUtil;
import com.app.util.NetworkUtil;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspUser;
import com.umeng.analytics.MobclickAgent;

public class UpdateNickNameFragment extends SettingBaseFragment implements View.OnClickListener {

	private String                       TAG = UpdateNickNameFragment.class.getSimpleName();
	private View				     mCurView = null;
	
	private EditText mEditText;
	
	Bundle args;
	private Button mButton;
	
	boolean isEnable=false;//昵称至少两个字符时按钮可用
	
	//handler
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // the reply came after the fragment left its activity
			switch (msg.what) {
			// Only what 4 is handled. arg1 0 means success and 1 means failure, which is only
			// logged; the dialog is closed in both cases.
			case 4:
				
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			    if (msg.arg1 == 0) {	
				    RspUser obj =(RspUser) msg.obj;
				    GeneralUtil.showToastShort(getActivity(), "昵称修改成功!");
				    getActivity().finish();
					
			    } else if (msg.arg1 == 1) {
			    	TLog.d(TAG, "handleMessage  " + msg.obj.toString());
			    } 
				break;
			default: break;
			} // end of switch.
		} // end of handleMessage()
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier onCreateView is detached from its old parent before a new
		// one is inflated.
		if(mCurView != null) {
			((ViewGroup)mCurView.getParent()).removeView(mCurView);
		}

		mCurView = inflater.inflate(R.layout.update_nickname, container, false);
		
		init();
		bind();
		initActionBar();
		data();
		listener();
		
		return mCurView;
	}
	
	// 初始化控件
	@Override
	public void init() {
		super.init();
		
		mEditText = (EditText) mCurView.findViewById(R.id.et_nickname);
		mButton = (Button) mCurView.findViewById(R.id.button);
	}
	
	@Override
	public void bind() {
		super.bind();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		// 添加标题
		setTitle(getResources().getString(R.string.update_nickname));
	}
	
	@Override
	public void data() {
		super.data();
		String username = DataModel.getInstance().getCurrentHostUserInfo().username;
        mEditText.setText(username == null? "" : username);
	}
	
	@Override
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
	
	// 处理控件点击事件
	@Override
	public void listener() {
		super.listener();
		
		mButton.setOnClickListener(this);
		// This is set directly because the setText in data() ran before the watcher below was
		// added, so the watcher never saw the initial text.
		if (mEditText.getText().toString().length()<2) {
			isEnable = false;
		}else{
			isEnable = true;
		}
		
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if (s.length()<2) {
					// setEnabled is called only when the length crosses the two-character mark.
					// Typing "a" then "ab" enables the button once, at length 2, and further
					// characters change nothing.
					if (isEnable) {
						isEnable = false;
						mButton.setEnabled(isEnable);
					}
				}else {
					if (!isEnable) {
						isEnable = true;
						mButton.setEnabled(isEnable);
					}
					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			// An offline click returns before the dialog is shown, so no dialog is left open
			// without a request behind it.
			if (!NetworkUtil.isNetworkConnected(mContext)) {
				GeneralUtil.showToastShort(mContext, "网络不给力哦");
				return;
			}

			
			loadingDialog.update("正在修改昵称");
			loadingDialog.show();
			String username = mEditText.getText().toString();
			String userid = String.valueOf(DataModel.getInstance().getCurrentHostUserInfo().userId); 
			// The second argument is null and the third carries the typed name; uiHandler reacts
			// only to a reply with what 4.
			DataModel.getInstance().updateUserImg(uiHandler, userid, null, username);
			break;
		}
	}
	
	/**
	 * Ignores both parameters and only finishes the host activity.
	 */
	private void changeFragment(Bundle bundle, String tag) {
		getActivity().finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics library
		// can pair the two calls.
		MobclickAgent.onPageStart("修改昵称页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改昵称页");
	}
}
