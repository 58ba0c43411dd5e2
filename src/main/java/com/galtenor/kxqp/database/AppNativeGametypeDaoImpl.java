/*
 * Implements AppNativeGametypeDao with Room for apps_native_game_type, which holds gameType, attr,
 * attr2 and accelerate values for each package. Writes go through two adapters built once in the
 * constructor: an INSERT OR REPLACE adapter and an UPDATE adapter keyed on package_name. Each runs
 * inside a transaction that rolls back if it throws. Reads map every column of select * onto a new
 * AppNativeGametype and match package_name exactly, not by pattern.
 */
package com.galtenor.kxqp.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galtenor.kxqp.bean.AppNativeGametype;

import java.util.ArrayList;
import java.util.List;

public final class AppNativeGametypeDaoImpl implements AppNativeGametypeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppNativeGametype;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppNativeGametype;

  public AppNativeGametypeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // gameType, attr and accelerate go through bindLong with no null branch, so they are always
    // written as integers. Only packageName and attr2 can become SQL NULL, and OR REPLACE replaces
    // a row that collides on a unique or primary key.
    this.__insertionAdapterOfAppNativeGametype = new EntityInsertionAdapter<AppNativeGametype>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `apps_native_game_type`(`package_name`,`gameType`,`attr`,`attr2`,`accelerate`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppNativeGametype value) {
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        stmt.bindLong(2, value.gameType);
        stmt.bindLong(3, value.attr);
        if (value.attr2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.attr2);
        }
        stmt.bindLong(5, value.accelerate);
      }
    };
    // Placeholders 1 to 5 set every column, and placeholder 6 picks the row by the bean's current
    // packageName. The same value fills 1 and 6, so the key stays and the other four columns are
    // overwritten.
    this.__updateAdapterOfAppNativeGametype = new EntityDeletionOrUpdateAdapter<AppNativeGametype>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `apps_native_game_type` SET `package_name` = ?,`gameType` = ?,`attr` = ?,`attr2` = ?,`accelerate` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppNativeGametype value) {
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        stmt.bindLong(2, value.gameType);
        stmt.bindLong(3, value.attr);
        if (value.attr2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.attr2);
        }
        stmt.bindLong(5, value.accelerate);
        if (value.packageName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.packageName);
        }
      }
    };
  }

  @Override
  public void insert(AppNativeGametype... gametype) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All beans passed as varargs are inserted in one transaction. An empty array commits with
      // nothing written, and any thrown error rolls back the whole call.
      __insertionAdapterOfAppNativeGametype.insert(gametype);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AppNativeGametype... gametype) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per bean. A bean with no matching row changes nothing
      // and raises no error, and a thrown error rolls back every bean of the call.
      __updateAdapterOfAppNativeGametype.handleMultiple(gametype);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AppNativeGametype queryByPackageName(String packageName) {
    // Uses = instead of LIKE, so "com.a" matches only "com.a", exactly and case-sensitively. A
    // null argument binds NULL, which = never matches, so the method then returns null.
    final String _sql = "select * from apps_native_game_type where package_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "gameType");
      final int _cursorIndexOfAttr = CursorUtil.getColumnIndexOrThrow(_cursor, "attr");
      final int _cursorIndexOfAttr2 = CursorUtil.getColumnIndexOrThrow(_cursor, "attr2");
      final int _cursorIndexOfAccelerate = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerate");
      final AppNativeGametype _result;
      // At most one row is read. With no row the method returns null, not an empty bean.
      if(_cursor.moveToFirst()) {
        _result = new AppNativeGametype();
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        // Integer columns are read back with getInt, to mirror the bindLong writes in the
        // adapters.
        _result.gameType = _cursor.getInt(_cursorIndexOfGameType);
        _result.attr = _cursor.getInt(_cursorIndexOfAttr);
        _result.attr2 = _cursor.getString(_cursorIndexOfAttr2);
        _result.accelerate = _cursor.getInt(_cursorIndexOfAccelerate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released only after the cursor closes, and both happen in finally even
      // if reading a column throws.
      _statement.release();
    }
  }

  @Override
  public List<AppNativeGametype> queryAll() {
    final String _sql = "select * from apps_native_game_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "gameType");
      final int _cursorIndexOfAttr = CursorUtil.getColumnIndexOrThrow(_cursor, "attr");
      final int _cursorIndexOfAttr2 = CursorUtil.getColumnIndexOrThrow(_cursor, "attr2");
      final int _cursorIndexOfAccelerate = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerate");
      // Sized from the row count. An empty table returns an empty list, never null.
      final List<AppNativeGametype> _result = new ArrayList<AppNativeGametype>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppNativeGametype _item;
        _item = new AppNativeGametype();
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.gameType = _cursor.getInt(_cursorIndexOfGameType);
        _item.attr = _cursor.getInt(_cursorIndexOfAttr);
        _item.attr2 = _cursor.getString(_cursorIndexOfAttr2);
        _item.accelerate = _cursor.getInt(_cursorIndexOfAccelerate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, whether the loop completes or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
