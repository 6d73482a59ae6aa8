/*
 * Room database for cached news: categories, today's-news categories, other categories, article
 * details, articles and sync records, with one DAO getter per area. getDatabase builds a single
 * shared instance lazily under double-checked locking. On that first build it also checks whether
 * a file named mh_news.db exists and, if so, posts true to a private LiveData. Any version change
 * without migrations drops and recreates the tables.
 */
package org.elmeno.elmeno.db

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.article.cache.ArticleDetailEntity
import app.article.cache.CategoryEntity
import app.article.cache.OtherCategoryEntity
import app.article.cache.TodayNewsCategoryEntity
import app.dao.ArticleDao
import app.dao.CategoryDao
import app.dao.CategoryItemDao
import app.dao.CategoryOfTodayNewsDao
import app.dao.DetailArticleDao
import app.dao.OtherCategoryDao
import app.sync.SyncEntity
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.vo.news.Article
import org.elmeno.elmeno.vo.news.Category

@Database(
    entities = [
        CategoryEntity::class,
        Category::class,
        TodayNewsCategoryEntity::class,
        OtherCategoryEntity::class,
        ArticleDetailEntity::class,
        Article::class,
        SyncEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class NewsDb : RoomDatabase() {

    abstract fun getTodayNewsDao(): CategoryOfTodayNewsDao

    abstract fun getCategoryDao(): CategoryDao

    abstract fun getCategoryItemDao(): CategoryItemDao

    abstract fun getOtherCategoryDao(): OtherCategoryDao

    abstract fun getDetailArticleDao(): DetailArticleDao

    abstract fun getArticleDao(): ArticleDao

    /**
     * Each instance has its own LiveData, and it only ever receives true.
     */
    private val dbExists = MutableLiveData<Boolean>()

    private fun notifyDatabaseExists() {
        // postValue may be called from any thread; observers get the value later on the main
        // thread.
        dbExists.postValue(true)
    }

    private fun checkDatabaseFile(context: Context) {
        // getDatabasePath only resolves the path and creates nothing. An in-memory build has no
        // file, so only a file-backed database under this name makes the check pass.
        val dbFile = context.getDatabasePath("mh_news.db")
        if (dbFile.exists()) {
            notifyDatabaseExists()
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: NewsDb? = null

        fun buildDatabase(useInMemory: Boolean): NewsDb {
            val builder = if (useInMemory) {
                Room.inMemoryDatabaseBuilder(MyApp.appContext, NewsDb::class.java)
            } else {
                Room.databaseBuilder(
                    MyApp.appContext,
                    NewsDb::class.java,
                    "mh_news.db"
                )
            }
            return builder
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * useInMemory matters only on the first call; later calls return the existing instance.
         */
        fun getDatabase(useInMemory: Boolean): NewsDb {
            var db = INSTANCE
            if (db == null) {
                synchronized(this) {
                    db = INSTANCE
                    if (db == null) {
                        db = buildDatabase(useInMemory)
                        // Runs under the lock before INSTANCE is published, so the file check
                        // happens exactly once, on the build that creates the instance.
                        db!!.checkDatabaseFile(MyApp.appContext)
                        INSTANCE = db
                    }
                }
            }
            return db!!
        }
    }
}
