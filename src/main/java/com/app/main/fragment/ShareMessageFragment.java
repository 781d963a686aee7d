/*
 * A full-screen share panel with four platform icons, a cancel button and an outer area. Tapping
 * an icon picks the ShareContent parcel stored under SHARE_MESSAGE in the args, or the
 * controller's default for that platform. That content is set on the ShareController and posted
 * directly through the static Umeng social controller; the result shows a toast and hides the
 * panel as cancel does. Cancel and the outer area hide the fragment, showing the action bar again
 * when the args ask for it, and onActivityResult forwards platform login results to the matching
 * SSO handler.
 */
package com.app.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.base.BaseFragment;
import com.app.share.ShareContent;
import com.app.share.ShareController;
import com.common.AppContext;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 分享的fragment
 */
public class ShareMessageFragment extends BaseFragment implements
        View.OnTouchListener, View.OnClickListener {
    String TAG = ShareMessageFragment.class.getSimpleName();

    private ImageView mImageViewSina;
    private ImageView mImageViewWechat;
    private ImageView mImageViewCircle;
    private ImageView mImageViewDouban;
    private Button mButton;

    public ShareContent shareObject;// 分享的消息
    private RelativeLayout relativeLayout; // 分享消息面板外的布局

    private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;

    public static final String SHARE_MESSAGE = "share_message";
    public static final String SHARE_EXIT_ACTIONBAR = "share_actionbar";

    /**
     * Created anew in init on each onCreateView. It holds the per-platform content, while posting
     * goes through ShareController.getController().
     */
    public ShareController shareController;// 友盟分享内容控制器


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.share_layout, container, false);
        DisplayMetrics dm = AppContext.getDM(getActivity());
        TLog.i(TAG, "onCreateView  width = " + dm.widthPixels + "  height = " + dm.heightPixels);
        // Sized to the screen height minus the status bar, for example 1920 - 60 = 1860 pixels, so
        // the panel covers the visible area below it.
        mView.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels - AppContext.getStatusBarHeight(getActivity())));

        // bind must run before listener, which sets click handlers on the views bind looks up.
        // init creates shareController before any click can reach directShare.
        init();
        bind();
        initActionBar();
        data();
        listener();
        return mView;
    }

    @Override
    public void init() {
        super.init();
        shareController = new ShareController(getActivity());
    }

    @Override
    public void bind() {
        super.bind();

        mImageViewSina = (ImageView) mView.findViewById(R.id.iv_sina);
        mImageViewWechat = (ImageView) mView.findViewById(R.id.iv_wechat);
        mImageViewCircle = (ImageView) mView.findViewById(R.id.iv_circle);
        mImageViewDouban = (ImageView) mView.findViewById(R.id.iv_douban);
        mButton = (Button) mView.findViewById(R.id.share_cancel);
        relativeLayout = (RelativeLayout) mView.findViewById(R.id.share_othercontent);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // The action bar stays hidden while the panel is up. clickCancel brings it back only when
        // SHARE_EXIT_ACTIONBAR is true.
        getActivity().getActionBar().hide();
    }

    private void date() {
    }

    @Override
    public void listener() {
        super.listener();
        mImageViewSina.setOnClickListener(this);
        mImageViewWechat.setOnClickListener(this);
        mImageViewDouban.setOnClickListener(this);
        mImageViewCircle.setOnClickListener(this);
        mButton.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        TLog.debugToast("ShareMessageFragment");
    }

    @Override
    public void setArguments(Bundle args) {
        // Also keeps the bundle in args, so getArgs returns the framework arguments until setArgs
        // replaces them.
        super.setArguments(args);
        this.args = args;
    }

    public Bundle getArgs() {
        return args;
    }

    /**
     * Lets a kept panel take new share data without setArguments. It also hides the action bar
     * again, in case cancel showed it.
     */
    public void setArgs(Bundle args) {
        this.args = args;
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().hide();
        }

    }

    private Bundle args;

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Page start and end use the same name, so the analytics pair them into one visit.
        MobclickAgent.onPageStart("三方分享页");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("三方分享页");
        super.onPause();
    }

    private void initData(Bundle arguments) {
        shareObject = arguments.getParcelable(SHARE_MESSAGE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Root touches are consumed by onTouch, so taps on the panel's empty space do not reach
        // views beneath it. The children's own click listeners still get their touches first.
        view.setOnTouchListener(this);
        super.onViewCreated(view, savedInstanceState);
        TLog.i(TAG, "ContentListFragment -------->>onViewCreated");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return true;

    }

    @Override
    public void onClick(View v) {
        // The cancel button and the area outside the panel both close it the same way.
        switch (v.getId()) {
            case R.id.iv_wechat:
                clickWechat();
                break;
            case R.id.iv_circle:
                clickWechatCircle();
                break;
            case R.id.iv_sina:
                clickSina();
                break;
            case R.id.iv_douban:
                clickDouban();
                break;
            case R.id.share_cancel:
                clickCancel();
                break;
            case R.id.share_othercontent:
                clickCancel();
                break;
            default:
                break;
        }
    }

    /**
     * 微博点击事件
     */
    private void clickSina() {
        TLog.d(TAG, "----clickSina----");
        directShare(SHARE_MEDIA.SINA);
    }

    /**
     * 微信点击事件
     */
    private void clickWechat() {
        TLog.d(TAG, "----clickWechat----");
        directShare(SHARE_MEDIA.WEIXIN);
    }

    /**
     * 微信朋友圈点击事件
     */
    private void clickWechatCircle() {
        TLog.d(TAG, "----clickWechat----");
        directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * 豆瓣点击事件
     */
    private void clickDouban() {
        TLog.d(TAG, "----clickDouban----");
        directShare(SHARE_MEDIA.DOUBAN);
    }

    /**
     * 取消分享
     */
    private void clickCancel() {
        TLog.d(TAG, "----clickCancel----");
        // A missing bundle or flag counts as false, which leaves the action bar hidden.
        boolean showActionBar = getArgs() != null && getArgs().getBoolean(SHARE_EXIT_ACTIONBAR);
        if (showActionBar)
            getActivity().getActionBar().show();
        // Hidden rather than removed, so the same instance and its args can be shown again.
        // commitAllowingStateLoss avoids an exception when this runs after the activity saved its
        // state, as a late share result can.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results whose request code has no SSO handler are ignored here.
        UMSsoHandler ssoHandler = ShareController.getController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    /**
     * 直接分享
     */
    private void directShare(SHARE_MEDIA mPlatform) {
        // Args without a SHARE_MESSAGE parcel fall back to the platform default, just as missing
        // args do.
        ShareContent shareContent = null;
        if (getArgs() != null) {
            shareContent = getArgs().getParcelable(SHARE_MESSAGE);
        } else {
            shareContent = shareController.getDefaultShareContent(mPlatform);
        }
        if (shareContent == null) {
            shareContent = shareController.getDefaultShareContent(mPlatform);
        }
        // Content is registered for the platform on the controller before the static controller
        // posts it.
        shareController.setShareContent(mPlatform, shareContent);
        ShareController.getController().directShare(getActivity(), mPlatform,
                new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                        // The user may have left before the result came; a detached panel has
                        // nothing to show it on or to hide.
                        if (getActivity() == null) {
                            return;
                        }
                        String showText = "发送成功";
                        // An eCode of 200 means success. Any other code is shown inside the
                        // failure toast, and the panel closes in both cases.
                        if (eCode != 200) {
                            showText = "发送失败 [" + eCode + "]";
                        }
                        Toast.makeText(getActivity(), showText, Toast.LENGTH_SHORT).show();
                        clickCancel();
                    }

                });

    }
}
