/*
 * Stores and loads StartPageGame records in the start_page_native_game SQLite table through Room,
 * as the StartPageDao implementation. The constructor prepares four reusable statements tied to
 * one RoomDatabase: a 27-column insert-or-replace, an update that finds its row by package_name, a
 * delete by package name, and a delete of every row. The two entity adapters write object fields
 * to positional parameters in one fixed column order, storing the two boolean fields as 1 or 0.
 * Both read methods map columns back by name and turn those integers into booleans again. Reads
 * use pooled one-shot queries that are closed and released in finally blocks, and the single-row
 * delete runs inside its own transaction.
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

import com.galtenor.kxqp.platforms.StartPageGame;

import java.util.ArrayList;
import java.util.List;

public final class StartPageNativeGameDao implements StartPageDao {
    /**
     * Database that every statement and query below is compiled against and run on; the
     * constructor receives it and never replaces it.
     */
    private final RoomDatabase __db;

    /**
     * Writes one StartPageGame as a full row, binding all 27 columns in the order of its INSERT
     * column list.
     */
    private final EntityInsertionAdapter<StartPageGame> __insertionAdapterOfStartPageNativeGame;

    /**
     * Rewrites every column of the row whose package_name equals the object's packageName.
     */
    private final EntityDeletionOrUpdateAdapter<StartPageGame> __updateAdapterOfStartPageNativeGame;

    /**
     * Compiled once and shared between calls; deleteByPackageName takes it with acquire and must
     * give it back with release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Parameterless statement that removes every row of the table.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public StartPageNativeGameDao(RoomDatabase __db) {
        this.__db = __db;
        // Each adapter pairs a SQL string with a bind method; parameter n in bind must be the nth
        // column named in the string, so changing either means changing both.
        this.__insertionAdapterOfStartPageNativeGame = new EntityInsertionAdapter<StartPageGame>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE is SQLite conflict handling: a row that breaks a uniqueness
                // constraint is removed and this one is written, instead of the insert failing.
                return "INSERT OR REPLACE INTO `start_page_native_game`(`package_name`,`version_code`,`is_white`,`app_name`,`icon_path`,`is_recommend`,`size`,`apkFrom`,`lowgms`,`status`,`market_install_local`,`auto_import`,`is_show`,`free`,`has_third_domin`,`download_button_visible`,`subscribe`,`is_local_exist`,`appUpdateTime`,`datafinder_game_id`,`serverVc`,`max_show_times`,`seat`,`buttonText`,`buttonStatus`,`webUrl`,`crash_app`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StartPageGame value) {
                // Nullable String fields become SQL NULL rather than being passed to bindString;
                // primitive fields cannot be null and are bound directly.
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                // Every int field goes through bindLong, which widens it to a 64-bit value without
                // changing it.
                stmt.bindLong(2, value.versionCode);
                stmt.bindLong(3, value.isWhite);
                if (value.appName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.appName);
                }
                if (value.iconPath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.iconPath);
                }
                // SQLite has no boolean type, so isRecommend is stored as an integer: true becomes
                // 1 and false becomes 0. The read methods turn any non-zero value back into true.
                final int _tmp;
                _tmp = value.isRecommend ? 1 : 0;
                stmt.bindLong(6, _tmp);
                // size is a long on the object, so it is stored at full width.
                stmt.bindLong(7, value.size);
                stmt.bindLong(8, value.apkFrom);
                stmt.bindLong(9, value.lowgms);
                stmt.bindLong(10, value.status);
                stmt.bindLong(11, value.marketInstallLocal);
                stmt.bindLong(12, value.autoImport);
                stmt.bindLong(13, value.isShow);
                // Same 1/0 encoding as isRecommend, applied to free at position 14.
                final int _tmp_1;
                _tmp_1 = value.free ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                stmt.bindLong(15, value.hasThirdDomin);
                stmt.bindLong(16, value.downloadButtonVisible);
                stmt.bindLong(17, value.subscribe);
                stmt.bindLong(18, value.isLocalExist);
                // appUpdateTime is stored as text, not as a number.
                if (value.appUpdateTime == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.appUpdateTime);
                }
                if (value.datafinderGameId == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.datafinderGameId);
                }
                stmt.bindLong(21, value.serverVc);
                stmt.bindLong(22, value.maxShowTimes);
                stmt.bindLong(23, value.seat);
                if (value.buttonText == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.buttonText);
                }
                stmt.bindLong(25, value.buttonStatus);
                if (value.webUrl == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.webUrl);
                }
                // Position 27 is the last placeholder in the VALUES list, so the count of binds
                // matches the 27 question marks.
                stmt.bindLong(27, value.crashApp);
            }
        };
        this.__updateAdapterOfStartPageNativeGame = new EntityDeletionOrUpdateAdapter<StartPageGame>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint failure stops this statement and undoes its changes
                // before the error is raised. The SQL has 28 parameters: 27 new column values,
                // then the package_name used to find the row.
                return "UPDATE OR ABORT `start_page_native_game` SET `package_name` = ?,`version_code` = ?,`is_white` = ?,`app_name` = ?,`icon_path` = ?,`is_recommend` = ?,`size` = ?,`apkFrom` = ?,`lowgms` = ?,`status` = ?,`market_install_local` = ?,`auto_import` = ?,`is_show` = ?,`free` = ?,`has_third_domin` = ?,`download_button_visible` = ?,`subscribe` = ?,`is_local_exist` = ?,`appUpdateTime` = ?,`datafinder_game_id` = ?,`serverVc` = ?,`max_show_times` = ?,`seat` = ?,`buttonText` = ?,`buttonStatus` = ?,`webUrl` = ?,`crash_app` = ? WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StartPageGame value) {
                // Positions 1 to 27 are bound the same way, in the same order, as in the insertion
                // adapter.
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                stmt.bindLong(2, value.versionCode);
                stmt.bindLong(3, value.isWhite);
                if (value.appName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.appName);
                }
                if (value.iconPath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.iconPath);
                }
                final int _tmp;
                _tmp = value.isRecommend ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.size);
                stmt.bindLong(8, value.apkFrom);
                stmt.bindLong(9, value.lowgms);
                stmt.bindLong(10, value.status);
                stmt.bindLong(11, value.marketInstallLocal);
                stmt.bindLong(12, value.autoImport);
                stmt.bindLong(13, value.isShow);
                final int _tmp_1;
                _tmp_1 = value.free ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                stmt.bindLong(15, value.hasThirdDomin);
                stmt.bindLong(16, value.downloadButtonVisible);
                stmt.bindLong(17, value.subscribe);
                stmt.bindLong(18, value.isLocalExist);
                if (value.appUpdateTime == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.appUpdateTime);
                }
                if (value.datafinderGameId == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.datafinderGameId);
                }
                stmt.bindLong(21, value.serverVc);
                stmt.bindLong(22, value.maxShowTimes);
                stmt.bindLong(23, value.seat);
                if (value.buttonText == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.buttonText);
                }
                stmt.bindLong(25, value.buttonStatus);
                if (value.webUrl == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.webUrl);
                }
                stmt.bindLong(27, value.crashApp);
                // packageName is bound a second time for the WHERE clause. Because the same value
                // is also written to column 1, the update finds its row by the object's current
                // packageName and can never change a row's package name. When packageName is null,
                // package_name = NULL is never true in SQL, so no row is updated.
                if (value.packageName == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.packageName);
                }
            }
        };
        // Takes one parameter, the package name of the rows to remove.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from start_page_native_game where package_name = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from start_page_native_game";
                return _query;
            }
        };
    }

    /**
     * Removes the rows whose package_name equals pkg, in its own transaction.
     */
    @Override
    public void deleteByPackageName(String pkg) {
        // Room's check that this blocking call is not made while a suspending transaction is open
        // on the database.
        __db.assertNotSuspendingTransaction();
        // Hands out the shared compiled statement; it is given back in the finally block below.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // A null pkg is bound as NULL. Since package_name = NULL never holds in SQL, that call
        // deletes nothing and raises no error.
        if (pkg == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, pkg);
        }
        // setTransactionSuccessful runs only if the delete returns normally. If
        // executeUpdateDelete throws, endTransaction closes the transaction without that mark and
        // the delete is rolled back.
        __db.beginTransaction();
        try {
            // The number of rows removed is returned by the call but is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction runs before the statement is released, so the statement is handed
            // back only after the transaction is finished, whether or not the delete threw.
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    /**
     * Reads every row of the table into a new list, in whatever order SQLite returns them.
     */
    @Override
    public List<StartPageGame> getAll() {
        final String _sql = "select * from start_page_native_game";
        // Takes a pooled query object sized for 0 parameters; it must be released once the cursor
        // is done with, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the query at once and returns a cursor placed before the first row.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column positions are looked up by name once, before the loop, so the column order of
            // select * does not matter. If any named column is missing, CursorUtil throws before
            // any row is read.
            final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfIsRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfApkFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "apkFrom");
            final int _cursorIndexOfLowgms = CursorUtil.getColumnIndexOrThrow(_cursor, "lowgms");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfMarketInstallLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local");
            final int _cursorIndexOfAutoImport = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_import");
            final int _cursorIndexOfIsShow = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show");
            final int _cursorIndexOfFree = CursorUtil.getColumnIndexOrThrow(_cursor, "free");
            final int _cursorIndexOfHasThirdDomin = CursorUtil.getColumnIndexOrThrow(_cursor, "has_third_domin");
            final int _cursorIndexOfDownloadButtonVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "download_button_visible");
            final int _cursorIndexOfSubscribe = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe");
            final int _cursorIndexOfIsLocalExist = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local_exist");
            final int _cursorIndexOfAppupdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
            final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
            final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
            final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
            final int _cursorIndexOfSeat = CursorUtil.getColumnIndexOrThrow(_cursor, "seat");
            final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
            final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
            final int _cursorIndexOfCrashApp = CursorUtil.getColumnIndexOrThrow(_cursor, "crash_app");
            // Capacity is set to the row count so the list never grows while filling. An empty
            // table gives an empty list, not null.
            final List<StartPageGame> _result = new ArrayList<StartPageGame>(_cursor.getCount());
            // moveToNext first moves onto row 0 and returns false after the last row, so each row
            // is visited once.
            while (_cursor.moveToNext()) {
                final StartPageGame _item;
                // Each row gets its own new object; no instance is shared between list entries.
                _item = new StartPageGame();
                _item.packageName = _cursor.getString(_cursorIndexOfPkg);
                _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                _item.isWhite = _cursor.getInt(_cursorIndexOfIsWhite);
                _item.appName = _cursor.getString(_cursorIndexOfAppName);
                _item.iconPath = _cursor.getString(_cursorIndexOfIconPath);
                // Reverses the 1/0 encoding: any non-zero value reads as true. For example, a
                // stored 1 or 2 gives true and 0 gives false.
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRecommend);
                _item.isRecommend = _tmp != 0;
                // size is read with getLong to match the long it was bound from.
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.apkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                _item.lowgms = _cursor.getInt(_cursorIndexOfLowgms);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.marketInstallLocal = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                _item.autoImport = _cursor.getInt(_cursorIndexOfAutoImport);
                _item.isShow = _cursor.getInt(_cursorIndexOfIsShow);
                // free is decoded the same way as isRecommend: non-zero means true.
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFree);
                _item.free = _tmp_1 != 0;
                _item.hasThirdDomin = _cursor.getInt(_cursorIndexOfHasThirdDomin);
                _item.downloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                _item.subscribe = _cursor.getInt(_cursorIndexOfSubscribe);
                _item.isLocalExist = _cursor.getInt(_cursorIndexOfIsLocalExist);
                // appUpdateTime comes back as the text it was stored as.
                _item.appUpdateTime = _cursor.getString(_cursorIndexOfAppupdateTime);
                _item.datafinderGameId = _cursor.getString(_cursorIndexOfDatafinderGameId);
                _item.serverVc = _cursor.getInt(_cursorIndexOfServerVc);
                _item.maxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                _item.seat = _cursor.getInt(_cursorIndexOfSeat);
                _item.buttonText = _cursor.getString(_cursorIndexOfButtonText);
                _item.buttonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                _item.webUrl = _cursor.getString(_cursorIndexOfWebUrl);
                _item.crashApp = _cursor.getInt(_cursorIndexOfCrashApp);
                _result.add(_item);
            }
            // The list is returned from inside try, so the finally block still closes the cursor
            // and releases the query before the caller gets it.
            return _result;
        } finally {
            // The cursor is closed first, then the pooled query is returned with release. After
            // release it must not be touched, because a later acquire may reuse it.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first row whose package_name equals pkg, or null when there is none.
     */
    @Override
    public StartPageGame getByPackageName(String pkg) {
        final String _sql = "select * from start_page_native_game where package_name = ?";
        // Pooled query sized for the one placeholder in the WHERE clause.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // SQLite parameter positions start at 1, not 0.
        int _argIndex = 1;
        // A null pkg is bound as NULL. package_name = NULL matches no row, so the method then
        // returns null.
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        __db.assertNotSuspendingTransaction();
        // Runs only after the argument is bound; the cursor reflects the data at that moment.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Same name-based column lookup as getAll, and it throws the same way when a column is
            // missing.
            final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfIsRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfApkFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "apkFrom");
            final int _cursorIndexOfLowgms = CursorUtil.getColumnIndexOrThrow(_cursor, "lowgms");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfMarketInstallLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local");
            final int _cursorIndexOfAutoImport = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_import");
            final int _cursorIndexOfIsShow = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show");
            final int _cursorIndexOfFree = CursorUtil.getColumnIndexOrThrow(_cursor, "free");
            final int _cursorIndexOfHasThirdDomin = CursorUtil.getColumnIndexOrThrow(_cursor, "has_third_domin");
            final int _cursorIndexOfDownloadButtonVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "download_button_visible");
            final int _cursorIndexOfSubscribe = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe");
            final int _cursorIndexOfIsLocalExist = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local_exist");
            final int _cursorIndexOfAppupdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
            final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
            final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
            final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
            final int _cursorIndexOfSeat = CursorUtil.getColumnIndexOrThrow(_cursor, "seat");
            final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
            final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
            final int _cursorIndexOfCrashApp = CursorUtil.getColumnIndexOrThrow(_cursor, "crash_app");
            final StartPageGame _result;
            // moveToFirst is false when no row matched. If several rows match, only the first is
            // read and the others are ignored.
            if(_cursor.moveToFirst()) {
                _result = new StartPageGame();
                _result.packageName = _cursor.getString(_cursorIndexOfPkg);
                _result.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                _result.isWhite = _cursor.getInt(_cursorIndexOfIsWhite);
                _result.appName = _cursor.getString(_cursorIndexOfAppName);
                _result.iconPath = _cursor.getString(_cursorIndexOfIconPath);
                // Same non-zero-is-true decoding for isRecommend as in getAll.
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRecommend);
                _result.isRecommend = _tmp != 0;
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                _result.apkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                _result.lowgms = _cursor.getInt(_cursorIndexOfLowgms);
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.marketInstallLocal = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                _result.autoImport = _cursor.getInt(_cursorIndexOfAutoImport);
                _result.isShow = _cursor.getInt(_cursorIndexOfIsShow);
                // free is decoded from its stored integer in the same way.
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFree);
                _result.free = _tmp_1 != 0;
                _result.hasThirdDomin = _cursor.getInt(_cursorIndexOfHasThirdDomin);
                _result.downloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                _result.subscribe = _cursor.getInt(_cursorIndexOfSubscribe);
                _result.isLocalExist = _cursor.getInt(_cursorIndexOfIsLocalExist);
                _result.appUpdateTime = _cursor.getString(_cursorIndexOfAppupdateTime);
                _result.datafinderGameId = _cursor.getString(_cursorIndexOfDatafinderGameId);
                _result.serverVc = _cursor.getInt(_cursorIndexOfServerVc);
                _result.maxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                _result.seat = _cursor.getInt(_cursorIndexOfSeat);
                _result.buttonText = _cursor.getString(_cursorIndexOfButtonText);
                _result.buttonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                _result.webUrl = _cursor.getString(_cursorIndexOfWebUrl);
                _result.crashApp = _cursor.getInt(_cursorIndexOfCrashApp);
            } else {
                // No matching row is reported as null, not as an exception, so callers must check
                // for null.
                _result = null;
            }
            return _result;
        } finally {
            // Runs on return and on any exception thrown while reading columns, so the cursor is
            // always closed and the query always returned to the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
