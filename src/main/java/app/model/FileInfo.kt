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
    /** Whether there is a file to open: a path, or a document uri under scoped storage. */
    fun hasDownloadSource(): Boolean = filePath.isNotEmpty() || uri != null
}
