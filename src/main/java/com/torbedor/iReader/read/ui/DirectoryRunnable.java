/*
 * Handles the directory entry of the reading menu by sending three reports for the current book
 * and then opening the chapter list.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.AdEventReporter;
import com.torbedor.iReader.read.util.ReadStatUtil;

class DirectoryRunnable implements Runnable {
    final DirectoryMenuListener listener;

    DirectoryRunnable(DirectoryMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.listeners.fragment.reportMenuClick("负一屏", "目录");
        ReadStatUtil.reportReadAction(listener.listeners.fragment.getBookId(), "directory");
        AdEventReporter.reportMenuOperation(listener.listeners.fragment.getBookId(), "book", "阅读器操作", "目录");
        // The reports are sent before the chapter list opens, and false is passed through
        // unchanged.
        listener.listeners.fragment.showChapList(false);
    }
}
