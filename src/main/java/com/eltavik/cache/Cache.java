/*
 * Two-level string cache for JSON. An in-memory LRU, bounded by the total characters in its keys
 * and values, sits in front of a DiskLruCache in the "models" folder of the app cache directory.
 * init must run before any other call: it sizes both levels and opens the disk cache, which is set
 * to null if opening fails, leaving later calls on memory alone. Reads that hit disk are copied
 * into memory, and every public accessor synchronizes on the class.
 */
package com.eltavik.cache;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import com.eltavik.utils.Utils;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class Cache {
    
    private static Context context;

    private static LruCache<String, String> memoryCache = null;
    private static DiskLruCache diskCache = null;

    private static int memoryCacheSize = -1;
    private static long diskCacheSize = -1;


    public static void init(Context context) {
        Cache.context = context;

        // For example, a memory class of 96 gives min(20, 16) = 16, so 16 * 1048576 size units,
        // which sizeOf counts as characters, not bytes.
        memoryCacheSize = 1024 * 1024 * Math.min(20, Utils.getMemoryClass(context) / 6);

        // One hundredth of getDiskSpace(), capped at 200: a value of 8000 gives 80 * 1048576 as
        // the byte limit.
        diskCacheSize = 1024 * 1024 * Math.min(200, Utils.getDiskSpace() / 100);
        
        memoryCache = new CharacterSizedCache(memoryCacheSize);

        try {
            openDiskCache();
        } catch (IOException e) {
            Log.w("Cache", "setup " + e.toString(), e);
            diskCache = null;
        }
    }

    private static void openDiskCache() throws IOException {
        String cacheFolder = context.getCacheDir().getPath() + File.separator + "models";
        // Uses app version 1 and one value per entry, so each key holds a single string at index
        // 0.
        diskCache = DiskLruCache.open(new File(cacheFolder), 1, 1, diskCacheSize);
    }

    public static synchronized String getJson(String key) {
        String value = memoryCache.get(key);

        // On a memory miss the disk is tried, and a disk hit is then put into memory so the next
        // read skips the disk.
        if (value == null && diskCache != null) {
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if (snapshot != null) {
                    try {
                        value = snapshot.getString(0);
                    } finally {
                        // The snapshot is closed even when reading it fails, so its stream is
                        // released.
                        snapshot.close();
                    }
                }
            }
            catch (IOException e) {
                Log.w("Cache", "getJson " + e.toString(), e);
            }

            if (value != null) {
                memoryCache.put(key, value);
            }
        }

        return value;
    }

    public static synchronized void putJson(String key, String value) {
        // Null values are ignored, so null can never be stored and is only ever returned as a
        // miss.
        if (value != null) {
            memoryCache.put(key, value);
            if (diskCache != null) {
                try {
                    DiskLruCache.Editor editor = diskCache.edit(key);

                    editor.set(0, value);

                    // commit the edit, or drop the entry when writing failed
                    editor.commit();
                }
                catch (IOException e) {
                    Log.w("Cache", "putJson " + e.toString(), e);
                }
            }
        }
    }
    
    /**
     * The disk cache is reopened even when it was null, so clear can bring back a disk cache that
     * failed in init. If the reopen fails, the disk cache stays null.
     */
    public static synchronized void clear() {
        memoryCache.evictAll();
        try {
            if (diskCache != null) {
                diskCache.delete();
            }
            openDiskCache();
        }
        catch (IOException e) {
            Log.w("Cache", "clear " + e.toString(), e);
            diskCache = null;
        }
    }

    static final class CharacterSizedCache extends LruCache {

        CharacterSizedCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected final int sizeOf(Object key, Object value) {
            return ((String) key).length() + ((String) value).length();
        }
    }
}
