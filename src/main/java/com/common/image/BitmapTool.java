/*
 * Bitmap helpers: decode a file scaled toward the screen size through ImageOptionSampleSize,
 * rotate it, and write it out as JPEG. Failures are caught and turned into null, the unchanged
 * bitmap or false instead of being thrown.
 */
package com.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.common.AppContext;
import com.common.util.TLog;

import java.io.FileOutputStream;

public class BitmapTool {
    private static final String TAG = BitmapTool.class.getSimpleName();

    /**
     * Decodes a local file, subsampled to about the screen size. Null on failure.
     */
    public static Bitmap createBitmap(String path) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth/outHeight, no pixels, so the
            // sample size is known before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            DisplayMetrics dm = AppContext.getDM();
            // Example with the default 8 MiB cap: a 4000x3000 file on a 1080x1920 screen stays at
            // 1 from the first loop, since 1500 < 1920. At 1, 48 MB is too large, and 2 still
            // gives 12 MB, so the byte cap raises it to 4, which decodes 1000x750 at 3 MB.
            opts.inSampleSize = ImageOptionSampleSize.computeSampleSize(dm.widthPixels, dm.heightPixels,
                    opts.outWidth, opts.outHeight);
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap rotateBitmap(Bitmap bm, int degree) {
        if (bm == null || degree == 0) {
            return bm;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // Filtering smooths the rotated pixels; on success a new bitmap is returned and the
            // source is left as it was.
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bm;
        }
    }

    /**
     * 保存缩略图(JPEG)
     */
    public static boolean createThumbFile(Bitmap bm, String path) {
        if (bm == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Quality 85 of 100; compress reports whether the bitmap was written, and that result
            // is passed on.
            return bm.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        } catch (Exception e) {
            TLog.e(TAG, "createThumbFile " + path + " " + e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
