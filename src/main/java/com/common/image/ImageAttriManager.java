/*
 * Reads an image file's size, MIME type and EXIF rotation without decoding its pixels. The result
 * is memoized per path in a static map, so after the first call for a path the file is not read
 * again.
 */
package com.common.image;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.util.HashMap;

public class ImageAttriManager {
    private static HashMap<String, ImageAttri> mImagePath2AttriMap = new HashMap<String, ImageAttri>();

    public static ImageAttri get(String filepath) {
        ImageAttri ret = mImagePath2AttriMap.get(filepath);
        if (ret != null) return ret;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating
            // pixel memory.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, opts);
            ret = new ImageAttri();
            ret.filePath = filepath;
            ret.mimeType = (opts.outMimeType != null) ? opts.outMimeType : "unknown";
            ret.srcHeight = opts.outHeight;
            ret.srcWidth = opts.outWidth;
            ExifInterface exif = new ExifInterface(filepath);
            if (exif != null) {
                // Only the three plain rotations set a rotation, so a ROTATE_90 tag yields 90;
                // normal, undefined and mirrored orientations leave it at 0.
                int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (tag) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        ret.rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        ret.rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        ret.rotation = 270;
                        break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        mImagePath2AttriMap.put(filepath, ret);
        return ret;
    }
}
