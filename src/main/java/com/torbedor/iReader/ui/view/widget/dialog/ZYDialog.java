/*
 * Adds nothing to Dialog beyond its single-argument constructor.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's own dialogs (a feature's pop-up).
 */
public class ZYDialog extends Dialog {
    public ZYDialog(Context context) {
        super(context);
    }
}
