/*
 * Implements purchase storage over the purchases table, keyed by order_id. The insert, delete and
 * update adapters are built once in the constructor, and each write runs in its own transaction.
 * getUnprocessedPurchases puts off its query until the returned Maybe is subscribed, while
 * queryPurchase runs at once and maps one row or returns null.
 */
package com.melvatia.drumpadmachine.storage.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import io.reactivex.Maybe;

import com.melvatia.drumpadmachine.storage.dto.PurchasesDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PurchasesDAOImpl extends PurchasesDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PurchasesDTO> __insertionAdapterOfPurchasesDTO;

  private final androidx.room.EntityDeletionOrUpdateAdapter<PurchasesDTO> __deletionAdapterOfPurchasesDTO;

  private final androidx.room.EntityDeletionOrUpdateAdapter<PurchasesDTO> __updateAdapterOfPurchasesDTO;

  public PurchasesDAOImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR IGNORE turns an existing order_id into a no-op, which insertAndReturnId reports as
    // -1. PurchasesDAO.upsert relies on this to fall back to update.
    this.__insertionAdapterOfPurchasesDTO = new EntityInsertionAdapter<PurchasesDTO>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `purchases`(`order_id`,`order_data`,`order_signature`,`processed`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PurchasesDTO value) {
        // A null string goes through bindNull, because bindString on an Android statement rejects
        // null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getJsonData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJsonData());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSignature());
        }
        final int _tmp;
        // processed is stored as 1 or 0 and read back as true for any non-zero value.
        _tmp = value.isProcessed() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__deletionAdapterOfPurchasesDTO = new androidx.room.EntityDeletionOrUpdateAdapter<PurchasesDTO>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `purchases` WHERE `order_id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PurchasesDTO value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfPurchasesDTO = new androidx.room.EntityDeletionOrUpdateAdapter<PurchasesDTO>(__db) {
      @Override
      public String createQuery() {
        // Parameter 5 is the WHERE key, and parameter 1 sets order_id to that same value, so an
        // update never changes which row holds an order. OR REPLACE settles a constraint conflict
        // by replacing the row instead of failing.
        return "UPDATE OR REPLACE `purchases` SET `order_id` = ?,`order_data` = ?,`order_signature` = ?,`processed` = ? WHERE `order_id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PurchasesDTO value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getJsonData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJsonData());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSignature());
        }
        final int _tmp;
        _tmp = value.isProcessed() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // The key is bound again here for the WHERE clause. A null id matches no row, so the
        // update then reports 0.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
      }
    };
  }

  @Override
  public long insert(PurchasesDTO item) {
    __db.beginTransaction();
    try {
      long _result = 0;
      _result = this.__insertionAdapterOfPurchasesDTO.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(PurchasesDTO... items) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Adds up the deleted rows across all items, matching each one by order_id alone; the other
      // fields of the DTOs play no part.
      _total += this.__deletionAdapterOfPurchasesDTO.handleMultiple(items);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(PurchasesDTO items) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns the number of rows changed: 1 when the order_id exists and 0 otherwise.
      _total += this.__updateAdapterOfPurchasesDTO.handle(items);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Maybe<List<PurchasesDTO>> getUnprocessedPurchases() {
    final String _sql = "SELECT * FROM `purchases` WHERE processed = 0";
    // No arguments are bound because the filter is a literal. The statement is acquired now but
    // only runs when the Maybe is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<PurchasesDTO>>() {
      @Override
      public List<PurchasesDTO> call() throws Exception {
        // Each subscription runs the query again on the subscribing thread, so the result reflects
        // the table at that moment, not at the time getUnprocessedPurchases was called.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("order_id");
          final int _cursorIndexOfJsonData = _cursor.getColumnIndexOrThrow("order_data");
          final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("order_signature");
          final int _cursorIndexOfProcessed = _cursor.getColumnIndexOrThrow("processed");
          // Sized from the row count. When no purchase is unprocessed, the Maybe still succeeds
          // with an empty list rather than completing empty.
          final List<PurchasesDTO> _result = new ArrayList<PurchasesDTO>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchasesDTO _item;
            _item = new PurchasesDTO();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpJsonData;
            _tmpJsonData = _cursor.getString(_cursorIndexOfJsonData);
            _item.setJsonData(_tmpJsonData);
            final String _tmpSignature;
            _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
            _item.setSignature(_tmpSignature);
            final boolean _tmpProcessed;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfProcessed);
            _tmpProcessed = _tmp != 0;
            _item.setProcessed(_tmpProcessed);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement stays with this callable for its whole life and goes back to the
        // pool only when the callable is finalized, so repeated subscriptions reuse it.
        _statement.release();
      }
    });
  }

  @Override
  public PurchasesDTO queryPurchase(String orderId) {
    final String _sql = "SELECT * FROM `purchases` WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null orderId is bound as NULL, and since order_id = NULL is never true in SQL, that lookup
    // always returns null.
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfJsonData = _cursor.getColumnIndexOrThrow("order_data");
      final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("order_signature");
      final int _cursorIndexOfProcessed = _cursor.getColumnIndexOrThrow("processed");
      final PurchasesDTO _result;
      // order_id is the primary key, so at most one row matches and only the first is mapped. No
      // match returns null.
      if(_cursor.moveToFirst()) {
        _result = new PurchasesDTO();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpJsonData;
        _tmpJsonData = _cursor.getString(_cursorIndexOfJsonData);
        _result.setJsonData(_tmpJsonData);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        _result.setSignature(_tmpSignature);
        final boolean _tmpProcessed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessed);
        _tmpProcessed = _tmp != 0;
        _result.setProcessed(_tmpProcessed);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled statement is released, both on a normal return and
      // when an exception is thrown.
      _statement.release();
    }
  }
}
