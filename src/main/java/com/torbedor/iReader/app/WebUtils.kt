/*
 * Sets a per-process WebView data directory suffix on Android P and later, then checks one WebView
 * lock file so a lock still held elsewhere does not block this process. handleMultiProcess builds
 * the candidate lock-file paths for the current process. The first of them that exists goes to
 * tryLockOrRecreateFile. That method tries an exclusive lock and, when the lock is held or the
 * attempt throws, deletes the file and recreates it through createFile. Each method catches
 * Throwable and only logs it, so nothing reaches the caller.
 */
package com.torbedor.iReader.app

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import androidx.annotation.RequiresApi
import com.torbedor.iReader.tools.LOG
import com.torbedor.widge.widget.WidgetUtil
import java.io.File
import java.io.RandomAccessFile
import java.util.HashSet

object WebUtils {
    /**
     * Creates the file only when isModify is true and the file is absent. Callers pass the result
     * of delete, so a new file appears only after a successful delete.
     */
    private fun createFile(file: File, isModify: Boolean) {
        try {
            if (!isModify || file.exists()) return
            file.createNewFile()
        } catch (t: Throwable) {
            LOG.e(t)
        }
    }

    /**
     * The platform call must happen before any WebView is created in the process, and a failure is
     * only logged.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun setDataDirectorySuffix(suffix: String) {
        try {
            WebView.setDataDirectorySuffix(suffix)
        } catch (t: Throwable) {
            LOG.e(t)
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun tryLockOrRecreateFile(lockFile: File) {
        try {
            RandomAccessFile(lockFile, "rw").use { randomAccessFile ->
                val lock = randomAccessFile.channel.tryLock()
                if (lock == null) {
                    //当前文件已被其他进程加锁，删除后重新创建
                    createFile(lockFile, lockFile.delete())
                    return
                } else {
                    // The lock is released at once, because this only checks whether the file can
                    // be locked.
                    lock.close()
                }
            }
        } catch (t: Throwable) {
            LOG.e(t)
            // When opening or locking throws, the file is still deleted and recreated, but only if
            // it existed and the delete succeeded.
            val isSuccess = if (lockFile.exists()) lockFile.delete() else false
            createFile(lockFile, isSuccess)
        }
    }

    /**
     * 为当前进程设置WebView数据目录后缀，并检查WebView数据目录的锁文件
     */
    fun handleMultiProcess(context: Context, processName: String) {
        //仅在Android P以上处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val lockFiles = HashSet<String>()
        try {
            val dataDirectoryPath = context.dataDir.absolutePath
            // In a secondary process, for example "com.app:remote", the suffix is set and the lock
            // path becomes app_webview_com.app:remote/webview_data.lock.
            if (!TextUtils.equals(context.packageName, processName)) {
                val complexProcessName = processName.ifEmpty { context.packageName }
                setDataDirectorySuffix(complexProcessName)
                val suffix = "_$complexProcessName"
                lockFiles.apply {
                    //webview锁定自己进程WebView的文件
                    add("$dataDirectoryPath/app_webview${suffix}/webview_data.lock")
                    if (WidgetUtil.isHuaWei()) {
                        //华为的webview
                        add("$dataDirectoryPath/app_hws_webview${suffix}/webview_data.lock")
                    }
                }
            } else {
                //设置公共WebView文件的路径
                val suffix = "_$processName"
                lockFiles.apply {
                    //webview锁定自己进程的WebView文件
                    add("$dataDirectoryPath/app_webview/webview_data.lock")
                    add("$dataDirectoryPath/app_webview$suffix/webview_data.lock")
                    if (WidgetUtil.isHuaWei()) {
                        //华为的webview
                        add("$dataDirectoryPath/app_hws_webview/webview_data.lock")
                        add("$dataDirectoryPath/app_hws_webview${suffix}/webview_data.lock")
                    }
                }
            }
            // HashSet iteration order is unspecified, and only the first existing file found is
            // handled because of the break.
            for (lockFilePath in lockFiles) {
                val lockFile = File(lockFilePath)
                if (lockFile.exists()) {
                    tryLockOrRecreateFile(lockFile)
                    break
                }
            }
        } catch (t: Throwable) {
            LOG.e(t)
        }
    }
}
