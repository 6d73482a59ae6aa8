/*
 * Room interface for detail_article rows: insert with replace, LiveData of one article by id, and
 * a blocking read of its etag and last_modified.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.article.cache.ArticleDetailEntity;
import app.model.TimeFlag;

@Dao
public interface DetailArticleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ArticleDetailEntity article);

    @Query("select * from detail_article where id = :id")
    LiveData<ArticleDetailEntity> observeById(String id);

    @Query("select etag, last_modified from detail_article where id = :id")
    TimeFlag findSyncInfoById(String id);
}
