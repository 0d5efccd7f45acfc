/*
 * Holds a playback record, with the current play point, duration and play count, as a Parcelable.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PlayerRecordData(
    var timestamp: String = "",//当前播放点，
    var duration: Long = 0L,//时长,
    var startCount: Int = 0//播放次数
) : Parcelable
