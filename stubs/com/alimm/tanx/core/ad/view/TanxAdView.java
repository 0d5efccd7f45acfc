package com.alimm.tanx.core.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tanx ad SDK's base ad view (an ad service, not rebuilt): a frame whose subclass says whether the
 * SDK may size it; it tracks no exposure.
 */
public class TanxAdView extends FrameLayout {
    public TanxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean allowSettingViewSize() {
        return false;
    }
}
