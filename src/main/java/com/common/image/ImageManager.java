/*
 * Loads bitmaps for urls or local paths in several sizes, using an in-memory cache, files on disk
 * and thread hand-offs. loadImage answers from the memory cache, or it registers a callback and
 * posts the pooled key to a background HandlerThread. That thread either queues a decode of an
 * existing file on a fixed pool or starts a download, whose callback decodes the bytes. Both the
 * decode path and the downloaded-bytes path end in finallyImageCallback, which removes the
 * callback, recycles the key, caches a non-null bitmap and posts it to the main thread. A process
 * whose name contains :localpic caches thumbnails per type by url instead of in one shared cache.
 */
package com.common.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.common.AppContext;
import com.common.download.FileDownloadCallback;
import com.common.download.FileDownloadManager;
import com.common.download.FileDownloadPath;
import com.common.image.processor.ImageProcessor;
import com.common.util.LruCache;
import com.common.util.TLog;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ImageManager {
    private static final String TAG = ImageManager.class.getSimpleName();
    private static boolean isLocalPicProcess = false;
    private static int mCoreNum = 0;
    /**
     * These image types double as ImageKey types, and the download callbacks loop over them as the
     * inclusive range MINI_THUMB..CHAT_MSG_PIC.
     */
    public static final int MINI_THUMB = 0;
    public static final int THUMB = 1;
    public static final int NORMAL = 2;
    public static final int CHAT_MSG_PIC = 3;
    private static volatile ImageManager mInstance = null;
    private static final byte[] LOCK_instance = new byte[0];
    private LruCache<String, Bitmap> mFilePath2MiniThumbBitmapMap = null;
    private LruCache<String, Bitmap> mFilePath2ThumbBitmapMap = null;
    /**
     * Used only outside the :localpic process, keyed by ImageKey.hashCode() of url and type rather
     * than by the key object.
     */
    private LruCache<Integer, Bitmap> mBitmapLruCache = null;
    private Executor mImageDecodeThreadPool = null;
    /**
     * Holds decode tasks by key from the moment they are queued, so cancelLoadImage can flag a
     * task before it runs.
     */
    private ConcurrentHashMap<ImageKey, DecodeTask> mUrl2DecodeTaskMap = new ConcurrentHashMap<>();
    private Handler mUiHandler = null;

    /**
     * Runs on its own HandlerThread, so for each cache miss the file-existence check and the
     * download start happen off the caller's thread, one miss at a time.
     */
    private Handler mImageGetNullHandler = null;

    /**
     * Pending callback per url and type; an entry marks a load in flight, so loadImage starts only
     * one load per key. It is touched from callers, the handler thread, download callbacks and
     * decode threads, hence the synchronized wrapper.
     */
    private Map<ImageKey, ImageCallback> mUrlKey2ImageCallbackMap = Collections.synchronizedMap(new HashMap<ImageKey, ImageCallback>());
    private FileDownloadCallback mFileDownloadCallback = new FileDownloadCallback() {
        @Override
        public void onDownloadSuccess(String url, byte[] data) {
            // Downloaded bytes are decoded once, for every key below.
            Bitmap bm = null;
            // Null data means no bytes were handed over; those keys fall back to decoding the file
            // at the url's path on the decode pool.
            if (null != data) {
                try {
                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // A download result is keyed as NORMAL, and as each other type with a request pending
            // for the url, since those requests waited on this one download.
            for (int type = MINI_THUMB; type <= CHAT_MSG_PIC; type++) {
                ImageKey key = ImageKey.obtain();
                key.url = url;
                key.imageType = type;
                if (type != ImageManager.NORMAL && !mUrlKey2ImageCallbackMap.containsKey(key)) {
                    key.recycle();
                } else if (null == data) {
                    startDecodeImage(key);
                } else {
                    // Bytes are decoded at full size with no sample size, rotation or processing;
                    // if decoding failed, bm is null and finallyImageCallback drops the callback
                    // without calling it.
                    finallyImageCallback(key, bm);
                }
            }
        }

        @Override
        public boolean needProcessCallBack() {
            return true;
        }

        @Override
        public void onDownloadProcess(final String url, final long totalSize,
                                      final long loadedSize) {
            ImageKey key = ImageKey.obtain();
            key.url = url;
            key.imageType = ImageManager.NORMAL;
            // Progress is looked up only under the NORMAL type, so callbacks registered for other
            // types receive no progress.
            final ImageCallback callback = mUrlKey2ImageCallbackMap.get(key);
            key.recycle();
            if (callback != null && callback.needProcess()) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProcessInMainThread(url, totalSize,
                                loadedSize);
                    }
                });
            }
        }

        @Override
        public void onDownloadFail(String url) {
            ImageKey key = ImageKey.obtain();
            key.url = url;
            // Fails silently: the pending callbacks of every type are dropped without notice, and
            // a later loadImage can retry.
            for (key.imageType = MINI_THUMB; key.imageType <= CHAT_MSG_PIC; key.imageType++) {
                mUrlKey2ImageCallbackMap.remove(key);
            }
            key.recycle();
        }

        @Override
        public void onDownloadCancel(String url) {
            ImageKey key = ImageKey.obtain();
            key.url = url;
            for (key.imageType = MINI_THUMB; key.imageType <= CHAT_MSG_PIC; key.imageType++) {
                mUrlKey2ImageCallbackMap.remove(key);
            }
            key.recycle();
        }
    };
    private int mThumbSize = 0;
    private int screenW = 0;
    private int screenH = 0;

    private ImageManager() {
        mUiHandler = new Handler(Looper.getMainLooper());
        HandlerThread ht = new HandlerThread("image_get_null");
        ht.start();
        mImageGetNullHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only ImageKey payloads are handled; any other message is ignored.
                if(msg.obj instanceof ImageKey){
                    handleImageGetNullMessage((ImageKey) msg.obj);
                }
            }
        };

        // 初始化缓存使用的内存大小
        int memoryclass = ((ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        WindowManager wm = (WindowManager) AppContext.get().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics md = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(md);
        // Mini thumbnails are 100 dp square: at density 2.0 that is 200 pixels.
        mThumbSize = (int) (100f * md.density);
        screenW = md.widthPixels;
        screenH = md.heightPixels;
        // 判断进程名字
        String processName = getCurProcessName();
        // getCurProcessName returns an empty string when no process matches, which takes the
        // shared-cache branch.
        if (null != processName && processName.contains(":localpic")) {
            isLocalPicProcess = true;
            // 缓存图片
            int thumbBitmapMemsize = (int) (memoryclass * 1024 * 1024 * 0.5f);
            mFilePath2MiniThumbBitmapMap = new LruCache<String, Bitmap>(thumbBitmapMemsize) {
                protected int sizeOf(String key, Bitmap value) {
                    // Each entry weighs its pixel byte count, so the limits above are in bytes.
                    return value.getRowBytes() * value.getHeight();
                }
            };
            int bigBitmapMemsize = (int) (memoryclass * 1024 * 1024 * 0.25f);
            mFilePath2ThumbBitmapMap = new LruCache<String, Bitmap>(bigBitmapMemsize) {
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
            ImageOptionSampleSize.initSize(memoryclass, bigBitmapMemsize);
        } else {
            isLocalPicProcess = false;
            // One cache for all types at a quarter of the memory class, e.g. 16 MiB for a 64 MB
            // class.
            int memsize = (int) (memoryclass * 1024 * 1024 * 0.25f);
            ImageOptionSampleSize.initSize(memoryclass, memsize);
            mBitmapLruCache = new LruCache<Integer, Bitmap>(memsize) {
                protected int sizeOf(Integer key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
        int coreNum = getNumCores();
        // Leaves two cores free but keeps at least one decode thread: 8 cores give 6 threads, 2 or
        // fewer give 1.
        coreNum -= 2;
        coreNum = (coreNum < 1) ? 1 : coreNum;
        mImageDecodeThreadPool = Executors.newFixedThreadPool(coreNum);
    }

    private static String getCurProcessName() {
        // 获取当前进程名
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) AppContext
                .get().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    private static int getNumCores() {
        // Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a single digit number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            // Counted once and kept in the static field. Only single-digit names match, so at most
            // 10 cores are counted. An empty match leaves 0 and the next call scans again, while a
            // null listing throws and falls back to 1.
            if (mCoreNum == 0) {
                // Get directory containing CPU info
                File dir = new File("/sys/devices/system/cpu/");
                // Filter to only list the devices we care about
                File[] files = dir.listFiles(new CpuFilter());
                // Return the number of cores (virtual CPU devices)
                mCoreNum = files.length;
            }
        } catch (Exception e) {
            // Default to return 1 core
            mCoreNum = 1;
        }
        return mCoreNum;
    }

    public static ImageManager g() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (mInstance == null) {
            synchronized (LOCK_instance) {
                if (mInstance == null) {
                    mInstance = new ImageManager();
                }
            }
        }
        return mInstance;
    }

    public Bitmap loadImage(String url, ImageCallback callback) {
        return loadImage(url, ImageManager.NORMAL, callback);
    }

    public Bitmap loadImage(String url, int imageType, ImageCallback callback) {
        Bitmap bm = null;
        // A null or empty url returns null and starts nothing.
        if (url != null && url.length() != 0) {
            ImageKey key = ImageKey.obtain();
            key.url = url;
            key.imageType = imageType;
            // get from cache
            if (isLocalPicProcess) {
                // In the :localpic process only MINI_THUMB and THUMB have a memory cache, so
                // NORMAL and CHAT_MSG_PIC always miss and reload.
                if (imageType == MINI_THUMB) {
                    bm = mFilePath2MiniThumbBitmapMap.get(url);
                } else if (imageType == THUMB) {
                    bm = mFilePath2ThumbBitmapMap.get(url);
                }
            } else {
                bm = mBitmapLruCache.get(key.hashCode());
            }
            if (bm == null) {
                // start get
                if (!mUrlKey2ImageCallbackMap.containsKey(key)) {
                    mUrlKey2ImageCallbackMap.put(key, callback);
                    Message msg = mImageGetNullHandler.obtainMessage();
                    msg.obj = key;
                    // From here the key travels through the handler thread and the download or
                    // decode steps until finallyImageCallback recycles it.
                    mImageGetNullHandler.sendMessage(msg);
                }
            } else {
                // A hit returns the bitmap synchronously and calls no callback.
                key.recycle();
            }
        }
        return bm;
    }

    public void cancelLoadImage(String url, int imageType) {
        ImageKey key = ImageKey.obtain();
        key.url = url;
        key.imageType = imageType;
        mUrlKey2ImageCallbackMap.remove(key);
        // Downloads are cancelled by url alone, not per type.
        if (url != null && url.startsWith("http")) {
            FileDownloadManager.getInstance().cancelDownload(url);
        }
        DecodeTask task = mUrl2DecodeTaskMap.remove(key);
        if (task != null) {
            // The flag only stops a task that has not started; a running decode is not
            // interrupted.
            task.isCancel = true;
        }
        key.recycle();
    }


    private void handleImageDecodeMessage(ImageKey key) {
        Bitmap bm = null;
        String url = key.url;
        int imageType = key.imageType;
        try {
            String filePath = getImageFilePath(url);
            boolean miniThumbFileExist = false;
            // load minithumb
            if (imageType == MINI_THUMB) {
                String miniThumbFilePath = FileDownloadPath.mThumb.getPath()
                        + url2FileName(url);
                if (new File(miniThumbFilePath).exists()) {
                    miniThumbFileExist = true;
                    bm = decodeImage(miniThumbFilePath, imageType, 1);
                }
            }
            if (!miniThumbFileExist) {
                ImageAttri ia = ImageAttriManager.get(filePath);
                int clipWidth;
                int clipHeight;
                // Clip bounds per type: on a 1080x1920 screen THUMB and CHAT_MSG_PIC aim at
                // 360x640, NORMAL at 1080x1920, and MINI_THUMB at mThumbSize square.
                if (imageType == MINI_THUMB) {
                    clipWidth = mThumbSize;
                    clipHeight = mThumbSize;
                } else if (imageType == THUMB) {
                    clipWidth = screenW / 3;
                    clipHeight = screenH / 3;
                } else if (imageType == CHAT_MSG_PIC) {
                    clipWidth = screenW / 3;
                    clipHeight = screenH / 3;
                } else {
                    clipWidth = screenW;
                    clipHeight = screenH;
                }
                int sampleSize = ImageOptionSampleSize.computeSampleSize(clipWidth, clipHeight, ia.srcWidth, ia.srcHeight);
                bm = decodeImage(filePath, imageType, sampleSize);
                // The EXIF angle from ImageAttriManager is applied to the already-sampled bitmap.
                bm = BitmapTool.rotateBitmap(bm, ia.rotation);
                // 后处理
                bm = ImageProcessor.process(bm, imageType);
                // 保存小图
                if (imageType == MINI_THUMB) {
                    String miniThumbFilePath = FileDownloadPath.mThumb.getPath()
                            + url2FileName(url);
                    BitmapTool.createThumbFile(bm, miniThumbFilePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the callback entry is removed and the key recycled
            // on every path; a null bitmap is neither cached nor delivered.
            finallyImageCallback(key, bm);
        }
    }

    private Bitmap createChatMsgImage(Bitmap bm) {
        return null;
    }

    /**
     * decode图片
     *
     * @param filePath 路径
     * @param imageType 图片类型
     */
    private Bitmap decodeImage(String filePath, int imageType, int sampleSize) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (imageType == MINI_THUMB) {
                // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves mini
                // thumbnail memory.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inDither = true;
            }
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inSampleSize = sampleSize;
            //读取图片
            bm = BitmapFactory.decodeFile(filePath, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bm;
    }

    private void finallyImageCallback(ImageKey key,
                                      Bitmap bm) {
        // Fields are copied out before recycle because the pooled key can be handed to another
        // request right afterwards.
        ImageCallback callback = mUrlKey2ImageCallbackMap.remove(key);
        final String url = key.url;
        final int hashCode = key.hashCode();
        final int imageType = key.imageType;
        key.recycle();
        if (null != bm) {
            if (isLocalPicProcess) {
                if (imageType == MINI_THUMB) {
                    mFilePath2MiniThumbBitmapMap.put(url, bm);
                } else if (imageType == THUMB) {
                    mFilePath2ThumbBitmapMap.put(url, bm);
                }
            } else {
                // Keyed by the hash of url and type, which matches the lookup in loadImage.
                mBitmapLruCache.put(hashCode, bm);
            }
            if (callback != null) {
                // Delivery goes through the main-thread handler, so callbacks may touch views.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadedInMainThread(url, bm);
                    }
                });
            }
        }
    }

    private void handleImageGetNullMessage(ImageKey key) {
        String filePath = getImageFilePath(key.url);
        File f = new File(filePath);
        // An existing file, whether a local path or an earlier download, is decoded directly;
        // otherwise a download into that same path starts.
        if (f.exists()) {
            startDecodeImage(key);
        } else {
            TLog.d("Image", "downurl:" + key.url);
            FileDownloadManager.getInstance().startDownload(key.url, filePath,
                    false, mFileDownloadCallback);
        }
    }

    private void startDecodeImage(ImageKey key) {
        DecodeTask task = new DecodeTask(key);
        // Registered before execute, so cancelLoadImage can find the task even before a pool
        // thread picks it up.
        mUrl2DecodeTaskMap.put(key, task);
        mImageDecodeThreadPool.execute(task);
    }

    /**
     * isCancel is volatile because cancelLoadImage sets it on a different thread from the pool
     * thread that reads it.
     */
    class DecodeTask implements Runnable {
        private ImageKey key = null;
        public volatile boolean isCancel = false;

        public DecodeTask(ImageKey key) {
            this.key = key;
        }

        @Override
        public void run() {
            // Removed whether the task runs or was cancelled, before the decode recycles the key.
            mUrl2DecodeTaskMap.remove(key, this);
            if (!isCancel) {
                try {
                    handleImageDecodeMessage(key);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    private static String url2FileName(String url) {
        // The file name is the url's decimal hash, e.g. "a" becomes "97".
        return (null == url) ? "" : String.valueOf(url.hashCode());
    }

    // 通过url来获取文件地址
    private static String getImageFilePath(String url) {
        // Any url starting with http, https included, is stored in the image download directory
        // under its hash; any other string is taken as a local file path.
        if (url.startsWith("http")) {
            return FileDownloadPath.mImage.getPath() + url2FileName(url);
        } else {
            return url;
        }
    }
}
