/*
 * Room queries on search_item_list, whose rows are read back in rowId order; insert replaces a row
 * with the same key, and loadPaged feeds a paged list whose pages are invalidated when the table
 * changes.
 */
package app.search.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import model.SearchItemEntity;

@Dao
public interface SearchDao {
    @Query("delete from search_item_list")
    void clear();

    @Query("select * from search_item_list order by rowId")
    DataSource.Factory<Integer, SearchItemEntity> loadPaged();

    @Query("update search_item_list set is_read = :isRead where rowId = :id")
    void updateRecord(String id, int isRead);

    @Query("select count(*) from search_item_list")
    int count();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<SearchItemEntity> items);
}
