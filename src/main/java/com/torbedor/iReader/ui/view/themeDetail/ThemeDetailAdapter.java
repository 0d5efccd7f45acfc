/*
 * Makes one ImageView card for each drawable in the list it was given, and sizes each card from
 * the gallery's width at the moment the card is created.
 */
package com.torbedor.iReader.ui.view.themeDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * The preview cards: each two thirds of the gallery's width, so the next one shows beside it.
 */
public class ThemeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final ArrayList<Drawable> mImages;

    public ThemeDetailAdapter(Context context, ArrayList<Drawable> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView card = new ImageView(mContext);
        card.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // For example, a parent 1080 px wide gives 720 px cards; Math.max(1, …) keeps the width at
        // least 1 when the parent has not been measured yet.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(Math.max(1, parent.getWidth() * 2 / 3), ViewGroup.LayoutParams.MATCH_PARENT);
        // 8 dp on each side separates neighbouring cards.
        params.leftMargin = params.rightMargin = Util.dipToPixel2(mContext, 8);
        card.setLayoutParams(params);
        // ViewHolder is abstract, so an empty anonymous subclass is used.
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageDrawable(mImages.get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows the list the adapter holds.
        return mImages.size();
    }
}
