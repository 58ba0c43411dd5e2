/*
 * Implements AppBuyDao with Room for the apps_p_list table, whose rows pair a package_name with a
 * detail string. The constructor builds the reusable statement holders once. Each write method
 * runs one of them inside its own transaction, so a failure rolls back the whole call. Lookups by
 * package use SQL LIKE, so they match ASCII letters case-insensitively and treat % and _ in the
 * argument as wildcards. The two LiveData queries bind their argument once and rerun that same
 * statement whenever Room reports a change to apps_p_list, and they release it only when the
 * callable is finalized.
 */
package com.galtenor.kxqp.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galtenor.kxqp.bean.AppBuyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AppBuyDaoImpl implements AppBuyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppBuyBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppBuyBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppBuyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds packageName and detail to the two placeholders in that order, and null fields become
    // SQL NULL instead of reaching bindString. With INSERT OR REPLACE, a row that collides on a
    // unique or primary key is replaced, and the insert does not abort.
    this.__insertionAdapterOfAppBuyBean = new EntityInsertionAdapter<AppBuyBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `apps_p_list`(`package_name`,`detail`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppBuyBean value) {
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        if (value.detail == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.detail);
        }
      }
    };
    // This adapter runs an UPDATE: placeholders 1 and 2 set the new values, and 3 selects the row
    // by its current packageName. The bean's own packageName fills both 1 and 3, so the key stays
    // the same and only detail is rewritten. A null packageName matches no row, because
    // package_name = NULL is never true. OR ABORT stops the statement on a constraint error.
    this.__deletionAdapterOfAppBuyBean = new EntityDeletionOrUpdateAdapter<AppBuyBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `apps_p_list` SET `package_name` = ?,`detail` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppBuyBean value) {
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        if (value.detail == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.detail);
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
        final String _query = "delete from apps_p_list where package_name like ?";
        return _query;
      }
    };
    // This statement has no placeholders and clears the whole table. SharedSQLiteStatement lets
    // deleteAll reuse one compiled instance across calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from apps_p_list";
        return _query;
      }
    };
  }

  @Override
  public void insert(AppBuyBean vararg) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if insert returns. If insert throws,
      // endTransaction in finally rolls the insert back.
      __insertionAdapterOfAppBuyBean.insert(vararg);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<AppBuyBean> scoredList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every bean in the list goes in this one transaction, so a failure part way through leaves
      // none of them inserted. An empty list commits with no change.
      __insertionAdapterOfAppBuyBean.insert(scoredList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AppBuyBean vararg) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE above for this one bean. A bean whose packageName has no row
      // updates nothing and raises no error.
      __deletionAdapterOfAppBuyBean.handle(vararg);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so the shared instance is handed back even when the delete throws.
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
  public AppBuyBean queryByPackageName(String pkn) {
    // LIKE uses the raw argument. For example, pkn "com.a_b" also matches a row "com.aXb", and
    // "COM.A" matches "com.a".
    final String _sql = "select * from apps_p_list where package_name like ?";
    // Acquires a pooled query with one argument slot. It must be released, and the finally block
    // does that after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkn);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
      final AppBuyBean _result;
      // Only the first matching row is read. If the pattern matches several rows the rest are
      // ignored, and with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new AppBuyBean();
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.detail = _cursor.getString(_cursorIndexOfDetail);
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
  public LiveData<List<AppBuyBean>> queryAllLive() {
    final String _sql = "select * from apps_p_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes apps_p_list only. Room reruns call() each time that table is invalidated while the
    // LiveData is active.
    return __db.getInvalidationTracker().createLiveData(new String[]{"apps_p_list"}, false, new Callable<List<AppBuyBean>>() {
      @Override
      public List<AppBuyBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
          // Capacity comes from the row count so the list need not grow. An empty table yields an
          // empty list, not null.
          final List<AppBuyBean> _result = new ArrayList<AppBuyBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppBuyBean _item;
            _item = new AppBuyBean();
            _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.detail = _cursor.getString(_cursorIndexOfDetail);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this callable is collected, because every rerun of
      // call() reuses it. Releasing it inside call() would break later refreshes.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<AppBuyBean> queryByPackageNameLive(String pkn) {
    final String _sql = "select * from apps_p_list where package_name like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkn);
    }
    // pkn is bound once above, so every refresh repeats the same LIKE match. Observing another
    // package needs a new LiveData from a new call.
    return __db.getInvalidationTracker().createLiveData(new String[]{"apps_p_list"}, false, new Callable<AppBuyBean>() {
      @Override
      public AppBuyBean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
          final AppBuyBean _result;
          // Emits null when no row matches, for example after the matching row is deleted.
          if(_cursor.moveToFirst()) {
            _result = new AppBuyBean();
            _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
            _result.detail = _cursor.getString(_cursorIndexOfDetail);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
