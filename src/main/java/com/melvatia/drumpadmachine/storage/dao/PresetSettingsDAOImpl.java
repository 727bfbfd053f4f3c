/*
 * Implements the preset settings DAO over the settings table. The constructor builds reusable
 * insert, delete and update adapters and a shared delete-by-id statement, all tied to one
 * RoomDatabase. Each write method runs in its own transaction and returns a row id or a row count.
 * The lookup by preset id maps at most one row back into a PresetSettingsDTO.
 */
package com.melvatia.drumpadmachine.storage.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.melvatia.drumpadmachine.storage.dto.PresetSettingsDTO;

public final class PresetSettingsDAOImpl extends PresetSettingsDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PresetSettingsDTO> __insertionAdapterOfPresetSettingsDTO;

  private final androidx.room.EntityDeletionOrUpdateAdapter<PresetSettingsDTO> __deletionAdapterOfPresetSettingsDTO;

  private final androidx.room.EntityDeletionOrUpdateAdapter<PresetSettingsDTO> __updateAdapterOfPresetSettingsDTO;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSettingsForId;

  public PresetSettingsDAOImpl(RoomDatabase __db) {
    this.__db = __db;
    // A conflict on the id key is ignored rather than raised, so inserting an id that already
    // exists leaves the stored row unchanged.
    this.__insertionAdapterOfPresetSettingsDTO = new EntityInsertionAdapter<PresetSettingsDTO>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `settings`(`id`,`downloaded`,`version`) VALUES (?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PresetSettingsDTO value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0. getSettingForPresetId turns
        // any non-zero value back into true.
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getVersion());
      }
    };
    this.__deletionAdapterOfPresetSettingsDTO = new androidx.room.EntityDeletionOrUpdateAdapter<PresetSettingsDTO>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `settings` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PresetSettingsDTO value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPresetSettingsDTO = new androidx.room.EntityDeletionOrUpdateAdapter<PresetSettingsDTO>(__db) {
      @Override
      public String createQuery() {
        // id is bound twice from the same DTO, once in SET and once in WHERE. An update can
        // therefore change downloaded and version but never move a row to another id, and a row
        // that would break a constraint is skipped instead of raising an error.
        return "UPDATE OR IGNORE `settings` SET `id` = ?,`downloaded` = ?,`version` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PresetSettingsDTO value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getVersion());
        stmt.bindLong(4, value.getId());
      }
    };
    // Prepared once and shared; acquire and release in deleteSettingsForId let repeated deletes
    // reuse the compiled statement.
    this.__preparedStmtOfDeleteSettingsForId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM settings WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insetSettings(PresetSettingsDTO item) {
    __db.beginTransaction();
    try {
      long _result = 0;
      // Because id is the INTEGER PRIMARY KEY, the returned row id equals the preset id: a DTO
      // with id 7 returns 7. An ignored duplicate returns -1 instead.
      _result = this.__insertionAdapterOfPresetSettingsDTO.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteSettings(PresetSettingsDTO... items) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple deletes each item in turn and adds up the affected rows. Passing three DTOs
      // of which two exist returns 2, and an empty array returns 0.
      _total += this.__deletionAdapterOfPresetSettingsDTO.handleMultiple(items);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSettings(PresetSettingsDTO item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns 1 when a row with this id was updated, and 0 when no such row exists or the update
      // was ignored.
      _total += this.__updateAdapterOfPresetSettingsDTO.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteSettingsForId(int presetId) {
    // The statement is released in the finally block after the transaction ends, so it goes back
    // to the shared slot even when binding or execution throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSettingsForId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, presetId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSettingsForId.release(_stmt);
    }
  }

  @Override
  public PresetSettingsDTO getSettingForPresetId(int presetId) {
    final String _sql = "SELECT * FROM settings WHERE id = ?";
    // A pooled query object with room for one argument. It has to be released after the cursor is
    // closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, presetId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final PresetSettingsDTO _result;
      // Only the first row is read, and since id is the primary key there is at most one. No match
      // returns null.
      if(_cursor.moveToFirst()) {
        _result = new PresetSettingsDTO();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        final boolean _tmpDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDownloaded);
        _tmpDownloaded = _tmp != 0;
        _result.setDownloaded(_tmpDownloaded);
        _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
