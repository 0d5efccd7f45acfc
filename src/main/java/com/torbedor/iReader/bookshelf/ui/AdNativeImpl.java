/*
 * A process-wide selection store keyed by ShelfBookItem.id and shared by the shelf pages and
 * DeleteThread. The concurrent map lets the delete thread copy the keys while the UI thread edits
 * them.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.item.ShelfBookItem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The books selected in edit mode, which a drag moves, by row id.
 */
public class AdNativeImpl {
    private static final AdNativeImpl sInstance = new AdNativeImpl();
    private final ConcurrentHashMap<Long, ShelfBookItem> mDraggedItems = new ConcurrentHashMap<>();

    public static AdNativeImpl getInstance() {
        return sInstance;
    }

    public ConcurrentHashMap<Long, ShelfBookItem> getDraggedItems() {
        return mDraggedItems;
    }

    public void putItem(ShelfBookItem item) {
        // Putting the same id again replaces the entry, so the selection never holds a book twice.
        mDraggedItems.put(item.id, item);
    }

    public void removeItem(Long id) {
        mDraggedItems.remove(id);
    }
}
