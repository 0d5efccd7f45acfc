/*
 * Shows a status code as a colored oval background, rebuilt on every setStatus call.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.local.fileindex.FileIndexItem;

/**
 * A transfer's state as a dot: grey waiting, blue sending, green sent, red failed.
 */
public class UploadStatusView extends View {
    /**
     * Stays -1 only until the constructor sets STATUS_WAIT.
     */
    private int mStatus = -1;

    public UploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStatus(FileIndexItem.STATUS_WAIT);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
        // A new drawable is made on each call, so views never share drawable state.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // Any code other than success, fail or sending, including STATUS_WAIT and unknown values,
        // draws the grey dot.
        dot.setColor(status == FileIndexItem.STATUS_SUCCESS ? 0xFF43A047 : status == FileIndexItem.STATUS_FAIL ? 0xFFE53935
                : status == FileIndexItem.STATUS_SENDING ? 0xFF1E88E5 : 0xFF9E9E9E);
        setBackground(dot);
    }
}
