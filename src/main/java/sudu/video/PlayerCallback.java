/*
 * Interface only, with no shared state. A player calls one method per event: preparing, seeking
 * and stalls are each bracketed by a start call and an end call, and sizes, positions and error
 * details arrive as plain ints and text.
 */
package sudu.video;

/**
 * What a video player tells its listener: preparing and prepared, play and pause, seeks, stalls (blocks) while
 * buffering, buffered share, progress (position, duration, buffered share), the video's size, completion and errors.
 */
public interface PlayerCallback {
    void onPreparing();

    void onPrepared();

    void onPlay();

    void onPause();

    void onSeekStart();

    void onSeekEnd();

    void onBlockStart();

    void onBlockEnd();

    void onBufferingUpdate(int bufferPercent);

    void onPlayProgress(int currentTime, int duration, int percent);

    void onVideoSizeChanged(int videoWidth, int videoHeight);

    void onPlayCompletion();

    void onError(int errorCode, String errorMsg);
}
