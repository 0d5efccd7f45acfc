/*
 * Builds a row of three text buttons, and each button passes its tap to the listener first. The
 * cover and close buttons then act on TTSEntryUtils, while the status button only asks the
 * listener.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;

/**
 * The floating listening control of the reading screen: its cover starts listening (then pauses and plays on), its
 * status shows whether listening is unlocked, and closing it stops listening.
 */
public class TTSFloatingView extends LinearLayout {
    public interface OnFloatClickListener {
        void onFloatCloseClick();

        boolean onFloatCoverClick();

        boolean onFloatStatusClick();
    }

    public TTSFloatingView(Context context, OnFloatClickListener listener) {
        super(context);
        setBackgroundColor(0xCC333333);
        // the cover starts listening, or pauses and plays on the listening in progress
        addView(button(R.string.tts_float_cover, v -> {
            // True from the listener means it handled the tap itself. Only on false does the tap
            // pause or resume, and that does nothing when no session exists.
            if (!listener.onFloatCoverClick()) {
                TTSEntryUtils.playOrPause();
            }
        }));
        addView(button(R.string.tts_float_status, v -> listener.onFloatStatusClick()));
        addView(button(R.string.tts_float_close, v -> {
            // The view hides itself and tells the listener before listening stops with reason
            // close.
            setVisibility(GONE);
            listener.onFloatCloseClick();
            TTSEntryUtils.stopTTS(BID.TTSStopBy.close);
        }));
    }

    /**
     * Each button is a padded white TextView with the given string resource and click action.
     */
    private TextView button(int text, OnClickListener click) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(24, 16, 24, 16);
        view.setOnClickListener(click);
        return view;
    }
}
