/*
 * Reads and writes the reading settings in stored preferences. ReadConfig and GeneralConfig read
 * the store when they are made, so a fresh one from the shared ConfigMgr sees the latest values,
 * and ConfigChanger writes the settings. Day and night keep separate brightness values and
 * separate auto flags, and every getter picks the pair by the night flag stored at the moment of
 * the call.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The reading settings: brightness (day and night), night mode, whether the status bar shows.
 */
public class ConfigMgr {
    private static final ConfigMgr sInstance = new ConfigMgr();

    public static ConfigMgr getInstance() {
        return sInstance;
    }

    public ReadConfig getReadConfig() {
        return new ReadConfig();
    }

    public GeneralConfig getGeneralConfig() {
        return new GeneralConfig();
    }

    /** The app-wide settings as stored now: the skin in use. */
    public static class GeneralConfig {
        /**
         * Read once when the object is made, so changeReaderSkinTo writes the store but leaves
         * this field as it was; a new GeneralConfig is needed to see the change.
         */
        public final String mReaderSkin = SPHelper.getInstance().getString("reader_skin", com.torbedor.iReader.theme.ITheme.DEFAULT_SKIN_NAME);

        public void changeReaderSkinTo(String skin) {
            SPHelper.getInstance().setString("reader_skin", skin);
        }
    }

    /** The settings as stored now. */
    public static class ReadConfig {
        /**
         * Fixed when the object is made, unlike the night and brightness getters, which read the
         * store on every call.
         */
        public final boolean mEnableShowSysBar = SPHelper.getInstance().getBoolean("read_show_sys_bar", false);

        public boolean isNightMode() {
            return SPHelper.getInstance().getBoolean("read_night", false);
        }

        /** The brightness (0..1) of the current mode, or -1 when it follows the system. */
        public float getBrightness() {
            // For example, a stored 80 with auto off gives 0.8, while auto on gives -1 whatever
            // value is stored.
            return isAutoBrightness() ? -1 : getBrightnessProgress() / 100f;
        }

        /** Whether the current mode's brightness follows the system. */
        public boolean isAutoBrightness() {
            // Defaults to following the system when nothing is stored for the current mode.
            return SPHelper.getInstance().getBoolean(isNightMode() ? "read_night_auto_bright" : "read_auto_bright", true);
        }

        /** The stored brightness (0..100) of the current mode, kept while it follows the system. */
        public int getBrightnessProgress() {
            return SPHelper.getInstance().getInt(isNightMode() ? "read_night_bright" : "read_bright", 50);
        }
    }

    /** Changes the reading settings. */
    public static class ConfigChanger {
        public void brightnessTo(float bright) {
            // Stored as a whole percent, so 0.456 becomes 46; only the day value is written here.
            SPHelper.getInstance().setInt("read_bright", Math.round(bright * 100));
        }

        public void nightBrightnessTo(float bright) {
            SPHelper.getInstance().setInt("read_night_bright", Math.round(bright * 100));
        }

        public void enableAutoBrightness(boolean enable) {
            SPHelper.getInstance().setBoolean("read_auto_bright", enable);
        }

        public void enableNightAutoBrightness(boolean enable) {
            SPHelper.getInstance().setBoolean("read_night_auto_bright", enable);
        }

        /** Night mode on or off; nightFlag names the book's night theme. */
        public void enableNightMode(boolean night, String nightFlag) {
            // The brightness getters switch to the night keys as soon as this flag is stored.
            SPHelper.getInstance().setBoolean("read_night", night);
            SPHelper.getInstance().setString("read_night_theme", nightFlag);
        }
    }
}
