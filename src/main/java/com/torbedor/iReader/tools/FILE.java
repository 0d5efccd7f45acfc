package com.torbedor.iReader.tools;

import java.io.File;

public class FILE {
    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }
}
