/*
 * Pairs a chunk's file path with the downloader filling it; CacheManager keys its entries by this
 * path, which is fixed once the entry is made.
 */
package cache;

import download.ChunkDownloader;

/**
 * A chunk being downloaded: its file and its downloader.
 */
public class CacheEntry {
    private final String mPath;
    private final ChunkDownloader mDownloader;

    public CacheEntry(String path, ChunkDownloader downloader) {
        mPath = path;
        mDownloader = downloader;
    }

    public String getPath() {
        return mPath;
    }

    public ChunkDownloader getDownloader() {
        return mDownloader;
    }
}
