/*
 * Room database for download records at schema version 2, shared as one process-wide instance.
 * getDatabase builds it lazily with double-checked locking. create picks an in-memory or
 * file-backed database and registers the migration from version 1.
 */
package org.elmeno.elmeno.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.download.DownloadEntity
import app.download.dao.DownloadDao
import org.elmeno.elmeno.MyApp

@Database(
    entities = [DownloadEntity::class],
    version = 2,
    exportSchema = false
)
abstract class DownloadDb : RoomDatabase() {

    abstract val downloadDao: DownloadDao

    /**
     * Returns the same DAO as the property, for callers that use method-call syntax.
     */
    fun downloadDao(): DownloadDao = downloadDao

    companion object {

        /**
         * Volatile so a thread reading outside the lock sees a fully published instance.
         */
        @Volatile private var INSTANCE: DownloadDb? = null

        fun create(useInMemory: Boolean): DownloadDb {
            val builder = if (useInMemory) {
                Room.inMemoryDatabaseBuilder(MyApp.appContext, DownloadDb::class.java)
            } else {
                Room.databaseBuilder(
                    MyApp.appContext, DownloadDb::class.java, "mh_download.db"
                )
            }
            return builder
                .addMigrations(object : Migration(1, 2) {
                    override fun migrate(database: SupportSQLiteDatabase) {
                        database.execSQL("ALTER TABLE download ADD COLUMN article_name TEXT NOT NULL DEFAULT ''")
                        database.execSQL("ALTER TABLE download ADD COLUMN article_date TEXT NOT NULL DEFAULT ''")
                    }
                })
                .build()
        }

        /**
         * useInMemory matters only on the first call; later calls return the existing instance
         * whatever flag they pass.
         */
        fun getDatabase(useInMemory: Boolean): DownloadDb {
            var db = INSTANCE
            if (db == null) {
                synchronized(this) {
                    // Re-read under the lock so two threads that both saw null do not each build a
                    // database.
                    db = INSTANCE
                    if (db == null) {
                        db = create(useInMemory)
                        INSTANCE = db
                    }
                }
            }
            return db!!
        }
    }
}
