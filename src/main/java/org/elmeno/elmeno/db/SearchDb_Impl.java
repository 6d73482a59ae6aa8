/*
 * Defines the concrete search database: a single table, search_item_list, that the RoomOpenHelper
 * delegate creates, drops and checks. That table is also tracked for invalidation, emptied by
 * clearAllTables and served through one lazily built SearchDao. Opening follows the same order as
 * the news database: tables are created on a fresh file, the schema can be checked against the
 * file, and onOpen stores the handle and starts tracking before callbacks run. The table name
 * appears in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables and must stay identical in each.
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

import app.search.dao.SearchDao;
import app.search.dao.SearchDaoImpl;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchDb_Impl extends SearchDb {
  // Filled once by getSearchDao; volatile lets that getter's unlocked read see an instance built
  // under the lock.
  private volatile SearchDao _searchDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the two hash strings after the delegate are checked against the hash
    // stored in room_master_table when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // sp_title, sp_url, is_read and next_page_url are NOT NULL, so every insert must supply
        // them; rowId (INTEGER) is the single-column primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_item_list` (`sp_title` TEXT NOT NULL, `sp_url` TEXT NOT NULL, `sp_excerpt` TEXT, `sp_meta_date` TEXT, `sp_meta_grade` TEXT, `is_read` INTEGER NOT NULL, `next_page_url` TEXT NOT NULL, `rowId` INTEGER NOT NULL, PRIMARY KEY(`rowId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash in row 42 must equal the first hash string passed to RoomOpenHelper, or the
        // identity check on open fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2207470c724bb22f7db51f12f131a7e9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the only table, then tells each registered callback about the destructive
        // migration.
        _db.execSQL("DROP TABLE IF EXISTS `search_item_list`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the handle and starts invalidation tracking before callbacks run, so their reads
        // and writes use a live, tracked database.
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
        // Runs before any migration step; this schema declares no FTS shadow tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected description of search_item_list, reads the one on disk and fails
        // with both when they differ; each Column gives name, type, NOT NULL flag, key position
        // and default.
        final HashMap<String, TableInfo.Column> _columnsSearchItemList = new HashMap<String, TableInfo.Column>(8);
        _columnsSearchItemList.put("sp_title", new TableInfo.Column("sp_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchItemList.put("sp_url", new TableInfo.Column("sp_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchItemList.put("sp_excerpt", new TableInfo.Column("sp_excerpt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchItemList.put("sp_meta_date", new TableInfo.Column("sp_meta_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchItemList.put("sp_meta_grade", new TableInfo.Column("sp_meta_grade", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchItemList.put("is_read", new TableInfo.Column("is_read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchItemList.put("next_page_url", new TableInfo.Column("next_page_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 1 marks rowId as the sole primary-key column; every other column here uses
        // 0.
        _columnsSearchItemList.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchItemList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchItemList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchItemList = new TableInfo("search_item_list", _columnsSearchItemList, _foreignKeysSearchItemList, _indicesSearchItemList);
        final TableInfo _existingSearchItemList = TableInfo.read(_db, "search_item_list");
        if (! _infoSearchItemList.equals(_existingSearchItemList)) {
          return new RoomOpenHelper.ValidationResult(false, "search_item_list.\n"
                  + " Expected:\n" + _infoSearchItemList + "\n"
                  + " Found:\n" + _existingSearchItemList);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2207470c724bb22f7db51f12f131a7e9", "d47547430b9f44565e32e7227002409b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only search_item_list is observed, and the schema has no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "search_item_list");
  }

  @Override
  public void clearAllTables() {
    // Rejects main-thread calls, deletes inside a transaction, then checkpoints the WAL and
    // vacuums only when no outer transaction is open, because SQLite refuses VACUUM inside one.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `search_item_list`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // SearchDao is mapped to the converters reported by SearchDaoImpl, the class getSearchDao
    // builds.
    _typeConvertersMap.put(SearchDao.class, SearchDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public SearchDao getSearchDao() {
    // Double-checked locking on this database object: the second null check inside the lock keeps
    // two racing first callers from building two SearchDaoImpl instances.
    if (_searchDao != null) {
      return _searchDao;
    } else {
      synchronized(this) {
        if(_searchDao == null) {
          _searchDao = new SearchDaoImpl(this);
        }
        return _searchDao;
      }
    }
  }
}
