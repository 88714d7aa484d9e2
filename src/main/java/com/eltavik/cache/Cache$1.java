package com.eltavik.cache;

import android.util.LruCache;

/**
 * Memory cache whose size is counted in characters: key length plus value length. A 4-character
 * key and a 96-character value count as 100, measured against a budget set in bytes.
 */
final class Cache$1 extends LruCache {

    Cache$1(int maxSize) {
        super(maxSize);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return ((String) key).length() + ((String) value).length();
    }
}
