/*
 * Runs after the back action of the reading menu. It opens the last recorded book when the
 * recommendation manager asks for one, and otherwise finishes the reading screen.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

class RecordBookRunnable implements Runnable {
    final MenuBarClickListener listener;

    RecordBookRunnable(MenuBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            listener.listeners.fragment.openLastRecordBook();
        } else {
            listener.listeners.fragment.finish();
        }
    }
}
