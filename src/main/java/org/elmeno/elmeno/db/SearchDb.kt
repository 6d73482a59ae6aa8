/*
 * Room database for search result items, shared as one lazily built instance through
 * double-checked locking. A version change without migrations wipes the stored items and recreates
 * the schema.
 */
package org.elmeno.elmeno.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import model.SearchItemEntity
import app.search.dao.SearchDao
import org.elmeno.elmeno.MyApp

@Database(
    entities = [SearchItemEntity::class],
    version = 1,
    exportSchema = false
)
abstract class SearchDb : RoomDatabase() {

    abstract val searchDao: SearchDao

    companion object {

        /**
         * Volatile so a thread reading outside the lock sees a fully published instance.
         */
        @Volatile private var INSTANCE: SearchDb? = null

        fun buildDatabase(useInMemory: Boolean): SearchDb {
            val builder = if (useInMemory) {
                Room.inMemoryDatabaseBuilder(MyApp.appContext, SearchDb::class.java)
            } else {
                Room.databaseBuilder(MyApp.appContext, SearchDb::class.java, "mh_search.db")
            }
            // No migrations are registered, so any schema version change discards all stored
            // search items.
            return builder.fallbackToDestructiveMigration().build()
        }

        /**
         * useInMemory matters only on the first call; later calls return the existing instance.
         */
        fun getDatabase(useInMemory: Boolean): SearchDb {
            var db = INSTANCE
            if (db == null) {
                synchronized(this) {
                    db = INSTANCE
                    if (db == null) {
                        db = buildDatabase(useInMemory)
                        INSTANCE = db
                    }
                }
            }
            return db!!
        }
    }
}
