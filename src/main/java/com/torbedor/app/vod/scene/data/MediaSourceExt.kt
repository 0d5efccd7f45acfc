/*
 * Turns a drama episode into a player source whose address passes through one shared local server,
 * which wraps a cache stream over the default network. The episode id becomes the source id and
 * the duration is passed through unchanged, so every episode plays through that single server.
 */
package com.torbedor.app.vod.scene.data

import com.bytedance.playerkit.player.source.MediaSource
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem
import com.torbedor.net.INetWork
import com.torbedor.net.httpserver.HttpServer
import com.torbedor.video.VideoCacheStream

/** The local server the player's videos go through, with the disk cache; started when the player first needs it. */
private val videoServer by lazy {
    HttpServer(VideoCacheStream(INetWork.DEFAULT).apply { setAheadChunkCount(2) })
}

/** The player's source for an episode: its id, its address through the local cache, and its length. */
fun ShortPlayItem.toMediaSource(): MediaSource = MediaSource(episodeId.toString(), videoServer.localUrl(videoUrl), duration)
