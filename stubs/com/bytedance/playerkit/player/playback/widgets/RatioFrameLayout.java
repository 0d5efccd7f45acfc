/**
 * STAND-IN for the player kit's RatioFrameLayout (the real SDK can't be had here): a plain FrameLayout.
 */
package com.bytedance.playerkit.player.playback.widgets;

import android.content.Context;
import android.widget.FrameLayout;

/** The frame the video view sits in. The stand-in keeps no ratio; it lays out as a FrameLayout. */
public class RatioFrameLayout extends FrameLayout {

    public RatioFrameLayout(Context context) {
        super(context);
    }
}
