/*
 * Keeps the last way of logging in, stored by enum name in shared preferences. Also widens a
 * view's tap area by giving its parent a touch delegate.
 */
package com.torbedor.iReader.account.Login.model;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.LoginType;

/**
 * The way the user last logged in, and a view's touch area made larger.
 */
public class LoginTypeHelper {
    private static final String KEY = "last_login_type";

    public static LoginType getLastLoginType() {
        String last = SPHelper.getInstance().getString(KEY, null);
        // When nothing is stored the result is null. A stored name that matches no LoginType
        // constant makes valueOf throw.
        return last == null ? null : LoginType.valueOf(last);
    }

    public static void setLastLoginType(LoginType type) {
        SPHelper.getInstance().setString(KEY, type.name());
    }

    /** Taps this far (px) around the view, on each side, reach it (through its parent). */
    public static void expandTouchArea(View view, int left, int top, int right, int bottom) {
        View parent = (View) view.getParent();
        // Posted so that the hit rect is read after layout, when it has its real bounds. The view
        // must already have a parent, and a parent holds one delegate, so a later call on a
        // sibling replaces this one.
        parent.post(() -> {
            Rect area = new Rect();
            view.getHitRect(area);
            area.left -= left;
            area.top -= top;
            area.right += right;
            area.bottom += bottom;
            parent.setTouchDelegate(new TouchDelegate(area, view));
        });
    }
}
