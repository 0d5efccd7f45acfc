/*
 * Supplies playable items as LiveData; ItemFragment calls onLoadMore with the 1-based first and
 * last order of a page it cannot show yet.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import androidx.lifecycle.LiveData
import com.torbedor.app.vod.scene.api.VodItem

interface EpisodeDataSource<Item : VodItem> {
    // 播放数据源
    val vodDataSource: LiveData<out List<Item>>

    // 加载更多
    fun onLoadMore(playId: Int, start: Int, end: Int)
}
