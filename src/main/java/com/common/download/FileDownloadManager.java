/*
 * Runs file downloads and saves them to disk. startDownload records state for the url in four
 * static maps keyed by url and queues an HttpTask on a three-thread pool, with the FileHttp
 * singleton as the task's listener. FileHttp reports back through mFileDownloadListener, which
 * forwards progress and results to the caller's callback and posts received chunks to a dedicated
 * save thread. On that thread saveData appends each chunk to path + ".tmp" and, on the last chunk,
 * renames the file to the final path. A leftover .tmp file lets a later start resume with an HTTP
 * Range request.
 */
package com.common.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.common.net.http.HttpTask;
import com.common.threadpool.ThreadPool;
import com.common.util.SdCardMountReceiver;
import com.common.util.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloadManager {

	/**
	 * Negative codes returned by startDownload in place of a task sequence id.
	 */
	public static  int START_DOWNLOAD_ERROR_FILE_EXIST = -1;
	public static  int START_DOWNLOAD_ERROR_DOWNLOADING = -2;
	
	private static volatile FileDownloadManager mInstance = null;
	private static final Object LOCK = new Object();
	/**
	 * Sequence id of each running download; while a url has an entry, a second start for it
	 * returns START_DOWNLOAD_ERROR_DOWNLOADING.
	 */
	private static ConcurrentHashMap<String, Integer> mUrl2DownloadSeqIdMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Bytes already in the .tmp file when a resumed download began; set only when that length was
	 * above zero, and used to offset progress.
	 */
	private static ConcurrentHashMap<String, Long> mUrl2LocalFileLengthMap = new ConcurrentHashMap<String, Long>();
	/**
	 * Each terminal event removes the entry before notifying, so a registration gets only one of
	 * success, fail or cancel.
	 */
	private static ConcurrentHashMap<String, FileDownloadCallback> mUrl2DownloadCallbackMap = new ConcurrentHashMap<String, FileDownloadCallback>();
	/**
	 * Final save path per url; saveData reads it on the save thread to find the .tmp file.
	 */
	private static ConcurrentHashMap<String, String> mUrl2FilePathMap = new ConcurrentHashMap<String, String>();

	private FileHttp mFileHttp = null;
	private ThreadPool mThreadPool = null;
	/**
	 * Handler on the "save_download_data" thread; every file write goes through it, so the chunks
	 * for one url are appended in the order they were posted.
	 */
	private Handler mSaveDataHandler = null;
	
	private SdCardMountReceiver.SdCardMountChangeListener mSdCardMountChangeListener = new SdCardMountReceiver.SdCardMountChangeListener() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				
			} else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
				
			}
		}
	};
	
	/**
	 * Listener passed to FileHttp; its methods run on the thread that reads the HTTP response.
	 */
	private FileDownloadInternalCallback mFileDownloadListener = new FileDownloadInternalCallback() {
		@Override
		public void onSaveData(String url, byte[] data, boolean isDataEnd) {
			// An empty chunk is dropped, unless it ends the download.
			if ((data == null || data.length == 0) && !isDataEnd) {
				return;
			}
			// The chunk is queued rather than written here, so disk writes happen on the save
			// thread and not on the network thread.
			SaveData item = new SaveData();
			item.url = url;
			item.data = data;
			item.isDataEnd = isDataEnd;
			
			Message msg = mSaveDataHandler.obtainMessage();
			msg.obj = item;
			mSaveDataHandler.sendMessage(msg);
		}

		@Override
		public void onDownloadProcess(String url, long contentLength,
				long receiveLength) {
			FileDownloadCallback callback = mUrl2DownloadCallbackMap.get(url);
			if (callback != null && callback.needProcessCallBack()) {
				Long localFileSize = mUrl2LocalFileLengthMap.get(url);
				if (localFileSize != null) {
					long localSize = localFileSize.longValue();
					// Example: with 1000 bytes already on disk, a report of 200 of 500 reaches the
					// caller as 1200 of 1500.
					callback.onDownloadProcess(url, localSize + contentLength, localSize + receiveLength);
				} else {
					callback.onDownloadProcess(url, contentLength, receiveLength);
				}
			}
		}

		@Override
		public void onDownloadFinish(String url, byte[] data, boolean isDataFull) {
			// With the sequence id removed, a later write failure in saveData reports failure
			// directly instead of trying to cancel.
			mUrl2DownloadSeqIdMap.remove(url);
			Long localSize = mUrl2LocalFileLengthMap.remove(url);
			// Success with the in-memory bytes is sent only for a fresh download whose whole body
			// stayed in one buffer; resumed or flushed downloads get success later from saveData,
			// with null data, after the rename.
			if (localSize == null && isDataFull) {
				FileDownloadCallback callback = mUrl2DownloadCallbackMap.remove(url);
				if (callback != null) {
					callback.onDownloadSuccess(url, data);
				}
			}
		}

		@Override
		public void onDownloadFail(String url) {
			mUrl2DownloadSeqIdMap.remove(url);
			mUrl2LocalFileLengthMap.remove(url);

			FileDownloadCallback callback = mUrl2DownloadCallbackMap.remove(url);
			if (callback != null) {
				callback.onDownloadFail(url);
			}
		}

		@Override
		public void onDownloadCancel(String url) {
			mUrl2DownloadSeqIdMap.remove(url);
			mUrl2LocalFileLengthMap.remove(url);

			FileDownloadCallback callback = mUrl2DownloadCallbackMap.remove(url);
			if (callback != null) {
				callback.onDownloadCancel(url);
			}
		}
	};
	
	/**
	 * The looper is taken from the started thread before the Handler is built, so the Handler
	 * exists before any chunk can be posted.
	 */
	private FileDownloadManager() {
		SdCardMountReceiver.add(mSdCardMountChangeListener);
		mFileHttp = FileHttp.getInstance(mFileDownloadListener);
		mThreadPool = new ThreadPool(3);
		
		HandlerThread ht = new HandlerThread("save_download_data");
		ht.start();
		Looper looper = ht.getLooper();
		mSaveDataHandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj instanceof SaveData) {
					saveData((SaveData)msg.obj);
				}
			}
		};
	}
	
	/**
	 * Double-checked locking; the volatile field makes the fully built instance visible to other
	 * threads.
	 */
	public static FileDownloadManager getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new FileDownloadManager();
				}
			}
		}
		
		return mInstance;
	}
	
	/**
	 * Message payload carrying one chunk from the network thread to the save thread.
	 */
	class SaveData {
		String url = "";
		byte[] data = null;
		boolean isDataEnd = false;
	}
	
	/**
	 * Runs only on the save thread, so chunks for a url are appended in order.
	 */
	private void saveData(SaveData item) {
		String path = mUrl2FilePathMap.get(item.url);
		FileOutputStream fos = null;
		boolean writeFileException = false;
		try {
			File file = new File(path + ".tmp");
			if (!file.exists()) {
				file.createNewFile();
			}
			
			// Append mode keeps bytes from earlier chunks and from a previous partial download.
			fos = new FileOutputStream(file, true);
			fos.write(item.data);
			// The rename comes after the last chunk is written, so the final path only ever
			// appears with the complete data.
			if (item.isDataEnd) {
				file.renameTo(new File(path));
				FileDownloadCallback callback = mUrl2DownloadCallbackMap.remove(item.url);
				if (callback != null) {
					callback.onDownloadSuccess(item.url, null);
				}
			}
		} catch (Exception e) {
			writeFileException = true;
			e.printStackTrace();
			TLog.debugToast("写文件失败，url:" + item.url + "\n exception:" + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Cancel runs after the stream is closed. Once the network task has ended there is nothing
		// to cancel, so the failure is reported here.
		if (writeFileException) {
			if (mUrl2DownloadSeqIdMap.containsKey(item.url)) {
				cancelDownload(item.url);
			} else {
				FileDownloadCallback callback = mUrl2DownloadCallbackMap.remove(item.url);
				if (callback != null) {
					callback.onDownloadFail(item.url);
				}
			}
		}
	}

	/**
	 * Starts a download without replacing an existing file and without a callback.
	 */
	public int startDownload(String url, String filePath) {
		return startDownload(url, filePath, false, null);
	}

	/**
	 * @param url 下载url
	 * @param filePath 本地保存路径
	 * @param reDownload 如果本地存在旧文件，是否重新下载
	 * @param callback 下载回调
	 * @return
	 * 下载任务seqId
	 * START_DOWNLOAD_ERROR_FILE_EXIST = -1; //文件已存在
	 * START_DOWNLOAD_ERROR_DOWNLOADING = -2; //正在下载
	 */
	public synchronized int startDownload(String url, String filePath, boolean reDownload, FileDownloadCallback callback) {
		// The method is synchronized, so two callers cannot both pass this check for the same url.
		Integer seqId = mUrl2DownloadSeqIdMap.get(url);
		if (seqId != null) {
			return START_DOWNLOAD_ERROR_DOWNLOADING;
		}

		long dataRangeIndex = 0;
		// The path is recorded before the checks, so it is stored even when the call returns
		// START_DOWNLOAD_ERROR_FILE_EXIST.
		mUrl2FilePathMap.put(url, filePath);
		File existingFile = new File(filePath);
		// No final file: create an empty .tmp, or resume from an existing one. Final file present:
		// return -1, or with reDownload delete both files and start again from zero.
		if (!existingFile.exists()) {
			File tempFile = new File(filePath + ".tmp");
			if (!tempFile.exists()) {
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Example: a 2048-byte .tmp leads to the header "bytes=2048-".
				dataRangeIndex = tempFile.length();
			}
		} else {
			if (!reDownload) {
				return START_DOWNLOAD_ERROR_FILE_EXIST;
			} else {
				existingFile.delete();
				File newFile = new File(filePath + ".tmp");
				newFile.delete();
				try {
					newFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		HttpTask task = new HttpTask(url, false, null, mFileHttp);
		// An empty .tmp means no Range header and no offset entry, so progress is reported
		// unshifted.
		if (dataRangeIndex > 0) {
			task.addHeader("Range", "bytes=" + dataRangeIndex + "-");
			task.setDataRangeIndex(dataRangeIndex); //设置获取url数据开始地址
			mUrl2LocalFileLengthMap.put(url, dataRangeIndex);
		}
		int downloadSeqId = task.getSeqId();
		// The maps are filled before the task is queued, so callbacks from the running task find
		// their entries.
		mUrl2DownloadSeqIdMap.put(url, downloadSeqId);
		if (callback != null) {
			mUrl2DownloadCallbackMap.put(url, callback);
		}
		mThreadPool.addTask(task);
		return downloadSeqId;
	}
	
	public void cancelDownload(String url) {
		// Removing the id first lets the same url be started again right away.
		Integer downloadSeqId = mUrl2DownloadSeqIdMap.remove(url);
		if (downloadSeqId != null) {
			mThreadPool.cancelTask(downloadSeqId.intValue());
		}
	}
	
	private String getDownloadFilePath(String url) {
		return mUrl2FilePathMap.get(url);
	}
	
}
