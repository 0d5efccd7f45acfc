/*
 * Reacts to the reading menu window opening and closing, reading and changing state on the
 * fragment held by the shared TtsMenuListeners. On close it dismisses any listen-and-read guide,
 * restores the hidden system bars and collapses the navigation bar. On open it runs only when the
 * listen-and-read A/B switch is on. In that case it either shows the guide, toggles the more-gold
 * hint around the current TTS state, or switches the menu to the floating TTS window, and then
 * reports exposure.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.adThird.AdEventReporter;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.voice.AudioPlayEntryUtils;

class ListenReadWindowListener implements ListenerWindowStatus {
    final TtsMenuListeners listeners;

    ListenReadWindowListener(TtsMenuListeners listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onClosed(int level) {
        // A guide left open would outlive the closed menu, so it is dismissed first, with a debug
        // log in debuggable builds.
        if (listeners.fragment.guideListenAndReadView != null && listeners.fragment.guideListenAndReadView.isShowing()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("LISTEN_AND_READ", "引导在展示，需要取消");
            }

            listeners.fragment.guideListenAndReadView.dismiss();
        }

        // Only when the reading config keeps the system bar hidden does closing the menu hide the
        // status bar again and reset its tint.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            listeners.fragment.mBookActivity.hideSystemStatusBar();
            Handler handler = listeners.fragment.getHandler();
            if (handler != null) {
                // Any pending tint runnable is removed before posting, so repeated closes leave
                // one run 50 ms later. Without a handler the runnable runs at once instead.
                handler.removeCallbacks(listeners.fragment.hideSysBarTintRunnable);
                handler.postDelayed(listeners.fragment.hideSysBarTintRunnable, 50L);
            } else {
                listeners.fragment.hideSysBarTintRunnable.run();
            }
        }

        // The navigation bar is not closed while window 900000001 is still showing, or when the
        // activity is missing or finishing.
        if (!listeners.fragment.mControl.isShowing(900000001) && listeners.fragment.getActivity() != null &&
                !listeners.fragment.getActivity().isFinishing()) {
            SystemBarUtil.closeNavigationBar(listeners.fragment.getActivity());
        }

    }

    @Override
    public void onOpened(int level) {
        // The three branches below are exclusive, and the first one that matches wins. The guide
        // takes precedence whenever the listen-and-read view exists and the guide is allowed.
        if (ABTestUtil.isListenAndReadEnable()) {
            if (listeners.fragment.mWindowMenu.getReadAndListenView() != null && listeners.fragment.isCanShowListenReadGuide) {
                listeners.fragment.showListenReadGuide();
            } else if (listeners.fragment.isInListenAndReadMode() && SPHelperTemp.getInstance().getBoolean("sp_key_is_show_more_gold", true)) {
                if (!listeners.fragment.mWindowMenu.isMoreGoldShowing() &&
                        TTSEntryUtils.isCurrentTTSPause(listeners.fragment.getBookFilePath(), listeners.fragment.getBookID())) {
                    listeners.fragment.mWindowMenu.showMoreGold();
                } else if (listeners.fragment.mWindowMenu.isMoreGoldShowing() && TTSEntryUtils.isCurrentBookTTSPlaying(listeners.fragment.getBookFilePath(), listeners.fragment.getBookID())) {
                    // Hiding the hint while the current book is playing clears the preference.
                    // From then on the branch above no longer matches, so the hint is never shown
                    // again through this path.
                    SPHelperTemp.getInstance().setBoolean("sp_key_is_show_more_gold", false);
                    listeners.fragment.mWindowMenu.hideMoreGold();
                }
            } else if (listeners.fragment.isCanStartTTSWhenPluginInstall || AudioPlayEntryUtils.isAudioPlaying() ||
                    TTSEntryUtils.isCurrentBook(listeners.fragment.getBookFilePath(), listeners.fragment.getBookID())) {
                // When a plugin-install TTS start is pending, audio is playing, or TTS is on this
                // book, the listen-and-read entry is swapped for the floating window. The float
                // helper gets the book's ID, type and name.
                listeners.fragment.mWindowMenu.hideListenAndRead();
                listeners.fragment.mWindowMenu.setIsShowListen(false);
                listeners.fragment.mWindowMenu.setIsShowFloatWindow(true);
                FloatWindowHelper.getInstance().onStatusChange(listeners.fragment.mBook.getBookItem().mBookID, listeners.fragment.mBook.getBookItem().mType, 5, 1, listeners.fragment.mBook.getBookItem().mName);
            }

            // && binds tighter than ||, so exposure is reported when listen-and-read mode has the
            // TTS float showing, or whenever the listen-and-read view is shown.
            if (listeners.fragment.isInListenAndReadMode() && listeners.fragment.mWindowMenu.isTTSFloatShowing() || listeners.fragment.mWindowMenu.isShowListenAndReadShow()) {
                AdEventReporter.reportListenAndReadExposure();
            }

        }
    }
}
