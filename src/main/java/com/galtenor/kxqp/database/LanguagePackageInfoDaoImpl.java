/*
 * Persists LanguagePackageInfo records in the apps_language_package_info table through Room.
 * Writes go through prebuilt adapters, and each write runs in its own transaction. An insert
 * replaces a conflicting row, and an update rewrites the row whose packageName equals the entity's
 * own. Delete, find and observe all match packageName with SQL LIKE, so their argument acts as a
 * pattern: % and _ are wildcards, and ASCII case is ignored. Reads rebuild one entity from the
 * first matching row, and observe wraps the same query in LiveData that runs again whenever the
 * table changes.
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

import com.galtenor.kxqp.bean.LanguagePackageInfo;

import java.util.concurrent.Callable;

public final class LanguagePackageInfoDaoImpl implements LanguagePackageDao {
  /**
   * Owns the connection, the transactions and the invalidation tracker that every method below
   * relies on.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  private final SharedSQLiteStatement deleteStatement;

  public LanguagePackageInfoDaoImpl(RoomDatabase database) {
    this.database = database;
    // Placeholders 1 to 8 follow the INSERT column list in order, so adding a column means
    // changing the query and this bind order together.
    this.insertionAdapter = new EntityInsertionAdapter<LanguagePackageInfo>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means that on a key or uniqueness conflict the existing row is deleted and
        // this one is written, instead of the insert failing.
        return "INSERT OR REPLACE INTO `apps_language_package_info`(`packageName`,`path`,`language_type`,`download_status`,`download_progress`,`download_position`,`download_size`,`language_version`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LanguagePackageInfo value) {
        // Null strings must go through bindNull, because SQLite statements reject a null passed to
        // bindString.
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        if (value.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.path);
        }
        stmt.bindLong(3, value.languageType);
        stmt.bindLong(4, value.downloadStatus);
        stmt.bindLong(5, value.downloadProgress);
        // Field and column names differ here: currentPos is stored in download_position and size
        // in download_size.
        stmt.bindLong(6, value.currentPos);
        stmt.bindLong(7, value.size);
        stmt.bindLong(8, value.languageVersion);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<LanguagePackageInfo>(database) {
      @Override
      public String createQuery() {
        // SET and WHERE both take packageName from the same entity, so an update can change every
        // other column but cannot rename a row. If no row matches, nothing changes and no error is
        // raised. OR ABORT makes a constraint violation fail the statement.
        return "UPDATE OR ABORT `apps_language_package_info` SET `packageName` = ?,`path` = ?,`language_type` = ?,`download_status` = ?,`download_progress` = ?,`download_position` = ?,`download_size` = ?,`language_version` = ? WHERE `packageName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LanguagePackageInfo value) {
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        if (value.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.path);
        }
        stmt.bindLong(3, value.languageType);
        stmt.bindLong(4, value.downloadStatus);
        stmt.bindLong(5, value.downloadProgress);
        stmt.bindLong(6, value.currentPos);
        stmt.bindLong(7, value.size);
        stmt.bindLong(8, value.languageVersion);
        // Placeholder 9 is the WHERE key, bound again from packageName; a null key matches no row
        // because = NULL is never true.
        if (value.packageName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.packageName);
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The argument is a LIKE pattern: "com.a%" removes every package that starts with com.a,
        // and an underscore matches any single character.
        return "delete from apps_language_package_info where packageName like ?";
      }
    };
  }

  @Override
  public void insertLanguagePackage(LanguagePackageInfo info) {
    database.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // write back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(info);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateLanguagePackage(LanguagePackageInfo info) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the number of rows it updated, which is ignored here, so updating a missing
      // row passes silently.
      updateAdapter.handle(info);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteLanguagePackage(String pakName) {
    database.assertNotSuspendingTransaction();
    // The compiled statement is shared, so it is handed back in the finally block after the
    // transaction ends, even when the delete throws.
    SupportSQLiteStatement _stmt = deleteStatement.acquire();
    // A null name binds NULL, and LIKE NULL matches nothing, so no rows are deleted.
    if (pakName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, pakName);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public LanguagePackageInfo findLanguagePackage(String pkgName) {
    final String _sql = "select * from apps_language_package_info where packageName like ?";
    // Pooled query with one argument slot; the finally block releases it after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (pkgName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pkgName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws here before any row is read.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLanguageType = CursorUtil.getColumnIndexOrThrow(_cursor, "language_type");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfCurrentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "download_position");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfLanguageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language_version");
      final LanguagePackageInfo _result;
      // Only the first match is used; when the pattern matches several packages, the query has no
      // ORDER BY, so which one comes first is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new LanguagePackageInfo();
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.path = _cursor.getString(_cursorIndexOfPath);
        _result.languageType = _cursor.getInt(_cursorIndexOfLanguageType);
        _result.downloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _result.downloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
        _result.currentPos = _cursor.getLong(_cursorIndexOfCurrentPos);
        _result.size = _cursor.getLong(_cursorIndexOfSize);
        _result.languageVersion = _cursor.getInt(_cursorIndexOfLanguageVersion);
      } else {
        // No match returns null, so callers must check for null before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<LanguagePackageInfo> observeLanguagePackage(String pkgName) {
    final String _sql = "select * from apps_language_package_info where packageName like ?";
    // The argument is bound once here, and every later run of the callable below reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (pkgName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pkgName);
    }
    // The LiveData runs call again whenever a write invalidates apps_language_package_info while
    // it is observed. false means the query is not wrapped in a transaction. It emits null when no
    // row matches.
    return database.getInvalidationTracker().createLiveData(new String[]{"apps_language_package_info"}, false, new Callable<LanguagePackageInfo>() {
      @Override
      public LanguagePackageInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfLanguageType = CursorUtil.getColumnIndexOrThrow(_cursor, "language_type");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
          final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfCurrentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "download_position");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
          final int _cursorIndexOfLanguageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language_version");
          final LanguagePackageInfo _result;
          if(_cursor.moveToFirst()) {
            _result = new LanguagePackageInfo();
            _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
            _result.path = _cursor.getString(_cursorIndexOfPath);
            _result.languageType = _cursor.getInt(_cursorIndexOfLanguageType);
            _result.downloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
            _result.downloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
            _result.currentPos = _cursor.getLong(_cursorIndexOfCurrentPos);
            _result.size = _cursor.getLong(_cursorIndexOfSize);
            _result.languageVersion = _cursor.getInt(_cursorIndexOfLanguageVersion);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Each run closes its own cursor, but the statement stays bound for the next run.
          _cursor.close();
        }
      }

      // The shared statement returns to the pool only when this callable is garbage collected,
      // since no earlier point knows the LiveData is finished.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
