/*
 * Reads the stored free listening seconds once a second on the main thread and hands the listener
 * a minutes:seconds text, or an empty string when none is left. start cancels any running loop
 * first, so only one loop posts at a time, and cancel ends it.
 */
package com.torbedor.iReader.privilege;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Tells, every second, how much free listening time the user has left ("" when none).
 */
public class PrivilegeTimer {
    public interface OnTextListener {
        void onText(String text);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTick;

    public void start(OnTextListener listener) {
        cancel();
        mTick = new Runnable() {
            @Override
            public void run() {
                long left = SPHelper.getInstance().getInt("tts_free_seconds", 0);
                // For example, 125 seconds left gives 2:05 after the label.
                listener.onText(left <= 0 ? "" : String.format("剩余%d:%02d", left / 60, left % 60));
                // Each run schedules the next one, so the loop keeps going until cancel removes
                // it.
                mHandler.postDelayed(this, 1000);
            }
        };
        mTick.run();
    }

    public void cancel() {
        if (mTick != null) {
            mHandler.removeCallbacks(mTick);
            mTick = null;
        }
    }
}
