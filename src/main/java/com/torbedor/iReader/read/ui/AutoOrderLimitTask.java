/*
 * Runnable that, when run, only shows the auto-order limit message as a toast; the listener it is
 * given stays in a field.
 */
package com.torbedor.iReader.read.ui;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * The server refused to switch automatic buying on: the user reached the limit of automatic orders.
 */
class AutoOrderLimitTask implements Runnable {
    final AutoOrderHttpListener listener;

    AutoOrderLimitTask(AutoOrderHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        APP.showToast(R.string.auto_order_limit);
    }
}
