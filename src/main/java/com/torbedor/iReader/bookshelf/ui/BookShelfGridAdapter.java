/*
 * Feeds a shelf grid. setItems swaps in the whole list and refreshes, and getView binds each
 * position to a cell, reusing convertView when given. The cell type comes from the isBookShelf
 * flag set at construction. Edit mode is read from the fragment at bind time, and selection means
 * the item's id is a key in the dragged-items map.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.bookshelf.item.ShelfBookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a shelf page: books and folders, or dramas. Each cell takes the books dragged onto it.
 */
public class BookShelfGridAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final BaseFAVFragment mFragment;
    private final boolean mIsBookShelf;
    private List<ShelfBookItem> mItems = new ArrayList<>();

    public BookShelfGridAdapter(Activity activity, BaseFAVFragment fragment, boolean isBookShelf) {
        mActivity = activity;
        mFragment = fragment;
        mIsBookShelf = isBookShelf;
    }

    public void setItems(List<ShelfBookItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ShelfBookItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so each adapter only ever gets back the cell type it
        // created.
        BookImageView view = convertView != null ? (BookImageView) convertView
                : mIsBookShelf ? new BookImageView(mActivity) : new DramaImageView(mActivity);
        ShelfBookItem item = getItem(position);
        view.setItem(item, mFragment.isEditMode(), AdNativeImpl.getInstance().getDraggedItems().containsKey(item.id));
        // The listener is set again on every bind. Returning true for every action keeps the cell
        // receiving drag events, so the drop reaches onDropOnItem.
        view.setOnDragListener((v, event) -> {
            if (event.getAction() == DragEvent.ACTION_DROP) {
                mFragment.onDropOnItem((BookImageView) v);
            }
            return true;
        });
        return view;
    }
}
