package com.torbedor.widge.widget;

import android.os.Build;

public class WidgetUtil {
    public static boolean isHuaWei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
