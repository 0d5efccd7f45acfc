/*
 * An eagerly created singleton. Each call to setSubmitFailed hands the flag to SPHelper under the
 * key editor_submit_failed.
 */
package settings;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The reader's own settings: whether the last submission of a comment failed.
 */
public class ReaderSettings {
    private static final ReaderSettings sInstance = new ReaderSettings();

    public static ReaderSettings getInstance() {
        return sInstance;
    }

    public void setSubmitFailed(boolean failed) {
        SPHelper.getInstance().setBoolean("editor_submit_failed", failed);
    }
}
