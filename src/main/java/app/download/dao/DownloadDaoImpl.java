/*
 * Implements DownloadDao on one RoomDatabase. Updates and deletes bind their arguments into a
 * statement held per query, and insert goes through an insertion adapter; every write runs in its
 * own transaction. Each read binds into a pooled RoomSQLiteQuery, walks the cursor and releases
 * both in a finally block. The constructor builds all statement holders up front, and every method
 * shares that database and those holders. Rows become DownloadEntity objects by looking each
 * column up by name, so the mapping in queryAll and queryAllPaged must stay in step with the
 * table's columns.
 */
package app.download.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.download.DownloadEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDaoImpl implements DownloadDao {
  // The database that every statement and query here runs against; this class neither opens nor
  // closes it.
  private final RoomDatabase __db;

  // Writes a whole DownloadEntity with INSERT OR REPLACE; only insert calls it.
  private final EntityInsertionAdapter<DownloadEntity> __insertionAdapterOfDownloadEntity;

  // Each holder below keeps one fixed SQL string. acquire hands out a compiled statement, reusing
  // the cached one when it is free, and release gives it back, so every acquire must be paired
  // with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  private final SharedSQLiteStatement __preparedStmtOfResetProgress;

  // Only builds the holders; no SQL runs here, and each query string is compiled when its
  // statement is first acquired.
  public DownloadDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadEntity = new EntityInsertionAdapter<DownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions: file_url is 1 through file_name at 12, with id
        // at 11. A new column needs both a name here and a matching index in bind.
        return "INSERT OR REPLACE INTO `download` (`file_url`,`file_path`,`total_size`,`download_size`,`download_state`,`download_speed`,`error_info`,`task_time`,`article_name`,`article_date`,`id`,`file_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each nullable text field goes through bindNull when it is null, so bindString only ever
      // receives a real value.
      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadEntity value) {
        if (value.getFileUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        // The numeric fields are primitives and cannot be null; int values such as download_state
        // widen to long for bindLong.
        stmt.bindLong(3, value.getTotalSize());
        stmt.bindLong(4, value.getDownloadSize());
        stmt.bindLong(5, value.getDownloadState());
        stmt.bindLong(6, value.getDownloadSpeed());
        if (value.getErrorInfo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getErrorInfo());
        }
        stmt.bindLong(8, value.getTaskTime());
        if (value.getArticleName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getArticleName());
        }
        if (value.getArticleDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getArticleDate());
        }
        // The caller's id is written as given rather than left for the database to assign.
        stmt.bindLong(11, value.getId());
        if (value.getFileName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFileName());
        }
      }
    };
    // Created but never kept or used by this DAO
    new EntityInsertionAdapter<DownloadEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `download` (`file_url`,`file_path`,`total_size`,`download_size`,`download_state`,`download_speed`,`error_info`,`task_time`,`article_name`,`article_date`,`id`,`file_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadEntity value) {
        if (value.getFileUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        stmt.bindLong(3, value.getTotalSize());
        stmt.bindLong(4, value.getDownloadSize());
        stmt.bindLong(5, value.getDownloadState());
        stmt.bindLong(6, value.getDownloadSpeed());
        if (value.getErrorInfo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getErrorInfo());
        }
        stmt.bindLong(8, value.getTaskTime());
        if (value.getArticleName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getArticleName());
        }
        if (value.getArticleDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getArticleDate());
        }
        stmt.bindLong(11, value.getId());
        if (value.getFileName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFileName());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "delete from download";
        return query;
      }
    };
    // The one placeholder is the id, which deleteById binds as text.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "delete from download where id =?";
        return query;
      }
    };
    // Created but never kept or used by this DAO
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "update download set total_size = ? where id =?";
        return query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "update download set download_size = ? where id =?";
        return query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "update download set download_size = ?, download_speed = ? where id =?";
        return query;
      }
    };
    // The placeholders run state, error text, id; updateState binds them in that order.
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "update download set download_state = ?, error_info = ? where id =?";
        return query;
      }
    };
    // Six placeholders: total size, downloaded size, speed, state, error text, then the id in the
    // where clause.
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "\n"
                + "       update download set\n"
                + "       total_size = ?,\n"
                + "       download_size = ?,\n"
                + "       download_speed = ?,\n"
                + "       download_state = ?, error_info = ?\n"
                + "       where id =?\n"
                + "    ";
        return query;
      }
    };
    // Created but never kept or used by this DAO
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "\n"
                + "       update download set\n"
                + "       total_size = 0,\n"
                + "       download_size = 0,\n"
                + "       download_speed = 0,\n"
                + "       download_state = ?, error_info = ''\n"
                + "       where download_state != 0\n"
                + "    ";
        return query;
      }
    };
    // Sizes and speed are literal zeros and error_info is a literal empty string, so only the
    // state and the id are bound.
    this.__preparedStmtOfResetProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "\n"
                + "       update download set\n"
                + "       total_size = 0,\n"
                + "       download_size = 0,\n"
                + "       download_speed = 0,\n"
                + "       download_state = ?, error_info = ''\n"
                + "       where id =?\n"
                + "    ";
        return query;
      }
    };
  }

  // Reports that no type converters are needed, because every field is bound and read as plain
  // text or integer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public void insert(final DownloadEntity entity) {
    // Room's check that this blocking call is not made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block
    // after it ends, so it returns to the holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL; because id = NULL is never true in SQL, that call deletes
    // nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void updateState(final int id, final int downloadState, final String errorInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
    // Indexes follow the SQL placeholders rather than the parameter order, so the id is bound
    // last.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, downloadState);
    _argIndex = 2;
    if (errorInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorInfo);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so an unknown id changes nothing and raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateState.release(_stmt);
    }
  }

  @Override
  public void updateProgress(final int id, final long totalSize, final long downloadSize,
      final int downloadSpeed, final int downloadState, final String errorInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
    // Example: updateProgress(7, 1000, 250, 50, s, null) binds 1000, 250, 50, s, NULL and 7 at
    // indexes 1 to 6, and changes only the row with id 7.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, totalSize);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, downloadSize);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, downloadSpeed);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, downloadState);
    _argIndex = 5;
    // A null errorInfo stores NULL, whereas resetProgress writes an empty string.
    if (errorInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorInfo);
    }
    _argIndex = 6;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProgress.release(_stmt);
    }
  }

  @Override
  public void resetProgress(final int id, final int downloadState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetProgress.acquire();
    int _argIndex = 1;
    // State first and id second, to match the two placeholders left in the reset query.
    _stmt.bindLong(_argIndex, downloadState);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetProgress.release(_stmt);
    }
  }

  // Returns a factory rather than data. The query is acquired once here and shared by every data
  // source the factory creates, and each source pages through it with limit and offset.
  @Override
  public DataSource.Factory<Integer, DownloadEntity> queryAllPaged() {
    final String _sql = "select * from download order by task_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, DownloadEntity>() {
      @Override
      public LimitOffsetDataSource<DownloadEntity> create() {
        // Naming the download table lets the source be invalidated when that table changes, so
        // paged data built on it is reloaded after inserts, updates and deletes.
        return new LimitOffsetDataSource<DownloadEntity>(__db, _statement, false, true, "download") {
          @Override
          protected List<DownloadEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(cursor, "total_size");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(cursor, "download_size");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            final int _cursorIndexOfErrorInfo = CursorUtil.getColumnIndexOrThrow(cursor, "error_info");
            final int _cursorIndexOfTaskTime = CursorUtil.getColumnIndexOrThrow(cursor, "task_time");
            final int _cursorIndexOfArticleName = CursorUtil.getColumnIndexOrThrow(cursor, "article_name");
            final int _cursorIndexOfArticleDate = CursorUtil.getColumnIndexOrThrow(cursor, "article_date");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "file_name");
            // The list is presized to the number of rows in this page.
            final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final DownloadEntity _item;
              final String _tmpFileUrl;
              // Text columns are checked with isNull first, so a NULL column stays null in the
              // entity.
              if (cursor.isNull(_cursorIndexOfFileUrl)) {
                _tmpFileUrl = null;
              } else {
                _tmpFileUrl = cursor.getString(_cursorIndexOfFileUrl);
              }
              final String _tmpFilePath;
              if (cursor.isNull(_cursorIndexOfFilePath)) {
                _tmpFilePath = null;
              } else {
                _tmpFilePath = cursor.getString(_cursorIndexOfFilePath);
              }
              final long _tmpTotalSize;
              _tmpTotalSize = cursor.getLong(_cursorIndexOfTotalSize);
              final long _tmpDownloadSize;
              _tmpDownloadSize = cursor.getLong(_cursorIndexOfDownloadSize);
              final int _tmpDownloadState;
              _tmpDownloadState = cursor.getInt(_cursorIndexOfDownloadState);
              final int _tmpDownloadSpeed;
              _tmpDownloadSpeed = cursor.getInt(_cursorIndexOfDownloadSpeed);
              final String _tmpErrorInfo;
              if (cursor.isNull(_cursorIndexOfErrorInfo)) {
                _tmpErrorInfo = null;
              } else {
                _tmpErrorInfo = cursor.getString(_cursorIndexOfErrorInfo);
              }
              final long _tmpTaskTime;
              _tmpTaskTime = cursor.getLong(_cursorIndexOfTaskTime);
              final String _tmpArticleName;
              if (cursor.isNull(_cursorIndexOfArticleName)) {
                _tmpArticleName = null;
              } else {
                _tmpArticleName = cursor.getString(_cursorIndexOfArticleName);
              }
              final String _tmpArticleDate;
              if (cursor.isNull(_cursorIndexOfArticleDate)) {
                _tmpArticleDate = null;
              } else {
                _tmpArticleDate = cursor.getString(_cursorIndexOfArticleDate);
              }
              // The constructor takes ten values that do not include id or file_name, so those two
              // are set through setters afterwards.
              _item = new DownloadEntity(_tmpFileUrl,_tmpFilePath,_tmpTotalSize,_tmpDownloadSize,_tmpDownloadState,_tmpDownloadSpeed,_tmpErrorInfo,_tmpTaskTime,_tmpArticleName,_tmpArticleDate);
              _item.setId(cursor.getInt(_cursorIndexOfId));
              final String _tmpFileName;
              if (cursor.isNull(_cursorIndexOfFileName)) {
                _tmpFileName = null;
              } else {
                _tmpFileName = cursor.getString(_cursorIndexOfFileName);
              }
              _item.setFileName(_tmpFileName);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Loads every row at once, newest task_time first, with the same SQL as queryAllPaged; an empty
  // table yields an empty list.
  @Override
  public List<DownloadEntity> queryAll() {
    final String _sql = "select * from download order by task_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_size");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
      final int _cursorIndexOfErrorInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "error_info");
      final int _cursorIndexOfTaskTime = CursorUtil.getColumnIndexOrThrow(_cursor, "task_time");
      final int _cursorIndexOfArticleName = CursorUtil.getColumnIndexOrThrow(_cursor, "article_name");
      final int _cursorIndexOfArticleDate = CursorUtil.getColumnIndexOrThrow(_cursor, "article_date");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadEntity _item;
        final String _tmpFileUrl;
        if (_cursor.isNull(_cursorIndexOfFileUrl)) {
          _tmpFileUrl = null;
        } else {
          _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        final long _tmpDownloadSize;
        _tmpDownloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        final int _tmpDownloadSpeed;
        _tmpDownloadSpeed = _cursor.getInt(_cursorIndexOfDownloadSpeed);
        final String _tmpErrorInfo;
        if (_cursor.isNull(_cursorIndexOfErrorInfo)) {
          _tmpErrorInfo = null;
        } else {
          _tmpErrorInfo = _cursor.getString(_cursorIndexOfErrorInfo);
        }
        final long _tmpTaskTime;
        _tmpTaskTime = _cursor.getLong(_cursorIndexOfTaskTime);
        final String _tmpArticleName;
        if (_cursor.isNull(_cursorIndexOfArticleName)) {
          _tmpArticleName = null;
        } else {
          _tmpArticleName = _cursor.getString(_cursorIndexOfArticleName);
        }
        final String _tmpArticleDate;
        if (_cursor.isNull(_cursorIndexOfArticleDate)) {
          _tmpArticleDate = null;
        } else {
          _tmpArticleDate = _cursor.getString(_cursorIndexOfArticleDate);
        }
        // This mapping matches convertRows in queryAllPaged field for field, so a change to one
        // must be made to the other.
        _item = new DownloadEntity(_tmpFileUrl,_tmpFilePath,_tmpTotalSize,_tmpDownloadSize,_tmpDownloadState,_tmpDownloadSpeed,_tmpErrorInfo,_tmpTaskTime,_tmpArticleName,_tmpArticleDate);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws, so a bad row
      // leaks neither.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the id when a row has it and 0 otherwise; moveToFirst is false on an empty result,
  // which selects the 0 branch.
  @Override
  public int findId(final int id) {
    final String _sql = "select id from download where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // A missing row gives 0, the same as a stored state of 0, so this value alone cannot tell the
  // two cases apart.
  @Override
  public int getDownloadState(final int id) {
    final String _sql = "select download_state from download where id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // count always yields one row, so the 0 fallback is only a guard; when no rows match, the count
  // itself is 0.
  @Override
  public int countByState(final int downloadState) {
    final String _sql = "select count(id) from download where download_state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadState);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds the IN list at call time with one placeholder per element. For example, [2, 3] gives
  // "in (?,?)" with 2 bound at index 1 and 3 at index 2.
  @Override
  public int countByStates(final List<Integer> downloadStates) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select count(id) from download where download_state in (");
    // A null list fails here with a NullPointerException before any SQL runs.
    final int _inputSize = downloadStates.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The bind count equals the list size because the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : downloadStates) {
      // A null element binds NULL, which matches no state under IN, so it adds nothing to the
      // count.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item.intValue());
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
