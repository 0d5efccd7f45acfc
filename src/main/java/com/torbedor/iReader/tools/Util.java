/*
 * Assorted helpers shared across screens: click throttling, reflection, status-bar height, view
 * visibility, dp-to-pixel conversion, rounded backgrounds, query building, file reading and
 * writing, and size formatting. Only inQuickClick keeps state, the time of the last recorded
 * click, and every caller shares it. All the int dp helpers end in DipUtilKt.dip2px, while
 * dipToPixel4 multiplies by the display density itself.
 */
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
    /**
     * One value for the whole app, so a click on any screen affects the next check anywhere. It
     * starts at 0.
     */
    private static long sLastClickTime;

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /** True for a click within half a second of the previous one. */
    public static boolean inQuickClick() {
        long now = SystemClock.uptimeMillis();
        // Every call is recorded, quick or not, so taps kept under 500 ms apart stay blocked.
        // Clicks at 1000, 1400 and 2000 ms give false, true, false, since 2000 - 1400 = 600. The
        // now >= check keeps an earlier time from counting as quick.
        boolean quick = now >= sLastClickTime && now - sLastClickTime < 500;
        sLastClickTime = now;
        return quick;
    }

    /** The declared method, made accessible; null when there is none. */
    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            // Finds declared methods only, so a method inherited from a superclass is not found.
            // setAccessible lets a private method be invoked.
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
        // Reads the framework's own status_bar_height dimension. Returns 0 when the identifier is
        // not found.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void showViews(View... views) {
        for (View view : views) {
            // Null entries are skipped, so views that may not exist can be passed together.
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

    public static int dipToPixel2(int dip) {
        return dipToPixel2(com.torbedor.iReader.app.APP.getAppContext(), dip);
    }

    public static float dipToPixel4(float dip) {
        // The result is not rounded: 10 dp at density 2.75 gives 27.5.
        return dip * com.torbedor.iReader.app.APP.getAppContext().getResources().getDisplayMetrics().density;
    }

    /** A rounded background of one colour with a border: strokeWidth, strokeColor, radius. */
    public static android.graphics.drawable.Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float radius, int color) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** A background of one colour with its own radius at each corner. */
    public static android.graphics.drawable.Drawable getShapeRoundBg(float topLeft, float topRight, float bottomRight, float bottomLeft, int color) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable takes an x and a y radius for each corner, in the order top-left,
        // top-right, bottom-right, bottom-left, so each radius is given twice.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }

    /** Dims an icon in night mode. */
    public static void setNightModeImageResource(android.widget.ImageView view, boolean night) {
        // Only the view's opacity changes: half in night mode, full otherwise. The image itself is
        // left as it is.
        view.setAlpha(night ? 0.5f : 1f);
    }

    public static int dipToPixel(Context context, int dip) {
        return dipToPixel2(context, dip);
    }

    /** Adds a query parameter ("k=v") to an address. */
    public static String pinUrlParam(String url, String param) {
        // The parameter is appended as given, without encoding. "/book" with "id=7" gives
        // "/book?id=7", and that with "p=2" gives "/book?id=7&p=2".
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    public static int dipToPixel2(Context context, int dip) {
        return DipUtilKt.dip2px(dip, context);
    }

    public static void writeString(String path, String text) throws java.io.IOException {
        // FileOutputStream without append replaces any existing content.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A file size for people: "512B", "1.5K", "2.3M", "1.1G". */
    public static String getFileSizeFormatStr(long size) {
        // Below 1024 the exact count is shown with no decimal. A negative size also lands here.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"K", "M", "G"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is under 1024 or the unit is G. 1536 gives 1.5 and
        // "1.5K". 5,000,000 gives 4882.8 and then 4.77, shown as "4.8M". Past G there is no more
        // division, so 2 TiB shows as "2048.0G".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f%s", value, units[unit]);
    }

    /** The params as an address's query (values URL-encoded), e.g. "a=1&b=x%20y". */
    public static String getUrledParamStr(java.util.Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (java.util.Map.Entry<String, String> param : params.entrySet()) {
                // Keys are written as given and only values are encoded, in the map's iteration
                // order. A null value becomes the text "null". URLEncoder writes a space as "+",
                // so "x y" becomes "x+y".
                query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=')
                        .append(java.net.URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /** The text of a JSON file; null when it is missing or unreadable. */
    public static String readJson(String path) {
        try {
            // Reads the whole file into memory without checking that it is JSON.
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Whether the text is a JSON object or array. */
    public static boolean isJson(String text) {
        try {
            // nextValue throws JSONException for text that does not start a valid value, and that
            // gives false.
            new org.json.JSONTokener(text).nextValue();
            String trimmed = text.trim();
            // A bare number such as "42" parses but is neither an object nor an array, so it gives
            // false.
            return trimmed.startsWith("{") || trimmed.startsWith("[");
        } catch (org.json.JSONException e) {
            return false;
        }
    }
}
