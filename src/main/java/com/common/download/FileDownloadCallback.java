/*
 * Callback through which a caller of the download manager receives progress and the final outcome
 * of one url.
 */
package com.common.download;

public interface FileDownloadCallback {
	void onDownloadProcess(String url, long contentLength, long receiveLength);
	void onDownloadSuccess(String url, byte[] data);
	void onDownloadFail(String url);
	void onDownloadCancel(String url);
	boolean needProcessCallBack();
}
