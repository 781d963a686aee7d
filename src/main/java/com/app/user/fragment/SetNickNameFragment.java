/*
 * Screen for choosing a nickname and head image. data loads the current user's head image from
 * DataModel into a round HeadIconView, and a text watcher enables the submit button once the
 * nickname has at least 2 characters. Submitting sends the nickname, user id and the icon's bitmap
 * through DataModel.updateUserImg. The reply arrives on uiHandler, which opens MainActivity on
 * success. Tapping the icon asks the host, which must be a UserDetailActivity, to switch
 * fragments; setHeadImage is how a picked bitmap gets back into the icon.
 */
package com.app.user.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.app.data.DataModel;
import com.app.main.MainActivity;
import com.app.setting.fragment.SettingBaseFragment;
import com.app.user.UserDetailActivity;
import com.app.util.GeneralUtil;
import com.app.util.NetworkUtil;
import com.app.view.HeadIconView;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspUser;
import com.umeng.analytics.MobclickAgent;

public class SetNickNameFragment extends SettingBaseFragment implements
		View.OnClickListener {

	public String TAG = SetNickNameFragment.class.getSimpleName();

	private View mCurView = null;
	private HeadIconView mImageViewIcon;
	private EditText mEditText;
	private Button mButton;

	Bundle args;
	/**
	 * Tracks the button's enabled state, so setEnabled runs only when it flips.
	 */
	boolean isEnable=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view kept from an earlier call is detached from its old parent before being replaced.
		if (mCurView != null) {
			((ViewGroup) mCurView.getParent()).removeView(mCurView);
		}
		mCurView = inflater.inflate(R.layout.set_nickname, container, false);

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
		setTitle(getResources().getString(R.string.set_nickname));
	}

	@Override
	public void bind() {

		super.bind();
		mImageViewIcon = ((HeadIconView) mCurView.findViewById(R.id.iv_head));
		mEditText = ((EditText) mCurView.findViewById(R.id.et_nickname));
		mButton = ((Button) mCurView.findViewById(R.id.button));
	}

	@Override
	public void data() {
		super.data();
		// getCurrentHostUserInfo must return a user here, since its userhead field is read
		// directly.
		String headicon = DataModel.getInstance().getCurrentHostUserInfo().userhead;
		TLog.i(TAG, "data    headicon = " + headicon);
		mImageViewIcon.setRound(true);
		mImageViewIcon.loadImage(headicon);
	}

	@Override
	public void listener() {
		super.listener();
		mImageViewIcon.setOnClickListener(this);
		mButton.setOnClickListener(this);
		// A touch anywhere on the root view sets the nickname field to TYPE_NULL and hides the
		// soft keyboard. Returning false lets the touch continue to other handlers.
		mCurView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEditText.setInputType(EditorInfo.TYPE_NULL);
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(
								getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText
						.getWindowToken(), 0);

				return false;
			}
		});
		// Touching the field again gives it back its input type, so the keyboard can open.
		final int inputType = mEditText.getInputType();
		// inputType was captured when listener ran, before the root touch handler could clear it,
		// so it holds the layout's own input type.
		mEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mEditText.getInputType() == EditorInfo.TYPE_NULL) {
					mEditText.setInputType(inputType);
				}
				return false;
			}
		});
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Typing "A" gives length 1 and keeps the button off; a second character gives 2
				// and enables it; deleting back to 1 disables it again.
				if(s.length()<2){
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

	/**
	 * Keeps the same Bundle in args as well as handing it to the Fragment.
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
	public void onClick(View v) {

		// Clicks from both the icon and the button arrive here and are told apart by view id.
		switch (v.getId()) {
		case R.id.iv_head:// 更换头像
			clickHeadIcon();
			break;
		case R.id.button:// 提交修改
			clickNext();
			break;
		}
	}

	// 换头像
	private void clickHeadIcon() {
		
		
		((UserDetailActivity) getActivity()).changeToFragment(
				3, new Bundle(),
				"photo");
		
	}

	// 提交修改
	private void clickNext() {
		// Network is the only check here. Nickname length is enforced only through the button's
		// enabled state.
		if (!NetworkUtil.isNetworkConnected(mContext)) {
			GeneralUtil.showToastShort(mContext, "网络不给力哦");
			return;
		}

		loadingDialog.update("正在设置呢称");
		loadingDialog.show();

		// The nickname is sent as typed; the user id is the current user's numeric id turned into
		// a String.
		String username = mEditText.getText().toString();
		String userid = String.valueOf(DataModel.getInstance()
				.getCurrentHostUserInfo().userId);
		// Sends the icon's stored original bitmap, which setHeadImage replaces after a new picture
		// is chosen.
		Bitmap headImg = mImageViewIcon.getOriginalBitmap();

		// 提交昵称和头像
		DataModel.getInstance().updateUserImg(uiHandler, userid, headImg,
				username);

	}
	
	private void changeFragment(Bundle bundle, String tag) {
		getActivity().finish();
	}
	/**
	 * Main-looper handler for the update reply, so the dialog and startActivity run on the UI
	 * thread.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // the reply came after the fragment left its activity
			switch (msg.what) {
			// Only what 4 is handled. The dialog closes; on success MainActivity starts and the
			// host activity finishes. Errors are only logged, and msg.obj must be non-null there.
			case 4:
				// 更新客户昵称和头像
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (msg.arg1 == 0) {// ok
					@SuppressWarnings("unused")
					RspUser obj = (RspUser) msg.obj;

					// MainActivity is started before the host activity finishes, while getActivity
					// is still valid.
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
					getActivity().finish();

				} else if (msg.arg1 == 1) {// erro

					TLog.d(TAG, "handleMessage  " + msg.obj.toString());
				}
				break;
			}
		}
	};

	/**
	 * A null bitmap shows the default head drawable through setImageResource. Otherwise the bitmap
	 * becomes the icon's original, which clickNext later sends.
	 */
	public void setHeadImage(Bitmap bitmap) {
		isHidden();
		if (bitmap == null) {
			mImageViewIcon
					.setImageResource(R.drawable.ic_default_head_icon);
		} else {
			mImageViewIcon.setOriginalBitmap(bitmap);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, so the page is timed only while the fragment is in the
		// foreground.
		MobclickAgent.onPageStart("设置昵称");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置昵称");

	}
}
