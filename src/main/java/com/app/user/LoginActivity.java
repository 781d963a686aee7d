/*
 * Runs the login screen: a phone-and-password form plus WeChat and Sina Weibo authorization, and
 * every path ends in DataModel.login with the main-thread uiHandler as the reply target. onCreate
 * calls init, initActionBar, bind, data and listener in that order, because data and listener use
 * views found by the earlier steps. The logintype field records which path started the request, so
 * uiHandler knows whether to save the phone number or fetch third-party profile data after
 * success. On success the result intent carries isMepage back to the caller and the screen
 * finishes.
 */
package com.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.actionbarsherlock.app.ActionBar;
import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.DataModel;
import com.app.share.WechatUserInfo;
import com.app.util.DataCleanManager;
import com.app.util.GeneralUtil;
import com.app.util.NetworkUtil;
import com.app.util.StringUtils;
import com.common.data.PreferencesWrapper;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspUser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseSherlockFragmentActivity {
	private String TAG = LoginActivity.class.getSimpleName();
	
	private EditText mobile;//手机号码
	private EditText password;//密码
	private Button login;//登录
	private TextView forgetPassword;//忘记密码	
	private TextView register;//注册
	private PreferencesWrapper pw;
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.renrerio.app");
	/**
	 * Set just before each login request and read only in uiHandler, so it must match the request
	 * in flight.
	 */
	private int logintype = UserTypes.LOGIN_TYPE_PHONE; //1为手机 2为微信，3为新浪
	/**
	 * Read from the "me_page_status" extra in init and returned unchanged as "message_status" in
	 * the result intent.
	 */
	public boolean isMepage = false; //是否从个人中心页进入，登录成功后随结果返回，默认为false
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		init();
		initActionBar();
		bind();
		data();
		listener();
	}
	@Override
	public void init() {
		super.init();
		// Falls back to false when the caller sent no extra.
		isMepage = getIntent().getBooleanExtra("me_page_status", false);
		pw = new PreferencesWrapper(LoginActivity.this);
	}
	@Override
	public void initActionBar() {
		isActionBarInit = false;
		super.initActionBar();
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false); //setDisplayShowTitleEnabled()设置是否显示titile，false为去掉titile
		mActionBar.setDisplayShowHomeEnabled(false); //去掉图标
		View actionBarView = LayoutInflater.from(mContext).inflate(R.layout.actionbar_layout2, null);
		mActionBarBackView = (LinearLayout) actionBarView.findViewById(R.id.actionbar_back_view);
		mActionBarTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		// register comes from the custom action bar layout, not the content view, so it is
		// non-null only after initActionBar has run; data and listener depend on that.
		register = (TextView) actionBarView.findViewById(R.id.actionbar_register);
		mActionBar.setCustomView(actionBarView);
		mActionBarTitle.setText(getResources().getString(R.string.user_login));
	}
	@Override
	public void bind() {
		super.bind();
		mobile = (EditText) findViewById(R.id.mobile);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
	}
	@Override
	public void data() {
		super.data();
		//文字与样式
		register.setText(getResources().getString(R.string.register));
		// Wraps the label in underline tags so it reads like a link.
		forgetPassword.setText(Html.fromHtml("<u>" + getResources().getString(R.string.forgot_password) + "<u/>"));
		// Prefills the number stored under "PHONE" after the last successful phone login; null
		// leaves the field empty.
		mobile.setText(pw.getStringValue("PHONE", null));
		addSinaPlatform();
		addWechatPlatform();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		intentMain();
	}
    private void intentHome() { 
        Intent intent = new Intent(Intent.ACTION_MAIN); 
        intent.addCategory(Intent.CATEGORY_HOME); 
        startActivity(intent); 
    }	
	@Override
	public void listener() {
		super.listener();
		mActionBarBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentMain();
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLogin(v);
			}
		});
		
		mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {updateLoginButton();}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {updateLoginButton();}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,VerifyPhoneActivity.class);
				intent.putExtra("verify_type", UserTypes.SMS_TYPE_FIND_PASSWORD);
				startActivity(intent);
			}
		});
	}
	/**
	 * Bound to the main looper so DataModel replies can touch views and the dialog here. arg1 0
	 * means success with an RspUser in msg.obj; arg1 1 means failure, and obj is only logged.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if (msg.arg1 == 0) {
					RspUser rsp = (RspUser) msg.obj;
					//写入缓存
					if(pw == null){
						pw = new PreferencesWrapper(LoginActivity.this.mContext);
					}
					pw.setBooleanValueAndCommit("LOGIN", true);
					// Only a phone login stores the number, so third-party logins leave the saved
					// number as it was.
					if (logintype == UserTypes.LOGIN_TYPE_PHONE) pw.setStringValueAndCommit("PHONE", mobile.getText().toString().trim());
					// pw is dropped after the commit; the null check above recreates it on a later
					// success.
					pw = null;
					
   				   // 设置推送别名
 				   JPushInterface.setAlias(LoginActivity.this, String.valueOf(DataModel.getInstance().getCurrentHostUserInfo().userId), new TagAliasCallback()
 				   {
 					@Override
 					public void gotResult(int code, String alias, Set<String> tags) {
 					}
 
 				   });
					
					switch (logintype) {
						case UserTypes.LOGIN_TYPE_WECHAT:
							TLog.d(TAG, "handleMessage  mobile = " + rsp.body.mobile);
							// Profile data is fetched only for an account with neither a mobile
							// number nor a Weibo binding, e.g. a first WeChat sign-in where both
							// fields come back empty.
							if(rsp.body.mobile.equals("") && rsp.body.weibo.equals("")){
								getUserInfo(SHARE_MEDIA.WEIXIN, rsp.body.userid);
							}							
							break;

						case UserTypes.LOGIN_TYPE_SINA:
							TLog.d(TAG, "handleMessage  mobile = " + rsp.body.mobile);
							if(rsp.body.mobile.equals("") && rsp.body.weixin.equals("")){
								getUserInfo(SHARE_MEDIA.SINA, rsp.body.userid);
							}
							break;
						default:
							break;
					}
					// The caller gets RESULT_OK even when a profile update is still pending; that
					// update reports to uiHandler on its own.
					Intent in = new Intent();
					in.putExtra("message_status", isMepage);
					setResult(RESULT_OK, in);
					LoginActivity.this.finish();
				} else if (msg.arg1 == 1) {
					TLog.d(TAG, "handleMessage  msg.what = " + msg.what
							+ " arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);
					TLog.d(TAG, "handleMessage  " + msg.obj.toString());
				}
				// 继续执行下面的公共处理
			case 8:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if(msg.arg1 == 0)
				{
					RspUser obj = (RspUser)msg.obj;
	                LoginActivity.this.finish();
				}
				else if(msg.arg1 == 1)
				{					
					TLog.d(TAG, "handleMessage  " + msg.obj.toString());
				}					
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 点击登录
	 * @param v
	 */
	public void clickLogin(View v){
		String mobileStr = mobile.getText().toString().trim();
		String passwordStr = password.getText().toString().trim();
		
		// An invalid number only shows a toast; no request is sent and the loading dialog stays
		// hidden.
		if(!StringUtils.isMobileNO(mobileStr)){ // 判断手机号格式是否正确
			GeneralUtil.showToastShort(LoginActivity.this, "手机号错误!");
		}
		else{
			if(!NetworkUtil.isNetworkConnected(mContext)){ //判断网络是否畅通
				GeneralUtil.showToastShort(mContext, "网络不给力哦");
				return;
			}
			loadingDialog.update("正在登录");
			loadingDialog.show();
			// Set before the request so the reply is handled as a phone login.
			logintype = UserTypes.LOGIN_TYPE_PHONE;
			DataModel.getInstance().login(uiHandler, mobileStr, passwordStr,UserTypes.LOGIN_TYPE_PHONE);
		}
	}	
	private void intentMain(){
		finish();
	}
	/**
	 * 添加新浪平台
	 */
	private void addSinaPlatform(){
		// 添加新浪SSO授权的Handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

	}
	private void addWechatPlatform(){
		// 微信开放平台注册应用的AppID与AppSecret
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret =  "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * Checks connectivity before starting WeChat authorization, the same check clickSina makes for
	 * Weibo.
	 */
	public void clickWeChat(View v){
		if(NetworkUtil.isNetworkConnected(mContext)){
			login(SHARE_MEDIA.WEIXIN);
		}
		else{
			GeneralUtil.showToastShort(mContext, "网络不给力哦");
		}
	}
	
	public void clickSina(View v){
		if(NetworkUtil.isNetworkConnected(mContext)){
			login(SHARE_MEDIA.SINA);
		}
		else{
			GeneralUtil.showToastShort(mContext, "网络不给力哦");
		}
	}
	
	
	private void login(SHARE_MEDIA platform){
		// The SDK reports through these callbacks; for SSO the result first passes through
		// onActivityResult. Only onComplete continues the login, using the platform uid as account
		// and UserTypes.DEFAULT_PASSWORD as password.
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				GeneralUtil.showToastShort(LoginActivity.this, "授权开始");
			}
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				GeneralUtil.showToastShort(LoginActivity.this, "授权错误,请重新登录");
				// An authorization error also clears the app's shared preferences through
				// DataCleanManager.
				DataCleanManager.cleanSharedPreference(LoginActivity.this.mContext);
			}
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				GeneralUtil.showToastShort(LoginActivity.this, "授权完成");
				// 获取uid
				String uid = value.getString("uid");
				TLog.i(TAG, "onComplete   uid = " + uid);
				TLog.i(TAG, "onComplete   value = " + value);
				switch (platform) {
					case SINA://新浪微博登录
						loadingDialog.update("微博登录");
						loadingDialog.show();		
						logintype = UserTypes.LOGIN_TYPE_SINA;
						// logintype is switched before the request so uiHandler treats the reply
						// as a Weibo login.
						DataModel.getInstance().login(uiHandler, uid,UserTypes.DEFAULT_PASSWORD, UserTypes.LOGIN_TYPE_SINA);
						break;
						
					case WEIXIN://微信登录									
						loadingDialog.update("微信登录");
						loadingDialog.show();
				        logintype = UserTypes.LOGIN_TYPE_WECHAT;
						// logintype is switched before the request so uiHandler treats the reply
						// as a WeChat login.
						DataModel.getInstance().login(uiHandler, uid,UserTypes.DEFAULT_PASSWORD, UserTypes.LOGIN_TYPE_WECHAT);
						break;

					default:
						break;
					}
				}
				@Override
				public void onCancel(SHARE_MEDIA platform) {
					GeneralUtil.showToastShort(LoginActivity.this, "授权取消");
				}
			});
	}
	/**
	 * 获取第三方账号信息
	 * @param platform
	 */	
	private void getUserInfo(final SHARE_MEDIA platform,final String userid)
	{
		// Runs after a successful third-party login; the avatar URL and display name from the
		// platform profile go to updateUserUrl for the given app user id, and the reply goes to
		// uiHandler.
		mController.getPlatformInfo(mContext, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}
	
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				switch (platform) {	
					case SINA: //新浪微博
						// String.valueOf turns a missing avatar into the text "null", while a
						// missing name cast from the map stays null.
						String imgurl = String.valueOf(info.get("profile_image_url"));
						String username = (String)info.get("screen_name");
						DataModel.getInstance().updateUserUrl(uiHandler, userid, imgurl, username);
						break;
					
					case WEIXIN://微信
						WechatUserInfo wechatInfo  = new WechatUserInfo(info);
						// WeChat uses different keys than Weibo for the same two values.
						imgurl = String.valueOf(info.get("headimgurl"));
						username = (String)info.get("nickname");
						DataModel.getInstance().updateUserUrl(uiHandler, userid, imgurl, username);
						break;
					default:
						break;
					}
					TLog.d(TAG, "onComplete  info = " + info);
				}
			});
	}
	/**
	 * Enables login only when the number has at least 11 characters and the password at least 6.
	 * For example, "13800138000" with "abc12" keeps it disabled, and typing one more password
	 * character enables it. isEnable mirrors the button, so setEnabled is called only on a change,
	 * except in the empty branch where it is applied every time.
	 */
	private void updateLoginButton(){
		String mobileText = mobile.getText().toString();
		String passwordText = password.getText().toString();
		if(StringUtils.isEmpty(mobileText) || StringUtils.isEmpty(passwordText)){
			if(isEnable){
				isEnable = false;
			}
			login.setEnabled(isEnable);
		}else{
			if(mobileText.length()<11){				
				if(isEnable){
					isEnable = false;
					login.setEnabled(isEnable);
				}
			}else if(passwordText.length()<6){
				if(isEnable){
					isEnable = false;
					login.setEnabled(isEnable);
				}
			}else{
				if(!isEnable){
					isEnable = true;
					login.setEnabled(isEnable);
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 使用SSO授权必须添加如下代码
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}
	/**
	 * Starts true, so the first check that finds short input flips it and disables the button.
	 */
	boolean isEnable = true;

	
	@Override
	protected void onResume() {
		super.onResume();	
		// Page name for Umeng page tracking; onPause ends the same name so each visit is paired.
		MobclickAgent.onPageStart("登录页");
	    MobclickAgent.onResume(this);	  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录页");
		MobclickAgent.onPause(this);
	}
}
