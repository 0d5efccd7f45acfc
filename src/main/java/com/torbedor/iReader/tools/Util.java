package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.View;

import com.torbedor.imageloader.util.DipUtilKt;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class Util {
    private static long sLastClickTime;

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /** True for a click within half a second of the previous one. */
    public static boolean inQuickClick() {
        long now = SystemClock.uptimeMillis();
        boolean quick = now - sLastClickTime < 500;
        sLastClickTime = now;
        return quick;
    }

    /** The declared method, made accessible; null when there is none. */
    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            Method method = cls.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            LOG.e(e);
            return null;
        }
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static int dipToPixel(Context context, int dip) {
        return dipToPixel2(context, dip);
    }

    /** Adds a query parameter ("k=v") to an address. */
    public static String pinUrlParam(String url, String param) {
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    public static int dipToPixel2(Context context, int dip) {
        return DipUtilKt.dip2px(dip, context);
    }

    public static void writeString(String path, String text) throws java.io.IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
