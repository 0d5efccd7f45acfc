/*
 * Parses one drama page into flat episode items. Drama-level values are copied into every
 * ShortPlayItem, so each item can stand alone in the video pager and be turned into a player
 * source. The nested value classes hold per-episode like state, per-drama follow state and the VIP
 * flag.
 */
package com.torbedor.app.vod.scene.data;

import com.torbedor.app.vod.scene.api.VodItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's page of a short drama: the drama and a range of its episodes.
 */
public class ShortPlayDetailResponsePage {
    public int dramaId;
    public String dramaName;
    public int totalCount;
    public List<ShortPlayItem> items = new ArrayList<>();

    /** Reads the server's JSON: {dramaId, dramaName, totalCount, recordNumber, episodes: [...]}. */
    public static ShortPlayDetailResponsePage parse(String json) throws org.json.JSONException {
        JSONObject object = new JSONObject(json);
        ShortPlayDetailResponsePage page = new ShortPlayDetailResponsePage();
        // Required fields use the get methods: a missing dramaId, dramaName, totalCount or
        // episodes array throws JSONException, and so does a missing episodeId, playOrder, url or
        // duration in any episode.
        page.dramaId = object.getInt("dramaId");
        page.dramaName = object.getString("dramaName");
        page.totalCount = object.getInt("totalCount");
        JSONArray episodes = object.getJSONArray("episodes");
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject episode = episodes.getJSONObject(i);
            ShortPlayItem item = new ShortPlayItem();
            // For example, {dramaId:7, totalCount:80, episodes:[{episodeId:101, playOrder:3,
            // ...}]} yields one item with dramaId 7, totalCount 80, episodeId 101 and playOrder 3.
            item.dramaId = page.dramaId;
            item.dramaName = page.dramaName;
            item.totalCount = page.totalCount;
            // These are read from the top-level object, not the episode, so every item on the page
            // shares them. recordNumber defaults to null and completeStatus to 1.
            item.recordNumber = object.optString("recordNumber", null);
            item.completeStatus = object.optInt("completeStatus", 1);
            item.episodeId = episode.getInt("episodeId");
            item.playOrder = episode.getInt("playOrder");
            item.videoUrl = episode.getString("url");
            item.duration = episode.getLong("duration");
            // The optional per-episode flags default to false and the like count to 0.
            item.vipStatus = new VipStatus(episode.optBoolean("vip"));
            item.currentEpisodeInfo = new CurrentEpisodeInfo(episode.optBoolean("liked"), episode.optInt("likeCount"));
            // Follow state is drama-wide, read from the top level; absent values give false and 0.
            item.likeStat = new LikeStat(object.optBoolean("followed"), object.optInt("followCount"));
            page.items.add(item);
        }
        return page;
    }

    /** Whether a drama is followed, and by how many. */
    public static class LikeStat {
        public boolean isFollowed;
        public int count;

        public LikeStat(boolean isFollowed, int count) {
            this.isFollowed = isFollowed;
            this.count = count;
        }
    }

    /** Whether the user liked this episode, and how many did. */
    public static class CurrentEpisodeInfo {
        public boolean isLiked;
        public int count;

        public CurrentEpisodeInfo(boolean isLiked, int count) {
            this.isLiked = isLiked;
            this.count = count;
        }
    }

    public static class VipStatus {
        private final boolean mVip;

        public VipStatus(boolean vip) {
            mVip = vip;
        }

        public boolean isVip() {
            return mVip;
        }
    }

    /** One episode of a short drama, and where the user is in it. */
    public static class ShortPlayItem implements VodItem {
        public int dramaId;
        public String dramaName;
        public int episodeId;
        public int totalCount;
        /** The episode's number, from 1. */
        public int playOrder;
        public int completeStatus;
        public String recordNumber;
        public String videoUrl;
        public long duration;
        /** The play position, in milliseconds. */
        public long readPosition;
        public LikeStat likeStat;
        public CurrentEpisodeInfo currentEpisodeInfo;
        public VipStatus vipStatus;

        public VipStatus getVipStatus() {
            return vipStatus;
        }

        public int getCurrentEpisode() {
            return playOrder;
        }

        public int getTotalEpisode() {
            return totalCount;
        }

        /**
         * Returns the drama's id, not the episode's; episodeId holds the episode's id.
         */
        public int id() {
            return dramaId;
        }

        public String name() {
            return dramaName;
        }

        public int chapterCount() {
            return totalCount;
        }

        /**
         * Same value as getCurrentEpisode: both expose playOrder, counted from 1.
         */
        public int chapIndex() {
            return playOrder;
        }

        public long readPosition() {
            return readPosition;
        }
    }
}
