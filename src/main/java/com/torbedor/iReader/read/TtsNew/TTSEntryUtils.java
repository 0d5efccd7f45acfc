/*
 * Runs listening from static state shared by all callers. start checks that the plugin is
 * installed, stops any earlier session, creates the player by reflection from the plugin's entry
 * class, records the book, then begins the speak chain and the one-second tick. After each piece
 * is spoken, speak asks the Reader for the next text. The tick counts today's listening seconds
 * and, for a user who is not VIP, takes one second off the stored free time. stopTTS clears the
 * player, the tick and the book, and every query here checks that state.
 */
package com.torbedor.iReader.read.TtsNew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.DyncPluginDownloader;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.tools.LOG;

/**
 * Listening (TTS) to a book: which book is being listened to, and whether it plays or is paused. The TTS player
 * comes as a plugin, downloaded when listening is first asked for; until it is installed, listening is not ready.
 * While it plays, each second counts down the free listening time of a user who is not a VIP (at zero listening
 * stops) and counts into the listening task's seconds.
 */
public class TTSEntryUtils {
    /** The listening plugin. */
    public static final String PLUGIN_ID = "pluginwebdiff_tts";

    /** The listening plugin's player (the plugin's main class, made with the app's context). */
    public interface Player {
        /** Speaks the text; done runs on the main thread once it has been spoken. */
        void speak(String text, Runnable done);

        void pause();

        void resume();

        /** Stops and lets the voice go. */
        void stop();
    }

    /** The book being listened to: the text after the one spoken, and the end of the free listening time. */
    public interface Reader {
        /** The next text to speak (the page after), or null at the end of what may be read. */
        String nextText();

        void onFreeTimeUsedUp();
    }

