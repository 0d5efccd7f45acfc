/*
 * Builds and shows an AlertDialog from a title, a message and a string-array resource, first
 * dismissing any dialog it still shows. It maps the pressed button to a numeric code for a single
 * listener. showDialog clears the listener, so setListenerResult must be called after it, or the
 * new dialog's presses go unreported.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An Activity's message dialog, one at a time: its buttons come from a string array, the first answering 11.
 */
public class AlertDialogController {
    private AlertDialog mDialog;
    private IDefaultFooterListener mListener;

    public void showDialog(Context context, String msg, String title, int btnArrayRes, boolean cancelable) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mListener = null;
        String[] buttons = context.getResources().getStringArray(btnArrayRes);
        DialogInterface.OnClickListener click = (dialog, which) -> {
            // Positive gives 11, negative gives 12, and anything else (the neutral button) gives
            // 13.
            int code = which == DialogInterface.BUTTON_POSITIVE ? 11 : which == DialogInterface.BUTTON_NEGATIVE ? 12 : 13;
            if (mListener != null) {
                mListener.onEvent(code, null);
            }
        };
        // The array needs at least one entry; entries beyond the third are ignored.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton(buttons[0], click);
        if (buttons.length > 1) {
            builder.setNegativeButton(buttons[1], click);
        }
        if (buttons.length > 2) {
            builder.setNeutralButton(buttons[2], click);
        }
        mDialog = builder.show();
    }

    public void setListenerResult(IDefaultFooterListener listener) {
        mListener = listener;
    }
}
