/*
 * Implements CategoryItemDao directly on a RoomDatabase. The insertion adapter binds six string
 * fields of a Category in column order. observeByIds builds its IN list with one placeholder per
 * id and binds the language first and the ids after it. It returns LiveData that reruns the query
 * on each write to the category table and releases the pooled statement only when the callable is
 * finalized.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.elmeno.elmeno.vo.news.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the category table.
 */
public final class CategoryItemDaoImpl implements CategoryItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Category> __insertionAdapterOfCategory;

  public CategoryItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategory = new EntityInsertionAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `category` (`language`,`category_id`,`category_name`,`category_url`,`category_html_url`,`display_order`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Category value) {
        // The array follows the column order of createQuery, so each bind position is the array
        // index plus one, and null fields become SQL NULL.
        final String[] _values = {value.getLanguage(), value.getCategoryId(), value.getCategoryName(),
            value.getCategoryUrl(), value.getCategoryHtmlUrl(), value.getDisplayOrder()};
        for (int _i = 0; _i < _values.length; _i++) {
          if (_values[_i] == null) {
            stmt.bindNull(_i + 1);
          } else {
            stmt.bindString(_i + 1, _values[_i]);
          }
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(List<Category> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through the shared insert statement inside this one transaction, so a
      // failure on any row rolls back the batch.
      __insertionAdapterOfCategory.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Category>> observeByIds(String language, List<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from category where language = ? and category_id in (");
    // The SQL text depends on the list size. For ids [a, b, c] it ends in "in (?,?,?)", and the
    // statement gets 4 bind slots.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by cast(display_order as integer)");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSize);
    if (language == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, language);
    }
    // Position 1 holds the language, so ids start at position 2 and keep the list order.
    int _argIndex = 2;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The id list is fixed into the SQL at call time, so a different set of ids needs a new call
    // and a new LiveData.
    return __db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          final int _cursorIndexOfCategoryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "category_url");
          final int _cursorIndexOfCategoryHtmlUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "category_html_url");
          final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "display_order");
          // Presized to the row count, and the rows keep the display_order sort of the query.
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new Category(_cursor.getString(_cursorIndexOfLanguage), _cursor.getString(_cursorIndexOfCategoryId),
                _cursor.getString(_cursorIndexOfCategoryName), _cursor.getString(_cursorIndexOfCategoryUrl),
                _cursor.getString(_cursorIndexOfCategoryHtmlUrl), _cursor.getString(_cursorIndexOfDisplayOrder)));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only when the callable is collected, since every rerun uses the bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
