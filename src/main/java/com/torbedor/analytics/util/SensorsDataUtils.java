/*
 * Returns the registered operator's name from TelephonyManager, or an empty string when that
 * service is unavailable.
 */
package com.torbedor.analytics.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's carrier, by name (empty without a SIM).
 */
public class SensorsDataUtils {
    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}
