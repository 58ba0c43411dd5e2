/*
 * Implements DeleteAppDao on Room. The constructor builds, once, an insert-or-replace adapter, an
 * update adapter and two reusable DELETE statements. Writes run each call inside one transaction
 * that commits only if every step returns normally. Reads acquire a pooled RoomSQLiteQuery, run it
 * through DBUtil and copy each row into a new DeleteAppInfo by column name. is_recommend is stored
 * as 1 or 0 and read back as non-zero means true. observeAppsByType wraps the same type query in
 * LiveData that Room recomputes after writes to the table.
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

import com.galtenor.kxqp.bean.DeleteAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO over the apps_delete_app table. Rows are keyed by package_name: updates locate rows by
 * it, and finds and deletes match it exactly.
 */
public final class DeleteAppDaoImpl implements DeleteAppDao {
    /**
     * Shared by every adapter, statement and query here; the write methods open and close their
     * transactions on it.
     */
    private final RoomDatabase __db;

    /**
     * Insert adapter whose OR REPLACE clause makes a row that conflicts on a unique key be
     * replaced rather than the insert failing.
     */
    private final EntityInsertionAdapter<DeleteAppInfo> __insertionAdapterOfDeleteAppInfo;

    /**
     * Update adapter that finds each row by the package_name bound as the last parameter.
     */
    private final EntityDeletionOrUpdateAdapter<DeleteAppInfo> __updateAdapterOfDeleteAppInfo;

