/*
 * Implements AppLocalInfoDao with Room for the apps_local_info table, whose rows pair package_name
 * with app_name. The constructor prepares an insert adapter, an UPDATE adapter and two delete
 * statements. Of these, insertAll uses the insert adapter and deleteAll uses the table-wide
 * delete, each inside its own transaction that rolls back if the write throws. queryAll reads the
 * whole table into a list on the calling thread.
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

import com.galtenor.kxqp.bean.AppLocalInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppLocalInfoDaoImpl implements AppLocalInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppLocalInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppLocalInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppLocalInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // A null packageName or appName is bound as SQL NULL. OR REPLACE overwrites a row that
    // collides on a unique or primary key, so the insert does not fail.
    this.__insertionAdapterOfAppLocalInfo = new EntityInsertionAdapter<AppLocalInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `apps_local_info`(`package_name`,`app_name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppLocalInfo value) {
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
      }
    };
    // Runs an UPDATE keyed on the bean's own packageName, which is bound to both placeholder 1 and
    // placeholder 3, so only app_name changes. A null packageName matches no row.
    this.__deletionAdapterOfAppLocalInfo = new EntityDeletionOrUpdateAdapter<AppLocalInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `apps_local_info` SET `package_name` = ?,`app_name` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppLocalInfo value) {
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
        if (value.packageName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packageName);
        }
      }
    };
    this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from apps_local_info where package_name like ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from apps_local_info";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<AppLocalInfo> appInfal) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every item is written in this one transaction. If any insert throws, endTransaction rolls
      // back the earlier ones too, and an empty list commits with nothing written.
      __insertionAdapterOfAppLocalInfo.insert(appInfal);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AppLocalInfo> queryAll() {
    final String _sql = "select * from apps_local_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // getColumnIndexOrThrow throws if select * does not return the named column, so a missing
      // column never yields index -1.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      // Sized from the row count. An empty table returns an empty list, never null.
      final List<AppLocalInfo> _result = new ArrayList<AppLocalInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppLocalInfo _item;
        _item = new AppLocalInfo();
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.appName = _cursor.getString(_cursorIndexOfAppName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released only after the cursor closes, and both happen in finally even
      // if reading a row throws.
      _statement.release();
    }
  }
}
