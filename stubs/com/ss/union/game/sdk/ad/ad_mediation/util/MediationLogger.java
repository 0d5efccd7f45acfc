package com.ss.union.game.sdk.ad.ad_mediation.util;

import android.util.Log;

/**
 * Stand-in for the game-ad SDK's debug log.
 */
public class MediationLogger {
    public static void log(String msg) {
        Log.d("Mediation", msg);
    }
}
