/*
 * One instance, made when the class loads and shared by all callers.
 */
package n9;

/**
 * The reader's settings. Each one is written to the preferences as it changes, so saving has nothing left to do.
 */
public class ReaderSettings {
    private static final ReaderSettings sInstance = new ReaderSettings();

    public static ReaderSettings getInstance() {
        return sInstance;
    }

    public void save() {
    }
}
