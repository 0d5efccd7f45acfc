/*
 * Attaches a PagerSnapHelper so the gallery stops on one card, and on every scroll rescales the
 * visible cards by their distance from the centre. The position set through setCurrentItemPosition
 * is scrolled to when the helper attaches, so it must be set before attachToRecyclerView.
 */
package com.torbedor.iReader.ui.view.themeDetail;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a gallery stop on one card at a time, the centred card full size and the others smaller.
 */
public class CardScaleHelper {
    /**
     * The scale of a card whose centre is one card width or more away from the gallery's centre.
     */
    private static final float SIDE_SCALE = 0.85f;
    private int mCurrentItemPosition;

    public void setCurrentItemPosition(int position) {
        mCurrentItemPosition = position;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                scaleCards(view);
            }
        });
        // Scrolls to the stored position, which is 0 unless it was set before attaching.
        recyclerView.scrollToPosition(mCurrentItemPosition);
    }

    private void scaleCards(RecyclerView recyclerView) {
        float center = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View card = recyclerView.getChildAt(i);
            // offset goes from 0 at the centre to 1 at one card width away. For example, with a
            // width of 600 and a centre 300 px off, offset is 0.5 and scale is 1 − 0.15 × 0.5 =
            // 0.925. Math.max(1f, width) guards against a zero width.
            float offset = Math.min(1f, Math.abs(card.getLeft() + card.getWidth() / 2f - center) / Math.max(1f, card.getWidth()));
            float scale = 1f - (1f - SIDE_SCALE) * offset;
            card.setScaleX(scale);
            card.setScaleY(scale);
        }
    }
}
