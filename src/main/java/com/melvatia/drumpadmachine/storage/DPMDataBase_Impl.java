package com.melvatia.drumpadmachine.storage;

import androidx.h.h;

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
  protected androidx.i.a.c_2 createOpenHelper(androidx.h.a_2 configuration) {
    // The hash passed here must equal the one written into room_master_table below, and the table
    // statements and the checks in e() must change together.
    final h _openCallback = new h(configuration, new h.a_2(4) {
      @Override
      public void b(androidx.i.a.b_2 _db) {
        _db.c("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.c("CREATE TABLE IF NOT EXISTS `purchases` (`order_id` TEXT NOT NULL, `order_data` TEXT, `order_signature` TEXT, `processed` INTEGER NOT NULL, PRIMARY KEY(`order_id`))");
        // The order_id index is non-unique, matching the false flag checked for it in e().
        _db.c("CREATE  INDEX `index_purchases_order_id` ON `purchases` (`order_id`)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for this key, so running this again overwrites the
        // row instead of adding one.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8e210d2524bd17cf304eae9fac40d501\")");
      }

      @Override
      public void a(androidx.i.a.b_2 _db) {
        // IF EXISTS lets this run even when a table is already gone.
        _db.c("DROP TABLE IF EXISTS `settings`");
        _db.c("DROP TABLE IF EXISTS `purchases`");
      }

      @Override
      protected void d(androidx.i.a.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void c(androidx.i.a.b_2 _db) {
        // The database is stored before the tracker and callbacks run, so both see the opened
        // instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      // Compares each table's expected columns and indices with what is on disk; any difference
      // throws, so a schema change without a matching migration fails on open.
      @Override
      protected void e(androidx.i.a.b_2 _db) {
        final HashMap<String, androidx.h.b.a_2.a_3> _columnsSettings = new HashMap<String, androidx.h.b.a_2.a_3>(3);
        // The flags mirror the CREATE statement: NOT NULL columns get true, and only the primary
        // key column gets 1.
        _columnsSettings.put("id", new androidx.h.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsSettings.put("downloaded", new androidx.h.b.a_2.a_3("downloaded", "INTEGER", true, 0));
        _columnsSettings.put("version", new androidx.h.b.a_2.a_3("version", "INTEGER", true, 0));
        final HashSet<androidx.h.b.a_2.b_2> _foreignKeysSettings = new HashSet<androidx.h.b.a_2.b_2>(0);
        final HashSet<androidx.h.b.a_2.d> _indicesSettings = new HashSet<androidx.h.b.a_2.d>(0);
        final androidx.h.b.a_2 _infoSettings = new androidx.h.b.a_2("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final androidx.h.b.a_2 _existingSettings = androidx.h.b.a_2.a(_db, "settings");
        if (!_infoSettings.equals(_existingSettings)) {
          throw new IllegalStateException("Migration didn't properly handle settings(com.melvatia.drumpadmachine.storage.dto.PresetSettingsDTO).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        final HashMap<String, androidx.h.b.a_2.a_3> _columnsPurchases = new HashMap<String, androidx.h.b.a_2.a_3>(4);
        _columnsPurchases.put("order_id", new androidx.h.b.a_2.a_3("order_id", "TEXT", true, 1));
        _columnsPurchases.put("order_data", new androidx.h.b.a_2.a_3("order_data", "TEXT", false, 0));
        _columnsPurchases.put("order_signature", new androidx.h.b.a_2.a_3("order_signature", "TEXT", false, 0));
        _columnsPurchases.put("processed", new androidx.h.b.a_2.a_3("processed", "INTEGER", true, 0));
        final HashSet<androidx.h.b.a_2.b_2> _foreignKeysPurchases = new HashSet<androidx.h.b.a_2.b_2>(0);
        final HashSet<androidx.h.b.a_2.d> _indicesPurchases = new HashSet<androidx.h.b.a_2.d>(1);
        _indicesPurchases.add(new androidx.h.b.a_2.d("index_purchases_order_id", false, Arrays.asList("order_id")));
        final androidx.h.b.a_2 _infoPurchases = new androidx.h.b.a_2("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
        final androidx.h.b.a_2 _existingPurchases = androidx.h.b.a_2.a(_db, "purchases");
        if (!_infoPurchases.equals(_existingPurchases)) {
          throw new IllegalStateException("Migration didn't properly handle purchases(com.melvatia.drumpadmachine.storage.dto.PurchasesDTO).\n"
                  + " Expected:\n" + _infoPurchases + "\n"
                  + " Found:\n" + _existingPurchases);
        }
      }
    }, "8e210d2524bd17cf304eae9fac40d501", "6296bf12460d50ffec830b85336ebd99");
    final androidx.i.a.c_2.b_2 _sqliteConfig = androidx.i.a.c_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final androidx.i.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.h.d createInvalidationTracker() {
    // Every table must be listed here for change tracking to cover it.
    return new androidx.h.d(this, "settings","purchases");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final androidx.i.a.b_2 _db = super.getOpenHelper().a();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.c("DELETE FROM `settings`");
      _db.c("DELETE FROM `purchases`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // VACUUM cannot run inside a transaction, so the checkpoint and VACUUM come after
      // endTransaction, and they run even if the deletes failed.
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.d()) {
        _db.c("VACUUM");
      }
    }
  }

  @Override
  public PresetSettingsDAO presetSettings() {
    // Double-checked locking: volatile lets the unlocked check see a fully built DAO, and the lock
    // keeps it to one instance per database.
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