    /**
     * Compiled once and reused; every acquire must be matched by a release, which
     * deleteByPackageName does in its finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

    /**
     * One unconditional DELETE that empties the whole table.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllApps;

    public DeleteAppDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDeleteAppInfo = new EntityInsertionAdapter<DeleteAppInfo>(__db) {
            @Override
            public String createQuery() {
                // This column order fixes bind positions 1 to 6; reordering the columns means
                // reordering bind to match.
                return "INSERT OR REPLACE INTO `apps_delete_app`(`package_name`,`app_name`,`is_recommend`,`icon_path`,`install_path`,`type`) VALUES (?,?,?,?,?,?)";
            }

            // Nullable strings go in through bindNull because bindString does not accept null.
            // isRecommendApp becomes 1 or 0, the encoding getRecommendApps queries with.
            @Override
            public void bind(SupportSQLiteStatement stmt, DeleteAppInfo value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                if (value.app_Name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.app_Name);
                }
                final int _tmp = value.isRecommendApp ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.iconPath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.iconPath);
                }
                if (value.path == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.path);
                }
                stmt.bindLong(6, value.type);
            }
        };
        this.__updateAdapterOfDeleteAppInfo = new EntityDeletionOrUpdateAdapter<DeleteAppInfo>(__db) {
            @Override
            public String createQuery() {
                // SET writes package_name back with the same value that the WHERE clause matches
                // on, so an update never changes the key. A bean whose package_name matches no row
                // changes nothing, and a null package_name matches nothing because NULL = NULL is
                // not true in SQL. OR ABORT turns a constraint violation into an exception.
                return "UPDATE OR ABORT `apps_delete_app` SET `package_name` = ?,`app_name` = ?,`is_recommend` = ?,`icon_path` = ?,`install_path` = ?,`type` = ? WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeleteAppInfo value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                if (value.app_Name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.app_Name);
                }
                final int _tmp = value.isRecommendApp ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.iconPath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.iconPath);
                }
                if (value.path == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.path);
                }
                stmt.bindLong(6, value.type);
                // Parameter 7 is the WHERE key, bound from the same field as parameter 1.
                if (value.packageName == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.packageName);
                }
            }
        };
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // An exact match, as in findByPackageName, so one call deletes only that package.
                // A null argument deletes nothing.
                final String _query = "delete from apps_delete_app where package_name = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllApps = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from apps_delete_app";
                return _query;
            }
        };
    }

    @Override
    public void insertApps(DeleteAppInfo... apps) {
        // Room's guard against running this blocking write while a suspending transaction is
        // active. The whole batch then runs in one transaction, so a failure on any element also
        // undoes the elements inserted before it.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element is bound and executed in turn; an empty array just commits an empty
            // transaction.
            __insertionAdapterOfDeleteAppInfo.insert(apps);
            // Reached only if every insert returned normally; if it is skipped, endTransaction
            // rolls the batch back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateApps(DeleteAppInfo... apps) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the UPDATE once per element. The count of affected rows it returns is
            // discarded, so a caller cannot tell whether any row matched.
            __updateAdapterOfDeleteAppInfo.handleMultiple(apps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByPackageName(String packageName) {
        __db.assertNotSuspendingTransaction();
        // The argument is bound before the transaction opens. The statement is released in the
        // finally block so that the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageName.acquire();
        int _argIndex = 1;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        // The delete gets its own transaction, committed only when executeUpdateDelete returns
        // normally.
        __db.beginTransaction();
        try {
            // The count of deleted rows is ignored, so deleting a package that is not stored is
            // not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByPackageName.release(_stmt);
        }
    }

    @Override
    public DeleteAppInfo findByPackageName(String packageName) {
        // A null argument binds NULL, which equals no value, so the method then returns null.
        final String _sql = "select * from apps_delete_app where package_name = ?";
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
            // Columns are found by name, not position, so the order of SELECT * does not matter; a
            // missing column throws IllegalArgumentException.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIsRecommendApp = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final DeleteAppInfo _result;
            // Only the first row is read, so if several rows share the name the rest are ignored;
            // with no row the result is null.
            if (_cursor.moveToFirst()) {
                _result = new DeleteAppInfo();
                _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _result.app_Name = _cursor.getString(_cursorIndexOfAppName);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRecommendApp);
                // Any non-zero stored value reads back as true.
                _result.isRecommendApp = _tmp != 0;
                _result.iconPath = _cursor.getString(_cursorIndexOfIconPath);
                _result.path = _cursor.getString(_cursorIndexOfPath);
                _result.type = _cursor.getInt(_cursorIndexOfType);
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
    public List<DeleteAppInfo> getAllApps() {
        // There is no ORDER BY, so the list order is whatever SQLite returns.
        final String _sql = "select * from apps_delete_app";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIsRecommendApp = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            // Capacity is preset to the row count; an empty table yields an empty list, not null.
            final List<DeleteAppInfo> _result = new ArrayList<DeleteAppInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DeleteAppInfo _item;
                _item = new DeleteAppInfo();
                _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.app_Name = _cursor.getString(_cursorIndexOfAppName);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRecommendApp);
                _item.isRecommendApp = _tmp != 0;
                _item.iconPath = _cursor.getString(_cursorIndexOfIconPath);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DeleteAppInfo> getRecommendApps(boolean isRecommend) {
        final String _sql = "select * from apps_delete_app where is_recommend = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // true becomes 1 and false becomes 0, matching the insert encoding. A row holding any
        // other non-zero value reads back as true yet matches neither argument.
        final int _tmp = isRecommend ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIsRecommendApp = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final List<DeleteAppInfo> _result = new ArrayList<DeleteAppInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DeleteAppInfo _item;
                _item = new DeleteAppInfo();
                _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.app_Name = _cursor.getString(_cursorIndexOfAppName);
                // Named _tmp_1 because _tmp already holds the bound argument in this method.
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecommendApp);
                _item.isRecommendApp = _tmp_1 != 0;
                _item.iconPath = _cursor.getString(_cursorIndexOfIconPath);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DeleteAppInfo> getAppsByType(int type) {
        // type is compared with =, so one call returns the rows of a single type, unordered, or an
        // empty list if none match.
        final String _sql = "select * from apps_delete_app where type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIsRecommendApp = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final List<DeleteAppInfo> _result = new ArrayList<DeleteAppInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DeleteAppInfo _item;
                _item = new DeleteAppInfo();
                _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.app_Name = _cursor.getString(_cursorIndexOfAppName);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRecommendApp);
                _item.isRecommendApp = _tmp != 0;
                _item.iconPath = _cursor.getString(_cursorIndexOfIconPath);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<DeleteAppInfo>> observeAppsByType(int type) {
        final String _sql = "select * from apps_delete_app where type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        // Room runs call again whenever a write invalidates apps_delete_app while the LiveData has
        // active observers. false means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"apps_delete_app"}, false, new Callable<List<DeleteAppInfo>>() {
            @Override
            public List<DeleteAppInfo> call() throws Exception {
                // The same bound statement serves every rerun, so only the cursor is closed here;
                // the statement itself is not released.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
                    final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
                    final int _cursorIndexOfIsRecommendApp = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
                    final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
                    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final List<DeleteAppInfo> _result = new ArrayList<DeleteAppInfo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DeleteAppInfo _item;
                        _item = new DeleteAppInfo();
                        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                        _item.app_Name = _cursor.getString(_cursorIndexOfAppName);
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsRecommendApp);
                        _item.isRecommendApp = _tmp != 0;
                        _item.iconPath = _cursor.getString(_cursorIndexOfIconPath);
                        _item.path = _cursor.getString(_cursorIndexOfPath);
                        _item.type = _cursor.getInt(_cursorIndexOfType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Runs only when the garbage collector reclaims this callable, so the pooled query
            // stays held until then, with no fixed timing.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
