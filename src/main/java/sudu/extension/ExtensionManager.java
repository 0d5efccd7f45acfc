/*
 * isEnabled always returns false, and the foreground and background hooks have empty bodies, so
 * calling them in any order changes nothing.
 */
package sudu.extension;

/**
 * The app's extensions (add-on modules): none is enabled in this build.
 */
public class ExtensionManager {
    private static final ExtensionManager sInstance = new ExtensionManager();

    public static boolean isEnabled() {
        return false;
    }

    public static ExtensionManager getInstance() {
        return sInstance;
    }

    public void onForeground() {
    }

    public void onBackground() {
    }
}
