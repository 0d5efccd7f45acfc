/*
 * Null-tolerant extensions on ShortPlayItem that read, format and toggle follow and like state,
 * plus a mapping to the episode panel model.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.CurrentEpisodeInfo

fun ShortPlayItem?.isFollowed(): Boolean {
    return this?.likeStat?.isFollowed == true
}

// Counts from 10000 on are shown in units of 万 with one decimal place.
fun ShortPlayItem?.formatFollowCount(): String {
    val followCount = this?.likeStat?.count
    // A zero, negative or missing count shows a fixed label. Integer division truncates: 12345
    // gives 12 / 10.0 = "1.2万", and 19999 gives "1.9万".
    return if ((followCount ?: 0) <= 0) "追剧"
    else if (followCount!! >= 10000) "${followCount / 1000 / 10.0f}万"
    else followCount.toString()
}

fun ShortPlayItem?.setFollowed(followed: Boolean) {
    // The count moves by one on every call, without comparing against the previous flag.
    this?.likeStat?.isFollowed = followed
    val stat = this?.likeStat ?: return
    if (followed) {
        stat.count = stat.count + 1
    } else {
        stat.count = stat.count - 1
    }
}

/**
 * Like state and like count live on currentEpisodeInfo.
 */
fun ShortPlayItem?.isLiked(): Boolean {
    return this?.currentEpisodeInfo?.isLiked == true
}

fun ShortPlayItem?.formatLikeCount(): String {
    val likeCount = this?.currentEpisodeInfo?.count
    // Same formatting as formatFollowCount, applied to the current episode's like count.
    return if ((likeCount ?: 0) <= 0) "点赞" else if (likeCount!! >= 10000) "${likeCount / 1000 / 10.0f}万"
    else likeCount.toString()
}

fun ShortPlayItem?.setLiked(liked: Boolean) {
    // As with setFollowed, each call shifts the count by one whatever the previous state was.
    this?.currentEpisodeInfo?.isLiked = liked
    val info = this?.currentEpisodeInfo ?: return
    if (liked) {
        info.count = info.count + 1
    } else {
        info.count = info.count - 1
    }
}

fun ShortPlayItem.toEpisodeModel(): CurrentEpisodeInfo {
    return CurrentEpisodeInfo(
        totalCount = totalCount,
        name = dramaName ?: "",
        currentPlayOrder = playOrder,
        currentPlayId = dramaId,
        completeStatus = completeStatus
    )
}
