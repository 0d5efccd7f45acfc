/*
 * Callbacks from the picker to its host; ItemAdapter calls onClick with the tapped cell's playId
 * and order.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

interface EpisodeChooseListener {
    // 点击选集
    fun onClick(playId: Int, order: Int)

    // 关闭弹窗
    fun dismiss()

    // 打开选集弹窗
    fun openEpisodePage()

    // 选集来回滑动时
    fun pageSelect(position: Int)
}
