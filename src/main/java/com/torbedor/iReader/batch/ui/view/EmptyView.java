/*
 * A centered TextView used as a list's empty placeholder.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * What a list shows when it holds nothing: one line of text.
 */
public class EmptyView extends TextView {
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centers the text both ways within the view's bounds.
        setGravity(Gravity.CENTER);
    }

    public void setEmptyText(String text) {
        setText(text);
    }
}
