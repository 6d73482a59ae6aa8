package permission

import android.Manifest

/** The storage permissions the app asks for, and the file extensions (lower case, no dot) it routes by kind. */
object PermissionList {
    val storagePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    val imageExtensions = listOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
    val audioExtensions = listOf("mp3", "wav", "wma", "m4a", "aac", "amr", "ogg")
    val videoExtensions = listOf("mp4", "3gp", "avi", "wmv", "flv", "mov", "rmvb", "rm")
    private val archiveExtensions = listOf("zip", "rar", "7z", "gz", "tar", "apk", "pdf", "doc", "docx", "txt")
    private val lollipopMediaExtensions = listOf("mkv", "webm", "flac", "opus")

    /** Media a link may point to: audio and video. */
    val primaryList = audioExtensions + videoExtensions
    /** Other files a link may point to: archives, packages and documents. */
    val secondaryList = archiveExtensions

    fun requiredPermissions(): Array<String> = storagePermissions
    fun getArchiveExtensions(): List<String> = archiveExtensions
    fun imageSuffixes(): List<String> = imageExtensions
    fun mediaSuffixes(): List<String> = primaryList
    fun lollipopMediaSuffixes(): List<String> = lollipopMediaExtensions
}
