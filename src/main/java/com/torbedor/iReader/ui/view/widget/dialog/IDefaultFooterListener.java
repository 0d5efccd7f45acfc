package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Told which button of a dialog's footer was tapped: {@link #BUTTON_LEFT}, {@link #BUTTON_CANCEL} or
 * {@link #BUTTON_RIGHT}.
 */
public interface IDefaultFooterListener {
    int BUTTON_LEFT = 11;
    int BUTTON_CANCEL = 12;
    int BUTTON_RIGHT = 13;

    void onEvent(int index, Object obj);
}
