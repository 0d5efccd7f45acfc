/*
 * Resolves a "video" folder under the app's cache directory, creating it on demand, and derives a
 * per-url length file inside it.
 */
package util;

import com.torbedor.iReader.app.IreaderApplication;

import java.io.File;

/**
 * Where the video cache keeps its chunk files and the videos' lengths.
 */
public class CacheDirs {
    /** The video cache folder, or null when it cannot be made. */
    public static File getCacheDir() {
        File dir = new File(IreaderApplication.getInstance().getCacheDir(), "video");
        // An existing folder is reused. If mkdirs fails, null comes back, and getLengthFile passes
        // that null on.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /** The file that keeps the length of the video at url. */
    public static File getLengthFile(String url) {
        File dir = getCacheDir();
        // The same url always maps to the same file: its hash plus ".len".
        return dir == null ? null : new File(dir, UrlHasher.hash(url) + ".len");
    }
}
