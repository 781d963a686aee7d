/*
 * A loading dialog that shows an optional message and lets update replace that message through a
 * Handler. It cannot be closed with the back key or an outside touch.
 */
package com.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.app.util.StringUtils;
import com.renrerio.app.R;

public class LoadingDialog extends Dialog {
	private String message;
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_loading_theme);
	}

	public LoadingDialog(Context context, String message) {
		super(context, R.style.dialog_loading_theme);
		this.message = message;
	}

	public LoadingDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载自定view界面
		this.setContentView(R.layout.loading_dialog);

		// 初始化进度框信息
		messageView = (TextView) findViewById(R.id.loadingText);
		// The message is null when the message-less constructor was used, and the layout's own
		// text then stays.
		if (messageView != null && message != null) {
			messageView.setText(message);
		}

		this.setCanceledOnTouchOutside(false);
	}

	public void update(String message) {
		if (!StringUtils.isEmpty(message)) {// 输入不为空
			// 设置信息提示
			Message msg = new Message();
			msg.obj = message;
			// The Handler runs handleMessage on the thread that built the dialog, so update can be
			// called from a worker thread; empty messages are ignored.
			uiHandler.sendMessage(msg);
		}
	}

	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			messageView.setText(String.valueOf(msg.obj));
		}

	};

	// 禁用后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, and outside touches are disabled, so only a dismiss call from code
		// closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
}
