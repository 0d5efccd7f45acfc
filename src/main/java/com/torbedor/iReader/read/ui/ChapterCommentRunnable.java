/*
 * Runs after the menu is dismissed. It opens the chapter comment entry for the fragment's current
 * chapter ID, then reports a write-chapter-comment top-menu operation.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.AdEventReporter;

class ChapterCommentRunnable implements Runnable {
    final MenuBarClickListener listener;

    ChapterCommentRunnable(MenuBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.listeners.fragment.onClickChapComment(listener.listeners.fragment.getChapID());
        AdEventReporter.reportMenuOperation(listener.listeners.fragment.getBookId(), "book", "顶部菜单操作", "写章评");
    }
}
