/*
 * A Lottie view that loads the playing animation from raw resources and loops it forever; the
 * playback state toggles it with one call.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.chaozh.iReaderFree.R;

/**
 * The "now playing" entry: a playing animation, shown while an audiobook plays.
 */
public class PlayTrendsView extends LottieAnimationView {
    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(R.raw.lottie_playing);
        setRepeatCount(LottieDrawable.INFINITE);
    }

    /** Shows and animates the entry while playing; hides it otherwise. */
    public void setPlaying(boolean playing) {
        setVisibility(playing ? VISIBLE : GONE);
        if (playing) {
            playAnimation();
        } else {
            // The view is hidden and paused together, so the looping animation does not keep
            // running while off screen.
            pauseAnimation();
        }
    }
}
