/*
 * Base activity that installs a custom action bar with a back area and a title, closes the screen
 * from that back area, routes handler replies to a callback or an error toast, and reports resume
 * and pause to ApplicationContext. Subclasses call init, initActionBar, then listener in that
 * order, since each reads state the earlier one sets. It declares its own fields with the same
 * names as the parent's, and these hide the parent's copies inside this class.
 */
package com.app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.app.ApplicationContext;
import com.app.network.ResponseResult;
import com.app.util.GeneralUtil;
import com.renrerio.app.R;

public class BaseSherlockActivity extends BaseSherlockFragmentActivity implements
        IBaseUI {

    /**
     * Set this false before initActionBar to keep the default action bar; listener then also skips
     * the back area.
     */
    protected boolean isActionBarInit = true;

    protected boolean isAddActionBarBackListener = true;

    protected Context mContext;

    protected LinearLayout mActionBarBackView;

    protected TextView mActionBarTitle;

    protected RelativeLayout mActionBarLayout;

    protected IHandlerCallBack mHandlerCallBack;

    protected Handler mHandler = new Handler() {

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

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
            // The layout is inflated with no parent, so the action bar becomes its parent through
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

    /**
     * This does not call super, so the parent's loading dialog is not created for this class.
     */
    @Override
    public void bind() {

    }

    @Override
    public void data() {
    }

    @Override
    public void listener() {
        if (isActionBarInit) {
            if (isAddActionBarBackListener) {
                // mActionBarBackView is only set by initActionBar, so that method must have run
                // with isActionBarInit true.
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
        if (msg.arg1 == 1) {
            ResponseResult result = (ResponseResult) msg.obj;
            if (result.exception != null) {
                result.exception.makeToast(mContext);
            } else {
                GeneralUtil.showToastShort(mContext, result.errorMsg);
            }
        }
    }

    protected void addViewTreeObserver(View view, ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener) {
        // A null view or listener is ignored; the listener stays registered until the caller
        // removes it.
        if(view != null && globalLayoutListener != null){
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void onResume() {
        // The app is marked as in the foreground before the framework resume runs, while onPause
        // reports the pause only after super returns.
        ApplicationContext.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationContext.activityPaused();
    }
}
