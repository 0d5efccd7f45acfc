/*
 * Renders a video ad overlay holding a voice icon and a time label, inflated into this view from a
 * layout. Callers drive it from outside: mute swaps the icon image, time sets the label text, and
 * setOnVoiceClickListener routes icon clicks to the caller.
 */
package com.galtedor.adsdk.ext.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alimm.tanx.core.ad.view.TanxAdView;
import com.galtedor.adsdk.ext.R;

public class MhTanxVideoTimeSoundView extends TanxAdView {
    private static final String TAG = "VideoTimeSoundView";
    private ImageView ivVoice;
    private TextView tvTime;
    /**
     * Holds a listener only when setOnVoiceClickListener runs while ivVoice is null.
     */
    private OnClickListener onClickListener;

    public MhTanxVideoTimeSoundView(Context context) {
        this(context, null);
    }

    public MhTanxVideoTimeSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true returns this view itself, so the two lookups below
        // search the newly added children.
        View itemView = LayoutInflater.from(context).inflate(R.layout.mh_ext_tanx_video_time_sound_feed, this, true);
        ivVoice = itemView.findViewById(R.id.iv_voice);
        tvTime = itemView.findViewById(R.id.tv_time);
        if(null != this.onClickListener){
            ivVoice.setOnClickListener(onClickListener);
        }
    }

    @Override
    protected boolean allowSettingViewSize() {
        return true;
    }

    /**
     * Only swaps the drawable: the mute icon when muted is true, otherwise the voice icon;
     * playback is not touched.
     */
    public void mute(boolean muted) {
        ivVoice.setImageResource(muted ? R.drawable.mh_ext_ic_mute : R.drawable.mh_ext_ic_voice);
    }

    /**
     * Once ivVoice exists the listener goes straight onto it; the else branch keeps it only if
     * findViewById found no view with that id.
     */
    public void setOnVoiceClickListener(OnClickListener onClickListener) {
        if(null != ivVoice){
            ivVoice.setOnClickListener(onClickListener);
        } else {
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Shows the text exactly as passed, so any time formatting is the caller's job.
     */
    public void time(String text) {
        tvTime.setText(text);
    }
}
