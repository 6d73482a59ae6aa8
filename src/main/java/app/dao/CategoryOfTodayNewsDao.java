/*
 * Declares the Room queries for the category_of_today_news table: observing or inserting one
 * category row, reading its etag and last_modified, deleting it, and finding rows for a language
 * by id.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.article.cache.TodayNewsCategoryEntity;
import app.model.TimeFlag;

import java.util.List;

@Dao
public interface CategoryOfTodayNewsDao {
    /**
     * Latest means the row holding the greatest id among rows of that language, compared by
     * SQLite's ordering of the stored values. If the language has no rows, the subquery yields
     * NULL and the LiveData emits null.
     */
    @Query("select * from category_of_today_news where id = " +
            "(select max(id) from category_of_today_news where language = :languageName)")
    LiveData<TodayNewsCategoryEntity> observeLatestInLanguage(String languageName);

    @Query("select * from category_of_today_news where id =:id")
    LiveData<TodayNewsCategoryEntity> observeById(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TodayNewsCategoryEntity category);

    @Query("select etag, last_modified from category_of_today_news where id =:id")
    TimeFlag findValidatorsById(String id);

    @Query("delete from category_of_today_news where id = :id")
    void deleteById(String id);

    /**
     * Rows count as older when their id sorts below cateId under the same ordering that max(id)
     * uses, so this matches what observeLatestInLanguage treats as newest.
     */
    @Query("select * from category_of_today_news where language = :languageName and id < :cateId")
    List<TodayNewsCategoryEntity> findOlderInLanguage(String languageName, String cateId);

    @Query("select * from category_of_today_news where language = :languageName and id = :cateId")
    List<TodayNewsCategoryEntity> findByLanguageAndId(String languageName, String cateId);
}
