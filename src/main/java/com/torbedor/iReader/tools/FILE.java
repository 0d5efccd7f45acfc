/*
 * Checks and deletes a file by path. A null path gives false without touching the disk.
 */
package com.torbedor.iReader.tools;

import java.io.File;

public class FILE {
    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes the file; true when it was there and is gone. */
    public static boolean delete(String path) {
        // File.delete also returns false for a directory that still has contents.
        return path != null && new File(path).delete();
    }
}
