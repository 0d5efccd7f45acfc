/*
 * exists answers false for a null path instead of throwing.
 */
package util;

import java.io.File;

public class FileUtil {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
