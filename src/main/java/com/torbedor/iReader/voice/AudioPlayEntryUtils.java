package com.torbedor.iReader.voice;

import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's audiobook player. No audiobook plays in this build until one is started. The "now playing" entries
 * attached here show while one plays.
 */
public class AudioPlayEntryUtils {
    private static final List<PlayTrendsView> sEntryViews = new ArrayList<>();
    private static boolean sPlaying;

    public static boolean isAudioPlaying() {
        return sPlaying;
    }

    public static void attachEntryView(PlayTrendsView view) {
        if (view != null && !sEntryViews.contains(view)) {
            sEntryViews.add(view);
            view.setPlaying(sPlaying);
        }
    }

    public static void detachEntryView(PlayTrendsView view) {
        sEntryViews.remove(view);
    }
}
