/*
 * Routes file operations on paths relative to a storage root to one of two backends, chosen once
 * when the object loads. On Android 10 (API 29) and later it uses DocumentTreeAccess with the
 * relative path; otherwise it uses JavaFileAccess with the path prefixed by
 * SdcardSettings.sdcardPath. A trailing separator marks a directory in both backends.
 */
package util.file

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import app.media.AppLogger
import org.elmeno.elmeno.MyApp
import java.io.DataOutputStream
import java.io.File

object FileManager {
    private val scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * With sdcardPath "/storage/emulated/0", "Sampleapp/Download/" becomes
     * "/storage/emulated/0/Sampleapp/Download/"; an empty root leaves only a leading separator
     * before the path.
     */
    private fun resolvePath(filePath: String): String {
        return getSdcardRoot() + File.separator + filePath
    }

    private fun getSdcardRoot(): String {
        return if (SdcardSettings.sdcardPath.isNotEmpty()) {
            SdcardSettings.sdcardPath
        } else {
            AppLogger.log("DFile", "FileManager.pathSdcard is EMPTY!")
            ""
        }
    }

    /**
     * 创建空文件，若该文件的父目录未创建则创建相应目录
     *
     * @param file 文件路径
     *
     * @return 是否创建成功
     */
    fun createFile(file: String): Boolean {
        return if (scopedStorage) DocumentTreeAccess.ensureDocumentPath(file)
        else JavaFileAccess.createFileWithParents(resolvePath(file))
    }

    /**
     * 判断一个 File 记录是否文件（注意：目录默认不是文件）
     *
     * @param fileName 待判定路径
     * @return true if path is a file
     */
    fun isFile(fileName: String): Boolean {
        return if (scopedStorage) DocumentTreeAccess.isDocumentFile(fileName)
        else JavaFileAccess.isFile(resolvePath(fileName))
    }

    fun isScopedStorage(): Boolean {
        return scopedStorage
    }

    fun deleteFile(fileName: String): Boolean {
        return if (scopedStorage) DocumentTreeAccess.deleteDocument(fileName)
        else JavaFileAccess.deleteFile(resolvePath(fileName))
    }

    fun getFileSize(fileName: String): Long {
        return if (scopedStorage) DocumentTreeAccess.getDocumentSize(fileName)
        else JavaFileAccess.getFileSize(resolvePath(fileName))
    }

    /**
     * 获取文件扩展名
     */
    fun getFileExtension(fileName: String): String {
        // Pure string handling on the last path segment, with no storage access and no backend
        // routing.
        return File(fileName).extension
    }

    fun openOutputStream(
        fileName: String,
        append: Boolean
    ): DataOutputStream? {
        return if (scopedStorage) DocumentTreeAccess.openDocumentStream(fileName, append)
        else JavaFileAccess.openOutputStream(resolvePath(fileName), append)
    }

    fun getFileName(fileName: String): String {
        return File(fileName).name
    }

    fun getFileUri(filePath: String): Uri? {
        return if (scopedStorage) DocumentTreeAccess.getDocumentUri(filePath)
        else {
            // The authority must match a FileProvider declared in the app manifest; before
            // Lollipop a plain file URI is returned instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getUriForFile(Context, String authority, File file)
                FileProvider.getUriForFile(MyApp.appContext,
                    MyApp.appContext.packageName + ".fileProvider",
                    File(resolvePath(filePath))
                )
            } else {
                Uri.fromFile(File(resolvePath(filePath)))
            }
        }
    }

    fun getDownloadPath(url: String): String {
        return "Sampleapp/Download/" + getFileName(url)
    }
}
