/*
 * Resolves colours, booleans and drawables for the current skin. Each getter builds a key from the
 * resource's type and entry name, looks it up in the skin's Properties, and falls back to the
 * app's own resource when the key is absent. The skin is loaded on the first lookup from the name
 * in the general config, or replaced by setThemeMode, which then tells every registered
 * OnThemeChangedListener. All callers share the one instance and its cached skin.
 */
package com.torbedor.iReader.theme.loader;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Color;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.listener.ThemeLoadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The skin engine: a resource is taken from the skin in use when the skin holds it, else from the app.
 * A skin file ({@code zy.skin}) holds lines {@code type/name=value}, e.g. {@code color/theme_wave_color=#3366FF}
 * or {@code bool/waveAnimate=false}; a drawable's value is a colour.
 */
public class ThemeManager {
    /**
     * setThemeMode treats any mode other than MODE_SKIN_FILE as the built-in skin.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SKIN_FILE = 4;
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ThemeManager sInstance = new ThemeManager();

    /**
     * Copy-on-write, so a listener that adds or removes listeners while it is being notified does
     * not disturb the loop in setThemeMode.
     */
    private final CopyOnWriteArrayList<OnThemeChangedListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first lookup. An empty Properties stands for the built-in skin, because every
     * lookup then falls back to the app's resources.
     */
    private Properties mSkin;

    public static ThemeManager getInstance() {
        return sInstance;
    }

    private Properties skin() {
        if (mSkin == null) {
            String name = ConfigMgr.getInstance().getGeneralConfig().mReaderSkin;
            // Only a skin other than the built-in one is read from disk, from zy.skin inside the
            // directory that skin was unpacked to.
            mSkin = ITheme.DEFAULT_SKIN_NAME.equals(name) ? new Properties() : load(FileDownloadConfig.getSkinUnzipDstPath(name) + File.separator + "zy.skin");
            // A missing or rejected file leaves an empty skin, so the app looks as it does with
            // the built-in skin. Because mSkin is then non-null, the file is not read again until
            // setThemeMode replaces it.
            if (mSkin == null) {
                mSkin = new Properties();
            }
        }
        return mSkin;
    }

    private static Properties load(String file) {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Properties skin = new Properties();
            skin.load(in);
            // Every value except bool entries must parse as a colour. Color.parseColor throws
            // IllegalArgumentException on a bad value and the catch turns that into null, so one
            // bad colour rejects the whole skin instead of failing later in getColor or
            // getDrawable.
            for (String key : skin.stringPropertyNames()) {
                if (!key.startsWith("bool/")) {
                    Color.parseColor(skin.getProperty(key).trim());
                }
            }
            return skin;
        } catch (Exception e) {
            return null;
        }
    }

    private String value(String type, int resId) {
        // For R.color.theme_wave_color the key is "color/theme_wave_color". The value is trimmed
        // here just as load trimmed it when checking.
        String value = skin().getProperty(type + "/" + APP.getResources().getResourceEntryName(resId));
        return value == null ? null : value.trim();
    }

    public boolean getBoolean(int resId) {
        String value = value("bool", resId);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text in
        // the skin yields false rather than the app's default.
        return value != null ? Boolean.parseBoolean(value) : APP.getResources().getBoolean(resId);
    }

    public int getColor(int resId) {
        String value = value("color", resId);
        return value != null ? Color.parseColor(value) : APP.getResources().getColor(resId);
    }

    public Drawable getDrawable(int resId) {
        String value = value("drawable", resId);
        // A skin can give a drawable only as a flat colour, and each call makes a new
        // ColorDrawable.
        return value != null ? new ColorDrawable(Color.parseColor(value)) : APP.getResources().getDrawable(resId);
    }

    /** Mode 0: the built-in skin; mode 4: the skin in skinFile. Those following the theme restyle on success. */
    public void setThemeMode(int mode, String skinFile, ThemeLoadListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        // Any mode other than MODE_SKIN_FILE gives an empty skin, which is the built-in one.
        // skinFile is read only for mode 4.
        Properties skin = mode == MODE_SKIN_FILE ? load(skinFile) : new Properties();
        // On failure the current skin is kept and no theme listener is told.
        if (skin == null) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        // The skin is swapped before onSuccess and before the theme listeners run, so both already
        // see the new values through the getters.
        mSkin = skin;
        if (listener != null) {
            listener.onSuccess();
        }
        boolean moon = ConfigMgr.getInstance().getReadConfig().isNightMode();
        for (OnThemeChangedListener l : mListeners) {
            l.onThemeChanged(moon);
        }
    }

    public void addThemeChangedListener(OnThemeChangedListener listener) {
        // addIfAbsent stops a listener from being registered, and so notified, twice.
        mListeners.addIfAbsent(listener);
    }

    public void removeThemeChangedListener(OnThemeChangedListener listener) {
        mListeners.remove(listener);
    }
}
