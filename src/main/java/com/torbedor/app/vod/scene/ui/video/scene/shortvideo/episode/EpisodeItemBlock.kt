/*
 * Inflates the picker page layout without attaching it to the parent; the inflater must not be
 * null.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R

/**
 * One page of the episode picker: the grid its episodes are listed in.
 */
class EpisodeItemBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return inflater!!.inflate(R.layout.episode_item_block, parent, false)
    }
}