    private static final TTSEntryUtils sInstance = new TTSEntryUtils();
    /**
     * The tick is posted on this main-thread handler, so the tick runs on the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /** The TTS player of the listening in progress. */
    public Player mTtsManager;
    /**
     * Set only by start and cleared by stopTTS; null means nothing is being listened to, for every
     * query and for playOrPause.
     */
    private static String sBookPath;
    private static String sChapterId = "";
    private static int sBookId;
    private static boolean sPlaying;
    private static Reader sReader;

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
        return PluginManager.isInstall(PLUGIN_ID);
    }

    /** Downloads and installs the listening plugin; onInstalled runs on the main thread once it is. */
    public static void install(Runnable onInstalled) {
        DyncPluginDownloader.getInstance().download(PLUGIN_ID, 1, new DyncPluginDownloader.Callback() {
            @Override
            public void onInstalled() {
                onInstalled.run();
            }

            @Override
            public void onError() {
                // A failed download only logs, so onInstalled is never run for it.
                LOG.D("TTS", "the listening plugin could not be installed");
            }
        });
    }

    /** Starts listening to the book from text, the chapter's page shown (when the player is ready). */
    public static boolean start(String path, int bookId, int chapter, String text, Reader reader) {
        if (!isTTSReady()) {
            return false;
        }
        // Stopping first releases the old player and removes its tick. Callbacks from the old
        // player then stop chaining, because speak compares them against the current player.
        stopTTS(BID.TTSStopBy.restart);
        try {
            // The entry class must implement Player and have a constructor taking a Context. Any
            // failure, including a missing plugin entry, returns false with the earlier session
            // already stopped.
            String player = PluginManager.getInstalledPlugin().get(PLUGIN_ID).getEnterClassName(null);
            sInstance.mTtsManager = (Player) Class.forName(player).getConstructor(Context.class).newInstance(APP.getAppContext());
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
        sBookPath = path;
        sBookId = bookId;
        sChapterId = String.valueOf(chapter);
        sReader = reader;
        sPlaying = true;
        speak(sInstance.mTtsManager, text);
        // The first second is counted only one second after listening starts.
        sHandler.postDelayed(TICK, 1000);
        return true;
    }

    /** Speaks the text, then what the reader gives next, while this player plays; nothing left ends listening. */
    private static void speak(Player player, String text) {
        // A null text, whether given at start or returned by nextText, ends the session with
        // reason end.
        if (text == null) {
            stopTTS(BID.TTSStopBy.end);
            return;
        }
        player.speak(text, () -> {
            // The chain goes on only while playing and only for the same player. A callback after
            // a pause ends the chain here, and a late callback from a replaced player is dropped.
            if (sPlaying && player == sInstance.mTtsManager) {
                speak(player, sReader.nextText());
            }
        });
    }

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            // A tick still posted across a pause returns without rescheduling, which ends the loop
            // until playOrPause posts a new one.
            if (!sPlaying) {
                return;
            }
            SPHelper prefs = SPHelper.getInstance();
            // getTodayListenSeconds gives 0 on a new day, so the first tick of the day writes 1
            // and the new date.
            prefs.setInt("listen_task_seconds", getTodayListenSeconds() + 1);
            prefs.setString("listen_task_day", today());
            if (!PrivilegeControl.getInstance().isVip()) {
                // With 3 stored seconds, 2 is stored and listening goes on. With 1, 0 is stored
                // and listening stops. With 0 or less, 0 is stored and listening stops at once.
                int left = prefs.getInt("tts_free_seconds", 0) - 1;
                prefs.setInt("tts_free_seconds", Math.max(0, left));
                if (left <= 0) {
                    // The reader is taken before stopTTS clears sReader, so it can still be told
                    // the free time ran out.
                    Reader reader = sReader;
                    stopTTS(BID.TTSStopBy.fee);
                    reader.onFreeTimeUsedUp();
                    return;
                }
            }
            sHandler.postDelayed(this, 1000);
        }
    };

    /** Today's date, the day of the listening task and of the daily listening gift. */
    public static String today() {
        // Locale.US keeps the digits the same whatever the device language, so stored and fresh
        // day strings compare equal.
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
    }

    /** The seconds listened today, counted into the listening task (0 until listening starts on a new day). */
    public static int getTodayListenSeconds() {
        SPHelper prefs = SPHelper.getInstance();
        return today().equals(prefs.getString("listen_task_day", "")) ? prefs.getInt("listen_task_seconds", 0) : 0;
    }

    /** Pauses listening, or plays on where it paused. */
    public static void playOrPause() {
        Player player = sInstance.mTtsManager;
        if (player == null || sBookPath == null) {
            return;
        }
        sPlaying = !sPlaying;
        if (sPlaying) {
            player.resume();
            // Removing before posting stops a resume from leaving two ticks running, which would
            // count two seconds each second.
            sHandler.removeCallbacks(TICK);
            sHandler.postDelayed(TICK, 1000);
        } else {
            player.pause();
        }
    }

    /** Whether this book is being listened to, playing or paused. */
    public static boolean isCurrentBook(String path, int bookId) {
        // Matches by path, or by store id when the given id is not 0, so a book passed with id 0
        // matches only by path.
        return sBookPath != null && (sBookPath.equals(path) || (bookId != 0 && bookId == sBookId));
    }

    public static boolean isCurrentTTSPause(String path, int bookId) {
        return isCurrentBook(path, bookId) && !sPlaying;
    }

    public static boolean isCurrentBookTTSPlaying(String path, int bookId) {
        return isCurrentBook(path, bookId) && sPlaying;
    }

    public static void stopTTS(BID.TTSStopBy reason) {
        // Only the log depends on a session existing; the cleanup below always runs, so this can
        // be called with nothing playing.
        if (sBookPath != null) {
            LOG.D("TTS", "stop by " + reason);
        }
        if (sInstance.mTtsManager != null) {
            sInstance.mTtsManager.stop();
            sInstance.mTtsManager = null;
        }
        sHandler.removeCallbacks(TICK);
        sBookPath = null;
        sReader = null;
        sPlaying = false;
    }
}
