/*
 * A centred TextView whose label and rounded background colour follow a download's state.
 * setDownloadStatus checks in-use first, then FINISH, RUNNING and PAUSE; any other status, NONE or
 * ERROR, shows the start label.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.Util;

/**
 * The round button of a download: "download", the progress while it runs, "continue" when paused, "apply" when
 * done, "in use" for the one in use.
 */
public class UIDownloadRoundTextView extends TextView {
    public UIDownloadRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * progress is not read. The running label takes text, such as the "45%" that
     * DOWNLOAD_INFO.createProgressText makes.
     */
    public void setDownloadStatus(int status, double progress, String text, boolean inUse) {
        int color;
        // inUse wins over every status, so a finished skin that is in use shows "in use", not
        // "apply".
        if (inUse) {
            setText(R.string.download_in_use);
            color = Color.parseColor("#9E9E9E");
        } else if (status == DOWNLOAD_INFO.STATUS_FINISH) {
            setText(R.string.download_apply);
            color = Color.parseColor("#2E7D32");
        } else if (status == DOWNLOAD_INFO.STATUS_RUNNING) {
            setText(getResources().getString(R.string.download_running, text));
            color = Color.parseColor("#1565C0");
        } else if (status == DOWNLOAD_INFO.STATUS_PAUSE) {
            setText(R.string.download_continue);
            color = Color.parseColor("#EF6C00");
        } else {
            setText(R.string.download_start);
            color = Color.parseColor("#1565C0");
        }
        setTextColor(Color.WHITE);
        // A new background drawable is built on every call; the white text is the same in all
        // states.
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), color));
    }
}
