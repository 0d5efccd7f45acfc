/*
 * One cell of the picker; ItemFragment treats a page whose first cell is a placeholder as
 * unloaded.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

data class EpisodeGridModel(val playId: Int, val order: Int, var isPlaceholder : Boolean = false)
