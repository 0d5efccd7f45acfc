/*
 * Turns a page's app description into an APK download record of type 6, saved under the download
 * folder's full path for its file name, with the package name and version code attached as the
 * record's extension. parseSoft reads the address from the same JSON, while parseApp takes it from
 * its caller.
 */
package app.download.web;

import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;

import org.json.JSONObject;

/**
 * A web page's app (its name, package, version, APK address) as a download record of type 6.
 */
public class DownloadInforParser {
    public static final int TYPE_APK = 6;

    /** From the page's "addSoft": DownloadUrl, PackageName, ApkName, Name, VersionCode. */
    public static FileDownloadInfor parseSoft(JSONObject obj) {
        return parseApp(obj, obj.optString("DownloadUrl", ""));
    }

    public static FileDownloadInfor parseApp(JSONObject data, String url) {
        String packageName = data == null ? "" : data.optString("PackageName", "");
        String fileName = data == null ? "" : data.optString("ApkName", "");
        // A missing ApkName falls back to the package name, so PackageName "com.a.b" gives
        // "com.a.b.apk"; with null data both are empty and the file is ".apk".
        if (fileName.isEmpty()) {
            fileName = packageName + ".apk";
        }
        String name = data == null ? fileName : data.optString("Name", fileName);
        FileDownloadInfor infor = new FileDownloadInfor(TYPE_APK, FileDownloadConfig.getDownloadFullPath(fileName), 0, null, url, fileName,
                "", "", null, null, 0.0, name, false, null, "", null);
        // A missing VersionCode reads as 0 through optInt.
        infor.mFileInforExt = new FileDownloadInfor.FileInforExt(packageName, data == null ? 0 : data.optInt("VersionCode"));
        return infor;
    }
}
