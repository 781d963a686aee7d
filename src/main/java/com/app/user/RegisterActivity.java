/*
 * Runs the registration screen: the user enters a phone number, requests an SMS code, types it in,
 * accepts the terms and continues to UserDetailActivity, or signs in through WeChat or Weibo
 * instead. The code request is answered on uiHandler, which stores the server's code in
 * servSmsCode so that clickRegister can compare it with the typed code. A one-second Timer drives
 * mTimerHandler, which counts the code button down from 60 and then re-enables it. A third-party
 * sign-in sets logintype before it calls DataModel.login, and the result handler reads logintype
 * to decide whether to fetch the platform profile before it opens MainActivity.
 */
package com.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.DataModel;
import com.app.main.MainActivity;
import com.app.main.WebActivity;
import com.app.network.MainCtrl;
import com.app.network.ResponseResult;
import com.app.util.DataCleanManager;
import com.app.util.GeneralUtil;
import com.app.util.NetworkUtil;
import com.app.util.StringUtils;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspGetSMSCode;
import com.renrerio.app.struct.user.RspUser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseSherlockFragmentActivity {
    private String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Shared by login, getUserInfo and onActivityResult, so the SSO callback reaches the same
     * controller that started the authorization.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.renrerio.app");
    private EditText mEditTextphone;
    private EditText mEditTextcode;
    private TextView mTextViewstate;
    private CheckBox mCheckBox;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        // init runs before bind, so the countdown Timer and task exist before any click listener
        // that schedules them is attached in listener.
        init();
        initActionBar();
        bind();
        data();
        listener();
    }

    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean isGetVerificationCode = false;
    /**
     * Length of the resend countdown in timer ticks; each tick is one second, as scheduled in the
     * code button's click handler.
     */
    private final int times = 60;
    private int time = times;
    private TextView mGetVerificationCode;

    //初始化数据
    @Override
    public void init() {
        super.init();
        // Prepares a Timer and task but does not schedule them; scheduling happens only when a
        // code is requested.
        initTimer(times);
    }

    /**
     * 开始定时器
     * @param times
     */
    private void initTimer(int times){
        // A new Timer and TimerTask are needed each time, because a cancelled java.util.Timer
        // cannot schedule again and a TimerTask cannot be scheduled twice.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so it only posts a message; the view
                // changes happen in mTimerHandler.
                mTimerHandler.sendEmptyMessage(1);
            }
        };
        time = times;
    }


    /**
     * Written in login's onComplete before DataModel.login is sent and read in uiHandler's login
     * case; it stays at the phone type for this screen, which matches neither platform branch
     * there.
     */
    private int logintype = UserTypes.LOGIN_TYPE_PHONE;//记录当前使用登录方法  1代表使用系统登录 2代表微信登录  3代表微博登录
    //初始化actionbar
    @Override
    public void initActionBar() {
        super.initActionBar();
        mActionBarTitle.setText(getResources().getString(R.string.register));
    }

    //绑定
    @Override
    public void bind() {
        super.bind();
        mEditTextphone = (EditText) findViewById(R.id.mobile);
        mEditTextcode = (EditText) findViewById(R.id.code);
        mTextViewstate = (TextView) findViewById(R.id.tv_registration);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        mButton = (Button) findViewById(R.id.register);
        mGetVerificationCode = (TextView) findViewById(R.id.get_verification_code);
    }

    //数据填充
    @Override
    public void data() {
        super.data();
        // Fills the terms line with the styled text built by getTextHtml.
        mTextViewstate.setText(getTextHtml());
    }

    //监听事件
    @Override
    public void listener() {
        super.listener();
        mEditTextphone.addTextChangedListener(new MyTextWatcher());
        mEditTextcode.addTextChangedListener(new MyTextWatcher());
        // The button is enabled only when the box is checked, the phone has at least 11 characters
        // and the code at least 6; unchecking always disables it.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    String phone = mEditTextphone.getText().toString();
                    if (phone.length() < 11) {
                        if (isEnable) {
                            isEnable = false;
                            mButton.setEnabled(isEnable);
                        }
                    } else {
                        String code = mEditTextcode.getText().toString();
                        if (code.length() < 6) {
                            if (isEnable) {
                                isEnable = false;
                                mButton.setEnabled(isEnable);
                            }
                        } else {
                            // Unlike the other branches, this one calls setEnabled even when the
                            // state is unchanged.
                            if (!isEnable){
                                isEnable = true;
                            }
                            mButton.setEnabled(isEnable);
                        }
                    }
                } else {
                    if (isEnable) {
                        isEnable = false;
                        mButton.setEnabled(isEnable);
                    }
                }
            }
        });

        mGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = mEditTextphone.getText().toString();

                // Checks run cheapest first: exact length, then the StringUtils mobile pattern,
                // then connectivity; each failure returns before any request or timer start.
                if (phone.length() != 11) {
                    mEditTextphone.setError("您输入的手机号格式不正确");
                    return;
                }
                if (!StringUtils.isMobileNO(phone)) {
                    GeneralUtil.showToastShort(RegisterActivity.this, "手机号错误!");
                    return;
                }
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    GeneralUtil.showToastShort(mContext, "网络不给力哦");
                    return;
                }

                loadingDialog.update("正在获取验证码");
                loadingDialog.show();
                MainCtrl.net.sendGetSMSCode(uiHandler, phone, UserTypes.SMS_TYPE_REGISTER);
                // Clearing the stored code makes clickRegister reject every attempt until this
                // request's response arrives in uiHandler case 2.
                servSmsCode = "";
                // The button stays disabled while the countdown runs, so the same TimerTask cannot
                // be scheduled twice before initTimer replaces it.
                mGetVerificationCode.setEnabled(false);
                // Zero delay makes the first tick immediate, so the label changes to 59 at once
                // and then once per second.
                mTimer.schedule(mTimerTask, 0, 1000);
            }
        });

        //注册条例
        mTextViewstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webUrl = "http://www.app-site.example/m/protocol.html";
                Intent in = new Intent(mContext, WebActivity.class);
                in.putExtra("webUrl", webUrl);
                startActivity(in);
            }
        });
    }

    /**
     * Mirrors the register button's enabled state so listeners call setEnabled only when the state
     * changes; both the checkbox listener and MyTextWatcher read and write it.
     */
    boolean isEnable = false;

    /**
     * 手机、验证码输入监听 用于设置注册按钮是否可用
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = mEditTextphone.getText().toString();
            if (phone.length() < 11) {
                if (isEnable) {
                    isEnable = false;
                    mButton.setEnabled(isEnable);
                }
            } else {
                String code = mEditTextcode.getText().toString();
                if (code.length()< 6) {
                    if (isEnable) {
                        isEnable = false;
                        mButton.setEnabled(isEnable);
                    }
                } else {
                    // An unchecked box leaves the button as it is; the checkbox listener has
                    // already disabled it in that case.
                    if (!mCheckBox.isChecked()) {
                        return;
                    }
                    // For example, an 11-character phone with a 5-character code keeps the button
                    // off; typing the sixth character with the box checked turns it on here.
                    if (!isEnable) {
                        isEnable = true;

                        mButton.setEnabled(isEnable);
                    }
                }
            }
        }
    }

    //获取注册条例
    private Spanned getTextHtml(){
        StringBuffer sb = new StringBuffer();
        // The same opening tag wraps the second and fourth terms strings, so both appear colored
        // and underlined between plain text.
        String color = "<font color='" + getResources().getColor(R.color.register_text_color) + "'><u>";
        sb.append("<h>");
        sb.append(getResources().getString(R.string.the_registration1));
        sb.append(color);
        sb.append(getResources().getString(R.string.the_registration2));
        sb.append("</u></font>");
        sb.append(getResources().getString(R.string.the_registration3));
        sb.append(color);
        sb.append(getResources().getString(R.string.the_registration4));
        sb.append("</u></font>");
        sb.append("</h>");
        TLog.d(TAG, "getTextHtml  sb.toString()" + sb.toString());
        // Html.fromHtml turns the markup into a Spanned that a TextView can show directly.
        return Html.fromHtml(sb.toString());
    }


    /**
     * 注册
     * @param v
     */
    public void clickRegister(View v) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            GeneralUtil.showToastShort(mContext, "网络不给力哦");
            return;
        }
        //验证验证码是否正确
        if(servSmsCode.equals("")){
            GeneralUtil.showToastShort(this, "验证码错误!");
            return;
        }

        String code = mEditTextcode.getText().toString();
        // The code is compared with the one the server returned, not sent back for checking; on a
        // match the phone and code travel on to UserDetailActivity.
        if (!servSmsCode.equals(code)) {
            GeneralUtil.showToastShort(this, "验证码错误!");
            return;
        }

        String phone = mEditTextphone.getText().toString();

        Intent in = new Intent(this, UserDetailActivity.class);
        in.putExtra("msg_what", "fragment");
        in.putExtra("password_type", UserTypes.PASSWORD_TYPE_REGISTER);
        in.putExtra("PHONE", phone);
        in.putExtra("sms_code", servSmsCode);
        in.putExtra("msg_obj", 0);
        startActivity(in);
        // Finishing removes this screen from the back stack once registration moves to the details
        // step.
        finish();
    }

    /**
     * 微信登录
     * @param v
     */
    public void clickWeChat(View v) {
        if (NetworkUtil.isNetworkConnected(mContext)) {
            login(SHARE_MEDIA.WEIXIN);
        } else {
            GeneralUtil.showToastShort(mContext, "网络不给力哦");
        }
    }

    /**
     * 微博登录
     * @param v
     */
    public void clickSina(View v) {
        if (NetworkUtil.isNetworkConnected(mContext)) {
            login(SHARE_MEDIA.SINA);
        } else {
            GeneralUtil.showToastShort(mContext, "网络不给力哦");
        }
    }

    /**
     * 第三方平台授权登录
     * @param platform
     */
    private void login(final SHARE_MEDIA platform) {
        // The result arrives in onComplete; when the platform app handles the sign-in, it comes
        // back through onActivityResult and the SSO handler.
        mController.doOauthVerify(RegisterActivity.this, platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                GeneralUtil.showToastShort(RegisterActivity.this, "授权开始");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                GeneralUtil.showToastShort(RegisterActivity.this, "授权错误,请重新登录");
                DataCleanManager.cleanSharedPreference(mContext);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                GeneralUtil.showToastShort(RegisterActivity.this, "授权完成   SHARE_MEDIA =  " + platform);
                // The platform's uid becomes the account id for DataModel.login; the response
                // comes back to uiHandler as message 1.
                String uid = value.getString("uid");
                TLog.i(TAG, "onComplete   uid = " + uid);
                TLog.i(TAG, "onComplete   value = " + value);
                switch (platform) {
                    case SINA:
                        loadingDialog.update("微博登录");
                        loadingDialog.show();
                        // Set before the request so the login result handler knows which platform
                        // profile to fetch.
                        logintype = UserTypes.LOGIN_TYPE_SINA;
                        DataModel.getInstance().login(uiHandler, uid, "password", UserTypes.LOGIN_TYPE_SINA);
                        break;
                    case WEIXIN:
                        loadingDialog.update("微信登录");
                        loadingDialog.show();
                        logintype = UserTypes.LOGIN_TYPE_WECHAT;
                        DataModel.getInstance().login(uiHandler, uid, "password", UserTypes.LOGIN_TYPE_WECHAT);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                GeneralUtil.showToastShort(RegisterActivity.this, "授权取消");
            }
        });

    }

    /**
     * 获取授权用户信息
     * @param platform
     * @param userid
     */
    private void getUserInfo(final SHARE_MEDIA platform, final String userid) {
        // Called only from uiHandler after a platform login whose account has no other linked
        // login.
        mController.getPlatformInfo(mContext, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                // Each platform names its avatar and nickname fields differently, so the keys are
                // chosen per platform before DataModel.updateUserUrl is called.
                switch (platform) {
                    case WEIXIN:
                        String imgurl = (String) info.get("headimgurl");
                        String username = (String) info.get("nickname");
                        DataModel.getInstance().updateUserUrl(uiHandler, userid, imgurl, username);
                        break;
                    case SINA:
                        String imgurl1 = (String) info.get("profile_image_url");
                        String username1 = (String) info.get("screen_name");
                        DataModel.getInstance().updateUserUrl(uiHandler, userid, imgurl1, username1);
                        break;
                    default:
                        break;
                }

                TLog.d(TAG, "onComplete  info = " + info);

            }
        });
    }

    /**
     * 根据requestCode获取对应的SsoHandler
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode,
                resultCode, data);
        /**
         * 根据requestCode获取对应的SsoHandler
         */
        UMSsoHandler ssoHandler = mController.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("注册页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending ticks so mTimerHandler gets no more messages after the activity is
        // gone.
        mTimer.cancel();
    }

    // what: 1 登录结果, 2 获取验证码结果; arg1: 0 成功, 1 失败
    final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The dialog is dismissed whatever the outcome; on failure the screen stays
                    // open and only a log line is written.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (msg.arg1 == 0) {
                        RspUser rsp = (RspUser) msg.obj;
                        // Only the WeChat and Weibo cases can match here, because logintype starts
                        // at the phone type and is changed only by login.
                        switch (logintype) {
                            case UserTypes.LOGIN_TYPE_WECHAT:
                                TLog.d(TAG, "handleMessage  mobile = " + rsp.body.mobile);
                                // Profile data is fetched only when neither the phone nor the
                                // other platform is linked to the account.
                                if (rsp.body.mobile.equals("") && rsp.body.weibo.equals("")) {
                                    getUserInfo(SHARE_MEDIA.WEIXIN, rsp.body.userid);
                                }
                                break;
                            case UserTypes.LOGIN_TYPE_SINA:
                                TLog.d(TAG, "handleMessage  mobile = " + rsp.body.mobile);
                                if (rsp.body.mobile.equals("") && rsp.body.weixin.equals("")) {
                                    getUserInfo(SHARE_MEDIA.SINA, rsp.body.userid);
                                }
                                break;
                        }
                        // Every successful login goes to MainActivity, whether or not a profile
                        // fetch was started.
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (msg.arg1 == 1) {
                        TLog.d(TAG, "handleMessage  " + msg.obj.toString());
                    }

                    break;
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (msg.arg1 == 0) {
                        RspGetSMSCode rsp = (RspGetSMSCode) msg.obj;
                        // The captcha stored here is the value clickRegister compares with the
                        // typed code.
                        servSmsCode = rsp.body.captcha;
                    } else if (msg.arg1 == 1) {
                        ResponseResult rr = (ResponseResult) msg.obj;
                        if (rr.servCode == 1) {
                            // Setting time to 0 makes the next timer tick take the reset branch in
                            // mTimerHandler, which ends the countdown early and re-enables the
                            // code button.
                            time = 0;
                            mHandler.sendEmptyMessage(0);


                        }
                        TLog.d(TAG, "handleMessage  " + msg.obj.toString());
                    }
                    break;
            }
        }
    };
    /**
     * Empty until a code response arrives; it is cleared again each time a new code is requested.
     */
    private String servSmsCode = "";

    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * activity; ticks posted from the Timer thread therefore run there.
     */
    private Handler mTimerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (time > 0){
                // The disabled style is applied once, on the first tick of each countdown, and
                // isGetVerificationCode guards against applying it again.
                if(!isGetVerificationCode){
                    isGetVerificationCode = true;
                    mGetVerificationCode.setBackgroundResource(R.drawable.btn_yzm_disable);
                    mGetVerificationCode.setTextColor(getResources().getColor(R.color.btn_yzm_disable_text_color));
                    mGetVerificationCode.setEnabled(false);
                }
                // Pre-decrement shows the new value: starting at 60, the first tick shows 59 and
                // the sixtieth shows 0.
                mGetVerificationCode.setText(new StringBuffer(String.valueOf(--time)).append(getResources().getString(R.string.seconds_to_obtain)).toString());
            }else{
                // After the tick that shows 0, the next tick cancels this Timer and builds a new
                // one so that a later request can schedule again.
                mTimer.cancel();
                initTimer(times);
                mGetVerificationCode.setTextColor(getResources().getColor(R.color.btn_yzm_text_color));
                mGetVerificationCode.setBackgroundResource(R.drawable.btn_yzm);
                isGetVerificationCode = false;
                mGetVerificationCode.setEnabled(true);
                mGetVerificationCode.setText(getString(R.string.get_verification_code));

            }
        }
    };


}
