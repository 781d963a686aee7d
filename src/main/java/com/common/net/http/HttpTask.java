package com.common.net.http;

import android.os.Handler;

import com.common.exception.AppException;
import com.common.threadpool.Task;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * One HTTP request (POST with data, or GET) run on a ThreadPool worker with Apache HttpClient.
 */
public class HttpTask extends Task
{
	/** Attempts when the listener asks for a retry. */
	private static final int RETRY_TIMES = 3;

	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int SOCKET_TIMEOUT = 30 * 1000;

	public String mUrl = null;

	public String mNetExceptionMsg = null;

	public Handler mHandler = null;

	public int cmdType = 0;

	public AppException exception = null;

	private boolean mPost = true;

	private byte[] mData = null;

	private HttpTaskListener mListener = null;

	private Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	public HttpTask(String url, boolean post, byte[] data, HttpTaskListener listener)
	{
		mUrl = url;
		mPost = post;
		mData = data;
		mListener = listener;
	}

	public void addHeader(String name, String value)
	{
		mHeaders.put(name, value);
	}

	/**
	 * 设置获取url数据开始地址, sent as "Range: bytes=index-"
	 */
	public void setDataRangeIndex(long index)
	{
		if (index > 0)
		{
			addHeader("Range", "bytes=" + index + "-");
		}
	}

	@Override
	public void exec()
	{
		if (isCancel())
		{
			return;
		}

		int times = mListener.needRetryWhenFail() ? RETRY_TIMES : 1;
		String errorMsg = null;

		for (int i = 0; i < times && !isCancel(); i++)
		{
			RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(SOCKET_TIMEOUT).build();
			CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build();
			CloseableHttpResponse response = null;
			try
			{
				HttpRequestBase request = null;
				if (mPost)
				{
					HttpPost post = new HttpPost(mUrl);
					if (mData != null)
					{
						post.setEntity(new ByteArrayEntity(mData));
					}
					request = post;
				}
				else
				{
					request = new HttpGet(mUrl);
				}

				for (Map.Entry<String, String> header : mHeaders.entrySet())
				{
					request.addHeader(header.getKey(), header.getValue());
				}

				response = client.execute(request);
				int status = response.getStatusLine().getStatusCode();
				if (status >= 200 && status < 300)
				{
					try
					{
						mListener.onReceiveResponseData(response, this);
					}
					catch (Exception e)
					{
						// the answer came but its handling failed: report it, don't resend
						e.printStackTrace();
						mListener.onNetworkError(this, e.toString());
					}
					return;
				}

				errorMsg = "http status " + status;
			}
			catch (IOException e)
			{
				errorMsg = e.toString();
				exception = AppException.io(e);
			}
			finally
			{
				try
				{
					if (response != null)
					{
						response.close();
					}
					client.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		if (!isCancel())
		{
			mNetExceptionMsg = errorMsg;
			mListener.onNetworkError(this, errorMsg);
		}
	}
}
