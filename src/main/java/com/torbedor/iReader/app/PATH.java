/*
 * Builds absolute paths under the app's internal files directory. It needs the application
 * instance, so a call made before onCreate throws.
 */
package com.torbedor.iReader.app;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class PATH {
    /** The book or drama to offer at the next cold start (JSON of a ColdBook). */
    public static String getColdOpenBookFilePath() {
        return new File(IreaderApplication.getInstance().getFilesDir(), "cold_open_book.json").getAbsolutePath();
    }

    /** The emoji packs' pictures (ends with a separator). */
    public static String getEmotDir() {
        // The trailing separator lets callers append a file name directly.
        return new File(IreaderApplication.getInstance().getFilesDir(), "emot").getAbsolutePath() + File.separator;
    }
}
