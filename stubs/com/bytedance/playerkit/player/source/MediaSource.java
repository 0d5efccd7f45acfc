/**
 * STAND-IN for the player kit's MediaSource (the real SDK can't be had here): a media id, a url and a duration.
 */
package com.bytedance.playerkit.player.source;

/** One playable item: its id, the url it plays from and its duration in ms (0 or less when unknown). */
public class MediaSource {

    private final String mediaId;
    private final String url;
    private final long durationMs;

    public MediaSource(String mediaId, String url, long durationMs) {
        this.mediaId = mediaId;
        this.url = url;
        this.durationMs = durationMs;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }

    /** The duration in ms. */
    public long getDuration() {
        return durationMs;
    }

    @Override
    public String toString() {
        return "MediaSource{mediaId=" + mediaId + ", url=" + url + ", duration=" + durationMs + "}";
    }
}
