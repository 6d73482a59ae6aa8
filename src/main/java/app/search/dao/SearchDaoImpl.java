/*
 * Runs the SearchDao statements on a RoomDatabase: writes reuse shared prepared statements inside
 * a transaction, count acquires a RoomSQLiteQuery and releases it with its cursor, and the paged
 * read maps each cursor row onto a SearchItemEntity. Column order in the insert SQL and the bind
 * indices must stay in step, and every row is keyed by its rowId.
 */
package app.search.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.SearchItemEntity;

/**
 * Room DAO for the search_item_list table; rows are kept in rowId order.
 */
public final class SearchDaoImpl implements SearchDao {
  /**
   * The database that every statement and transaction here runs against.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE; built once and reused for every insert call.
   */
  private final EntityInsertionAdapter<SearchItemEntity> __insertionAdapterOfSearchItemEntity;

  /**
   * Statements shared across calls: each use acquires one and releases it in a finally block, so a
   * failing write still gives it back.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRecord;

  public SearchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchItemEntity = new EntityInsertionAdapter<SearchItemEntity>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders in column order, filled by bind through 1-based indexes, so adding a
        // column means changing both; REPLACE lets a row with an existing rowId overwrite it.
        return "INSERT OR REPLACE INTO `search_item_list` (`sp_title`,`sp_url`,`sp_excerpt`,`sp_meta_date`,`sp_meta_grade`,`is_read`,`next_page_url`,`rowId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchItemEntity value) {
        // The five text columns take placeholders 1 to 5 and a null field becomes SQL NULL, e.g. a
        // null excerpt binds NULL at index 3.
        final String[] _values = {value.getSpTitle(), value.getSpUrl(), value.getSpExcerpt(),
            value.getSpMetaDate(), value.getSpMetaGrade()};
        for (int _i = 0; _i < _values.length; _i++) {
          if (_values[_i] == null) {
            stmt.bindNull(_i + 1);
          } else {
            stmt.bindString(_i + 1, _values[_i]);
          }
        }
        // SQLite has no boolean type, so is_read is stored as 1 or 0.
        stmt.bindLong(6, value.isRead() ? 1 : 0);
        if (value.getNextPage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNextPage());
        }
        // rowId is bound as given, so it decides which existing row gets replaced.
        stmt.bindLong(8, value.getRowId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from search_item_list";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update search_item_list set is_read = ? where rowId = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clear() {
    // Fails fast if called from inside a suspending transaction, which this blocking call cannot
    // join.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only when setTransactionSuccessful ran, so an exception rolls the
      // delete back; the statement is released either way.
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, SearchItemEntity> loadPaged() {
    final String _sql = "select * from search_item_list order by rowId";
    // No arguments to bind; the query object is made once and handed to every data source the
    // factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, SearchItemEntity>() {
      @Override
      public LimitOffsetDataSource<SearchItemEntity> create() {
        // Counts and pages the query with LIMIT and OFFSET and watches search_item_list, so a
        // change to the table invalidates the source and a new one is made from this factory.
        return new LimitOffsetDataSource<SearchItemEntity>(__db, _statement, false, true, "search_item_list") {
          @Override
          protected List<SearchItemEntity> convertRows(Cursor cursor) {
            // Column indexes are looked up by name once per page; a missing column throws rather
            // than reading the wrong field.
            final int _cursorIndexOfSpTitle = CursorUtil.getColumnIndexOrThrow(cursor, "sp_title");
            final int _cursorIndexOfSpUrl = CursorUtil.getColumnIndexOrThrow(cursor, "sp_url");
            final int _cursorIndexOfSpExcerpt = CursorUtil.getColumnIndexOrThrow(cursor, "sp_excerpt");
            final int _cursorIndexOfSpMetaDate = CursorUtil.getColumnIndexOrThrow(cursor, "sp_meta_date");
            final int _cursorIndexOfSpMetaGrade = CursorUtil.getColumnIndexOrThrow(cursor, "sp_meta_grade");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(cursor, "is_read");
            final int _cursorIndexOfNextPage = CursorUtil.getColumnIndexOrThrow(cursor, "next_page_url");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(cursor, "rowId");
            final List<SearchItemEntity> _res = new ArrayList<SearchItemEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
              final SearchItemEntity _item = new SearchItemEntity(cursor.getString(_cursorIndexOfSpTitle),
                  cursor.getString(_cursorIndexOfSpUrl), cursor.getString(_cursorIndexOfSpExcerpt),
                  cursor.getString(_cursorIndexOfSpMetaDate), cursor.getString(_cursorIndexOfSpMetaGrade),
                  cursor.getInt(_cursorIndexOfIsRead) != 0, cursor.getString(_cursorIndexOfNextPage));
              // The constructor takes no rowId, so it is set afterwards.
              _item.setRowId(cursor.getInt(_cursorIndexOfRowId));
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }

  @Override
  public void updateRecord(String id, int isRead) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecord.acquire();
    // Placeholder 1 is is_read and 2 the rowId to match; a null id binds NULL, which in SQL equals
    // no row.
    _stmt.bindLong(1, isRead);
    if (id == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRecord.release(_stmt);
    }
  }

  @Override
  public int count() {
    final String _sql = "select count(*) from search_item_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty cursor yields 0, though count(*) without grouping returns one row.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      // Cursor closed and query released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(List<SearchItemEntity> items) {
    __db.assertNotSuspendingTransaction();
    // All items go in one transaction, so a failure partway writes none of them.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchItemEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
