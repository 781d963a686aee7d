/*
 * Lower-level callback from the HTTP layer that hands over received chunks, progress and the final
 * outcome for each url.
 */
package com.common.download;

public interface FileDownloadInternalCallback {
	void onSaveData(String url, byte[] data, boolean isDataEnd);
	void onDownloadProcess(String url, long contentLength, long receiveLength);
	void onDownloadFinish(String url, byte[] data, boolean isDataFull);
	void onDownloadFail(String url);
	void onDownloadCancel(String url);
}
