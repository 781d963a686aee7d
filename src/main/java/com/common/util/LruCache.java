/*
 * The platform LruCache under this package's name, with nothing added.
 */
package com.common.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
