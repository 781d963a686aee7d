/*
 * Pairs a Handler with a message code to pass together.
 */
package com.common.data.bean;

import android.os.Handler;

public class HandlerWrapper {

	public Handler handler;
	public int what;

	public HandlerWrapper(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}
}
