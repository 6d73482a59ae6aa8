/*
 * Declares the Room queries over the download table: storing a download row, reading rows newest
 * first by task_time as a list or a paged source, changing a row's state and progress, counting
 * rows by state, and deleting rows. DownloadDaoImpl supplies the body of each one.
 */
package app.download.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.download.DownloadEntity;

import java.util.List;

@Dao
public interface DownloadDao {

    /**
     * A row that conflicts with the new one is replaced rather than failing the insert, so
     * inserting again with the same id overwrites the stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DownloadEntity entity);

    /**
     * Returns 0 when no row has this id, so a stored id of 0 cannot be told apart from a missing
     * row.
     */
    @Query("select id from download where id = :id")
    int findId(int id);

    @Query("select * from download order by task_time desc")
    DataSource.Factory<Integer, DownloadEntity> queryAllPaged();

    @Query("delete from download")
    void deleteAll();

    @Query("delete from download where id =:id")
    void deleteById(String id);

    @Query("select * from download order by task_time desc")
    List<DownloadEntity> queryAll();

    @Query("update download set download_state = :downloadState, error_info = :errorInfo where id =:id")
    void updateState(int id, int downloadState, String errorInfo);

    @Query("select count(id) from download where download_state in (:downloadStates)")
    int countByStates(List<Integer> downloadStates);

    @Query("select count(id) from download where download_state = :downloadState")
    int countByState(int downloadState);

    /**
     * Unlike updateProgress, this sets error_info to an empty string rather than to a value from
     * the caller.
     */
    @Query("\n"
            + "       update download set\n"
            + "       total_size = 0,\n"
            + "       download_size = 0,\n"
            + "       download_speed = 0,\n"
            + "       download_state = :downloadState, error_info = ''\n"
            + "       where id =:id\n"
            + "    ")
    void resetProgress(int id, int downloadState);

    @Query("\n"
            + "       update download set\n"
            + "       total_size = :totalSize,\n"
            + "       download_size = :downloadSize,\n"
            + "       download_speed = :downloadSpeed,\n"
            + "       download_state = :downloadState, error_info = :errorInfo\n"
            + "       where id =:id\n"
            + "    ")
    void updateProgress(int id, long totalSize, long downloadSize, int downloadSpeed, int downloadState, String errorInfo);

    @Query("select download_state from download where id =:id")
    int getDownloadState(int id);
}
