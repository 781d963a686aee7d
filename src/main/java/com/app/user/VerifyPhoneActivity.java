/*
 * Verifies a phone number by SMS code for the flow picked by the verify_type extra: registration,
 * password recovery or binding the phone to the current user. The get-code control checks the
 * number, sends the code request with mTimerHandler as its reply target, and starts a Timer that
 * posts message 1 to that handler each second to run a 60-second countdown on the control. Replies
 * come back on the same handler, which stores the user id and the expected code. The submit button
 * compares the typed code with that stored code, then either opens UserDetailActivity or sends a
 * bind request whose reply also opens it. The countdown fields are shared by the click listener,
 * onNewIntent and the handler, and the Timer is rebuilt after every cancel.
 */
package com.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.DataModel;
import com.app.network.MainCtrl;
import com.app.network.ResponseResult;
import com.app.util.GeneralUtil;
import com.app.util.NetworkUtil;
import com.app.util.StringUtils;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspGetSMSCode;
import com.renrerio.app.struct.user.RspResult;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyPhoneActivity extends BaseSherlockFragmentActivity {

    private String TAG = VerifyPhoneActivity.class.getSimpleName();

    private EditText mEditTextphone;
    private EditText mEditTextcode;
    private TextView mGetVerificationCode;
    private Button mButton;

    public static final String TYPE = "verify_type";
    private int type;
    private boolean isGetVerificationCode = false;
    /**
     * Countdown length in seconds, because the timer task fires once every 1000 ms.
     */
    private final int times = 60;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds left in the countdown. Each tick decrements it before showing it, so a fresh value
     * of 60 shows 59 down to 0, and the next tick at 0 resets the control.
     */
    private int time = times;
    /**
     * Expected code taken from a successful code reply. While it is still empty, clickButton
     * rejects every input.
     */
    private String servSmsCode = "";
    /**
     * User id taken from the code reply and forwarded in the password-recovery flow.
     */
    private String userid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_phone_activity);
        init();
        initActionBar();
        bind();
        data();
        listener();
    }

    @Override
    public void init() {
        super.init();
        initTimer(times);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra or a missing key both fall back to the password-recovery flow.
            type = extras.getInt(TYPE, UserTypes.SMS_TYPE_FIND_PASSWORD);
        } else {
            type = UserTypes.SMS_TYPE_FIND_PASSWORD;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // ends a running countdown: at 0 the tick cancels its timer and starts a new one
        mTimerHandler.removeMessages(1);
        time = 0;
        mTimerHandler.sendEmptyMessage(1);
        // The flow type is read again from the new intent, with the same fallback used in init.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            type = extras.getInt(TYPE, UserTypes.SMS_TYPE_FIND_PASSWORD);
        } else {
            type = UserTypes.SMS_TYPE_FIND_PASSWORD;
        }
    };

    /**
     * A java.util.Timer cannot schedule after cancel, and a TimerTask cannot be scheduled twice,
     * so both are rebuilt together here. The task only posts message 1, so the countdown's view
     * changes run on the handler's thread.
     */
    private void initTimer(int time) {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                mTimerHandler.sendEmptyMessage(1);
            }

        };
        this.time = time;
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
    }

    @Override
    public void bind() {
        super.bind();
        mEditTextphone = (EditText) findViewById(R.id.mobile);
        mEditTextcode = (EditText) findViewById(R.id.code);
        mGetVerificationCode = (TextView) findViewById(R.id.get_verification_code);
        mButton = (Button) findViewById(R.id.button);
    }

    @Override
    public void data() {
        super.data();
        mActionBarTitle.setText(getResources().getString(R.string.verify_phone));
    }

    @Override
    public void listener() {
        super.listener();
        mEditTextphone.addTextChangedListener(new MyTextWatcher());
        mEditTextcode.addTextChangedListener(new MyTextWatcher());

        mGetVerificationCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String phone = mEditTextphone.getText().toString();
                // A wrong length only flags the field. The rest of the chain is skipped, so no
                // request is sent.
                if (phone.length() != 11) {
                    mEditTextphone.setError("您输入的手机号格式不正确");

                } else if (!StringUtils.isMobileNO(phone)) {
                    GeneralUtil.showToastShort(VerifyPhoneActivity.this, "手机号错误!");
                    return;
                } else if (!NetworkUtil.isNetworkConnected(mContext)) {
                    GeneralUtil.showToastShort(mContext, "网络不给力哦");
                } else if (!isGetVerificationCode) {
                    TLog.d(TAG, "onClick  type = " + type);
                    switch (type) {
                    case UserTypes.SMS_TYPE_REGISTER:
                        MainCtrl.net.sendGetSMSCode(mTimerHandler, phone, type);
                        break;
                    case UserTypes.SMS_TYPE_FIND_PASSWORD:
                        MainCtrl.net.sendGetSMSCode(mTimerHandler, phone, type);
                        break;
                    case UserTypes.SMS_TYPE_BIND_USER:
                        // 绑定手机的时候
                        String userid = String.valueOf(DataModel.getInstance()
                                .getCurrentHostUserInfo().userId);
                        MainCtrl.net.sendGetSMSUser(mTimerHandler, phone, userid,
                                type);
                        break;
                    }
                    // The control is disabled right away. The first tick, which has zero delay,
                    // then sets the flag and applies the disabled style.
                    mGetVerificationCode.setEnabled(false);
                    mTimer.schedule(mTimerTask, 0, 1 * 1000L);
                }
            }

        });

        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                clickButton(v);
            }

        });
    }

    public void clickButton(View v) {
        // An empty stored code means no successful code reply has arrived yet.
        if (servSmsCode.equals("")) {
            GeneralUtil.showToastShort(this, "验证码错误!");
        } else {
            String code = mEditTextcode.getText().toString();
            // The check is a plain string comparison against the code returned by the server. No
            // extra request is made to verify it.
            if (!servSmsCode.equals(code)) {
                GeneralUtil.showToastShort(this, "验证码错误!");
            } else {
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    GeneralUtil.showToastShort(mContext, "网络不给力哦");
                    return;
                }

                Intent in;
                switch (type) {
                case UserTypes.SMS_TYPE_FIND_PASSWORD:
                    loadingDialog.update("正在验证手机");
                    loadingDialog.show();
                    in = new Intent(this, UserDetailActivity.class);
                    in.putExtra("msg_what", "fragment");
                    in.putExtra("user_id", this.userid);
                    in.putExtra("sms_code", this.servSmsCode);
                    in.putExtra("msg_obj", 2);
                    startActivity(in);
                    finish();
                    break;
                case UserTypes.SMS_TYPE_BIND_USER:
                    // 绑定手机的时候
                    String phone = mEditTextphone.getText().toString();
                    String currentUserId = String.valueOf(DataModel.getInstance()
                            .getCurrentHostUserInfo().userId);
                    loadingDialog.update("正在绑定手机");
                    loadingDialog.show();
                    // The result is handled as message 5 in mTimerHandler, which dismisses this
                    // dialog.
                    MainCtrl.net.sendBindUser(mTimerHandler, currentUserId, phone,
                            this.servSmsCode, 1);
                    break;
                }
            }
        }
    }

    /**
     * A single watcher class serves both fields. Each edit re-reads both fields, so the button
     * state depends on their combined contents.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String phone = mEditTextphone.getText().toString();
            // The submit button is enabled only when the phone field has at least 11 characters
            // and the code field at least 6. For example, 11 and 5 leave it disabled, while 11 and
            // 6 enable it.
            if (phone.length() < 11) {
                if (isEnable) {
                    isEnable = false;
                    mButton.setEnabled(isEnable);
                }
                return;
            }
            String code = mEditTextcode.getText().toString();
            if (code.length() < 6) {
                if (isEnable) {
                    isEnable = false;
                    mButton.setEnabled(isEnable);
                }
                return;
            }

            TLog.d(TAG, "phone length  = " + phone.length() + "  phone   = "
                    + phone);
            TLog.d(TAG, "code length  = " + code.length());

            if (!isEnable) {
                isEnable = true;
                mButton.setEnabled(isEnable);
            }
        }

    }

    /**
     * Tracks the button's enabled state so the watcher calls setEnabled only when that state
     * changes. It starts false to match the button before any input.
     */
    boolean isEnable = false;

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 页面开始 这里手动调用页面统计时必须实现activity的切换时的调用方法，即有几个activity就要在各自的 上面调一下 否则
         * 自动页面时长统计将不准确 参数是页面名称，可自定义
         */
        MobclickAgent.onPageStart("验证手机页"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("验证手机页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks so nothing is posted to the handler after the activity is destroyed.
        mTimer.cancel();
    }

    /**
     * Message 1 is a countdown tick, message 2 is handled as the code reply and message 5 as the
     * bind reply. For replies, arg1 0 means success and 1 means failure.
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // With time at 1, this branch shows 0 and leaves time at 0. The following tick
                // then takes the reset branch.
                if (time > 0) {
                    // The style switch runs only on the first tick of a countdown, because later
                    // ticks only change the text.
                    if (!isGetVerificationCode) {
                        isGetVerificationCode = true;

                        // 倒计时中，禁用获取验证码按钮
                        mGetVerificationCode
                                .setBackgroundResource(R.drawable.btn_yzm_disable);
                        mGetVerificationCode
                                .setTextColor(getResources()
                                        .getColor(
                                                R.color.btn_yzm_disable_text_color));

                        mGetVerificationCode.setEnabled(false);
                    }

                    mGetVerificationCode.setText(new StringBuffer(String
                            .valueOf(--time))
                            .append(getResources().getString(
                                    R.string.seconds_to_obtain)).toString());
                } else {
                    // Cancelling stops the periodic task. initTimer then prepares a new Timer and
                    // task and restores time to 60, ready for the next click.
                    mTimer.cancel();
                    initTimer(times);

                    // 可以获取验证码
                    mGetVerificationCode
                            .setTextColor(getResources().getColor(
                                    R.color.btn_yzm_text_color));

                    mGetVerificationCode
                            .setBackgroundResource(R.drawable.btn_yzm);
                    isGetVerificationCode = false;
                    mGetVerificationCode.setEnabled(true);
                    mGetVerificationCode.setText(getString(R.string.get_verification_code));
                }
                break;
            // 获取验证码
            case 2:
                // The dialog may not be showing, because a code request is sent without showing
                // it.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (msg.arg1 == 0) {
                    // 成功
                    RspGetSMSCode result = (RspGetSMSCode) msg.obj;
                    // These values are used later by clickButton when it checks the typed code and
                    // builds the recovery intent.
                    userid = result.body.userid;
                    servSmsCode = result.body.captcha;
                } else if (msg.arg1 == 1) {

                    ResponseResult rr = (ResponseResult) msg.obj;
                    // A failure with server code 3 sets time to 0, so the next tick of
                    // mTimerHandler takes the reset branch instead of counting down.
                    if (rr.servCode == 3) {
                        time = 0;
                        mHandler.sendEmptyMessage(1);
                    }
                    TLog.d(TAG, "handleMessage  " + msg.obj.toString());
                }
                break;
            // 绑定手机号
            case 5:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (msg.arg1 == 0) {
                    // 成功
                    RspResult rst = (RspResult) msg.obj;
                    Intent in;
                    in = new Intent(mContext, UserDetailActivity.class);
                    in.putExtra("msg_what", "fragment");
                    in.putExtra("password_type", UserTypes.PASSWORD_TYPE_UPDATE);
                    in.putExtra("msg_obj", 0);
                    startActivity(in);
                    finish();
                } else if (msg.arg1 == 1) {
                    // A failed bind only logs the reply, so the user stays on this screen with the
                    // button still usable.
                    TLog.d(TAG, "handleMessage  " + msg.obj.toString());
                }
                break;
            }

        }
    };

}
