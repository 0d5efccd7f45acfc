/**
 * STAND-IN for the video engine's TTVideoEngine (the real SDK can't be had here): holds a vid, a url and int
 * options, and a released flag. It decodes and fetches nothing.
 */
package com.ss.ttvideoengine;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A video engine for one vid and url. Options are only stored; release marks it released. Thread-safe. */
public class TTVideoEngine {

    private final Context context;
    private final String vid;
    private final String url;
    private final Map<Integer, Integer> intOptions = new ConcurrentHashMap<>();
    private volatile boolean released;

    /** {@code context} may be null. */
    public TTVideoEngine(Context context, String vid, String url) {
        this.context = context;
        this.vid = vid;
        this.url = url;
    }

    public void setIntOption(int key, int value) {
        intOptions.put(key, value);
    }

    /** The value set for {@code key}, or 0 when none was set. */
    public int getIntOption(int key) {
        Integer value = intOptions.get(key);
        return value == null ? 0 : value;
    }

    public String getVideoID() {
        return vid;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }

    /** Marks the engine released at once (there is nothing to free in the background). */
    public void releaseAsync() {
        released = true;
    }

    @Override
    public String toString() {
        return "TTVideoEngine{vid=" + vid + ", url=" + url + ", released=" + released + "}";
    }
}
