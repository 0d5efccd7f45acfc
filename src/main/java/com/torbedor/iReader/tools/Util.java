package com.torbedor.iReader.tools;

import android.app.Activity;

public class Util {
    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
