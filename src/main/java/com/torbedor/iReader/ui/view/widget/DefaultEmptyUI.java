/*
 * Adds a full-size vertical layout to the parent when it is built, holding a spinner, a loading
 * tip, an error text and a "none" text. Each state method chooses which of these show, and hide
 * makes the whole layout invisible. Since the constructor is private, instances come from Factory.
 * Taps on the error text go to the function given to onErrorClick.
 */
package com.torbedor.iReader.ui.view.widget;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The app's {@link EmptyUI}: a spinner with a tip while loading, a message to tap on error.
 */
public class DefaultEmptyUI implements EmptyUI {
    private final LinearLayout mLayout;
    private final ProgressBar mProgress;
    private final TextView mLoadingTip;
    private final TextView mError;
    private final TextView mNone;
    /**
     * Null until onErrorClick is called; error taps before then do nothing.
     */
    private Function1<? super EmptyUI, Unit> mErrorClick;

    private DefaultEmptyUI(ViewGroup parent) {
        LinearLayout layout = mLayout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(parent.getContext());
        mLoadingTip = new TextView(parent.getContext());
        // Until a state method is called, the spinner, the tip and the error text all show
        // together; only the "none" text starts hidden.
        mError = new TextView(parent.getContext());
        mNone = new TextView(parent.getContext());
        mNone.setText(R.string.empty_ui_none);
        mNone.setVisibility(ViewGroup.GONE);
        mError.setText(R.string.empty_ui_error);
        mError.setOnClickListener(v -> {
            if (mErrorClick != null) {
                mErrorClick.invoke(this);
            }
        });
        layout.addView(mProgress);
        layout.addView(mLoadingTip);
        layout.addView(mError);
        layout.addView(mNone);
        parent.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setLoadingTipText(String text) {
        // Passing null restores the default loading text.
        mLoadingTip.setText(text != null ? text : mLoadingTip.getContext().getString(R.string.empty_ui_loading));
    }

    @Override
    public void onLoading() {
        mLayout.setVisibility(ViewGroup.VISIBLE);
        mNone.setVisibility(ViewGroup.GONE);
        mProgress.setVisibility(ViewGroup.VISIBLE);
        mLoadingTip.setVisibility(ViewGroup.VISIBLE);
        mError.setVisibility(ViewGroup.GONE);
    }

    @Override
    public void onError() {
        mLayout.setVisibility(ViewGroup.VISIBLE);
        mNone.setVisibility(ViewGroup.GONE);
        mProgress.setVisibility(ViewGroup.GONE);
        mLoadingTip.setVisibility(ViewGroup.GONE);
        mError.setVisibility(ViewGroup.VISIBLE);
    }

    @Override
    public void onNone() {
        // Reuses onError to show the layout and hide the spinner and tip, then swaps the error
        // text for the "none" text, which has no click listener.
        onError();
        mError.setVisibility(ViewGroup.GONE);
        mNone.setVisibility(ViewGroup.VISIBLE);
    }

    @Override
    public void hide() {
        // Only the outer layout is hidden; every state method makes it visible again.
        mLayout.setVisibility(ViewGroup.GONE);
    }

    @Override
    public void onErrorClick(Function1<? super EmptyUI, Unit> click) {
        mErrorClick = click;
    }

    public static class Factory implements EmptyUI.Factory {
        @Override
        public EmptyUI create(ViewGroup parent) {
            // Each call adds a new layout to the given parent.
            return new DefaultEmptyUI(parent);
        }
    }
}
