package app.model

import android.net.Uri

/** A file to download, open or delete, and what to show about it. */
data class FileInfo(
    val action: FileAction = FileAction.ACTION_DOWNLOAD,
    val downUrl: String = "",
    val filePath: String = "",
    val title: String = "",
    val subtitle: String = "",
    val articleName: String = "",
    val articleDate: String = "",
    val actionOnAll: Boolean = false,
    val uri: Uri? = null
) {
    /** Whether the file can be found: by its document URI or by its path. */
    fun hasDownloadSource(): Boolean = uri != null || filePath.isNotEmpty()
}
