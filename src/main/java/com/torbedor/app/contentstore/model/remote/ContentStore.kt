/*
 * Gson-mapped model of a paged content-store response: a list of sections, each holding short
 * plays, which in turn carry tags. ContentStore hands its section list and page info to
 * ResponsePage, so the paging base class receives non-null values. Every field is nullable and has
 * a default.
 */
package com.torbedor.app.contentstore.model.remote

import com.google.gson.annotations.SerializedName

/**
 * At construction, a null section list reaches ResponsePage as an empty list and a null pageInfo
 * as ResponsePage.defaultPageInfo(). The section and pageInfo properties themselves keep the null.
 */
data class ContentStore(
    @SerializedName("list") val section: List<Section>? = null,
    @SerializedName("page_info") val pageInfo: ResponsePage.PageInfo? = null
): ResponsePage<ContentStore.Section>(
    section ?: emptyList(),
    pageInfo ?: ResponsePage.defaultPageInfo()
) {

    /**
     * Missing strings default to empty and contentType to -1. A JSON field sent as an explicit
     * null still comes through as null, so readers must handle both cases.
     */
    data class Section(
        @SerializedName("id") val id: String? = "",
        @SerializedName("resource_type") val resourceType: String? = "",
        @SerializedName("component_type") val componentType: String? = "",
        @SerializedName("content_type") val contentType: Int? = -1,
        @SerializedName("title") val title: String? = "",
        @SerializedName("desc") val desc: String? = "",
        @SerializedName("show_more") val showMore: Boolean? = false,
        @SerializedName("more_url") val moreUrl: String? = "",
        @SerializedName("more_title") val moreTitle: String? = "",
        @SerializedName("is_history_show") val isHistoryShow: Boolean? = false,
        @SerializedName("show_info") val showInfo: String? = "",
        @SerializedName("short_plays") val shortPlayList: List<ShortPlay>? = emptyList()
    )

    /**
     * collected is the only var in the file, so it can be changed in place after parsing. id
     * defaults to -1 and the counts default to 0.
     */
    data class ShortPlay(
        @SerializedName("id") val id: Int? = -1,
        @SerializedName("short_play_name") val shortPlayName: String? = "",
        @SerializedName("current_count") val currentCount: Int? = 0,
        @SerializedName("target_count") val targetCount: Int? = 0,
        @SerializedName("cover_url") val coverUrl: String? = "",
        @SerializedName("complete_status") val completeStatus: Int? = 0,
        @SerializedName("movie_clips_cover") val movieClipsCover: String? = "",
        @SerializedName("movie_clips_url_h264") val movieClipsUrlH264: String? = "",
        @SerializedName("movie_clips_url_h265") val movieClipsUrlH265: String? = "",
        @SerializedName("first_chapter_url") val firstChapterUrl: String? = "",
        @SerializedName("collect_count") val collectCount: Int? = 0,
        @SerializedName("favor_count") val favorCount: Int? = 0,
        @SerializedName("favored") val favored: Boolean? = false,
        @SerializedName("collected") var collected: Boolean? = false,
        @SerializedName("introduce") val introduce: String? = "",
        @SerializedName("content_tag") val contentTag: List<Tag>? = emptyList(),
    )

    /**
     * Holds the tag_value string of one entry in content_tag.
     */
    data class Tag(
        @SerializedName("tag_value") val tag: String? = "",
    )

}
