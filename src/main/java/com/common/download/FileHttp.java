/*
 * Reads an HTTP response body for the download manager and passes it on in chunks. The body is
 * read 4 KB at a time into a memory buffer. When the buffered amount passes a limit that depends
 * on the network type, the buffer goes to onSaveData and is cleared. Progress goes out every few
 * reads. At the end it calls onDownloadFinish, then onSaveData with the end flag; on cancel or an
 * exception it reports that outcome first, then hands over the partial buffer without the end
 * flag.
 */
package com.common.download;

import com.common.net.http.HttpTask;
import com.common.net.http.HttpTaskListener;
import com.common.networkchange.NetworkMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class FileHttp implements HttpTaskListener {

	private final String TAG = FileHttp.class.getSimpleName();

	/**
	 * Size of each read: 4096 bytes.
	 */
	private static final int RECEIVE_CACHE = 4 * 1024;
	/**
	 * Flush limits: 40960 bytes on 2G and 409600 bytes otherwise.
	 */
	private static final int SAVE_CACHE_SIZE_2G = 10 * RECEIVE_CACHE;
	private static final int SAVE_CACHE_SIZE_3G_WIFI = 100 * RECEIVE_CACHE;
	private static final int NOTIFY_UI_CHANGE_2G = 3 * RECEIVE_CACHE;
	private static final int NOTIFY_UI_CHANGE_3G_WIFI = 25 * RECEIVE_CACHE;

	private static FileHttp mInstance = null;
	private static final Object LOCK = new Object();
	/**
	 * Number of reads between progress reports, reset at the start of each response: 3 on 2G, 25
	 * otherwise.
	 */
	private int mNotifyUiChangeCount = 25;
	private FileDownloadInternalCallback mListener = null;
	
	private FileHttp(FileDownloadInternalCallback listener) {
		mListener = listener;
	}
	
	/**
	 * Only the first caller's listener is kept; later arguments are ignored.
	 */
	public static FileHttp getInstance(FileDownloadInternalCallback listener) {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new FileHttp(listener);
				}
			}
		}
		
		return mInstance;
	}

	@Override
	public boolean needRetryWhenFail() {
		// Failed downloads are not retried; they end in onNetworkError or onDownloadFail.
		return false;
	}

	/**
	 * 网络数据返回之后的处理，注意：这个方法会在分线程里进行，请勿在这进行UI操作
	 */
	@Override
	public void onReceiveResponseData(HttpResponse response, HttpTask httpTask) {
		HttpEntity entity = response.getEntity();

		int notifyUiChangeCount = 0;
		int saveCache = 0;
		// 网络状态1时使用较小的缓存和较频繁的进度通知
		switch (NetworkMonitor.getInstance().getNetworkStateFlag()) {
		case NetworkMonitor.NETWORK_2G:
			saveCache = SAVE_CACHE_SIZE_2G;
			mNotifyUiChangeCount = 3;
			break;
		default:
			saveCache = SAVE_CACHE_SIZE_3G_WIFI;
			mNotifyUiChangeCount = 25;
			break;
		}

		InputStream is = null;
		ByteArrayOutputStream baos = null;
		byte[] buf = new byte[RECEIVE_CACHE];
		byte[] data = null;
		// The content length may be unknown (below 1); it then falls back to available(), which
		// counts only the bytes readable without blocking.
		long contentlength = entity.getContentLength();
		long receiveLength = 0l;
		long currentSaveCache = 0;
		boolean isCancel = false;
		// Stays true only if no flush happened, meaning the final buffer holds the whole body.
		boolean isFinishDataFull = true;

		// A task cancelled before reading starts reports cancel and saves nothing.
		if (httpTask.isCancel()) {
			if (mListener != null) {
				mListener.onDownloadCancel(httpTask.mUrl);
			}
			return;
		}

		try {
			is = entity.getContent();
			baos = new ByteArrayOutputStream();
			int len = -1;
			
			if (contentlength < 1) {
			try {
				contentlength = entity.getContent().available();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
			
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
				currentSaveCache += len;
				receiveLength += len;

				// Cancellation is checked after each read; the bytes read so far still reach the
				// file.
				if (httpTask.isCancel()) {
					if (mListener != null) {
						mListener.onDownloadCancel(httpTask.mUrl);
						//如果数据没有传输完，仍然保存文件
						mListener.onSaveData(httpTask.mUrl, baos.toByteArray(), false);
					}
					isCancel = true;
					break;
				}
				
				// The counter must exceed the limit and then resets to 0, so on 2G progress goes
				// out on every 4th read and otherwise on every 26th.
				notifyUiChangeCount++;
				if (notifyUiChangeCount > mNotifyUiChangeCount) {
					notifyUiChangeCount = 0;
					if (mListener != null) {
						mListener.onDownloadProcess(httpTask.mUrl, contentlength, receiveLength);
					}
				}
				
				// The test is strictly greater: on 2G, ten full reads make exactly 40960 bytes,
				// and the eleventh (45056) triggers the flush.
				if (currentSaveCache > saveCache) {
					currentSaveCache = 0;
					isFinishDataFull = false;
					// 缓存满后先写入文件
					if (mListener != null) {
						mListener.onSaveData(httpTask.mUrl, baos.toByteArray(), false);
					}
					// Each flush then carries only new bytes, since the save side appends them.
					baos.reset();
				}
			}
			
			if (!isCancel) {
				data = baos.toByteArray();
				if (mListener != null) {
					// The finish notice goes out before the last chunk is queued for saving.
					mListener.onDownloadFinish(httpTask.mUrl, data, isFinishDataFull);
					mListener.onSaveData(httpTask.mUrl, data, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			// The stack trace text is stored on the task for later inspection.
			httpTask.mNetExceptionMsg = result.toString();
			if (mListener != null) {
				mListener.onDownloadFail(httpTask.mUrl);
				if (baos != null) {
					mListener.onSaveData(httpTask.mUrl, baos.toByteArray(), false);
				}
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNetworkError(HttpTask task, String errorMsg) {
		if (mListener != null) {
			mListener.onDownloadFail(task.mUrl);
		}
	}
}
