/*
 * Implements DetailArticleDao directly on a RoomDatabase. The insertion adapter writes twelve
 * columns: eleven as strings in one pass and article_content as a blob. It joins the
 * related-article list through Converters and splits the TimeFlag into etag and last_modified.
 * observeById returns LiveData that reruns on writes to detail_article and maps one row back,
 * turning the blob into GZippedData. findSyncInfoById reads only the two sync columns, once, on
 * the calling thread.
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

import app.article.cache.ArticleDetailEntity;
import app.model.GZippedData;
import app.model.TimeFlag;
import org.elmeno.elmeno.db.Converters;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the detail_article table. The content is stored gzipped (Converters.dataToBytes).
 */
public final class DetailArticleDaoImpl implements DetailArticleDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ArticleDetailEntity> __insertionAdapterOfArticleDetailEntity;

  public DetailArticleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticleDetailEntity = new EntityInsertionAdapter<ArticleDetailEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `detail_article` (`article_id`,`language`,`article_name`,`sub_article_name`,`article_author`,`article_date`,`article_content`,`date_string`,`related_articles`,`id`,`etag`,`last_modified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArticleDetailEntity value) {
        final TimeFlag _flag = value.getSyncInfo();
        // The array follows the column order of createQuery, so each bind position is the index
        // plus one. Slot 7, article_content, is only a null placeholder here and is bound after
        // the loop.
        final String[] _values = {value.getArticleId(), value.getLanguage(), value.getArticleName(),
            value.getSubArticleName(), value.getArticleAuthor(), value.getArticleDate(), null,
            value.getDateString(), Converters.fromStringList(value.getRelatedArticles()), value.getKey(),
            _flag == null ? null : _flag.getETag(), _flag == null ? null : _flag.getLastModified()};
        // The loop binds NULL at position 7 first. The later blob binding on the same position
        // replaces it, so it must come after the loop.
        for (int _i = 0; _i < _values.length; _i++) {
          if (_values[_i] == null) {
            stmt.bindNull(_i + 1);
          } else {
            stmt.bindString(_i + 1, _values[_i]);
          }
        }
        if (value.getArticleContent() == null) {
          stmt.bindNull(7);
        } else {
          // Converters.dataToBytes turns the content into bytes, and observeById reads it back
          // with Converters.bytesToData.
          stmt.bindBlob(7, Converters.dataToBytes(value.getArticleContent()));
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(ArticleDetailEntity article) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in finally rolls the insert back unless it was marked successful.
    __db.beginTransaction();
    try {
      __insertionAdapterOfArticleDetailEntity.insert(article);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<ArticleDetailEntity> observeById(String id) {
    final String _sql = "select * from detail_article where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    // The LiveData recomputes call() after each write to detail_article, and false means the query
    // is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"detail_article"}, false, new Callable<ArticleDetailEntity>() {
      @Override
      public ArticleDetailEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "article_id");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfArticleName = CursorUtil.getColumnIndexOrThrow(_cursor, "article_name");
          final int _cursorIndexOfSubArticleName = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_article_name");
          final int _cursorIndexOfArticleAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "article_author");
          final int _cursorIndexOfArticleDate = CursorUtil.getColumnIndexOrThrow(_cursor, "article_date");
          final int _cursorIndexOfArticleContent = CursorUtil.getColumnIndexOrThrow(_cursor, "article_content");
          final int _cursorIndexOfDateString = CursorUtil.getColumnIndexOrThrow(_cursor, "date_string");
          final int _cursorIndexOfRelatedArticles = CursorUtil.getColumnIndexOrThrow(_cursor, "related_articles");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSyncInfoETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfSyncInfoLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
          final ArticleDetailEntity _result;
          // Only the first row is mapped, and no row gives a null value.
          if (_cursor.moveToFirst()) {
            final GZippedData _tmpArticleContent;
            // A NULL blob stays null instead of being passed to the converter.
            if (_cursor.isNull(_cursorIndexOfArticleContent)) {
              _tmpArticleContent = null;
            } else {
              _tmpArticleContent = Converters.bytesToData(_cursor.getBlob(_cursorIndexOfArticleContent));
            }
            final TimeFlag _tmpSyncInfo;
            // A TimeFlag is built if either column has a value. Both NULL gives a null sync info,
            // which matches what insert writes for a null TimeFlag.
            if (!(_cursor.isNull(_cursorIndexOfSyncInfoETag) && _cursor.isNull(_cursorIndexOfSyncInfoLastModified))) {
              _tmpSyncInfo = new TimeFlag(_cursor.getString(_cursorIndexOfSyncInfoETag), _cursor.getString(_cursorIndexOfSyncInfoLastModified));
            } else {
              _tmpSyncInfo = null;
            }
            // Arguments follow the column order except for the id, which the constructor does not
            // take and setKey applies next.
            _result = new ArticleDetailEntity(_cursor.getString(_cursorIndexOfArticleId), _cursor.getString(_cursorIndexOfLanguage),
                _cursor.getString(_cursorIndexOfArticleName), _cursor.getString(_cursorIndexOfSubArticleName),
                _cursor.getString(_cursorIndexOfArticleAuthor), _cursor.getString(_cursorIndexOfArticleDate),
                _tmpArticleContent, _cursor.getString(_cursorIndexOfDateString),
                Converters.toStringList(_cursor.getString(_cursorIndexOfRelatedArticles)), _tmpSyncInfo);
            _result.setKey(_cursor.getString(_cursorIndexOfKey));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only when the callable is collected, since every rerun needs the bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public TimeFlag findSyncInfoById(String id) {
    final String _sql = "select etag, last_modified from detail_article where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    // Runs on the calling thread and blocks it.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns 0 and 1 follow the select order. A row with both columns NULL still gives a
      // TimeFlag, and only a missing row gives null.
      return _cursor.moveToFirst() ? new TimeFlag(_cursor.getString(0), _cursor.getString(1)) : null;
    } finally {
      _cursor.close();
      // Released right after its single use.
      _statement.release();
    }
  }
}
