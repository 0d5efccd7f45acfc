/*
 * A plain RecyclerView subclass for the skin preview gallery, with only the inflation constructor
 * and no behaviour of its own.
 */
package com.torbedor.iReader.ui.view.themeDetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The horizontal gallery of a skin's preview cards.
 */
public class GalleryRecyclerView extends RecyclerView {
    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
