/*
 * Concrete Room database for schema version 4 with two tables, settings and purchases.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, validates and opens the schema,
 * and passes it to the configured SQLite helper factory. The invalidation tracker watches both
 * tables, and clearAllTables empties them. Each of the two DAO accessors lazily builds one DAO
 * that every caller of this database object then shares.
 */
package com.melvatia.drumpadmachine.storage;

import androidx.room.RoomOpenHelper;

import com.melvatia.drumpadmachine.storage.dao.PresetSettingsDAO;
import com.melvatia.drumpadmachine.storage.dao.PresetSettingsDAOImpl;
import com.melvatia.drumpadmachine.storage.dao.PurchasesDAO;
import com.melvatia.drumpadmachine.storage.dao.PurchasesDAOImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class DPMDataBase_Impl extends DPMDataBase {
  private volatile PresetSettingsDAO _presetSettingsDAO;

  private volatile PurchasesDAO _purchasesDAO;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // The hash passed here must equal the one written into room_master_table below, and the table
    // statements and the checks in validateMigration() must change together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The boolean downloaded is stored as an INTEGER 0 or 1, which matches how
        // PresetSettingsDAOImpl binds it and reads it back.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // order_data and order_signature are the only nullable columns, and processed holds a 0 or
        // 1 flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`order_id` TEXT NOT NULL, `order_data` TEXT, `order_signature` TEXT, `processed` INTEGER NOT NULL, PRIMARY KEY(`order_id`))");
        // The order_id index is non-unique, matching the false flag checked for it in validateMigration().
        _db.execSQL("CREATE  INDEX `index_purchases_order_id` ON `purchases` (`order_id`)");
        // room_master_table keeps the schema identity hash, so that on a later open Room can tell
        // whether the schema on disk matches this build.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8e210d2524bd17cf304eae9fac40d501\")");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
        _db.execSQL("DROP TABLE IF EXISTS `purchases`");
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mCallbacks holds any callbacks registered on the builder, and the null check covers the
        // case where there are none. Room runs these only after the tables have been created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The database reference and the invalidation tracker are set before the user callbacks
        // run, so any query a callback makes goes through an initialised tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each Column takes a name, a declared type, a not-null flag and a primary key position,
        // where 0 means the column is not part of the key. Here id is 1, the only key column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsSettings = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsSettings.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSettings.put("downloaded", new androidx.room.util.TableInfo.Column("downloaded", "INTEGER", true, 0));
        _columnsSettings.put("version", new androidx.room.util.TableInfo.Column("version", "INTEGER", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesSettings = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoSettings = new androidx.room.util.TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        // Reads the table as it actually exists after a migration. Any difference in columns,
        // foreign keys or indices stops the open, and the exception message shows both
        // descriptions.
        final androidx.room.util.TableInfo _existingSettings = androidx.room.util.TableInfo.read(_db, "settings");
        if (!_infoSettings.equals(_existingSettings)) {
          throw new IllegalStateException("Migration didn't properly handle settings(com.melvatia.drumpadmachine.storage.dto.PresetSettingsDTO).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPurchases = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsPurchases.put("order_id", new androidx.room.util.TableInfo.Column("order_id", "TEXT", true, 1));
        _columnsPurchases.put("order_data", new androidx.room.util.TableInfo.Column("order_data", "TEXT", false, 0));
        _columnsPurchases.put("order_signature", new androidx.room.util.TableInfo.Column("order_signature", "TEXT", false, 0));
        _columnsPurchases.put("processed", new androidx.room.util.TableInfo.Column("processed", "INTEGER", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesPurchases = new HashSet<androidx.room.util.TableInfo.Index>(1);
        _indicesPurchases.add(new androidx.room.util.TableInfo.Index("index_purchases_order_id", false, Arrays.asList("order_id")));
        final androidx.room.util.TableInfo _infoPurchases = new androidx.room.util.TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
        final androidx.room.util.TableInfo _existingPurchases = androidx.room.util.TableInfo.read(_db, "purchases");
        if (!_infoPurchases.equals(_existingPurchases)) {
          throw new IllegalStateException("Migration didn't properly handle purchases(com.melvatia.drumpadmachine.storage.dto.PurchasesDTO).\n"
                  + " Expected:\n" + _infoPurchases + "\n"
                  + " Found:\n" + _existingPurchases);
        }
      }
    }, "8e210d2524bd17cf304eae9fac40d501", "6296bf12460d50ffec830b85336ebd99");
    // The configuration carries the database name and the RoomOpenHelper callback, so the create,
    // upgrade and open events from the SQLite helper reach the delegate above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Both tables are registered, so observers of either one are notified after writes made
    // through this database.
    return new androidx.room.InvalidationTracker(this, "settings","purchases");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the deletes, the checkpoint and the VACUUM below
    // all block on disk work.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so a failure leaves both tables as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `purchases`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, so the WAL checkpoint can copy the cleared pages into the
      // main file. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PresetSettingsDAO presetSettings() {
    // Double-checked lazy creation. The volatile field lets the fast path return an existing DAO
    // without locking, and the check repeated under the lock ensures only one
    // PresetSettingsDAOImpl is built even when first calls race.
    if (_presetSettingsDAO != null) {
      return _presetSettingsDAO;
    } else {
      synchronized(this) {
        if(_presetSettingsDAO == null) {
          _presetSettingsDAO = new PresetSettingsDAOImpl(this);
        }
        return _presetSettingsDAO;
      }
    }
  }

  @Override
  public PurchasesDAO purchases() {
    // Uses the same lazy pattern as presetSettings and locks on the same database object.
    if (_purchasesDAO != null) {
      return _purchasesDAO;
    } else {
      synchronized(this) {
        if(_purchasesDAO == null) {
          _purchasesDAO = new PurchasesDAOImpl(this);
        }
        return _purchasesDAO;
      }
    }
  }
}
