package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;

/**
 * The floating listening control of the reading screen: its cover starts listening, its status shows whether
 * listening is unlocked, and it can be closed.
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
        addView(button(R.string.tts_float_cover, v -> listener.onFloatCoverClick()));
        addView(button(R.string.tts_float_status, v -> listener.onFloatStatusClick()));
        addView(button(R.string.tts_float_close, v -> {
            setVisibility(GONE);
            listener.onFloatCloseClick();
        }));
    }

    private TextView button(int text, OnClickListener click) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(24, 16, 24, 16);
        view.setOnClickListener(click);
        return view;
    }
}
