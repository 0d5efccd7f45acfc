/*
 * Keeps three in-memory LRU caches: decoded resources by id, decoded device files by path and
 * fetched images by key. The synchronous get overloads decode on the caller's thread and store the
 * result. The url overload answers at once from the fetched cache, or starts a thread that
 * downloads and decodes. That thread posts the result to the application's handler, where the
 * cache is filled and the listener told. onLowMemory empties all three caches.
 */
package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.base.ErrorVolley;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Decodes the app's bitmaps once and keeps them; fetches images from addresses and keeps them by key.
 */
public class VolleyLoader {
    private static final VolleyLoader sInstance = new VolleyLoader();
    /**
     * sizeOf is not overridden, so the sizes count entries, not bytes: up to 32 resources, 16
     * files and 64 fetched images.
     */
    private final LruCache<Integer, Bitmap> mResourceBitmaps = new LruCache<>(32);
    private final LruCache<String, Bitmap> mFiles = new LruCache<>(16);
    private final LruCache<String, Bitmap> mFetched = new LruCache<>(64);

    public static VolleyLoader getInstance() {
        return sInstance;
    }

    /** A picture of the device (by path), decoded once and kept; w and h are the size wanted (0: as it is). */
    public Bitmap get(String path, int w, int h) {
        // The lock stops two callers for the same path from both decoding it. The scale size is
        // not part of the key, so later calls get whatever size was first asked for that path.
        synchronized (mFiles) {
            Bitmap bitmap = mFiles.get(path);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null && w > 0 && h > 0) {
                    // createScaledBitmap ignores the aspect ratio; a 400x300 file asked for at
                    // 100x100 comes out square.
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                }
                // A failed decode is not kept, so the next call tries again.
                if (bitmap != null) {
                    mFiles.put(path, bitmap);
                }
            }
            return bitmap;
        }
    }

    public Bitmap get(Context context, int resId) {
        // Unlike the file cache, this one is read and filled without a lock, so two threads may
        // both decode the same resource; the later put wins.
        Bitmap bitmap = mResourceBitmaps.get(resId);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                mResourceBitmaps.put(resId, bitmap);
            }
        }
        return bitmap;
    }

    public Bitmap getCachedBitmap(String key) {
        return mFetched.get(key);
    }

    /** Fetches the image at url (scaled to w x h unless 0) and keeps it under key; the listener hears on the main thread. */
    public void get(String url, String key, ImageListener listener, int w, int h, Bitmap.Config config) {
        // A cache hit is answered synchronously on the caller's thread, with isImmediate true.
        Bitmap cached = getCachedBitmap(key);
        if (!ImageCacheUtil.isInvalid(cached)) {
            listener.onResponse(new ImageContainer(cached, key), true);
            return;
        }
        // Starts one new thread per request, with no queue or limit.
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new java.net.URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = config;
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                if (bitmap != null && w > 0 && h > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                }
            } catch (Exception e) {
                bitmap = null;
            }
            Bitmap result = bitmap;
            // The cache is written and the listener called on the handler's thread; mFetched is
            // only ever filled here.
            IreaderApplication.getInstance().getHandler().post(() -> {
                if (result == null) {
                    listener.onErrorResponse(new ErrorVolley("no image at " + url));
                } else {
                    mFetched.put(key, result);
                    listener.onResponse(new ImageContainer(result, key), false);
                }
            });
        }).start();
    }

    /** A picture file of the app, decoded once and kept; null when there is none. */
    public Bitmap get(Context context, String path) {
        // An existing regular file is decoded at its own size through the path cache; anything
        // else returns null.
        return new java.io.File(path).isFile() ? get(path, 0, 0) : null;
    }

    /**
     * Full size, decoded as ARGB_8888.
     */
    public void get(String url, String key, ImageListener listener) {
        get(url, key, listener, 0, 0, Bitmap.Config.ARGB_8888);
    }

    /** The loader whose memory is freed when the app is in the background. */
    public VolleyLoader getImageLoader() {
        // Returns the singleton itself.
        return this;
    }

    /** Frees the images kept in memory. */
    public void onLowMemory() {
        // Evicting drops only the caches' references; a bitmap still held elsewhere stays usable.
        mResourceBitmaps.evictAll();
        mFiles.evictAll();
        mFetched.evictAll();
    }
}
