/*
 * Room interface for per-language category rows: insert with replace, LiveData of a language's row
 * and of its row count, and a blocking read of its etag and last_modified.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.article.cache.CategoryEntity;
import app.model.TimeFlag;

/**
 * The categories table: one row per language with the ids of its categories.
 */
@Dao
public interface CategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CategoryEntity entity);

    @Query("select * from categories where language = :language")
    LiveData<CategoryEntity> observeByLanguage(String language);

    /**
     * Returns null when the language has no row.
     */
    @Query("select etag, last_modified from categories where language = :language")
    TimeFlag findSyncInfo(String language);

    @Query("select count(*) from categories where language = :language")
    LiveData<Integer> countByLanguage(String language);
}
