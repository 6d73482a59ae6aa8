package permission

/**
 * File suffixes (lower case, without the dot, as File.extension gives them) that decide how a
 * downloaded file is opened.
 */
object PermissionList {
    fun imageSuffixes(): Collection<String> = listOf("jpg", "jpeg", "png", "gif", "bmp", "webp")

    fun mediaSuffixes(): Collection<String> = listOf("mp3", "mp4", "m4a", "aac", "wav", "ogg", "3gp", "wma")

    fun lollipopMediaSuffixes(): Collection<String> = listOf("flac", "mkv", "webm")
}
