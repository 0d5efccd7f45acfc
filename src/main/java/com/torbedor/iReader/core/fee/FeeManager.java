/*
 * Keeps an auto-buy switch for each book. The local copy lives in shared preferences under a key
 * built from the book id, and the server is told through a GET whose answer is ignored.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.NetUtil;

/**
 * Whether a book's chapters are bought automatically: kept here and told to the server.
 */
public class FeeManager {
    private static final FeeManager sInstance = new FeeManager();

    public static FeeManager getInstance() {
        return sInstance;
    }

    /** Tells the server (on a worker thread). */
    public void setAutoBuyRemote(int bookId, boolean autoBuy) {
        // No result is read and nothing is retried, and the local value is not touched here, so
        // callers set it with setAutoBuyLocal as well.
        new Thread(() -> NetUtil.get(URL.URL_BASE_PHP + "/fee/autobuy?bookId=" + bookId + "&on=" + (autoBuy ? 1 : 0))).start();
    }

    public static void setAutoBuyLocal(int bookId, boolean autoBuy) {
        SPHelper.getInstance().setBoolean("auto_buy_" + bookId, autoBuy);
    }

    public static boolean isAutoBuyLocal(int bookId) {
        // A book whose switch was never set reads as false.
        return SPHelper.getInstance().getBoolean("auto_buy_" + bookId, false);
    }
}
