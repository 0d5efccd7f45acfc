package com.ss.union.game.sdk.ad.client_bidding.util;

import android.util.Log;

/**
 * Stand-in for the game-ad SDK's client-bidding debug log: a line per tag and slot.
 */
public class CBLogger {
    public static void log(String tag, String slotId, String msg) {
        Log.d("CB_" + tag, "[" + slotId + "] " + msg);
    }
}
