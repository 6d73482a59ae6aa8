/*
 * Room data access for the article table: batch insert with replace, deletes and counts, updates
 * of the bookmark, cache and read flags, and raw queries returned as a list, a paged source or
 * LiveData. byIds builds a raw query for a set of ids that returns the rows in the caller's order,
 * and its result is passed to one of the raw query methods.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.article.cache.ArticleStatus;
import org.elmeno.elmeno.vo.news.Article;

import java.util.List;

@Dao
public abstract class ArticleDao {
    /**
     * With REPLACE, an incoming article whose key matches an existing row replaces that row
     * instead of failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(List<Article> entities);

    @Query("delete from article where id in (:ids)")
    public abstract void deleteByIds(List<String> ids);

    @Query("select count(*) from article where is_bookmarked = 1")
    public abstract int countBookmarked();

    @Query("select count(*) from article where is_bookmarked = 1 and bookmark_date < :date2")
    public abstract int countBookmarkedBefore(String date2);

    @Query("SELECT id, is_read, is_bookmarked, bookmark_date, is_cached FROM article WHERE id in (:ids)")
    public abstract List<ArticleStatus> findStatesByIds(List<String> ids);

    /**
     * This read has no observedEntities, so it runs once and is not rerun when the table changes.
     */
    @RawQuery
    public abstract List<Article> rawQueryList(SupportSQLiteQuery query);

    @Query("select * from article where is_bookmarked = 1 ORDER BY bookmark_date desc, date_string desc")
    public abstract List<Article> getBookmarked();

    /**
     * observedEntities tells Room's invalidation tracker that the raw query reads article, so the
     * paged source is invalidated when that table is written.
     */
    @RawQuery(observedEntities = Article.class)
    public abstract DataSource.Factory<Integer, Article> rawQueryPaged(SupportSQLiteQuery query);

    @RawQuery(observedEntities = Article.class)
    public abstract LiveData<List<Article>> rawQueryLive(SupportSQLiteQuery query);

    @Query("SELECT * FROM article WHERE id = :id")
    public abstract LiveData<Article> findLiveById(String id);

    @Query("update article set is_bookmarked = :isBookmarked, is_cached =:isCached, is_read =:isRead, bookmark_date =:bookmarkDate where id = :id")
    public abstract void updateBookmarkAndCache(String id, int isBookmarked, String bookmarkDate, int isCached, int isRead);

    @Query("update article set is_bookmarked = :isBookmarked, bookmark_date =:bookmarkDate where id = :id")
    public abstract void updateBookmark(String id, int isBookmarked, String bookmarkDate);

    @Query("update article set is_bookmarked = :isBookmarked, bookmark_date =:bookmarkDate")
    public abstract void updateAllBookmarks(int isBookmarked, String bookmarkDate);

    /**
     * Room binds parameters by name, so the order of this method's arguments need not match their
     * order in the SQL.
     */
    @Query("update article set is_bookmarked = :isBookmarked, bookmark_date =:bookmarkDate where bookmark_date < :date2")
    public abstract void updateBookmarkDates(String date2, String bookmarkDate, int isBookmarked);

    @Query("update article set is_cached = :isCached where id = :id")
    public abstract void updateCached(String id, int isCached);

    /**
     * The articles with these ids, in the order of the list: "select * from article where id in
     * (?,?) order by case id when ? then 0 when ? then 1 end".
     */
    public static SupportSQLiteQuery byIds(List<String> ids) {
        final StringBuilder sql = new StringBuilder("select * from article where id in (");
        final StringBuilder order = new StringBuilder(" order by case id");
        // Each id is bound twice. The first half of args fills the IN placeholders and the second
        // half fills the CASE placeholders, in the order they appear. For ids [x, y], args is [x,
        // y, x, y].
        final Object[] args = new Object[ids.size() * 2];
        for (int i = 0; i < ids.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
            // Each id maps to its position in the list, so rows sort in the order of ids.
            order.append(" when ? then ").append(i);
            args[i] = ids.get(i);
            args[ids.size() + i] = ids.get(i);
        }
        return new SimpleSQLiteQuery(sql.append(")").append(order).append(" end").toString(), args);
    }
}
