/*
 * Base fragment activity that gives each screen a custom action bar with a back area and a title,
 * a loading dialog, and a handler that sends successful replies to a callback and failed ones to a
 * toast. Subclasses call init, initActionBar, bind, then listener: initActionBar and bind read the
 * context that init stores, and listener needs the back view that initActionBar finds. onResume
 * and onPause keep ApplicationContext told whether an activity is in front.
 */
package com.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.app.ApplicationContext;
import com.app.network.ResponseResult;
import com.app.util.GeneralUtil;
import com.app.view.dialog.LoadingDialog;
import com.renrerio.app.R;

public class BaseSherlockFragmentActivity extends SherlockFragmentActivity
        implements IBaseUI {

    /**
     * When this is false, initActionBar leaves the default action bar and listener attaches
     * nothing.
     */
    protected boolean isActionBarInit = true;

    /**
     * When this is false, the back area is still shown, but pressing it does not finish the
     * activity.
     */
    protected boolean isAddActionBarBackListener = true;

    protected Context mContext;

    protected LinearLayout mActionBarBackView;

    protected TextView mActionBarTitle;

    protected RelativeLayout mActionBarLayout;

    protected LoadingDialog loadingDialog;

    protected IHandlerCallBack mHandlerCallBack;

    protected Handler mHandler = new Handler() {

        // arg1 0 means success and goes to mHandlerCallBack, and is dropped if no callback is set;
        // any other value goes to errorMessage.
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                if (mHandlerCallBack != null) {
                    mHandlerCallBack.processMessage(msg);
                }
            } else {
                errorMessage(msg);
            }
        }
    };

    @Override
    public void init() {
        mContext = this;
    }

    @Override
    public void initActionBar() {

        if (isActionBarInit) {
            ActionBar mActionBar = getSupportActionBar();
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            // The layout is inflated without a parent; the action bar becomes its parent through
            // setCustomView.
            View actionBarView = LayoutInflater.from(mContext).inflate(
                    R.layout.actionbar_layout, null);
            mActionBarBackView = (LinearLayout) actionBarView
                    .findViewById(R.id.actionbar_back_view);
            mActionBarTitle = (TextView) actionBarView
                    .findViewById(R.id.actionbar_title);
            mActionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public void bind() {
        // This needs mContext from init; the dialog is only built here, not shown.
        loadingDialog = new LoadingDialog(mContext, getResources().getString(
                R.string.loading));
    }

    @Override
    public void data() {
    }

    @Override
    public void listener() {
        if (isActionBarInit) {
            if (isAddActionBarBackListener) {
                mActionBarBackView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

        }
    }

    public void errorMessage(Message msg) {
        // Only arg1 1 is shown, and obj must then be a ResponseResult: its exception shows its own
        // toast if present, otherwise errorMsg is shown briefly.
        if (msg.arg1 == 1) {
            ResponseResult result = (ResponseResult) msg.obj;
            if (result.exception != null) {
                result.exception.makeToast(mContext);
            } else {
                GeneralUtil.showToastShort(mContext, result.errorMsg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected void addViewTreeObserver(View view, ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener) {
        // Null arguments are ignored, and nothing here removes the listener later.
        if(view != null && globalLayoutListener != null){
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void onResume() {
        // Resume is reported before super.onResume, while onPause reports only after
        // super.onPause.
        ApplicationContext.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationContext.activityPaused();
    }
}
