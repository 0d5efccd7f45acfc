/*
 * Interface only. It lists the calls a player widget must answer, from setting a source through
 * playback, seeking, looping and release, and the queries on size, position and state. Events come
 * back through the PlayerCallback given to setPlayerListener.
 */
package sudu.video;

import android.net.Uri;

/**
 * A video player's controls: the source, play / pause / resume / replay / stop / release, seeking, sound, looping,
 * speed, the Activity's pause and resume, the widget's size, and the player's state.
 */
public interface VideoController {
    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    String getVideoPath();

    /**
     * A single listener slot: the setter takes one PlayerCallback, and there is no add or remove.
     */
    void setPlayerListener(PlayerCallback listener);

    void start();

    void pause();

    void resume();

    void replay();

    void togglePlayback();

    void stop();

    void release();

    void seekTo(int millis);

    void mute();

    void unmute();

    boolean isMuted();

    void setLoopingPlay(boolean looping);

    boolean isLooping();

    void setSpeed(float speed);

    float getSpeed();

    void onActivityPause();

    void onActivityResume();

    void setLayoutSize(int width, int height);

    void setAspectRatio(float proportion);

    int getVideoWidth();

    int getVideoHeight();

    int getVideoWidgetWidth();

    int getVideoWidgetHeight();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    boolean isPlaying();

    boolean isPaused();

    boolean isPrepared();

    boolean isPreparedFlag();

    boolean canPause();

    boolean isBuffering();

    boolean isSeeking();

    boolean isComplete();
}
