/*
 * Moves the currently dragged books either back to the main shelf or into a named folder, updating
 * both the in-memory item store and the database. Each book is given an order value just before
 * the destination's current first, decreasing by one per book, so the moved books sit ahead of the
 * existing ones. The fragment's mIsLoading flag is set before the loop and checked on each pass,
 * so clearing it elsewhere stops the move early. The classes the books left are passed to
 * clearInvalidClass, and the moved count is then posted to the fragment's handler for the book
 * view.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ShelfBookItem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MoveBooksToClassTask implements Runnable {

	final BaseFAVFragment fragment;
	final String className;
	final BookImageView imageView;
	final Runnable callback;

	MoveBooksToClassTask(BaseFAVFragment baseFAVFragment, String className, BookImageView bookView,
			Runnable callback) {

		this.fragment = baseFAVFragment;
		this.className = className;
		this.imageView = bookView;
		this.callback = callback;
	}

	@Override
	public void run() {

		int order = 0;
		int count = 0;
		// The main shelf is the destination only when className equals the all-class string; any
		// other name is treated as a folder.
		boolean isAllClass = APP.getString(R.string.bksh_all_class).equals(className);
		ConcurrentHashMap<Long, ShelfBookItem> draggedItems = AdNativeImpl.getInstance().getDraggedItems();
		if (isAllClass) {

			Iterator<Map.Entry<Long, ShelfBookItem>> it = draggedItems.entrySet().iterator();
			Map.Entry<Long, ShelfBookItem> entry;
			// For example, if the first order is 5, the moved books get 4, 3 and 2 in iteration
			// order.
			order = DBAdapter.getInstance().queryFirstOrder() - 1;
			LinkedList<String> oldClassNames = new LinkedList<String>();
			fragment.mIsLoading = true;
			while (it.hasNext() && fragment.mIsLoading) {
				entry = it.next();
				Long bookId = entry.getKey();
				ShelfBookItem book = draggedItems.get(bookId);
				String oldClassName = DBAdapter.getInstance().queryShelfItemClassById(bookId);
				// This branch does not collect folder-type old classes, whereas the folder branch
				// collects every distinct old class.
				if (!DBAdapter.isFolderTypeBookShelf(oldClassName) && !oldClassNames.contains(oldClassName)) {
					oldClassNames.add(oldClassName);
				}
				// The item stays in the store with its class switched to the shelf, whereas the
				// folder branch removes it instead.
				book.className = DBAdapter.CLASS_SHELF;
				AdNativeImpl.getInstance().putItem(book);
				DBAdapter.getInstance().updateBookClass(bookId, DBAdapter.CLASS_SHELF);
				DBAdapter.getInstance().updateShelfItemAll(bookId, DBAdapter.CLASS_SHELF, -1, order--, 1);
				count++;
			}
			// count holds only the books moved before the loop ended, so an early stop reports a
			// smaller number.
			fragment.dismissLoad();
			DBAdapter.getInstance().clearInvalidClass(oldClassNames);
			fragment.getHandler().post(new ClassAllBookCountRunnable(this, count));
			return;
		}
		Iterator<Map.Entry<Long, ShelfBookItem>> it = draggedItems.entrySet().iterator();
		Map.Entry<Long, ShelfBookItem> entry;
		order = DBAdapter.getInstance().queryFirstInFolderOrder(className) - 1;
		LinkedList<String> oldClassNames = new LinkedList<String>();
		fragment.mIsLoading = true;
		while (it.hasNext() && fragment.mIsLoading) {
			entry = it.next();
			Long bookId = entry.getKey();
			ShelfBookItem book = draggedItems.get(bookId);
			String oldClassName = DBAdapter.getInstance().queryShelfItemClassById(bookId);
			if (!oldClassNames.contains(oldClassName)) {
				oldClassNames.add(oldClassName);
			}
			AdNativeImpl.getInstance().removeItem(bookId);
			DBAdapter.getInstance().updateBookClass(bookId, className);
			DBAdapter.getInstance().updateShelfItemAll(bookId, className, order--, -1, 3);
			count++;
		}
		fragment.dismissLoad();
		DBAdapter.getInstance().clearInvalidClass(oldClassNames);
		// Once the books are moved, the target folder is pushed to the first order position.
		DBAdapter.getInstance().pushFolderToFirstOrder(className);
		fragment.getHandler().post(new FolderBookCountRunnable(this, count));
	}
}
