package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.tools.LOG;

/**
 * Listening (TTS) to a book: which book is being listened to, and whether it plays or is paused. The TTS player
 * comes as a plugin; until it is installed, listening is not ready.
 */
public class TTSEntryUtils {
    private static final TTSEntryUtils sInstance = new TTSEntryUtils();
    /** The TTS player, once the plugin is installed and started. */
    public Object mTtsManager;
    private static String sBookPath;
    private static String sChapterId = "";
    private static int sBookId;
    private static boolean sPlaying;
    private static boolean sReady;

    public static TTSEntryUtils getInstance() {
        return sInstance;
    }

    /** The book being listened to, or -1. */
    public static int getOnlyTTSBookId() {
        return sBookPath == null ? -1 : sBookId;
    }

    /** The chapter being listened to. */
    public static String getChapterId() {
        return sChapterId;
    }

    /** Whether the TTS player is installed and up to date. */
    public static boolean isTTSReady() {
        return sReady;
    }

    /** Starts listening to the book (when the player is ready). */
    public static boolean start(String path, int bookId) {
        if (!sReady) {
            return false;
        }
        sBookPath = path;
        sBookId = bookId;
        sPlaying = true;
        return true;
    }

    private static boolean isCurrentBook(String path, int bookId) {
        return sBookPath != null && (sBookPath.equals(path) || (bookId != 0 && bookId == sBookId));
    }

    public static boolean isCurrentTTSPause(String path, int bookId) {
        return isCurrentBook(path, bookId) && !sPlaying;
    }

    public static boolean isCurrentBookTTSPlaying(String path, int bookId) {
        return isCurrentBook(path, bookId) && sPlaying;
    }

    public static void stopTTS(BID.TTSStopBy reason) {
        if (sBookPath != null) {
            LOG.D("TTS", "stop by " + reason);
        }
        sBookPath = null;
        sPlaying = false;
    }
}
