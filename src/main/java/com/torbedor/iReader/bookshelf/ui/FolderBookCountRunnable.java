/*
 * Runs on the fragment's handler after MoveBooksToClassTask moves books into a named folder, and
 * passes the moved count and the task's callback to the dragged book view.
 */
package com.torbedor.iReader.bookshelf.ui;

class FolderBookCountRunnable implements Runnable {

	MoveBooksToClassTask moveBooksToClassTask;
	int count;

	FolderBookCountRunnable(MoveBooksToClassTask moveBooksToClassTask, int count) {

		this.moveBooksToClassTask = moveBooksToClassTask;
		this.count = count;
	}

	@Override
	public void run() {

		moveBooksToClassTask.imageView.setPushFolderBookCount(count,moveBooksToClassTask.callback);
	}
}
