/*
 * Keeps arbitrary objects in memory in a HashMap under string keys, reachable through a lazily
 * created shared instance, though the public constructor also allows separate caches. retrieve
 * reads an entry once and removes it, while containsKey checks without removing. Entries never
 * expire and stay until removed, retrieved or cleared.
 */
package wl.mx.chilis.android.net;

import java.util.HashMap;
import java.util.Map;

public class MemCache {
    private Map<String, Object> mCache;

    private static MemCache sInstance;

    public static MemCache getInstance() {
        if (sInstance == null) {
            sInstance = new MemCache();
        }

        return sInstance;
    }

    public MemCache() {
        mCache = new HashMap<>();
    }

    public void put(String key, Object data) {
        mCache.put(key, data);
    }

    public void remove(String key) {
        mCache.remove(key);
    }

    public void clear() {
        mCache.clear();
    }

    /**
     * Retrieves the object stored and removes it from cache
     *
     * @param key - cache key
     * @return cached object
     */
    public Object retrieve(String key) {
        // Returns null both for a missing key and for a key stored with a null value; retrieving
        // the same key twice gives null the second time.
        return mCache.remove(key);
    }

    public boolean containsKey(String key) {
        return mCache.containsKey(key);
    }
}
