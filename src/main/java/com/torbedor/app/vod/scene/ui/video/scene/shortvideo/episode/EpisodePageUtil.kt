/*
 * Page arithmetic shared by the player and the picker: a page count rounded up, and the zero-based
 * page for a play order.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/**
 * The picker shows episodes [PAGE_SIZE] to a page.
 */
object EpisodePageUtil {
    const val PAGE_SIZE = 30

    @JvmStatic
    fun getPageCount(totalCount: Int): Int = (totalCount + PAGE_SIZE - 1) / PAGE_SIZE

    /** The page (from 0) of the episode with this order (from 1). */
    @JvmStatic
    fun getPageIndex(order: Int): Int = ((order - 1) / PAGE_SIZE).coerceAtLeast(0)
}
