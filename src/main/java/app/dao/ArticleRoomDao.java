/*
 * Stores and reads articles in a single SQLite `article` table through Room, as the concrete
 * ArticleDao. Writes go through one insertion adapter or through prepared update statements built
 * once in the constructor. Each write binds its arguments, then runs inside a transaction that is
 * marked successful only if execution did not throw. Reads either map a fixed `select *`
 * projection column by column or, for queries supplied by the caller, go through cursorToArticle,
 * which accepts any subset of the table's columns. Results come back as plain lists, as paged data
 * sources, or as LiveData that Room re-runs whenever the `article` table is invalidated.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.article.cache.ArticleStatus;
import org.elmeno.elmeno.vo.news.Article;

/**
 * Every public operation calls assertNotSuspendingTransaction before touching the database, so
 * these blocking methods must not run inside a Room transaction opened from a suspending function.
 * All operations share the single database handle and the statements prepared in the constructor.
 */
@SuppressWarnings("unchecked")
public final class ArticleRoomDao extends ArticleDao {
  /**
   * Database handle behind every query, transaction and invalidation-tracker registration in this
   * class.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Article rows with INSERT OR REPLACE. A row that conflicts on a key of the table
   * replaces the existing row rather than failing.
   */
  private final EntityInsertionAdapter<Article> __insertionAdapterOfArticle;

  /**
   * Shared prepared statement that rewrites the bookmark, cached, read and bookmark-date columns
   * of one id. Each use must acquire it and then release it.
   */
  private final SharedSQLiteStatement __updateBookmarkAndCache_1;

  /**
   * Shared prepared statement that sets the bookmark flag and the bookmark date of one id.
   */
  private final SharedSQLiteStatement __updateBookmark_1;

  /**
   * Shared prepared statement that sets the bookmark flag and the bookmark date on every row, with
   * no WHERE clause.
   */
  private final SharedSQLiteStatement __updateAllBookmarks_1;

  /**
   * Shared prepared statement that sets the bookmark flag and the bookmark date only on rows whose
   * bookmark_date is below a bound.
   */
  private final SharedSQLiteStatement __updateBookmarkDates_1;

  /**
   * Shared prepared statement that sets the cached flag of one id.
   */
  private final SharedSQLiteStatement __updateCached_1;

