/*
 * Shows one centred line of text, 60 dp tall, inside a pull-to-refresh layout; onStateChanged maps
 * the layout's states onto three strings.
 */
package com.scwang.smart.refresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chaozh.iReaderFree.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.torbedor.iReader.tools.Util;

/**
 * The app's pull-to-refresh header: a line of text that follows the pull ("pull", "release", "refreshing").
 */
public class DJRefreshHeader extends SimpleComponent implements RefreshHeader {
    private final TextView mText;

    public DJRefreshHeader(Context context) {
        super(context, null, 0);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        // Starts on the pull text, so the header reads correctly before the first state change.
        mText.setText(R.string.refresh_pull);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(context, 60)));
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Any state not listed below leaves the text as it was.
        if (newState == RefreshState.ReleaseToRefresh) {
            mText.setText(R.string.refresh_release);
        } else if (newState == RefreshState.Refreshing || newState == RefreshState.RefreshReleased) {
            // RefreshReleased shares the refreshing text, so that text appears as soon as the
            // finger lets go.
            mText.setText(R.string.refresh_refreshing);
        } else if (newState == RefreshState.PullDownToRefresh || newState == RefreshState.None) {
            mText.setText(R.string.refresh_pull);
        }
    }
}
