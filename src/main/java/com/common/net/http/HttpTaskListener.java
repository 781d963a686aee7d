/*
 * Callbacks an HttpTask makes from its worker thread: one retry question per run, then either the
 * 2xx response or an error message.
 */
package com.common.net.http;

import org.apache.http.HttpResponse;

public interface HttpTaskListener
{
	/**
	 * 请求失败时是否重试
	 */
	public boolean needRetryWhenFail();

	/**
	 * 收到2xx回包，在分线程里调用
	 */
	public void onReceiveResponseData(HttpResponse response, HttpTask httpTask) throws Exception;

	/**
	 * 网络错误或非2xx回包，在分线程里调用
	 */
	public void onNetworkError(HttpTask httpTask, String errorMsg);
}
