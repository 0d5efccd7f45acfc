/*
 * Keeps at most one loading dialog in a static field: show dismisses any earlier dialog first, and
 * dismiss does nothing when no dialog is up. Both work on a dialog, so call them on the UI thread.
 */
package cn.soldetix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The task module's "loading" dialog, one at a time.
 */
public class LoadingHelper {
    private static ProgressDialog sDialog;

    public static void show(Activity activity) {
        dismiss();
        sDialog = new ProgressDialog(activity);
        sDialog.setMessage("加载中…");
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
