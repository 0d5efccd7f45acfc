package com.torbedor.app.vod.scene.data

import com.bytedance.playerkit.player.source.MediaSource
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem

/** The player's source for an episode: its id, address and length. */
fun ShortPlayItem.toMediaSource(): MediaSource = MediaSource(episodeId.toString(), videoUrl, duration)
