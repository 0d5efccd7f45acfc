/*
 * Builds absolute paths under the app's private files folder, in the subfolders skin, icon and
 * download. The folders themselves are not created here.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.IreaderApplication;

import java.io.File;

/**
 * Where downloaded files go: skin packages, the unpacked skins, and the keys of fetched icons.
 */
public class FileDownloadConfig {
    private static String dir(String name) {
        return new File(IreaderApplication.getInstance().getFilesDir(), name).getAbsolutePath();
    }

    /** Where the package of the skin named so is downloaded to. */
    public static String getSkinDownloadPath(String skinName) {
        // For the skin "night" this gives FILES/skin/night.zip, beside its unpack folder
        // FILES/skin/night. FileDownloadManager.getProperty recognises skin packages by exactly
        // this parent folder name.
        return dir("skin") + File.separator + skinName + ".zip";
    }

    /** The folder the skin is unpacked into. */
    public static String getSkinUnzipDstPath(String skinName) {
        return dir("skin") + File.separator + skinName;
    }

    /** The key an icon fetched from url is kept under. */
    public static String getDownloadFullIconPathHashCode(String url) {
        // The file name is the url's String.hashCode in decimal, which may be negative.
        return dir("icon") + File.separator + url.hashCode();
    }

    /** Where a downloaded file (an app's APK) goes. */
    public static String getDownloadFullPath(String fileName) {
        return dir("download") + File.separator + fileName;
    }
}
