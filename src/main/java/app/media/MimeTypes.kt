package app.media

import android.webkit.MimeTypeMap

/** MIME types by file extension; unknown extensions are plain binary data. */
object MimeTypes {
    fun getMimeTypeForExtension(extension: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: "application/octet-stream"

    fun getMimeTypeFromPath(path: String): String =
        getMimeTypeForExtension(path.substringAfterLast('.', ""))
}
