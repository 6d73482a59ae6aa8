/*
 * Implements CategoryDao directly on a RoomDatabase. The insertion adapter writes a CategoryEntity
 * as four columns, turning the category list into one string through Converters and splitting the
 * TimeFlag into etag and last_modified. Each read acquires a pooled RoomSQLiteQuery and binds the
 * language. The blocking read runs the query once and releases it. The LiveData reads hand it to
 * the invalidation tracker, which reruns it whenever the categories table changes and releases it
 * only when the callable is finalized.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.article.cache.CategoryEntity;
import app.model.TimeFlag;
import org.elmeno.elmeno.db.Converters;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the categories table.
 */
public final class CategoryDaoImpl implements CategoryDao {
  private final RoomDatabase __db;

  /**
   * Holds one compiled insert statement that every insert call reuses.
   */
  private final EntityInsertionAdapter<CategoryEntity> __insertionAdapterOfCategoryEntity;

  public CategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategoryEntity = new EntityInsertionAdapter<CategoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `categories` (`language`,`category_list`,`etag`,`last_modified`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
        // Bind positions 1 to 4 follow the column list in createQuery, and a null value is written
        // as SQL NULL.
        if (value.getLanguage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLanguage());
        }
        final String _tmp = Converters.fromStringList(value.getCategoryList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // A null TimeFlag writes NULL to both etag and last_modified, and observeByLanguage reads
        // that back as a null sync info.
        final TimeFlag _flag = value.getSyncInfo();
        if (_flag != null && _flag.getETag() != null) {
          stmt.bindString(3, _flag.getETag());
        } else {
          stmt.bindNull(3);
        }
        if (_flag != null && _flag.getLastModified() != null) {
          stmt.bindString(4, _flag.getLastModified());
        } else {
          stmt.bindNull(4);
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(CategoryEntity entity) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block rolls the insert back unless setTransactionSuccessful
    // was reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategoryEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<CategoryEntity> observeByLanguage(String language) {
    final String _sql = "select * from categories where language = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (language == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, language);
    }
    // false means the query is not wrapped in a transaction. The table list makes the LiveData
    // recompute call() after any write to categories.
    return __db.getInvalidationTracker().createLiveData(new String[]{"categories"}, false, new Callable<CategoryEntity>() {
      @Override
      public CategoryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfCategoryList = CursorUtil.getColumnIndexOrThrow(_cursor, "category_list");
          final int _cursorIndexOfSyncInfoETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfSyncInfoLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
          final CategoryEntity _result;
          // Only the first row is mapped, and no row gives a null value.
          if (_cursor.moveToFirst()) {
            final String _tmpLanguage = _cursor.isNull(_cursorIndexOfLanguage) ? null : _cursor.getString(_cursorIndexOfLanguage);
            final List<String> _tmpCategoryList = Converters.toStringList(_cursor.isNull(_cursorIndexOfCategoryList) ? null : _cursor.getString(_cursorIndexOfCategoryList));
            final TimeFlag _tmpSyncInfo;
            // A TimeFlag is built if either column is non-null. A row with only an etag still gets
            // one, and a row with both columns NULL gets none.
            if (!(_cursor.isNull(_cursorIndexOfSyncInfoETag) && _cursor.isNull(_cursorIndexOfSyncInfoLastModified))) {
              _tmpSyncInfo = new TimeFlag(_cursor.getString(_cursorIndexOfSyncInfoETag), _cursor.getString(_cursorIndexOfSyncInfoLastModified));
            } else {
              _tmpSyncInfo = null;
            }
            _result = new CategoryEntity(_tmpLanguage, _tmpCategoryList, _tmpSyncInfo);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement must stay bound for every rerun, so it goes back to the pool only when this
      // callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public TimeFlag findSyncInfo(String language) {
    final String _sql = "select etag, last_modified from categories where language = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (language == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, language);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns 0 and 1 follow the select order. Unlike observeByLanguage, a row with both columns
      // NULL still yields a TimeFlag, and only a missing row gives null.
      return _cursor.moveToFirst() ? new TimeFlag(_cursor.getString(0), _cursor.getString(1)) : null;
    } finally {
      _cursor.close();
      // Released right after its single use.
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> countByLanguage(String language) {
    final String _sql = "select count(*) from categories where language = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (language == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, language);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"categories"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // count(*) always returns one row, so a language with no rows yields 0.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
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
}
