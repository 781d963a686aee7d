/*
 * Lets the user change their password. Three fields for the old, new and repeated password are
 * checked locally, then MainCtrl.net sends the change with uiHandler as the reply target. On a
 * success reply (what 6, arg1 0) the handler shows a toast, opens LoginActivity and finishes the
 * host activity; a failure reply is only logged. onCreateView runs init first because the later
 * setup steps use the views it finds.
 */
package com.app.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.app.data.DataModel;
import com.app.network.MainCtrl;
import com.app.user.LoginActivity;
import com.app.util.GeneralUtil;
import com.app.util.NetworkUtil;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspResult;
import com.umeng.analytics.MobclickAgent;

public class UpdatePasswordFragment extends SettingBaseFragment implements View.OnClickListener {

	private String                       TAG = UpdatePasswordFragment.class.getSimpleName();
	private View				     mCurView = null;
	
	private EditText mEditTextold;
	private EditText mEditTextnew;
	private EditText mEditTextrepeat;
	
	Bundle args;
	private Button mButton;
	
	//handler
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // the reply came after the fragment left its activity
			switch (msg.what) {
			case 6:
				
				// The dialog is closed for either outcome, so it does not stay open after a
				// failure.
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			    if (msg.arg1 == 0) {	
				    RspResult obj =(RspResult) msg.obj;
				    GeneralUtil.showToastShort(getActivity(), "密码修改成功!");
				    
				    Intent in = new Intent(getActivity(),LoginActivity.class);
				    startActivity(in);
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

		mCurView = inflater.inflate(R.layout.update_password, container, false);
		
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
		
		mEditTextold = (EditText) mCurView.findViewById(R.id.et_old_passwold);
		mEditTextnew = (EditText) mCurView.findViewById(R.id.et_new_passwold);
		mEditTextrepeat = (EditText) mCurView.findViewById(R.id.et_repeat_passwold);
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
		setTitle(getResources().getString(R.string.update_password));
	}
	
	@Override
	public void data() {
		super.data();
		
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
	
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			//校验数据逻辑
			clickNext();
			
			
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows its toast and stops. Old, new and
	 * repeat must each have at least six characters, then new must equal repeat, then the network
	 * must be up. For example, old "12345" fails at once, while new "abcdef" with repeat "abcdeg"
	 * passes the length checks and fails the match.
	 */
	private void clickNext() {
		
		String oldpassword = mEditTextold.getText().toString();
		if (oldpassword.length()<6) {
			GeneralUtil.showToastShort(getActivity(), "密码不能少于六位");
		}else {
			
			String newpassword = mEditTextnew.getText().toString();
			if (newpassword.length()<6) {
				GeneralUtil.showToastShort(getActivity(), "密码不能少于六位");
			}else {
				
				String repeatpassword = mEditTextrepeat.getText().toString();
				if (repeatpassword.length()<6) {
					GeneralUtil.showToastShort(getActivity(), "重复密码不能少于六位");
				}else {
					
					if (!newpassword.equals(repeatpassword)) {
						GeneralUtil.showToastShort(getActivity(), "两次输入密码不一致");
					}else {
						
						if (!NetworkUtil.isNetworkConnected(mContext)) {
							GeneralUtil.showToastShort(mContext, "网络不给力哦");
							return;
						}

						String userid = String.valueOf(DataModel.getInstance().getCurrentHostUserInfo().userId); 
						// The dialog is shown after the request is sent. Messages posted to
						// uiHandler run on the main thread only after this click handler returns,
						// so the show still comes before the handler's dismiss.
						MainCtrl.net.sendUpdatePassword(uiHandler, userid, oldpassword, newpassword);
						loadingDialog.update("正在修改密码");
						loadingDialog.show();
						
					}

				}
				
			}

		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the onPageEnd call in onPause.
		MobclickAgent.onPageStart("修改密码页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改密码页");
	}

}
