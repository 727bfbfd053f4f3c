package com.melvatia.drumpadmachine.storage.dao;

import android.database.Cursor;

import androidx.h.c_2;
import androidx.h.f;
import androidx.h.i;
import androidx.h.j;

import com.melvatia.drumpadmachine.storage.dto.PresetSettingsDTO;

public final class PresetSettingsDAOImpl extends PresetSettingsDAO {
  private final f __db;

  private final c_2<PresetSettingsDTO> __insertionAdapterOfPresetSettingsDTO;

  private final androidx.h.b_2<PresetSettingsDTO> __deletionAdapterOfPresetSettingsDTO;

  private final androidx.h.b_2<PresetSettingsDTO> __updateAdapterOfPresetSettingsDTO;

  private final j __preparedStmtOfDeleteSettingsForId;

  public PresetSettingsDAOImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfPresetSettingsDTO = new c_2<PresetSettingsDTO>(__db) {
      @Override
      public String a() {
        // OR IGNORE leaves an existing row with the same id untouched instead of failing.
        return "INSERT OR IGNORE INTO `settings`(`id`,`downloaded`,`version`) VALUES (?,?,?)";
      }

      @Override
      public void a(androidx.i.a.f stmt, PresetSettingsDTO value) {
        stmt.a(1, value.getId());
        final int _tmp;
        // Booleans are stored as 1 or 0, and reading treats any nonzero value as true.
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.a(2, _tmp);
        stmt.a(3, value.getVersion());
      }
    };
    this.__deletionAdapterOfPresetSettingsDTO = new androidx.h.b_2<PresetSettingsDTO>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `settings` WHERE `id` = ?";
      }

      @Override
      public void a(androidx.i.a.f stmt, PresetSettingsDTO value) {
        stmt.a(1, value.getId());
      }
    };
    this.__updateAdapterOfPresetSettingsDTO = new androidx.h.b_2<PresetSettingsDTO>(__db) {
      @Override
      public String a() {
        // SET and WHERE use the same id, so the key never changes; OR IGNORE skips the row instead
        // of failing on a constraint conflict.
        return "UPDATE OR IGNORE `settings` SET `id` = ?,`downloaded` = ?,`version` = ? WHERE `id` = ?";
      }

      @Override
      public void a(androidx.i.a.f stmt, PresetSettingsDTO value) {
        stmt.a(1, value.getId());
        final int _tmp;
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.a(2, _tmp);
        stmt.a(3, value.getVersion());
        stmt.a(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteSettingsForId = new j(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM settings WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Runs in its own transaction, committed only if the adapter call returns without throwing.
   */
  @Override
  public long insetSettings(PresetSettingsDTO item) {
    __db.beginTransaction();
    try {
      long _result = 0;
      _result = this.__insertionAdapterOfPresetSettingsDTO.a(item);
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
      _total += this.__deletionAdapterOfPresetSettingsDTO.a(items);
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
      _total += this.__updateAdapterOfPresetSettingsDTO.a(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteSettingsForId(int presetId) {
    // The shared statement is acquired before the transaction and always released in finally, even
    // on failure.
    final androidx.i.a.f _stmt = __preparedStmtOfDeleteSettingsForId.c();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.a(_argIndex, presetId);
      final int _result = _stmt.a();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSettingsForId.a(_stmt);
    }
  }

  /**
   * Returns null when no row has this id; id is the primary key, so at most one row matches.
   */
  @Override
  public PresetSettingsDTO getSettingForPresetId(int presetId) {
    final String _sql = "SELECT * FROM settings WHERE id = ?";
    final i _statement = i.a(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, presetId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final PresetSettingsDTO _result;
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
      // The query statement is released only after the cursor is closed.
      _statement.a();
    }
  }
}
