/*
 * Keeps one process-wide concurrent map from chunk file path to its CacheEntry. A put for a path
 * that is already there replaces the older entry, and nothing here removes one.
 */
package cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The chunk downloads under way (or done), by chunk file.
 */
public class CacheManager {
    private static final CacheManager sInstance = new CacheManager();
    private final ConcurrentHashMap<String, CacheEntry> mEntries = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return sInstance;
    }

    public CacheEntry get(String path) {
        return mEntries.get(path);
    }

    public void put(CacheEntry entry) {
        mEntries.put(entry.getPath(), entry);
    }
}
