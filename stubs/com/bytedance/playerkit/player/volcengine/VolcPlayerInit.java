/**
 * STAND-IN for the player kit's VolcPlayerInit (the real SDK can't be had here): only the cache-key factory and
 * the track selector the app asks it for.
 */
package com.bytedance.playerkit.player.volcengine;

import com.bytedance.playerkit.player.cache.CacheKeyFactory;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.source.TrackSelector;

/** The player's shared settings: how cache keys are made and which url is played. */
public final class VolcPlayerInit {

    private static final CacheKeyFactory CACHE_KEY_FACTORY = new CacheKeyFactory() {
        @Override
        public String generateCacheKey(String url) {
            return url == null ? null : Integer.toHexString(url.hashCode());
        }
    };

    private static final TrackSelector TRACK_SELECTOR = new TrackSelector() {
        @Override
        public String selectUrl(MediaSource source, int type) {
            return source == null ? null : source.getUrl();
        }
    };

    private VolcPlayerInit() {
    }

    /** A factory whose key is the url's hash code in hex (null for a null url). */
    public static CacheKeyFactory getCacheKeyFactory() {
        return CACHE_KEY_FACTORY;
    }

    /** A selector that picks the source's url. */
    public static TrackSelector getTrackSelector() {
        return TRACK_SELECTOR;
    }
}
