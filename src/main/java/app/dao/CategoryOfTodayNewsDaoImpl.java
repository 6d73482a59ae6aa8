/*
 * Implements CategoryOfTodayNewsDao directly on a RoomDatabase. Writes go through an insertion
 * adapter that stores the article list as one string and the TimeFlag as two columns. Deletes go
 * through one prepared statement shared by every deleteById call. Each read builds and binds a
 * pooled RoomSQLiteQuery, then passes it to observeOne, which wraps it in LiveData that reruns on
 * writes to the table, or to queryList, which runs it once. Both helpers map rows with
 * cursorToEntity and take over releasing the statement.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.article.cache.TodayNewsCategoryEntity;
import app.model.TimeFlag;
import org.elmeno.elmeno.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the category_of_today_news table.
 */
public final class CategoryOfTodayNewsDaoImpl implements CategoryOfTodayNewsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TodayNewsCategoryEntity> __insertionAdapterOfTodayNewsCategoryEntity;

  /**
   * Compiled once and handed out by acquire. Each deleteById call binds its own id and gives the
   * statement back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public CategoryOfTodayNewsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTodayNewsCategoryEntity = new EntityInsertionAdapter<TodayNewsCategoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `category_of_today_news` (`language`,`date_string`,`article_list`,`id`,`etag`,`last_modified`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TodayNewsCategoryEntity value) {
        // Positions 1 to 6 follow the column list in createQuery, and the key is written to the id
        // column at position 4.
        if (value.getLanguage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLanguage());
        }
        if (value.getDateString() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateString());
        }
        // The article list is stored as a single string made by Converters.fromStringList, and a
        // null result is written as NULL.
        final String _tmp = Converters.fromStringList(value.getArticleList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKey());
        }
        final TimeFlag _flag = value.getSyncInfo();
        // With no TimeFlag, both etag and last_modified are NULL, and cursorToEntity reads that
        // back as a null sync info.
        if (_flag != null) {
          if (_flag.getETag() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _flag.getETag());
          }
          if (_flag.getLastModified() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _flag.getLastModified());
          }
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from category_of_today_news where id = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Maps the current row of a "select *" cursor; the key is set after construction.
   */
  private TodayNewsCategoryEntity cursorToEntity(Cursor _cursor) {
    // Column positions are looked up by name on every call. The helper therefore works for any
    // cursor that holds these six columns in any order, but queryList repeats the lookup for each
    // row.
    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
    final int _cursorIndexOfDateString = CursorUtil.getColumnIndexOrThrow(_cursor, "date_string");
    final int _cursorIndexOfArticleList = CursorUtil.getColumnIndexOrThrow(_cursor, "article_list");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfSyncInfoETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
    final int _cursorIndexOfSyncInfoLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
    final String _tmpLanguage;
    if (_cursor.isNull(_cursorIndexOfLanguage)) {
      _tmpLanguage = null;
    } else {
      _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
    }
    final String _tmpDateString;
    if (_cursor.isNull(_cursorIndexOfDateString)) {
      _tmpDateString = null;
    } else {
      _tmpDateString = _cursor.getString(_cursorIndexOfDateString);
    }
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfArticleList)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfArticleList);
    }
    final List<String> _tmpArticleList = Converters.toStringList(_tmp);
    final TimeFlag _tmpSyncInfo;
    // A TimeFlag is built if either column has a value. For example, etag "x" with last_modified
    // NULL gives TimeFlag("x", null), and both NULL gives no TimeFlag.
    if (!(_cursor.isNull(_cursorIndexOfSyncInfoETag) && _cursor.isNull(_cursorIndexOfSyncInfoLastModified))) {
      final String _tmpETag;
      if (_cursor.isNull(_cursorIndexOfSyncInfoETag)) {
        _tmpETag = null;
      } else {
        _tmpETag = _cursor.getString(_cursorIndexOfSyncInfoETag);
      }
      final String _tmpLastModified;
      if (_cursor.isNull(_cursorIndexOfSyncInfoLastModified)) {
        _tmpLastModified = null;
      } else {
        _tmpLastModified = _cursor.getString(_cursorIndexOfSyncInfoLastModified);
      }
      _tmpSyncInfo = new TimeFlag(_tmpETag,_tmpLastModified);
    } else {
      _tmpSyncInfo = null;
    }
    final TodayNewsCategoryEntity _item = new TodayNewsCategoryEntity(_tmpLanguage,_tmpDateString,_tmpArticleList,_tmpSyncInfo);
    final String _tmpKey;
    if (_cursor.isNull(_cursorIndexOfKey)) {
      _tmpKey = null;
    } else {
      _tmpKey = _cursor.getString(_cursorIndexOfKey);
    }
    _item.setKey(_tmpKey);
    return _item;
  }

  /**
   * Takes ownership of the statement. It stays bound for every rerun and is released at finalize,
   * so callers must not release it.
   */
  private LiveData<TodayNewsCategoryEntity> observeOne(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"category_of_today_news"}, false, new Callable<TodayNewsCategoryEntity>() {
      @Override
      public TodayNewsCategoryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only the first row is mapped, and an empty result gives a null LiveData value.
          if (_cursor.moveToFirst()) {
            return cursorToEntity(_cursor);
          }
          return null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs the statement once on the calling thread and releases it in finally. Each caller
   * therefore passes a freshly acquired statement and does not use it afterwards.
   */
  private List<TodayNewsCategoryEntity> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized to the row count, with rows in cursor order.
      final List<TodayNewsCategoryEntity> _result = new ArrayList<TodayNewsCategoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(cursorToEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<TodayNewsCategoryEntity> observeLatestInLanguage(String languageName) {
    // The subquery picks the largest id among the rows of that language, by SQLite's ordering of
    // the stored values. If the language has no rows, the subquery gives NULL, so nothing matches
    // and the value is null.
    final String _sql = "select * from category_of_today_news where id = (select max(id) from category_of_today_news where language = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (languageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, languageName);
    }
    return observeOne(_statement);
  }

  @Override
  public LiveData<TodayNewsCategoryEntity> observeById(String id) {
    final String _sql = "select * from category_of_today_news where id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    return observeOne(_statement);
  }

  @Override
  public void insert(TodayNewsCategoryEntity category) {
    __db.assertNotSuspendingTransaction();
    // Runs in its own transaction, and endTransaction in finally rolls back unless the insert was
    // marked successful.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTodayNewsCategoryEntity.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TimeFlag findValidatorsById(String id) {
    final String _sql = "select etag, last_modified from category_of_today_news where id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final TimeFlag _result;
      if (_cursor.moveToFirst()) {
        // Unlike cursorToEntity, a row whose two columns are both NULL still yields a TimeFlag,
        // and only a missing row gives null.
        _result = new TimeFlag(_cursor.isNull(0) ? null : _cursor.getString(0), _cursor.isNull(1) ? null : _cursor.getString(1));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteById(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // Position 1 is rebound on every call, since the same compiled statement serves each delete.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is not used, and an unknown id deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back even when the delete throws, so the next call can acquire it.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<TodayNewsCategoryEntity> findOlderInLanguage(String languageName, String cateId) {
    // Selects the rows of the language whose id compares below cateId under SQLite's ordering.
    final String _sql = "select * from category_of_today_news where language = ? and id < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (languageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, languageName);
    }
    if (cateId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, cateId);
    }
    return queryList(_statement);
  }

  @Override
  public List<TodayNewsCategoryEntity> findByLanguageAndId(String languageName, String cateId) {
    // Returns a list even though it matches one id, and an absent pair gives an empty list.
    final String _sql = "select * from category_of_today_news where language = ? and id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (languageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, languageName);
    }
    if (cateId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, cateId);
    }
    return queryList(_statement);
  }
}
