/*
 * Room interface for category rows: batch insert with replace, and LiveData of selected categories
 * in one language.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import org.elmeno.elmeno.vo.news.Category;

import java.util.List;

/**
 * The category table: one row per language and category id.
 */
@Dao
public interface CategoryItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Category> categories);

    /**
     * The cast makes display_order sort as a number, so "10" comes after "9" instead of after "1".
     */
    @Query("select * from category where language = :language and category_id in (:ids) order by cast(display_order as integer)")
    LiveData<List<Category>> observeByIds(String language, List<String> ids);
}
