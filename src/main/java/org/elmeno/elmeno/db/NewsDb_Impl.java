/*
 * Defines the concrete news database. It builds the SQLite open helper whose RoomOpenHelper
 * callback creates, drops and validates seven tables. It registers those seven tables with the
 * invalidation tracker, empties them in clearAllTables and hands out one lazily built DAO per DAO
 * type. On open, a fresh file gets createAllTables, the file's schema can be checked by
 * onValidateSchema, and onOpen stores the handle and starts invalidation tracking before user
 * callbacks run. Table names and columns are repeated in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so a change to one table must be
 * made in all five.
 */
package org.elmeno.elmeno.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import app.dao.ArticleDao;
import app.dao.ArticleRoomDao;
import app.dao.CategoryDao;
import app.dao.CategoryItemDao;
import app.dao.CategoryItemDaoImpl;
import app.dao.CategoryDaoImpl;
import app.dao.CategoryOfOthersDaoImpl;
import app.dao.CategoryOfTodayNewsDao;
import app.dao.CategoryOfTodayNewsDaoImpl;
import app.dao.DetailArticleDao;
import app.dao.DetailArticleDaoImpl;
import app.dao.OtherCategoryDao;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every DAO getter below passes this object to the DAO constructor, so all DAOs run their queries
 * through this one database instance and its open helper.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NewsDb_Impl extends NewsDb {
  // Each DAO field starts null and is filled at most once by its getter; volatile makes a DAO
  // written inside the synchronized block visible to threads that read the field without taking
  // the lock.
  private volatile CategoryOfTodayNewsDao _categoryOfTodayNewsDao;

  private volatile CategoryDao _categoryDao;

  private volatile CategoryItemDao _categoryItemDao;

  private volatile OtherCategoryDao _otherCategoryDao;

  private volatile DetailArticleDao _detailArticleDao;

  private volatile ArticleDao _articleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument 1 is the schema version; the two hash strings passed after the
    // delegate are what RoomOpenHelper checks against the hash stored in room_master_table to
    // confirm the file on disk was built for this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Tables are created with IF NOT EXISTS, so an existing table keeps its current
        // definition; only category has a two-column primary key (language, category_id), every
        // other table is keyed by a single column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`language` TEXT NOT NULL, `category_list` TEXT, `etag` TEXT, `last_modified` TEXT, PRIMARY KEY(`language`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`language` TEXT NOT NULL, `category_id` TEXT NOT NULL, `category_name` TEXT NOT NULL, `category_url` TEXT NOT NULL, `category_html_url` TEXT, `display_order` TEXT, PRIMARY KEY(`language`, `category_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_of_today_news` (`language` TEXT NOT NULL, `date_string` TEXT NOT NULL, `article_list` TEXT, `id` TEXT NOT NULL, `etag` TEXT, `last_modified` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_of_others` (`language` TEXT NOT NULL, `cat_id` TEXT NOT NULL, `cat_name` TEXT NOT NULL, `article_list` TEXT, `id` TEXT NOT NULL, `etag` TEXT, `last_modified` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `detail_article` (`article_id` TEXT NOT NULL, `language` TEXT NOT NULL, `article_name` TEXT NOT NULL, `sub_article_name` TEXT, `article_author` TEXT, `article_date` TEXT, `article_content` BLOB, `date_string` TEXT NOT NULL, `related_articles` TEXT, `id` TEXT NOT NULL, `etag` TEXT, `last_modified` TEXT, PRIMARY KEY(`id`))");
        // article has five NOT NULL INTEGER columns and a NOT NULL bookmark_date that every insert
        // must supply; its language column is nullable, unlike the language column of every other
        // table here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `article` (`article_id` TEXT NOT NULL, `language` TEXT, `article_name` TEXT NOT NULL, `article_desc` TEXT, `image_url` TEXT, `article_url` TEXT NOT NULL, `article_date` TEXT, `article_html_url` TEXT, `display_order_today_news` TEXT, `is_featured` INTEGER NOT NULL, `is_separator` INTEGER NOT NULL, `date_string` TEXT, `id` TEXT NOT NULL, `is_read` INTEGER NOT NULL, `is_bookmarked` INTEGER NOT NULL, `bookmark_date` TEXT NOT NULL, `is_cached` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sync` (`id` TEXT NOT NULL, `etag` TEXT, `last_modified` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash; it must equal the first hash string passed to
        // RoomOpenHelper below, or the identity check on open fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '51103a4c44ac4ac4b93f80ed188d95bd')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the same seven tables that createAllTables makes, then tells each registered
        // callback that a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `category_of_today_news`");
        _db.execSQL("DROP TABLE IF EXISTS `category_of_others`");
        _db.execSQL("DROP TABLE IF EXISTS `detail_article`");
        _db.execSQL("DROP TABLE IF EXISTS `article`");
        _db.execSQL("DROP TABLE IF EXISTS `sync`");
        // mCallbacks may be null, in which case this loop and the ones in onCreate and onOpen skip
        // notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables, so a callback's onCreate can already seed rows into the new
        // tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and invalidation tracking is started before user callbacks run, so
        // a callback that queries or writes through this database sees a live handle and its
        // writes are tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step; dropFtsSyncTriggers removes FTS sync triggers, and this
        // schema declares no FTS shadow tables (see the empty map in createInvalidationTracker).
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is restored after migrating, since createAllTables creates no triggers or views.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Checks the tables one at a time: builds the expected TableInfo, reads the actual one
        // with TableInfo.read and, on a difference, returns a failure naming the table with both
        // descriptions. Each Column takes name, SQL type, NOT NULL flag, primary-key position (0 =
        // not in the key, 1 = first key column) and default value. For categories, language is NOT
        // NULL with position 1 because it is the sole key.
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(4);
        _columnsCategories.put("language", new TableInfo.Column("language", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("category_list", new TableInfo.Column("category_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("last_modified", new TableInfo.Column("last_modified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        // A mismatch ends validation at this table; later tables are not checked, so the message
        // reports only the first table that differs.
        if (! _infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories.\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(6);
        _columnsCategory.put("language", new TableInfo.Column("language", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // category_id has key position 2, matching its place after language in PRIMARY
        // KEY(`language`, `category_id`).
        _columnsCategory.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("category_name", new TableInfo.Column("category_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("category_url", new TableInfo.Column("category_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("category_html_url", new TableInfo.Column("category_html_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("display_order", new TableInfo.Column("display_order", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "category");
        if (! _infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "category.\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryOfTodayNews = new HashMap<String, TableInfo.Column>(6);
        // language and date_string are NOT NULL but have position 0, because this table is keyed
        // only by id (position 1).
        _columnsCategoryOfTodayNews.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfTodayNews.put("date_string", new TableInfo.Column("date_string", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfTodayNews.put("article_list", new TableInfo.Column("article_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfTodayNews.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfTodayNews.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfTodayNews.put("last_modified", new TableInfo.Column("last_modified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryOfTodayNews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryOfTodayNews = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryOfTodayNews = new TableInfo("category_of_today_news", _columnsCategoryOfTodayNews, _foreignKeysCategoryOfTodayNews, _indicesCategoryOfTodayNews);
        final TableInfo _existingCategoryOfTodayNews = TableInfo.read(_db, "category_of_today_news");
        if (! _infoCategoryOfTodayNews.equals(_existingCategoryOfTodayNews)) {
          return new RoomOpenHelper.ValidationResult(false, "category_of_today_news.\n"
                  + " Expected:\n" + _infoCategoryOfTodayNews + "\n"
                  + " Found:\n" + _existingCategoryOfTodayNews);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryOfOthers = new HashMap<String, TableInfo.Column>(7);
        _columnsCategoryOfOthers.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfOthers.put("cat_id", new TableInfo.Column("cat_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfOthers.put("cat_name", new TableInfo.Column("cat_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfOthers.put("article_list", new TableInfo.Column("article_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfOthers.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfOthers.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryOfOthers.put("last_modified", new TableInfo.Column("last_modified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryOfOthers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryOfOthers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryOfOthers = new TableInfo("category_of_others", _columnsCategoryOfOthers, _foreignKeysCategoryOfOthers, _indicesCategoryOfOthers);
        final TableInfo _existingCategoryOfOthers = TableInfo.read(_db, "category_of_others");
        if (! _infoCategoryOfOthers.equals(_existingCategoryOfOthers)) {
          return new RoomOpenHelper.ValidationResult(false, "category_of_others.\n"
                  + " Expected:\n" + _infoCategoryOfOthers + "\n"
                  + " Found:\n" + _existingCategoryOfOthers);
        }
        // Capacity 12 is the number of columns put into the map; detail_article is the only table
        // with a BLOB column, article_content.
        final HashMap<String, TableInfo.Column> _columnsDetailArticle = new HashMap<String, TableInfo.Column>(12);
        _columnsDetailArticle.put("article_id", new TableInfo.Column("article_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("article_name", new TableInfo.Column("article_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("sub_article_name", new TableInfo.Column("sub_article_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("article_author", new TableInfo.Column("article_author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("article_date", new TableInfo.Column("article_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("article_content", new TableInfo.Column("article_content", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("date_string", new TableInfo.Column("date_string", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("related_articles", new TableInfo.Column("related_articles", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailArticle.put("last_modified", new TableInfo.Column("last_modified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDetailArticle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDetailArticle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDetailArticle = new TableInfo("detail_article", _columnsDetailArticle, _foreignKeysDetailArticle, _indicesDetailArticle);
        final TableInfo _existingDetailArticle = TableInfo.read(_db, "detail_article");
        if (! _infoDetailArticle.equals(_existingDetailArticle)) {
          return new RoomOpenHelper.ValidationResult(false, "detail_article.\n"
                  + " Expected:\n" + _infoDetailArticle + "\n"
                  + " Found:\n" + _existingDetailArticle);
        }
        // The 17 entries must describe the same types and nullability as the article CREATE
        // statement, including the five INTEGER NOT NULL columns, or validation fails on this
        // table.
        final HashMap<String, TableInfo.Column> _columnsArticle = new HashMap<String, TableInfo.Column>(17);
        _columnsArticle.put("article_id", new TableInfo.Column("article_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("article_name", new TableInfo.Column("article_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("article_desc", new TableInfo.Column("article_desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("article_url", new TableInfo.Column("article_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("article_date", new TableInfo.Column("article_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("article_html_url", new TableInfo.Column("article_html_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("display_order_today_news", new TableInfo.Column("display_order_today_news", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("is_featured", new TableInfo.Column("is_featured", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("is_separator", new TableInfo.Column("is_separator", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("date_string", new TableInfo.Column("date_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("is_read", new TableInfo.Column("is_read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("is_bookmarked", new TableInfo.Column("is_bookmarked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("bookmark_date", new TableInfo.Column("bookmark_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("is_cached", new TableInfo.Column("is_cached", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticle = new TableInfo("article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
        final TableInfo _existingArticle = TableInfo.read(_db, "article");
        if (! _infoArticle.equals(_existingArticle)) {
          return new RoomOpenHelper.ValidationResult(false, "article.\n"
                  + " Expected:\n" + _infoArticle + "\n"
                  + " Found:\n" + _existingArticle);
        }
        // sync holds only its id key plus etag and last_modified, the two nullable columns that
        // categories, category_of_today_news, category_of_others and detail_article also carry.
        final HashMap<String, TableInfo.Column> _columnsSync = new HashMap<String, TableInfo.Column>(3);
        _columnsSync.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("last_modified", new TableInfo.Column("last_modified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSync = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSync = new TableInfo("sync", _columnsSync, _foreignKeysSync, _indicesSync);
        final TableInfo _existingSync = TableInfo.read(_db, "sync");
        if (! _infoSync.equals(_existingSync)) {
          return new RoomOpenHelper.ValidationResult(false, "sync.\n"
                  + " Expected:\n" + _infoSync + "\n"
                  + " Found:\n" + _existingSync);
        }
        // Reached only when all seven tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "51103a4c44ac4ac4b93f80ed188d95bd", "b4f602cb7dd5a01b6d1330df372291df");
    // The helper gets the database name from the builder configuration and the RoomOpenHelper
    // callback, so the create, upgrade and open events for that file go through the delegate
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite implementation; this method only
    // supplies the config it is built from.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views; the listed
    // names are the tables whose writes notify observers and must match the names in
    // createAllTables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "categories","category","category_of_today_news","category_of_others","detail_article","article","sync");
  }

  @Override
  public void clearAllTables() {
    // Rejects a main-thread call unless main-thread queries were allowed, since deleting every row
    // and vacuuming can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven DELETEs run in one transaction, so either every table is emptied or, if one
      // statement throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `category_of_today_news`");
      _db.execSQL("DELETE FROM `category_of_others`");
      _db.execSQL("DELETE FROM `detail_article`");
      _db.execSQL("DELETE FROM `article`");
      _db.execSQL("DELETE FROM `sync`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached, otherwise the deletes
      // roll back; the checkpoint and VACUUM below run in both cases.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection, for example when clearAllTables is called within another
      // transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports.
    // OtherCategoryDao is served by CategoryOfOthersDaoImpl and ArticleDao by ArticleRoomDao, the
    // same classes the getters below instantiate.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CategoryOfTodayNewsDao.class, CategoryOfTodayNewsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoryDao.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoryItemDao.class, CategoryItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(OtherCategoryDao.class, CategoryOfOthersDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DetailArticleDao.class, DetailArticleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ArticleDao.class, ArticleRoomDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because this database declares no auto-migration specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Arrays.asList() with no arguments yields an empty fixed-size list, so no auto-migrations are
    // offered.
    return Arrays.asList();
  }

  @Override
  public CategoryOfTodayNewsDao getTodayNewsDao() {
    // Double-checked locking: the unlocked read returns an existing DAO without locking, and the
    // second null check inside the lock stops two threads that both saw null from building two
    // instances.
    if (_categoryOfTodayNewsDao != null) {
      return _categoryOfTodayNewsDao;
    } else {
      // Locks on the database object itself, the same monitor every DAO getter here uses, so first
      // calls to different getters also take turns.
      synchronized(this) {
        if(_categoryOfTodayNewsDao == null) {
          _categoryOfTodayNewsDao = new CategoryOfTodayNewsDaoImpl(this);
        }
        return _categoryOfTodayNewsDao;
      }
    }
  }

  @Override
  public CategoryDao getCategoryDao() {
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          // Built with this database object, like every other DAO in this class.
          _categoryDao = new CategoryDaoImpl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public CategoryItemDao getCategoryItemDao() {
    if (_categoryItemDao != null) {
      return _categoryItemDao;
    } else {
      synchronized(this) {
        if(_categoryItemDao == null) {
          _categoryItemDao = new CategoryItemDaoImpl(this);
        }
        return _categoryItemDao;
      }
    }
  }

  @Override
  public OtherCategoryDao getOtherCategoryDao() {
    if (_otherCategoryDao != null) {
      return _otherCategoryDao;
    } else {
      synchronized(this) {
        if(_otherCategoryDao == null) {
          // Built as CategoryOfOthersDaoImpl, the same class registered for OtherCategoryDao in
          // getRequiredTypeConverters; keep the two in step.
          _otherCategoryDao = new CategoryOfOthersDaoImpl(this);
        }
        return _otherCategoryDao;
      }
    }
  }

  @Override
  public DetailArticleDao getDetailArticleDao() {
    if (_detailArticleDao != null) {
      return _detailArticleDao;
    } else {
      synchronized(this) {
        if(_detailArticleDao == null) {
          _detailArticleDao = new DetailArticleDaoImpl(this);
        }
        return _detailArticleDao;
      }
    }
  }

  @Override
  public ArticleDao getArticleDao() {
    if (_articleDao != null) {
      return _articleDao;
    } else {
      synchronized(this) {
        if(_articleDao == null) {
          // Built as ArticleRoomDao, the class whose converters getRequiredTypeConverters
          // registers for ArticleDao; keep the two in step.
          _articleDao = new ArticleRoomDao(this);
        }
        return _articleDao;
      }
    }
  }
}
