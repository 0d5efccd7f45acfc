/**
 * STAND-IN for the video engine's StrategySource (the real SDK can't be had here): a vid, a url and a cache key.
 */
package com.ss.ttvideoengine.strategy.source;

import com.ss.ttvideoengine.source.Source;

/** A source for the preload / pre-render strategy: its vid, the url to play and the cache key of that url. */
public class StrategySource implements Source {

    private final String vid;
    private final String url;
    private final String cacheKey;

    public StrategySource(String vid, String url, String cacheKey) {
        this.vid = vid;
        this.url = url;
        this.cacheKey = cacheKey;
    }

    @Override
    public String vid() {
        return vid;
    }

    public String url() {
        return url;
    }

    public String cacheKey() {
        return cacheKey;
    }

    @Override
    public String toString() {
        return "StrategySource{vid=" + vid + ", url=" + url + ", cacheKey=" + cacheKey + "}";
    }
}
