/*
 * Key of an image request: a url plus an image type, compared by value so that hash maps match
 * requests for the same pair. Instances come from a static pool, preloaded with 100, through
 * obtain and go back through recycle. Every pool access is synchronized on the list itself.
 */
package com.common.image;

import java.util.LinkedList;

/**
 * 图片KEY
 *
 */
public class ImageKey {
    public String url = "";
    public int imageType = 0;
    private int keySeq = 0;
    private static LinkedList<ImageKey> mObjectCache = new LinkedList<ImageKey>();
    private static int keyIndex = 0;

    static {
        clearAndInitSize();
    }

    private ImageKey(int seq) {
        keySeq = seq;
    }

    public static void clearAndInitSize() {
        synchronized (mObjectCache) {
            mObjectCache.clear();
            for (int i = 0; i < 100; i++) {
                mObjectCache.add(new ImageKey(keyIndex++));
            }
        }
    }

    public static ImageKey obtain() {
        ImageKey key = null;
        synchronized (mObjectCache) {
            key = mObjectCache.poll();
            if (key == null) {
                key = new ImageKey(keyIndex++);
            } else {
                // A pooled key comes back with a null url and type 0, while a newly built key
                // keeps the empty-string default.
                key.url = null;
                key.imageType = 0;
            }
        }
        return key;
    }

    public void recycle() {
        synchronized (mObjectCache) {
            mObjectCache.add(this);
        }
    }

    private static boolean equalsObject(Object lhs, Object rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (null != object && object instanceof ImageKey) {
                ImageKey cmp = (ImageKey) object;
                // keySeq takes no part in equality, so keys with different sequence numbers but
                // the same url and type are equal.
                return imageType == cmp.imageType && equalsObject(url, cmp.url);
            } else return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int hashcode = 0;
        hashcode = ((url == null) ? 0 : url.hashCode()) + hashcode;
        // Example: url "a" (hash 97) with type 2 gives 97 * 31 + 2 = 3009; a null url with type 2
        // gives 2.
        hashcode = 31 * hashcode + imageType;
        return hashcode;
    }
}
