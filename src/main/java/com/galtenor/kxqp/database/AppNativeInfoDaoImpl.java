/*
 * Stores and reads per-package records of version code and file path in the apps_native_info
 * table, using the RoomDatabase passed to the constructor. The constructor prepares reusable
 * statements. insertAll writes a batch in one transaction and deleteAll empties the table, while
 * the two queries map cursor rows back into AppNativeInfo objects. Every method first checks that
 * it is not inside a suspending transaction, and each query frees its cursor and pooled statement
 * in a finally block.
 */
package com.galtenor.kxqp.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galtenor.kxqp.bean.AppNativeInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppNativeInfoDaoImpl implements AppNativeInfoDao {
  /**
   * Database that all the adapters and statements below are bound to; every transaction and query
   * runs against it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppNativeInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppNativeInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Statement behind deleteAll; it is shared so the compiled DELETE can be reused from call to
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  public AppNativeInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppNativeInfo = new EntityInsertionAdapter<AppNativeInfo>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that conflicts on a unique or primary key is deleted
        // before the new one is written, so saving the same key twice overwrites it instead of
        // failing.
        return "INSERT OR REPLACE INTO `apps_native_info`(`package_name`,`version_code`,`file_path`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppNativeInfo value) {
        // Parameter indices are 1-based and follow the column list of the INSERT: package name is
        // 1, version code is 2, file path is 3.
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        stmt.bindLong(2, value.version_code);
        if (value.file_path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.file_path);
        }
      }
    };
    this.__deletionAdapterOfAppNativeInfo = new EntityDeletionOrUpdateAdapter<AppNativeInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `apps_native_info` SET `package_name` = ?,`version_code` = ?,`file_path` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppNativeInfo value) {
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        stmt.bindLong(2, value.version_code);
        if (value.file_path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.file_path);
        }
        if (value.packageName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.packageName);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from apps_native_info where package_name like ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from apps_native_info";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<AppNativeInfo> nativeInfos) {
    // All rows go in within one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the whole batch back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppNativeInfo.insert(nativeInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll_1.release(_stmt);
    }
  }

  @Override
  public AppNativeInfo queryByPackageName(final String packageName) {
    final String _sql = "select * from apps_native_info where package_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The query matches with = rather than LIKE, so only an exact name matches. A null name binds
    // NULL, and because = NULL is never true the method then returns null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before any row is read; a lookup throws if
      // the result lacks that column.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final AppNativeInfo _result;
      // Only the first matching row is read; when nothing matches the result is null.
      if(_cursor.moveToFirst()) {
        _result = new AppNativeInfo();
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.version_code = _cursor.getInt(_cursorIndexOfVersionCode);
        _result.file_path = _cursor.getString(_cursorIndexOfFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppNativeInfo> queryAll() {
    final String _sql = "select * from apps_native_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      // getCount sizes the list up front. An empty table gives an empty list, not null.
      final List<AppNativeInfo> _result = new ArrayList<AppNativeInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppNativeInfo _item;
        _item = new AppNativeInfo();
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.version_code = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.file_path = _cursor.getString(_cursorIndexOfFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
