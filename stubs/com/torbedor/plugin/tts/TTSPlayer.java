package com.torbedor.plugin.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;

/**
 * STAND-IN for the listening (TTS) plugin, outside code that the app downloads from its server and installs (its
 * manifest names this class). Its player reads each text it is given aloud with Android's TextToSpeech, once the
 * engine is ready, and tells when the text is spoken. Pause stops the voice and keeps the text, resume speaks it
 * again, stop lets the engine go.
 */
public class TTSPlayer implements TTSEntryUtils.Player {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final TextToSpeech mTts;
    private boolean mReady;
    private boolean mPaused;
    private String mText;
    private Runnable mDone;
    private int mUtterance;

    public TTSPlayer(Context context) {
        mTts = new TextToSpeech(context, status -> {
            mReady = status == TextToSpeech.SUCCESS;
            speakNow();
        });
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                mMain.post(() -> {
                    if (utteranceId.equals(String.valueOf(mUtterance)) && !mPaused && mText != null) {
                        mText = null;
                        mDone.run();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    @Override
    public void speak(String text, Runnable done) {
        mText = text;
        mDone = done;
        mPaused = false;
        speakNow();
    }

    private void speakNow() {
        if (mReady && !mPaused && mText != null) {
            mTts.speak(mText, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(++mUtterance));
        }
    }

    @Override
    public void pause() {
        mPaused = true;
        mTts.stop();
    }

    @Override
    public void resume() {
        mPaused = false;
        speakNow();
    }

    @Override
    public void stop() {
        mText = null;
        mTts.stop();
        mTts.shutdown();
    }
}
