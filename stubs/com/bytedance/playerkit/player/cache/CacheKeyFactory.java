/**
 * STAND-IN for the player kit's CacheKeyFactory (the real SDK can't be had here): names a url's cache entry.
 */
package com.bytedance.playerkit.player.cache;

/** Gives the cache key under which a url's media is stored. */
public interface CacheKeyFactory {

    String generateCacheKey(String url);
}
