/*
 * A full-width list footer, 48 dp tall, that starts in the loading state. onError installs the
 * retry listener given through setOnLoadMoreClickListener; onLoading and onNoMore remove that
 * listener and make the footer unclickable.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.api.LoadMoreComponent;

/**
 * The footer of a list: "loading", "no more", or "failed, tap to retry" (only then does a tap count).
 */
public class LoadMoreView extends TextView implements LoadMoreComponent {
    private View.OnClickListener mOnLoadMoreClickListener;

    public LoadMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(context, 48)));
        onLoading();
    }

    public void setOnLoadMoreClickListener(View.OnClickListener listener) {
        // Only stored here; it takes effect at the next onError call, even if the error text is
        // already showing.
        mOnLoadMoreClickListener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onError() {
        setText(R.string.load_more_error);
        // setOnClickListener also makes the view clickable again.
        setOnClickListener(mOnLoadMoreClickListener);
    }

    @Override
    public void onLoading() {
        setText(R.string.empty_ui_loading);
        setOnClickListener(null);
        // setOnClickListener makes the view clickable even when given null, so clickable has to be
        // turned off afterwards.
        setClickable(false);
    }

    @Override
    public void onNoMore() {
        setText(R.string.load_more_none);
        setOnClickListener(null);
        setClickable(false);
    }
}
