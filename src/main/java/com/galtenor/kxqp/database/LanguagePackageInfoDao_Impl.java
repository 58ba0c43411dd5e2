/*
 * Stores, changes, deletes and reads language package download records kept in the
 * apps_language_package_info table of a Room database, one row per package name. The constructor
 * builds three reusable statements (insert, update and delete) bound to the same database, and the
 * write methods run each one inside its own transaction. Reads come in two forms: a blocking
 * lookup that returns the first matching row or null, and a LiveData that runs the same lookup
 * again whenever the table changes. Both reads map cursor columns to LanguagePackageInfo fields in
 * the same way, so a schema change must be made in both.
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

@SuppressWarnings("unchecked")
public final class LanguagePackageInfoDao_Impl implements LanguagePackageInfoDao {
    /**
     * Database that owns every statement and transaction below; each adapter and shared statement
     * is created against it.
     */
    private final RoomDatabase __db;

    /**
     * Writes a whole LanguagePackageInfo row; because of INSERT OR REPLACE, a row that conflicts
     * on a unique key is deleted and the new values take its place.
     */
    private final EntityInsertionAdapter __insertionAdapterOfLanguagePackageInfo;

    /**
     * Overwrites every column of the row whose packageName equals the entity's packageName, using
     * UPDATE OR ABORT so a constraint violation fails the statement and throws.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfLanguagePackageInfo;

    /**
     * One compiled delete statement that is shared by callers through acquire and release, so it
     * is not compiled again on each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveLanguagePackageInfo;

    public LanguagePackageInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLanguagePackageInfo = new EntityInsertionAdapter<LanguagePackageInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `apps_language_package_info`(`packageName`,`path`,`language_type`,`download_status`,`download_progress`,`download_position`,`download_size`,`language_version`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LanguagePackageInfo value) {
                // bindString does not accept null, so a null name or path is bound with bindNull
                // and stored as SQL NULL.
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
                // Binding positions 3 to 8 follow the column order in the INSERT text; currentPos
                // goes into download_position and size into download_size, so a reordered column
                // list must be matched here.
                stmt.bindLong(3, value.languageType);
                stmt.bindLong(4, value.downloadStatus);
                stmt.bindLong(5, value.downloadProgress);
                // currentPos and size are longs, while the other numeric fields are ints that
                // bindLong widens.
                stmt.bindLong(6, value.currentPos);
                stmt.bindLong(7, value.size);
                stmt.bindLong(8, value.languageVersion);
            }
        };
        this.__updateAdapterOfLanguagePackageInfo = new EntityDeletionOrUpdateAdapter<LanguagePackageInfo>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `apps_language_package_info` SET `packageName` = ?,`path` = ?,`language_type` = ?,`download_status` = ?,`download_progress` = ?,`download_position` = ?,`download_size` = ?,`language_version` = ? WHERE `packageName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LanguagePackageInfo value) {
                // Positions 1 to 8 bind the same SET columns in the same order as the insert
                // adapter.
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
                // Parameter 9 is the WHERE key, taken from the same packageName, so an update can
                // never move a row to a different packageName.
                if (value.packageName == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.packageName);
                }
            }
        };
        this.__preparedStmtOfRemoveLanguagePackageInfo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // LIKE makes SQLite compare ASCII letters without regard to case and treats % and
                // _ as wildcards, so one call can delete several rows, and a NULL argument matches
                // no row.
                return "delete from apps_language_package_info where packageName like ?";
            }
        };
    }

    @Override
    public void addLanguagePackageInfo(LanguagePackageInfo packageInfo) {
        // Room check run before any blocking write made from this method.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
            // rolls the write back.
            __insertionAdapterOfLanguagePackageInfo.insert(packageInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateLanguagePackageInfo(LanguagePackageInfo packageInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, which is dropped here; when no row has
            // this packageName the update changes nothing and does not insert.
            __updateAdapterOfLanguagePackageInfo.handle(packageInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void removeLanguagePackageInfo(String packageName) {
        __db.assertNotSuspendingTransaction();
        // The argument is bound on the shared statement before the transaction begins, and the
        // statement stays held until release in finally.
        SupportSQLiteStatement _stmt = __preparedStmtOfRemoveLanguagePackageInfo.acquire();
        if (packageName == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, packageName);
        }
        __db.beginTransaction();
        try {
            // Runs the delete; the count of removed rows is not returned to the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction and also runs on failure, so the shared statement
            // always goes back for the next caller.
            __preparedStmtOfRemoveLanguagePackageInfo.release(_stmt);
        }
    }

    @Override
    public LanguagePackageInfo getLanguagePackageInfo(String packageName) {
        final String _sql = "select * from apps_language_package_info where packageName like ?";
        // Takes a pooled query object sized for one argument; release in finally returns it to the
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        __db.assertNotSuspendingTransaction();
        // The false argument means no cancellation signal is passed to the query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Each lookup throws IllegalArgumentException if the column is missing from the
            // result, which keeps a schema mismatch from being read silently as a wrong column.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfLanguageType = CursorUtil.getColumnIndexOrThrow(_cursor, "language_type");
            final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
            final int _cursorIndexOfCurrentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "download_position");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfLanguageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language_version");
            final LanguagePackageInfo _result;
            // Only the first row is read; with no ORDER BY, the row chosen when a wildcard or a
            // case-only difference matches several is not fixed.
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
                // No match gives null, not an empty object, so callers must check for null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<LanguagePackageInfo> getLanguagePackageInfoData(String packageName) {
        final String _sql = "select * from apps_language_package_info where packageName like ?";
        // The statement is bound once here and kept by the callable below for every later run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        // The callable runs again when apps_language_package_info is invalidated, meaning after
        // any of the writes above, and each result, null included, is posted to observers; false
        // means the query does not run in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"apps_language_package_info"}, false, new Callable<LanguagePackageInfo>() {
            @Override
            public LanguagePackageInfo call() throws Exception {
                // Same mapping as getLanguagePackageInfo, and it must change together with that
                // method.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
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
                    // Only the cursor is closed per run; the statement cannot be released here
                    // because later refreshes still use it.
                    _cursor.close();
                }
            }

            // The query is reused on every refresh, so it is only released once the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
