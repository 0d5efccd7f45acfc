/*
 * Works out per-cell offsets so that spanCount fixed-width cells share the leftover width as
 * spanCount + 1 equal gaps.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spreads a grid's cells over its width, each cell [itemWidth] wide, with equal gaps between them.
 */
class SelectionsItemDecoration(private val spanCount: Int, private val itemWidth: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildAdapterPosition(view) % spanCount
        val gap = ((parent.width - parent.paddingLeft - parent.paddingRight - spanCount * itemWidth) / (spanCount + 1))
            .coerceAtLeast(0)
        // With 3 columns and a gap of 12, column 0 gets left 12 and right 4, column 1 gets 8 and
        // 8, and column 2 gets 4 and 12, so every gap shows as 12; the gap falls to 0 when the
        // cells overflow the width.
        outRect.left = gap - column * gap / spanCount
        outRect.right = (column + 1) * gap / spanCount
        outRect.bottom = gap / 2
    }
}
