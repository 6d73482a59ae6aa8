package app.sync

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.TimeFlag

/**
 * The validators (etag, last_modified) last seen for a url.
 */
@Entity(tableName = "sync")
data class SyncEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @Embedded
    val syncInfo: TimeFlag?
)