  /**
   * Each SharedSQLiteStatement returns its SQL through createQuery, and Room compiles that SQL
   * when the statement is first acquired. The constructor only records the text and does not touch
   * the database.
   */
  public ArticleRoomDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticle = new EntityInsertionAdapter<Article>(__db) {
      @Override
      public String createQuery() {
        // There are seventeen placeholders, and their order must match the indexes 1 to 17 used in
        // bind below. Adding a column means changing both places together.
        return "INSERT OR REPLACE INTO `article` (`article_id`,`language`,`article_name`,`article_desc`,`image_url`,`article_url`,`article_date`,`article_html_url`,`display_order_today_news`,`is_featured`,`is_separator`,`date_string`,`id`,`is_read`,`is_bookmarked`,`bookmark_date`,`is_cached`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Article value) {
        // Each nullable string is bound as SQL NULL when absent, so the column ends up NULL rather
        // than holding the text "null".
        if (value.getArticleId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getArticleId());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanguage());
        }
        if (value.getArticleName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getArticleName());
        }
        if (value.getArticleDesc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getArticleDesc());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImageUrl());
        }
        if (value.getArticleUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getArticleUrl());
        }
        if (value.getArticleDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getArticleDate());
        }
        if (value.getArticleHtmlUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getArticleHtmlUrl());
        }
        if (value.getDisplayOrderTodayNews() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDisplayOrderTodayNews());
        }
        // Booleans are stored as integers. For example, a featured article binds 1 at index 10 and
        // a non-featured one binds 0.
        final int _tmp;
        _tmp = value.isFeatured() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSeparator() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getDateString() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDateString());
        }
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getId());
        }
        final int _tmp_2;
        _tmp_2 = value.isRead() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isBookmarked() ? 1 : 0;
        stmt.bindLong(15, _tmp_3);
        if (value.getBookmarkDate() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBookmarkDate());
        }
        final int _tmp_4;
        _tmp_4 = value.isCached() ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from article";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from article where language = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from article where id = ?";
        return _query;
      }
    };
    // The bookmark flag and the date change together for the single row whose id matches. A NULL
    // id matches no row.
    this.__updateBookmark_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update article set is_bookmarked = ?, bookmark_date =? where id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update article set is_bookmarked = ? where language = ? and bookmark_date < ?";
        return _query;
      }
    };
    // Rows whose bookmark_date is NULL are never changed, because `NULL < ?` is not true in SQL.
    this.__updateBookmarkDates_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update article set is_bookmarked = ?, bookmark_date =? where bookmark_date < ?";
        return _query;
      }
    };
    this.__updateAllBookmarks_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update article set is_bookmarked = ?, bookmark_date =?";
        return _query;
      }
    };
    this.__updateCached_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update article set is_cached = ? where id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update article set is_read = ? where id = ?";
        return _query;
      }
    };
    // The leading newline and the indentation are harmless whitespace to SQLite. The placeholders
    // run is_bookmarked, is_cached, is_read, bookmark_date, id, and that is the bind order
    // updateBookmarkAndCache must follow.
    this.__updateBookmarkAndCache_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        update article\n"
                + "        set is_bookmarked = ?, is_cached =?, is_read =?, bookmark_date =?\n"
                + "        where id = ?\n"
                + "    ";
        return _query;
      }
    };
  }

  /**
   * Looks each column up by name, so it maps cursors from arbitrary caller queries that may leave
   * columns out. A missing text column becomes null and a missing flag becomes false. For the five
   * trailing fields, a missing column skips the setter and keeps the value the Article constructor
   * left.
   */
  private Article cursorToArticle(Cursor cursor) {
    final int articleIdIdx = cursor.getColumnIndex("article_id");
    final int languageIdx = cursor.getColumnIndex("language");
    final int articleNameIdx = cursor.getColumnIndex("article_name");
    final int articleDescIdx = cursor.getColumnIndex("article_desc");
    final int imageUrlIdx = cursor.getColumnIndex("image_url");
    final int articleUrlIdx = cursor.getColumnIndex("article_url");
    final int articleDateIdx = cursor.getColumnIndex("article_date");
    final int articleHtmlUrlIdx = cursor.getColumnIndex("article_html_url");
    final int displayOrderTodayNewsIdx = cursor.getColumnIndex("display_order_today_news");
    final int isFeaturedIdx = cursor.getColumnIndex("is_featured");
    final int isSeparatorIdx = cursor.getColumnIndex("is_separator");
    final int dateStringIdx = cursor.getColumnIndex("date_string");
    final int idIdx = cursor.getColumnIndex("id");
    final int isReadIdx = cursor.getColumnIndex("is_read");
    final int isBookmarkedIdx = cursor.getColumnIndex("is_bookmarked");
    final int bookmarkDateIdx = cursor.getColumnIndex("bookmark_date");
    final int isCachedIdx = cursor.getColumnIndex("is_cached");

    final String articleId;

    // getColumnIndex returns -1 when the projection lacks the column. That case is checked before
    // isNull, which would fail on an invalid index.
    if (articleIdIdx == -1) {
      articleId = null;
    } else if (cursor.isNull(articleIdIdx)) {
      articleId = null;
    } else {
      articleId = cursor.getString(articleIdIdx);
    }

    final String language;

    if (languageIdx == -1) {
      language = null;
    } else if (cursor.isNull(languageIdx)) {
      language = null;
    } else {
      language = cursor.getString(languageIdx);
    }

    final String articleName;

    if (articleNameIdx == -1) {
      articleName = null;
    } else if (cursor.isNull(articleNameIdx)) {
      articleName = null;
    } else {
      articleName = cursor.getString(articleNameIdx);
    }

    final String articleDesc;

    if (articleDescIdx == -1) {
      articleDesc = null;
    } else if (cursor.isNull(articleDescIdx)) {
      articleDesc = null;
    } else {
      articleDesc = cursor.getString(articleDescIdx);
    }

    final String imageUrl;

    if (imageUrlIdx == -1) {
      imageUrl = null;
    } else if (cursor.isNull(imageUrlIdx)) {
      imageUrl = null;
    } else {
      imageUrl = cursor.getString(imageUrlIdx);
    }

    final String articleUrl;

    if (articleUrlIdx == -1) {
      articleUrl = null;
    } else if (cursor.isNull(articleUrlIdx)) {
      articleUrl = null;
    } else {
      articleUrl = cursor.getString(articleUrlIdx);
    }

    final String articleDate;

    if (articleDateIdx == -1) {
      articleDate = null;
    } else if (cursor.isNull(articleDateIdx)) {
      articleDate = null;
    } else {
      articleDate = cursor.getString(articleDateIdx);
    }

    final String articleHtmlUrl;

    if (articleHtmlUrlIdx == -1) {
      articleHtmlUrl = null;
    } else if (cursor.isNull(articleHtmlUrlIdx)) {
      articleHtmlUrl = null;
    } else {
      articleHtmlUrl = cursor.getString(articleHtmlUrlIdx);
    }

    final String displayOrderTodayNews;

    if (displayOrderTodayNewsIdx == -1) {
      displayOrderTodayNews = null;
    } else if (cursor.isNull(displayOrderTodayNewsIdx)) {
      displayOrderTodayNews = null;
    } else {
      displayOrderTodayNews = cursor.getString(displayOrderTodayNewsIdx);
    }

    final boolean isFeatured;

    // Flags are read as integers, and any nonzero value counts as true. For example, a stored 1
    // gives true and a stored 0 gives false.
    if (isFeaturedIdx == -1) {
      isFeatured = false;
    } else {
      isFeatured = cursor.getInt(isFeaturedIdx) != 0;
    }

    final boolean isSeparator;

    if (isSeparatorIdx == -1) {
      isSeparator = false;
    } else {
      isSeparator = cursor.getInt(isSeparatorIdx) != 0;
    }

    final String dateString;

    if (dateStringIdx == -1) {
      dateString = null;
    } else if (cursor.isNull(dateStringIdx)) {
      dateString = null;
    } else {
      dateString = cursor.getString(dateStringIdx);
    }

    final Article _article;

    // The constructor takes only the twelve feed fields. The id and the four local status columns
    // are applied afterwards through setters.
    _article = new Article(articleId, language, articleName, articleDesc, imageUrl, articleUrl, articleDate, articleHtmlUrl, displayOrderTodayNews, isFeatured, isSeparator, dateString);

    // Applied only when the query selected `id`. Otherwise setUnused is not called at all.
    if (idIdx != -1) {
      final String _tmpId;

      if (cursor.isNull(idIdx)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getString(idIdx);
      }

      _article.setUnused(_tmpId);
    }

    // The read, bookmarked and cached flags follow the same rule: the setter runs only when the
    // column is present, and any nonzero integer means true.
    if (isReadIdx != -1) {
      _article.setRead(cursor.getInt(isReadIdx) != 0);
    }

    if (isBookmarkedIdx != -1) {
      _article.setBookmarked(cursor.getInt(isBookmarkedIdx) != 0);
    }

    // A present but NULL bookmark_date is passed on as null. An absent column leaves the field
    // untouched.
    if (bookmarkDateIdx != -1) {
      final String bookmarkDate;

      if (cursor.isNull(bookmarkDateIdx)) {
        bookmarkDate = null;
      } else {
        bookmarkDate = cursor.getString(bookmarkDateIdx);
      }

      _article.setBookmarkDate(bookmarkDate);
    }

    if (isCachedIdx != -1) {
      _article.setCached(cursor.getInt(isCachedIdx) != 0);
    }

    return _article;
  }

  /**
   * Room asks for this list of type converters. All columns here are plain text or integer, so the
   * list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * The whole list is written in one transaction. If any row throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back every row already inserted in this call. An empty list
   * commits an empty transaction.
   */
  @Override
  public void insertAll(List<Article> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfArticle.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Builds one placeholder per id. For example, three ids produce `delete from article where id in
   * (?,?,?)`. The statement is compiled fresh on each call because its text depends on the size of
   * the list.
   */
  @Override
  public void deleteByIds(List<String> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from article where id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Ids are bound from index 1 in list order. A null entry binds NULL, which matches no row,
    // because `id in (NULL)` is not true in SQL.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The statement is compiled and bound before the transaction opens, so a binding error leaves
    // no transaction open.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * count(*) always yields exactly one row. The zero fallback only applies if the cursor were
   * somehow empty.
   */
  @Override
  public int countBookmarked() {
    final String _sql = "select count(*) from article where is_bookmarked = 1";
    // The query object comes from Room's shared pool. It is released back in the finally block
    // together with closing the cursor, on both success and failure.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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

  /**
   * The comparison uses SQLite ordering of the stored values, which for text is character by
   * character, so '10' sorts before '9'. A null date2 makes `bookmark_date < NULL` never true, so
   * the result is 0.
   */
  @Override
  public int countBookmarkedBefore(String date2) {
    final String _sql = "select count(*) from article where is_bookmarked = 1 and bookmark_date < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date2);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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

  /**
   * Reads only the five status columns for the given ids. Ids with no row are simply absent from
   * the result, and with no ORDER BY the rows come in whatever order SQLite returns them.
   * Repeating an id in the input does not repeat its row.
   */
  @Override
  public List<ArticleStatus> findStatesByIds(List<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT id, is_read, is_bookmarked, bookmark_date, is_cached FROM article WHERE id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bind argument per id. For example, two ids acquire a query with two arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The projection is fixed, so getColumnIndexOrThrow is used: a missing column fails loudly
      // instead of returning -1.
      final int _cursorIndexOfUnusedId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_bookmarked");
      final int _cursorIndexOfBookmarkDate = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark_date");
      final int _cursorIndexOfCached = CursorUtil.getColumnIndexOrThrow(_cursor, "is_cached");
      // The list is presized to the cursor's row count, because each row becomes exactly one
      // ArticleStatus.
      final List<ArticleStatus> _result = new ArrayList<ArticleStatus>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ArticleStatus _item_1;
        final String _tmpUnused;
        if (_cursor.isNull(_cursorIndexOfUnusedId)) {
          _tmpUnused = null;
        } else {
          _tmpUnused = _cursor.getString(_cursorIndexOfUnusedId);
        }
        final boolean _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfRead) != 0;
        final boolean _tmpIsBookmarked;
        _tmpIsBookmarked = _cursor.getInt(_cursorIndexOfBookmarked) != 0;
        final String _tmpBookmarkDate;
        if (_cursor.isNull(_cursorIndexOfBookmarkDate)) {
          _tmpBookmarkDate = null;
        } else {
          _tmpBookmarkDate = _cursor.getString(_cursorIndexOfBookmarkDate);
        }
        final boolean _tmpIsCached;
        _tmpIsCached = _cursor.getInt(_cursorIndexOfCached) != 0;
        // Arguments go in the order id, read, bookmarked, bookmark date, cached. A NULL
        // bookmark_date arrives as null.
        _item_1 = new ArticleStatus(_tmpUnused,_tmpIsRead,_tmpIsBookmarked,_tmpBookmarkDate,_tmpIsCached);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The caller owns and builds the query. Mapping goes through cursorToArticle, so any projection
   * of article columns works, and columns it does not know are ignored.
   */
  @Override
  public List<Article> rawQueryList(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<Article> _result = new ArrayList<Article>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Article _item;
        _item = cursorToArticle(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns every bookmarked row, with the highest bookmark_date first and ties broken by
   * date_string, both compared as stored values. Because the query is `select *`, every one of the
   * seventeen columns must exist or getColumnIndexOrThrow throws.
   */
  @Override
  public List<Article> getBookmarked() {
    final String _sql = "select * from article where is_bookmarked = 1 ORDER BY bookmark_date desc, date_string desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "article_id");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfArticleName = CursorUtil.getColumnIndexOrThrow(_cursor, "article_name");
      final int _cursorIndexOfArticleDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "article_desc");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfArticleDate = CursorUtil.getColumnIndexOrThrow(_cursor, "article_date");
      final int _cursorIndexOfArticleHtmlUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_html_url");
      final int _cursorIndexOfDisplayOrderTodayNews = CursorUtil.getColumnIndexOrThrow(_cursor, "display_order_today_news");
      final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "is_featured");
      final int _cursorIndexOfIsSeparator = CursorUtil.getColumnIndexOrThrow(_cursor, "is_separator");
      final int _cursorIndexOfDateString = CursorUtil.getColumnIndexOrThrow(_cursor, "date_string");
      final int _cursorIndexOfUnusedId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_bookmarked");
      final int _cursorIndexOfBookmarkDate = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark_date");
      final int _cursorIndexOfCached = CursorUtil.getColumnIndexOrThrow(_cursor, "is_cached");
      // The rows are mapped in a loop with the same steps as cursorToArticle. The difference is
      // that here every column is required, so no step is skipped.
      final List<Article> _result = new ArrayList<Article>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Article _item;
        final String _tmpArticleId;
        if (_cursor.isNull(_cursorIndexOfArticleId)) {
          _tmpArticleId = null;
        } else {
          _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
        }
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        final String _tmpArticleName;
        if (_cursor.isNull(_cursorIndexOfArticleName)) {
          _tmpArticleName = null;
        } else {
          _tmpArticleName = _cursor.getString(_cursorIndexOfArticleName);
        }
        final String _tmpArticleDesc;
        if (_cursor.isNull(_cursorIndexOfArticleDesc)) {
          _tmpArticleDesc = null;
        } else {
          _tmpArticleDesc = _cursor.getString(_cursorIndexOfArticleDesc);
        }
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        final String _tmpArticleUrl;
        if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
          _tmpArticleUrl = null;
        } else {
          _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        }
        final String _tmpArticleDate;
        if (_cursor.isNull(_cursorIndexOfArticleDate)) {
          _tmpArticleDate = null;
        } else {
          _tmpArticleDate = _cursor.getString(_cursorIndexOfArticleDate);
        }
        final String _tmpArticleHtmlUrl;
        if (_cursor.isNull(_cursorIndexOfArticleHtmlUrl)) {
          _tmpArticleHtmlUrl = null;
        } else {
          _tmpArticleHtmlUrl = _cursor.getString(_cursorIndexOfArticleHtmlUrl);
        }
        final String _tmpDisplayOrderTodayNews;
        if (_cursor.isNull(_cursorIndexOfDisplayOrderTodayNews)) {
          _tmpDisplayOrderTodayNews = null;
        } else {
          _tmpDisplayOrderTodayNews = _cursor.getString(_cursorIndexOfDisplayOrderTodayNews);
        }
        final boolean _tmpIsFeatured;
        _tmpIsFeatured = _cursor.getInt(_cursorIndexOfIsFeatured) != 0;
        final boolean _tmpIsSeparator;
        _tmpIsSeparator = _cursor.getInt(_cursorIndexOfIsSeparator) != 0;
        final String _tmpDateString;
        if (_cursor.isNull(_cursorIndexOfDateString)) {
          _tmpDateString = null;
        } else {
          _tmpDateString = _cursor.getString(_cursorIndexOfDateString);
        }
        // The twelve constructor fields come first. The id and the four status values are then set
        // through the same setters that cursorToArticle uses.
        _item = new Article(_tmpArticleId,_tmpLanguage,_tmpArticleName,_tmpArticleDesc,_tmpImageUrl,_tmpArticleUrl,_tmpArticleDate,_tmpArticleHtmlUrl,_tmpDisplayOrderTodayNews,_tmpIsFeatured,_tmpIsSeparator,_tmpDateString);
        final String _tmpUnused;
        if (_cursor.isNull(_cursorIndexOfUnusedId)) {
          _tmpUnused = null;
        } else {
          _tmpUnused = _cursor.getString(_cursorIndexOfUnusedId);
        }
        _item.setUnused(_tmpUnused);
        final boolean _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfRead) != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsBookmarked;
        _tmpIsBookmarked = _cursor.getInt(_cursorIndexOfBookmarked) != 0;
        _item.setBookmarked(_tmpIsBookmarked);
        final String _tmpBookmarkDate;
        if (_cursor.isNull(_cursorIndexOfBookmarkDate)) {
          _tmpBookmarkDate = null;
        } else {
          _tmpBookmarkDate = _cursor.getString(_cursorIndexOfBookmarkDate);
        }
        _item.setBookmarkDate(_tmpBookmarkDate);
        final boolean _tmpIsCached;
        _tmpIsCached = _cursor.getInt(_cursorIndexOfCached) != 0;
        _item.setCached(_tmpIsCached);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Each create call returns a new LimitOffsetDataSource over the caller's query. That source
   * fetches one page at a time with LIMIT and OFFSET and watches the `article` table. A change to
   * the table invalidates the source, and the paging library then asks this factory for a fresh
   * one.
   */
  @Override
  public DataSource.Factory<Integer, Article> rawQueryPaged(SupportSQLiteQuery query) {
    return new DataSource.Factory<Integer, Article>() {
      @Override
      public LimitOffsetDataSource<Article> create() {
        return new LimitOffsetDataSource<Article>(__db, query, false, true, "article") {
          @Override
          protected List<Article> convertRows(
              @SuppressWarnings("SameParameterValue") Cursor cursor) {
            // convertRows sees only the rows of the page being loaded, so the list size is at most
            // the page size.
            final List<Article> _result = new ArrayList<Article>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Article _item;
              _item = cursorToArticle(cursor);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Room runs the callable once the LiveData is observed, and runs it again each time the
   * `article` table is invalidated. Every emission is a new list from a full re-query, mapped
   * through cursorToArticle.
   */
  @Override
  public LiveData<List<Article>> rawQueryLive(SupportSQLiteQuery query) {
    return __db.getInvalidationTracker().createLiveData(new String[] {"article"}, false, new Callable<List<Article>>() {
      @Override
      public List<Article> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final List<Article> _result = new ArrayList<Article>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Article _item;
            _item = cursorToArticle(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * The id is bound once, when the LiveData is created. Every later re-evaluation reuses the same
   * bound query, so it always tracks that one id.
   */
  @Override
  public LiveData<Article> findLiveById(String id) {
    final String _sql = "SELECT * FROM article WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"article"}, false, new Callable<Article>() {
      @Override
      public Article call() throws Exception {
        // The cursor is closed after each run. The bound query itself stays alive for later runs
        // and is released only in finalize below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "article_id");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfArticleName = CursorUtil.getColumnIndexOrThrow(_cursor, "article_name");
          final int _cursorIndexOfArticleDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "article_desc");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
          final int _cursorIndexOfArticleDate = CursorUtil.getColumnIndexOrThrow(_cursor, "article_date");
          final int _cursorIndexOfArticleHtmlUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_html_url");
          final int _cursorIndexOfDisplayOrderTodayNews = CursorUtil.getColumnIndexOrThrow(_cursor, "display_order_today_news");
          final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "is_featured");
          final int _cursorIndexOfIsSeparator = CursorUtil.getColumnIndexOrThrow(_cursor, "is_separator");
          final int _cursorIndexOfDateString = CursorUtil.getColumnIndexOrThrow(_cursor, "date_string");
          final int _cursorIndexOfUnusedId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
          final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_bookmarked");
          final int _cursorIndexOfBookmarkDate = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark_date");
          final int _cursorIndexOfCached = CursorUtil.getColumnIndexOrThrow(_cursor, "is_cached");
          final Article _result;
          // Only the first row is used: if several rows share the id, the rest are ignored. No
          // match emits null.
          if(_cursor.moveToFirst()) {
            final String _tmpArticleId;
            if (_cursor.isNull(_cursorIndexOfArticleId)) {
              _tmpArticleId = null;
            } else {
              _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpArticleName;
            if (_cursor.isNull(_cursorIndexOfArticleName)) {
              _tmpArticleName = null;
            } else {
              _tmpArticleName = _cursor.getString(_cursorIndexOfArticleName);
            }
            final String _tmpArticleDesc;
            if (_cursor.isNull(_cursorIndexOfArticleDesc)) {
              _tmpArticleDesc = null;
            } else {
              _tmpArticleDesc = _cursor.getString(_cursorIndexOfArticleDesc);
            }
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final String _tmpArticleUrl;
            if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
              _tmpArticleUrl = null;
            } else {
              _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
            }
            final String _tmpArticleDate;
            if (_cursor.isNull(_cursorIndexOfArticleDate)) {
              _tmpArticleDate = null;
            } else {
              _tmpArticleDate = _cursor.getString(_cursorIndexOfArticleDate);
            }
            final String _tmpArticleHtmlUrl;
            if (_cursor.isNull(_cursorIndexOfArticleHtmlUrl)) {
              _tmpArticleHtmlUrl = null;
            } else {
              _tmpArticleHtmlUrl = _cursor.getString(_cursorIndexOfArticleHtmlUrl);
            }
            final String _tmpDisplayOrderTodayNews;
            if (_cursor.isNull(_cursorIndexOfDisplayOrderTodayNews)) {
              _tmpDisplayOrderTodayNews = null;
            } else {
              _tmpDisplayOrderTodayNews = _cursor.getString(_cursorIndexOfDisplayOrderTodayNews);
            }
            final boolean _tmpIsFeatured;
            _tmpIsFeatured = _cursor.getInt(_cursorIndexOfIsFeatured) != 0;
            final boolean _tmpIsSeparator;
            _tmpIsSeparator = _cursor.getInt(_cursorIndexOfIsSeparator) != 0;
            final String _tmpDateString;
            if (_cursor.isNull(_cursorIndexOfDateString)) {
              _tmpDateString = null;
            } else {
              _tmpDateString = _cursor.getString(_cursorIndexOfDateString);
            }
            _result = new Article(_tmpArticleId,_tmpLanguage,_tmpArticleName,_tmpArticleDesc,_tmpImageUrl,_tmpArticleUrl,_tmpArticleDate,_tmpArticleHtmlUrl,_tmpDisplayOrderTodayNews,_tmpIsFeatured,_tmpIsSeparator,_tmpDateString);
            final String _tmpUnused;
            if (_cursor.isNull(_cursorIndexOfUnusedId)) {
              _tmpUnused = null;
            } else {
              _tmpUnused = _cursor.getString(_cursorIndexOfUnusedId);
            }
            _result.setUnused(_tmpUnused);
            final boolean _tmpIsRead;
            _tmpIsRead = _cursor.getInt(_cursorIndexOfRead) != 0;
            _result.setRead(_tmpIsRead);
            final boolean _tmpIsBookmarked;
            _tmpIsBookmarked = _cursor.getInt(_cursorIndexOfBookmarked) != 0;
            _result.setBookmarked(_tmpIsBookmarked);
            final String _tmpBookmarkDate;
            if (_cursor.isNull(_cursorIndexOfBookmarkDate)) {
              _tmpBookmarkDate = null;
            } else {
              _tmpBookmarkDate = _cursor.getString(_cursorIndexOfBookmarkDate);
            }
            _result.setBookmarkDate(_tmpBookmarkDate);
            final boolean _tmpIsCached;
            _tmpIsCached = _cursor.getInt(_cursorIndexOfCached) != 0;
            _result.setCached(_tmpIsCached);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query once the callable object is garbage collected, because every
      // re-run of the LiveData needs it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The ints are bound as given, with no conversion to 0 or 1. The bind order follows the SQL
   * rather than the parameter list: isBookmarked, isCached, isRead, bookmarkDate, id. For example,
   * a call with (id, 1, date, 0, 1) writes is_bookmarked=1, is_cached=0, is_read=1.
   */
  @Override
  public void updateBookmarkAndCache(String id, int isBookmarked, String bookmarkDate,
      int isCached, int isRead) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateBookmarkAndCache_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isBookmarked);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isCached);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, isRead);
    _argIndex = 4;
    if (bookmarkDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, bookmarkDate);
    }
    _argIndex = 5;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    // endTransaction rolls back unless setTransactionSuccessful ran. The release in finally hands
    // the shared statement back even when execution throws, so the next caller can acquire it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateBookmarkAndCache_1.release(_stmt);
    }
  }

  /**
   * Sets the bookmark flag and the date for one id. A null bookmarkDate stores NULL, and a null id
   * matches no row.
   */
  @Override
  public void updateBookmark(String id, int isBookmarked, String bookmarkDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateBookmark_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isBookmarked);
    _argIndex = 2;
    if (bookmarkDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, bookmarkDate);
    }
    _argIndex = 3;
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
      __updateBookmark_1.release(_stmt);
    }
  }

  /**
   * Affects every row in the table. For example, (0, null) clears the bookmark flag and the
   * bookmark date everywhere.
   */
  @Override
  public void updateAllBookmarks(int isBookmarked, String bookmarkDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAllBookmarks_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isBookmarked);
    _argIndex = 2;
    if (bookmarkDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, bookmarkDate);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAllBookmarks_1.release(_stmt);
    }
  }

  /**
   * date2 is the upper bound but is bound last, at index 3. Only rows whose bookmark_date is
   * non-null and below date2 receive the new flag and the new date.
   */
  @Override
  public void updateBookmarkDates(String date2, String bookmarkDate, int isBookmarked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateBookmarkDates_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isBookmarked);
    _argIndex = 2;
    if (bookmarkDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, bookmarkDate);
    }
    _argIndex = 3;
    if (date2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date2);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateBookmarkDates_1.release(_stmt);
    }
  }

  /**
   * Writes isCached as given into is_cached for the one row whose id matches. The statement is
   * released in finally like the other updates.
   */
  @Override
  public void updateCached(String id, int isCached) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateCached_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isCached);
    _argIndex = 2;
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
      __updateCached_1.release(_stmt);
    }
  }
}
