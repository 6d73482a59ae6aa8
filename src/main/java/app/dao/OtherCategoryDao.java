/*
 * Room access to category_of_others rows by id: findSyncInfoById maps just the etag and
 * last_modified columns onto TimeFlag, the LiveData queries re-emit the row as the table changes,
 * and insert replaces a same-key row.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.article.cache.OtherCategoryEntity;
import app.model.TimeFlag;

@Dao
public interface OtherCategoryDao {
    @Query("select etag, last_modified from category_of_others where id = :id")
    TimeFlag findSyncInfoById(String id);

    @Query("select * from category_of_others where id =:id")
    LiveData<OtherCategoryEntity> findLiveById(String id);

    @Query("select * from category_of_others where id =:id")
    LiveData<OtherCategoryEntity> observeById(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OtherCategoryEntity category);
}
