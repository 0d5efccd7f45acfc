/**
 * STAND-IN for the player kit's Mapper (the real SDK can't be had here): turns media sources into the engine's
 * strategy sources.
 */
package com.bytedance.playerkit.player.volcengine;

import com.bytedance.playerkit.player.cache.CacheKeyFactory;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.source.TrackSelector;
import com.ss.ttvideoengine.strategy.source.StrategySource;

import java.util.ArrayList;
import java.util.List;

/** Conversions from the player kit's sources to the video engine's. */
public final class Mapper {

    private Mapper() {
    }

    /**
     * One StrategySource per MediaSource, in order (null entries are skipped): vid = media id, url = the selector's
     * choice (the source's url without a selector), cache key = the factory's key for that url (null without a
     * factory or url). A null list gives null.
     */
    public static List<StrategySource> mediaSources2StrategySources(List<MediaSource> sources,
                                                                    CacheKeyFactory keyFactory,
                                                                    TrackSelector selector,
                                                                    int type) {
        if (sources == null) {
            return null;
        }
        List<StrategySource> result = new ArrayList<>(sources.size());
        for (MediaSource source : sources) {
            if (source == null) {
                continue;
            }
            String url = selector != null ? selector.selectUrl(source, type) : source.getUrl();
            String cacheKey = keyFactory != null && url != null ? keyFactory.generateCacheKey(url) : null;
            result.add(new StrategySource(source.getMediaId(), url, cacheKey));
        }
        return result;
    }
}
