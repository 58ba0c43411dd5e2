/*
 * Persists app launch records in apps_started_info (package name, app name, start time, start
 * count and two more integer columns) through the RoomDatabase given to the constructor. Writes go
 * through an insertion adapter that replaces conflicting rows and an update adapter keyed on
 * package name, each wrapped in its own transaction. Reads build AppStartedInfo objects column by
 * column from a cursor. The list returns the most recently started apps first, and the lookup
 * matches package names with LIKE and returns the first hit or null.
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

import com.galtenor.kxqp.bean.AppStartedInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppStartedInfoDaoImpl implements AppStartedInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppStartedInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppStartedInfo;

  public AppStartedInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppStartedInfo = new EntityInsertionAdapter<AppStartedInfo>(__db) {
      @Override
      public String createQuery() {
        // The six parameters are bound by bind below in this column order. INSERT OR REPLACE
        // overwrites an existing row that clashes on a unique or primary key instead of throwing.
        return "INSERT OR REPLACE INTO `apps_started_info`(`package_name`,`app_name`,`start_time`,`start_count`,`app_from`,`app_or_game`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppStartedInfo value) {
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        if (value.appName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.appName);
        }
        // The four numeric values are bound without a null check, unlike the two strings, which
        // become NULL when absent.
        stmt.bindLong(3, value.startTime);
        stmt.bindLong(4, value.startCount);
        stmt.bindLong(5, value.appFrom);
        stmt.bindLong(6, value.appOrGame);
      }
    };
    this.__updateAdapterOfAppStartedInfo = new EntityDeletionOrUpdateAdapter<AppStartedInfo>(__db) {
      @Override
      public String createQuery() {
        // The package name is bound twice from the same field, as parameter 1 in SET and parameter
        // 7 in WHERE. An update therefore never changes a row's package name: it rewrites the
        // other five columns of the row with that name, and it does nothing if no row has that
        // name.
        return "UPDATE OR ABORT `apps_started_info` SET `package_name` = ?,`app_name` = ?,`start_time` = ?,`start_count` = ?,`app_from` = ?,`app_or_game` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppStartedInfo value) {
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        if (value.appName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.appName);
        }
        stmt.bindLong(3, value.startTime);
        stmt.bindLong(4, value.startCount);
        stmt.bindLong(5, value.appFrom);
        stmt.bindLong(6, value.appOrGame);
        if (value.packageName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.packageName);
        }
      }
    };
  }

  @Override
  public void insertAll(final AppStartedInfo... startedInfos) {
    // All varargs are inserted in one transaction, so either every record is stored or, if one
    // insert throws, none are. A call with no arguments commits an empty transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppStartedInfo.insert(startedInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AppStartedInfo app) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of changed rows, and that number is not used here, so an update
      // that matches no row passes without any signal.
      __updateAdapterOfAppStartedInfo.handle(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppStartedInfo> getAll() {
    // Descending start_time puts the latest start first; rows with equal times come in whatever
    // order SQLite yields.
    final String _sql = "select * from apps_started_info order by start_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfStartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "start_count");
      final int _cursorIndexOfAppFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "app_from");
      final int _cursorIndexOfAppOrGame = CursorUtil.getColumnIndexOrThrow(_cursor, "app_or_game");
      // Each row becomes a new AppStartedInfo; start_time is read with getLong while the other
      // numeric columns use getInt.
      final List<AppStartedInfo> _result = new ArrayList<AppStartedInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppStartedInfo _item;
        _item = new AppStartedInfo();
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.appName = _cursor.getString(_cursorIndexOfAppName);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.startCount = _cursor.getInt(_cursorIndexOfStartCount);
        _item.appFrom = _cursor.getInt(_cursorIndexOfAppFrom);
        _item.appOrGame = _cursor.getInt(_cursorIndexOfAppOrGame);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppStartedInfo findByPackageName(final String packageName) {
    // LIKE treats % and _ in the argument as wildcards and, by SQLite's default, ignores ASCII
    // case, so "com.a_b" also matches "com.axb". A null argument makes LIKE yield NULL, so nothing
    // matches and null is returned.
    final String _sql = "select * from apps_started_info where package_name like ?";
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
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfStartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "start_count");
      final int _cursorIndexOfAppFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "app_from");
      final int _cursorIndexOfAppOrGame = CursorUtil.getColumnIndexOrThrow(_cursor, "app_or_game");
      final AppStartedInfo _result;
      // Only the first row is mapped even when LIKE matches several; with no row the result is
      // null.
      if(_cursor.moveToFirst()) {
        _result = new AppStartedInfo();
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.appName = _cursor.getString(_cursorIndexOfAppName);
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.startCount = _cursor.getInt(_cursorIndexOfStartCount);
        _result.appFrom = _cursor.getInt(_cursorIndexOfAppFrom);
        _result.appOrGame = _cursor.getInt(_cursorIndexOfAppOrGame);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both freed in finally, so an exception from a missing
      // column still releases them.
      _cursor.close();
      _statement.release();
    }
  }
}
