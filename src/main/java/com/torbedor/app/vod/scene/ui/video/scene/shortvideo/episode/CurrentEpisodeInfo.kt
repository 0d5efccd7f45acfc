/*
 * Series state shared by reference, so changing currentPlayOrder moves the highlight that
 * ItemAdapter draws.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

data class CurrentEpisodeInfo(
    val totalCount: Int = 30,
    val name: String = "",
    var currentPlayOrder: Int = 0,
    var currentPlayId: Int = 0,
    var completeStatus: Int = 1,
)
