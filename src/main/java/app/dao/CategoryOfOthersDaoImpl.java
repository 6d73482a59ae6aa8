/*
 * Stores and reads rows of the category_of_others table through Room, where each row is one
 * OtherCategoryEntity: language, category id and name, an article list kept as a single string, a
 * key in the id column, and sync validators in etag and last_modified. Writes go through one
 * insertion adapter, built in the constructor, that binds all seven columns and replaces a
 * clashing row; insert wraps it in a transaction. Reads either return the validators at once, or
 * return LiveData whose query reruns each time Room marks the table as changed, applying the same
 * column mapping on every run.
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

import app.article.cache.OtherCategoryEntity;
import app.model.TimeFlag;
import org.elmeno.elmeno.db.Converters;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every query and the insertion adapter run against the single RoomDatabase passed to the
 * constructor.
 */
public final class CategoryOfOthersDaoImpl implements OtherCategoryDao {
  private final RoomDatabase database;

  /**
   * Built once and reused for every insert, so the INSERT statement and its bind order are defined
   * in one place.
   */
  private final EntityInsertionAdapter<OtherCategoryEntity> __insertionAdapterOfOtherCategoryEntity;

  public CategoryOfOthersDaoImpl(RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfOtherCategoryEntity = new EntityInsertionAdapter<OtherCategoryEntity>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes on a unique or primary key be deleted and the new
        // row written in its place. The seven placeholders are filled by index in bind below, so
        // the column list and the bind indexes must change together.
        return "INSERT OR REPLACE INTO `category_of_others` (`language`,`cat_id`,`cat_name`,`article_list`,`id`,`etag`,`last_modified`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OtherCategoryEntity value) {
        // Each nullable field is bound as SQL NULL rather than passed to bindString, so a null
        // getter leaves that column empty.
        if (value.getLanguage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLanguage());
        }
        if (value.getCatId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCatId());
        }
        if (value.getCatName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCatName());
        }
        // The article list is stored as one string produced by Converters.fromStringList, and the
        // readers below turn it back with Converters.toStringList; when the converter returns
        // null, the column is stored as NULL.
        final String _tmp = Converters.fromStringList(value.getArticleList());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getKey());
        }

        // The sync validators are optional as a whole: with no TimeFlag, both etag and
        // last_modified are stored as NULL.
        final TimeFlag _flag = value.getSyncInfo();
        if (_flag != null) {
          if (_flag.getETag() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _flag.getETag());
          }
          if (_flag.getLastModified() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _flag.getLastModified());
          }
        } else {
          // Writing both columns as NULL here is what makes the readers rebuild a null sync info,
          // because they create a TimeFlag only when at least one of the two columns is set.
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
    // Statements for the DAO's delete and update queries are built but not kept
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from category_of_others";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from category_of_others where language = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from category_of_others where id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "\n        update category_of_others\n        set article_list = ?, etag =?, last_modified =?\n        where id= ?\n    ";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Returns null when no row has this id. Unlike the entity readers, a row whose etag and
   * last_modified are both NULL still yields a TimeFlag holding two nulls, so a caller must check
   * the fields as well as the result.
   */
  @Override
  public TimeFlag findSyncInfoById(String id) {
    final String _sql = "select etag, last_modified from category_of_others where id = ?";
    // The query comes from Room's statement pool with room for one argument, and the finally block
    // must release it after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Room throws here if the call is made inside a suspending transaction, because this read
    // blocks the calling thread.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
      final TimeFlag _result;
      // Only the first row is read; if none matches, moveToFirst fails and the result is null.
      if (_cursor.moveToFirst()) {
        final String _tmpETag;
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _tmpETag = null;
        } else {
          _tmpETag = _cursor.getString(_cursorIndexOfETag);
        }
        final String _tmpLastModified;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmpLastModified = null;
        } else {
          _tmpLastModified = _cursor.getString(_cursorIndexOfLastModified);
        }
        _result = new TimeFlag(_tmpETag,_tmpLastModified);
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
  public LiveData<OtherCategoryEntity> findLiveById(String id) {
    final String _sql = "select * from category_of_others where id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The callable runs whenever the LiveData is active and Room reports a change to
    // category_of_others. The id is bound once above, so every rerun reads that same id; false
    // means the query runs outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"category_of_others"}, false, new Callable<OtherCategoryEntity>() {
      @Override
      public OtherCategoryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfCatName = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_name");
          final int _cursorIndexOfArticleList = CursorUtil.getColumnIndexOrThrow(_cursor, "article_list");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSyncInfoETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfSyncInfoLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
          final OtherCategoryEntity _result;
          // When no row matches, the LiveData emits null instead of an entity.
          if (_cursor.moveToFirst()) {
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpCatId;
            if (_cursor.isNull(_cursorIndexOfCatId)) {
              _tmpCatId = null;
            } else {
              _tmpCatId = _cursor.getString(_cursorIndexOfCatId);
            }
            final String _tmpCatName;
            if (_cursor.isNull(_cursorIndexOfCatName)) {
              _tmpCatName = null;
            } else {
              _tmpCatName = _cursor.getString(_cursorIndexOfCatName);
            }
            final List<String> _tmpArticleList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfArticleList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfArticleList);
            }
            _tmpArticleList = Converters.toStringList(_tmp);
            final TimeFlag _tmpSyncInfo;
            // Sync info is null only when both columns are NULL. For example, etag "x" with
            // last_modified NULL gives TimeFlag("x", null), while two NULLs give no TimeFlag at
            // all, matching how bind writes a missing one.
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
            // The constructor takes no key, so the id column is applied afterwards with setKey;
            // skipping that step would leave the entity without its key.
            _result = new OtherCategoryEntity(_tmpLanguage,_tmpCatId,_tmpCatName,_tmpArticleList,_tmpSyncInfo);
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            _result.setKey(_tmpKey);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is shared by every rerun of call, so it cannot be released after one
      // query; it is given back only when this callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs the same query with the same row mapping as findLiveById; each call builds its own
   * statement and LiveData for the given id.
   */
  @Override
  public LiveData<OtherCategoryEntity> observeById(String id) {
    final String _sql = "select * from category_of_others where id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return database.getInvalidationTracker().createLiveData(new String[]{"category_of_others"}, false, new Callable<OtherCategoryEntity>() {
      @Override
      public OtherCategoryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfCatName = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_name");
          final int _cursorIndexOfArticleList = CursorUtil.getColumnIndexOrThrow(_cursor, "article_list");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSyncInfoETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfSyncInfoLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
          final OtherCategoryEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpCatId;
            if (_cursor.isNull(_cursorIndexOfCatId)) {
              _tmpCatId = null;
            } else {
              _tmpCatId = _cursor.getString(_cursorIndexOfCatId);
            }
            final String _tmpCatName;
            if (_cursor.isNull(_cursorIndexOfCatName)) {
              _tmpCatName = null;
            } else {
              _tmpCatName = _cursor.getString(_cursorIndexOfCatName);
            }
            final List<String> _tmpArticleList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfArticleList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfArticleList);
            }
            _tmpArticleList = Converters.toStringList(_tmp);
            final TimeFlag _tmpSyncInfo;
            // The same both-NULL rule as in findLiveById keeps the two observers returning
            // identical entities for the same row.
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
            _result = new OtherCategoryEntity(_tmpLanguage,_tmpCatId,_tmpCatName,_tmpArticleList,_tmpSyncInfo);
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            _result.setKey(_tmpKey);
          } else {
            _result = null;
          }
          return _result;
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
   * The adapter insert runs inside a transaction, so the row is committed only when
   * setTransactionSuccessful is reached. If the insert throws, endTransaction rolls the write back
   * and the exception propagates to the caller.
   */
  @Override
  public void insert(OtherCategoryEntity category) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      __insertionAdapterOfOtherCategoryEntity.insert(category);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

}
