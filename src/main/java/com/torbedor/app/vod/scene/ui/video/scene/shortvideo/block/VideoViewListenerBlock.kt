/*
 * Gives blocks empty defaults for the three VideoView listener callbacks, so subclasses override
 * only the ones they need. Nothing here registers the block with a VideoView.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.view.block.Block

/**
 * A block told when a player is bound to or unbound from its video view, and of clicks on it.
 */
open class VideoViewListenerBlock : Block(), VideoView.VideoViewListener {
    override fun onVideoViewBindController(controller: PlaybackController?) {}

    override fun onVideoViewUnbindController(controller: PlaybackController?) {}

    override fun onVideoViewClick(videoView: VideoView?) {}
}
