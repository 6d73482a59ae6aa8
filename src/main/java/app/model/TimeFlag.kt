package app.model

import androidx.room.ColumnInfo

/** The ETag and Last-Modified a feed was served with, kept to ask for it conditionally. */
data class TimeFlag(
    @ColumnInfo(name = "etag") val eTag: String?,
    @ColumnInfo(name = "last_modified") val lastModified: String?
)
