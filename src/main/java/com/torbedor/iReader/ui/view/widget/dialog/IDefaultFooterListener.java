/*
 * AlertDialogController fills in which and always passes null as msg.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Told which button of a dialog was pressed: 11 the first (confirm), 12 the second, 13 the third.
 */
public interface IDefaultFooterListener {
    void onEvent(int which, Object msg);
}
