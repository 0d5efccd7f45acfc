/*
 * Wraps a view supplied by the caller as a block and sizes it to fill a FrameLayout parent. The
 * same view instance is returned every time, so it can only be attached to one parent.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.app.view.block.Block

/**
 * The full-screen loading and network-error panel over the scene.
 */
class StateBlock(private val stateView: View) : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        stateView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return stateView
    }
}
