/*
 * Base fragment that runs the shared screen setup hooks and turns handler replies into either a
 * callback or an error toast. init must run before bind, because bind builds the loading dialog
 * from the context that init stores. Subclasses set mHandlerCallBack to receive successful
 * replies.
 */
package com.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.network.ResponseResult;
import com.app.util.GeneralUtil;
import com.app.view.dialog.LoadingDialog;
import com.renrerio.app.R;

public class BaseFragment extends Fragment implements IBaseUI {

    protected View mView;

    protected Context mContext;

    protected IHandlerCallBack mHandlerCallBack;

    protected LoadingDialog loadingDialog;

    protected Handler mHandler = new Handler() {

        // Replies with arg1 0 go to mHandlerCallBack and are dropped if none is set; any other
        // arg1 goes to errorMessage.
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
        mContext = this.getActivity();
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void bind() {
        loadingDialog = new LoadingDialog(mContext, getResources().getString(
                R.string.loading));
    }

    @Override
    public void data() {
    }

    @Override
    public void listener() {
    }

    public void errorMessage(Message msg) {
        // Only arg1 1 shows a toast, using the ResponseResult in obj: the exception's own toast if
        // there is one, otherwise errorMsg.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
