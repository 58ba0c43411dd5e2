/*
 * Stores and reads app records in the apps_native_white_game SQLite table through Room. The
 * constructor sets up the insert and delete adapters and five shared statements once. Every write
 * method checks that it is not inside a suspending transaction, runs its statement inside a
 * transaction and releases any borrowed statement afterwards. Every read method looks up all 28
 * column indexes by name, copies each row into a new AppNativeImportWhiteGame, and rebuilds two
 * object-valued fields from stored strings through the two converter fields. The insert adapter
 * uses those same converters in the other direction.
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

import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;
import com.galtenor.kxqp.bitmap.model.SiyuInfoCovert;
import com.galtenor.kxqp.bitmap.model.YKYRecommendInfoCovert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The adapter fields below are declared with raw types, so passing beans or bean arrays to them
 * raises unchecked warnings, which this annotation silences.
 */
@SuppressWarnings("unchecked")
public final class AppWhiteGameDaoImpl implements AppNativeImportWhiteGameDao {
    /**
     * Database that every adapter, shared statement and query here is bound to. It also supplies
     * the transactions and the invalidation tracker that drives the LiveData query.
     */
    private final RoomDatabase database;

    /**
     * Writes whole beans with INSERT OR REPLACE. Both insert methods use it and wrap it in their
     * own transaction.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionOrUpdateAdapter;

    /**
     * Deletes whole beans by their package_name alone and ignores every other field. Only delete
     * uses it.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Reused compiled delete for deleteByPackageName. It is acquired and released around each
     * call.
     */
    private final SharedSQLiteStatement deletePackageLikeStatement;

    /**
     * Deletes every row whose is_recommend equals the bound 1 or 0. It serves deleteByFlag.
     */
    private final SharedSQLiteStatement deleteRecommendStatement;

    /**
     * Used by updateLevel, which binds its level argument into the status column of one package's
     * row.
     */
    private final SharedSQLiteStatement updateStatusStatement;

    /**
     * Used by updateStatus. It removes a row only when both its package_name and its status equal
     * the bound values.
     */
    private final SharedSQLiteStatement deletePackageAndStatusStatement;

    /**
     * Used by setAllFlags. It has no WHERE clause, so it rewrites is_recommend on every row in the
     * table.
     */
    private final SharedSQLiteStatement setRecommendStatement;

    /**
     * Creates every adapter and shared statement against the given database. None of them prepares
     * SQL here, because Room compiles a shared statement the first time it is acquired.
     */
    public AppWhiteGameDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AppNativeImportWhiteGame>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means that a row clashing on a unique or primary key is removed and
                // the new values are written, so re-inserting a row whose key is already stored
                // overwrites it instead of failing. The 28 columns here and the bind indexes below
                // must stay in the same order: index 1 is package_name, index 6 is is_recommend
                // and index 28 is siyuInfo.
                return "INSERT OR REPLACE INTO `apps_native_white_game`(`package_name`,`version_code`,`is_white`,`app_name`,`icon_path`,`is_recommend`,`size`,`apkFrom`,`lowgms`,`status`,`market_install_local`,`auto_import`,`is_show`,`free`,`has_third_domin`,`download_button_visible`,`subscribe`,`is_local_exist`,`appUpdateTime`,`datafinder_game_id`,`serverVc`,`max_show_times`,`seat`,`buttonText`,`buttonStatus`,`webUrl`,`yky_recommend`,`siyuInfo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                    AppNativeImportWhiteGame value) {
                // Nullable strings go through bindNull, because the platform statement rejects a
                // null passed to bindString. The same pattern repeats for every string column.
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                // Primitive numeric fields bind directly, so this path never writes NULL into
                // them. A field left unset on the bean is stored as Java's default 0.
                stmt.bindLong(2, value.version_code);
                stmt.bindLong(3, value.is_White);
                if (value.app_Name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.app_Name);
                }
                if (value.icon_Path == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.icon_Path);
                }
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
                // The readers turn any nonzero value back into true.
                final int _tmp = value.isRecommendApp ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.size);
                stmt.bindLong(8, value.apkFrom);
                stmt.bindLong(9, value.lowgms);
                stmt.bindLong(10, value.status);
                stmt.bindLong(11, value.market_install_local);
                stmt.bindLong(12, value.autoImport);
                stmt.bindLong(13, value.isShow);
                final int _tmp_1 = value.free ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                stmt.bindLong(15, value.hasThirdDomin);
                stmt.bindLong(16, value.downloadButtonVisible);
                stmt.bindLong(17, value.subscribe);
                stmt.bindLong(18, value.isLocalExist);
                // appUpdateTime is a plain string column, so it is stored and read back exactly as
                // given, with no date parsing in this class.
                if (value.appUpdateTime == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.appUpdateTime);
                }
                if (value.datafinder_game_id == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.datafinder_game_id);
                }
                // serverVc, maxShowTimes and seat are ints bound as longs. SQLite keeps them as
                // integers, and the readers get them back with getInt.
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
                // The recommend info is fetched through its getter and turned into a string by the
                // converter. If the converter returns null, the column is stored as NULL.
                final String _tmp_2 = ykyRecommendConverter.objToString(value.getYkyRecommendInfo());
                if (_tmp_2 == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, _tmp_2);
                }
                // siyuInfo is read straight from the field and goes into index 28, the last column
                // of the insert. A null from the converter again stores NULL.
                final String _tmp_3 = siyuConverter.objToString(value.siyuInfo);
                if (_tmp_3 == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, _tmp_3);
                }
            }
        };
        this.deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<AppNativeImportWhiteGame>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `apps_native_white_game` SET `package_name` = ?,`version_code` = ?,`is_white` = ?,`app_name` = ?,`icon_path` = ?,`is_recommend` = ?,`size` = ?,`apkFrom` = ?,`lowgms` = ?,`status` = ?,`market_install_local` = ?,`auto_import` = ?,`is_show` = ?,`free` = ?,`has_third_domin` = ?,`download_button_visible` = ?,`subscribe` = ?,`is_local_exist` = ?,`appUpdateTime` = ?,`datafinder_game_id` = ?,`serverVc` = ?,`max_show_times` = ?,`seat` = ?,`buttonText` = ?,`buttonStatus` = ?,`webUrl` = ?,`yky_recommend` = ?,`siyuInfo` = ? WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                    AppNativeImportWhiteGame value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                stmt.bindLong(2, value.version_code);
                stmt.bindLong(3, value.is_White);
                if (value.app_Name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.app_Name);
                }
                if (value.icon_Path == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.icon_Path);
                }
                final int _tmp = value.isRecommendApp ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.size);
                stmt.bindLong(8, value.apkFrom);
                stmt.bindLong(9, value.lowgms);
                stmt.bindLong(10, value.status);
                stmt.bindLong(11, value.market_install_local);
                stmt.bindLong(12, value.autoImport);
                stmt.bindLong(13, value.isShow);
                final int _tmp_1 = value.free ? 1 : 0;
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
                if (value.datafinder_game_id == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.datafinder_game_id);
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
                final String _tmp_2 = ykyRecommendConverter.objToString(value.getYkyRecommendInfo());
                if (_tmp_2 == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, _tmp_2);
                }
                final String _tmp_3 = siyuConverter.objToString(value.siyuInfo);
                if (_tmp_3 == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, _tmp_3);
                }
                if (value.packageName == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.packageName);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AppNativeImportWhiteGame>(database) {
            @Override
            public String createQuery() {
                // Only the key column takes part in this delete. A bean whose packageName is null
                // binds NULL, and package_name = NULL matches no row, so nothing is removed for
                // that bean.
                return "DELETE FROM `apps_native_white_game` WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                    AppNativeImportWhiteGame value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
            }
        };
        // An exact match, so the bound value removes only that package.
        this.deletePackageLikeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "delete from apps_native_white_game where package_name = ?";
                return _query;
            }
        };
        this.deleteRecommendStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // deleteByFlag binds the flag as 1 or 0, which matches how the insert adapter
                // stores booleans.
                String _query = "delete from apps_native_white_game where is_recommend = ?";
                return _query;
            }
        };
        this.updateStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the new status and placeholder 2 is the package, so callers
                // must bind the arguments in that order.
                String _query = "update apps_native_white_game set status = ? where package_name = ?";
                return _query;
            }
        };
        this.setRecommendStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update apps_native_white_game set is_recommend = ?";
            }
        };
        this.deletePackageAndStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Both conditions must hold. A row for the matching package whose status differs
                // is kept.
                String _query = "delete from apps_native_white_game where package_name = ? and status = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(AppNativeImportWhiteGame... beans) {
        // Fails fast when the caller is inside a suspending transaction, because this blocking
        // path must not run there.
        database.assertNotSuspendingTransaction();
        // All beans go in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole batch back. An empty array commits an empty
        // transaction.
        database.beginTransaction();
        try {
            insertionAdapter.insert(beans);
            database.setTransactionSuccessful();
        } finally {
            // Runs on both success and failure, so the transaction is closed whether the insert
            // finished or threw.
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<AppNativeImportWhiteGame> beans) {
        // Same as insert but takes a List, and the whole list commits or rolls back together.
        // Because of OR REPLACE, a list that holds the same key twice ends with the later bean's
        // values in the table.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(beans);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(AppNativeImportWhiteGame... beans) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handleMultiple runs the keyed delete once per bean and returns the total number of
            // rows removed, which is discarded here. A bean with no stored row simply adds 0.
            deletionAdapter.handleMultiple(beans);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The argument is an exact package name; only that package's row is removed.
     */
    @Override
    public void deleteByPackageName(String packageName) {
        database.assertNotSuspendingTransaction();
        // Borrows the compiled statement. If another thread already holds it, Room compiles a
        // fresh one, so concurrent callers never share bindings.
        final SupportSQLiteStatement _stmt = deletePackageLikeStatement.acquire();
        int _argIndex = 1;
        // A null argument makes "= NULL" evaluate to NULL for every row, so nothing is deleted.
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of affected rows, but the value is dropped,
            // so the caller cannot tell whether the package was present.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is released only after endTransaction, so it stays owned until the
            // write has committed or rolled back. It is still released when the delete throws.
            deletePackageLikeStatement.release(_stmt);
        }
    }

    @Override
    public void deleteByFlag(boolean isRecommend) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteRecommendStatement.acquire();
        int _argIndex = 1;
        // true deletes the rows stored with is_recommend 1 and false deletes those stored with 0.
        // Both values come from the same 1/0 mapping the insert adapter uses.
        final int _tmp = isRecommend ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteRecommendStatement.release(_stmt);
        }
    }

    @Override
    public void setAllFlags(boolean isRecommend) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = setRecommendStatement.acquire();
        // Every row gets the same value. For example, setAllFlags(false) writes 0 into
        // is_recommend for all rows, after which queryByFlag(true) returns an empty list.
        _stmt.bindLong(1, isRecommend ? 1 : 0);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            setRecommendStatement.release(_stmt);
        }
    }

    @Override
    public void updateLevel(String packageName, int level) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateStatusStatement.acquire();
        int _argIndex = 1;
        // The level goes into the status column. It is bound first because status = ? comes before
        // package_name = ? in the SQL.
        _stmt.bindLong(_argIndex, level);
        _argIndex = 2;
        // A null package binds NULL, which matches no row, so the call changes nothing.
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateStatusStatement.release(_stmt);
        }
    }

    @Override
    public void updateStatus(String packageName, int status) {
        database.assertNotSuspendingTransaction();
        // The statement used here deletes instead of updating. The row for packageName is removed
        // only when its stored status equals status; for example, a row with status 3 survives
        // updateStatus(pkg, 2).
        final SupportSQLiteStatement _stmt = deletePackageAndStatusStatement.acquire();
        int _argIndex = 1;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        // The status is bound second, matching the order of package_name = ? and status = ? in the
        // delete.
        _stmt.bindLong(_argIndex, status);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deletePackageAndStatusStatement.release(_stmt);
        }
    }

    @Override
    public AppNativeImportWhiteGame queryByPackageName(String packageName) {
        // Passing 1 to acquire gives the pooled query room for exactly one bound argument.
        final String _sql = "select * from apps_native_white_game where package_name = ?";
        // RoomSQLiteQuery objects come from a shared pool sized by argument count. The release
        // call in the finally block hands this one back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        // The check comes after binding but before the cursor opens, so a call from inside a
        // suspending transaction fails without touching the database.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // Indexes are looked up by column name instead of relying on the column order of
            // select *. A missing column throws here rather than filling the wrong field.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfIsRecommendApp = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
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
            final int _cursorIndexOfAppUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
            final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
            final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
            final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
            final int _cursorIndexOfSeat = CursorUtil.getColumnIndexOrThrow(_cursor, "seat");
            final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
            final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
            final int _cursorIndexOfYkyRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "yky_recommend");
            final int _cursorIndexOfSiyuInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "siyuInfo");
            final AppNativeImportWhiteGame _result;
            // Only the first row is mapped, and any further rows the query matched are ignored. An
            // empty cursor makes the method return null.
            if(_cursor.moveToFirst()) {
                _result = new AppNativeImportWhiteGame();
                // packageName, like every string column, comes back as null when the stored value
                // is NULL.
                _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _result.version_code = _cursor.getInt(_cursorIndexOfVersionCode);
                _result.is_White = _cursor.getInt(_cursorIndexOfIsWhite);
                _result.app_Name = _cursor.getString(_cursorIndexOfAppName);
                _result.icon_Path = _cursor.getString(_cursorIndexOfIconPath);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRecommendApp);
                // Any nonzero stored value reads back as true. For example, 1 and 2 both give
                // true, and only 0 gives false.
                _result.isRecommendApp = _tmp != 0;
                // size is the only numeric column read with getLong, which matches its bindLong on
                // insert. The other numeric columns are read as int.
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                _result.apkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                _result.lowgms = _cursor.getInt(_cursorIndexOfLowgms);
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.market_install_local = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                _result.autoImport = _cursor.getInt(_cursorIndexOfAutoImport);
                _result.isShow = _cursor.getInt(_cursorIndexOfIsShow);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFree);
                _result.free = _tmp_1 != 0;
                _result.hasThirdDomin = _cursor.getInt(_cursorIndexOfHasThirdDomin);
                _result.downloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                _result.subscribe = _cursor.getInt(_cursorIndexOfSubscribe);
                _result.isLocalExist = _cursor.getInt(_cursorIndexOfIsLocalExist);
                _result.appUpdateTime = _cursor.getString(_cursorIndexOfAppUpdateTime);
                _result.datafinder_game_id = _cursor.getString(_cursorIndexOfDatafinderGameId);
                _result.serverVc = _cursor.getInt(_cursorIndexOfServerVc);
                _result.maxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                _result.seat = _cursor.getInt(_cursorIndexOfSeat);
                _result.buttonText = _cursor.getString(_cursorIndexOfButtonText);
                _result.buttonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                _result.webUrl = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfYkyRecommend);
                // The converter rebuilds the object from its stored string. How a NULL column is
                // handled depends on the converter.
                _result.setYkyRecommendInfo(ykyRecommendConverter.stringToObj(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfSiyuInfo);
                _result.siyuInfo = siyuConverter.stringToObj(_tmp_3);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query object returns to the pool, both on return and
            // on exception.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AppNativeImportWhiteGame> queryAll() {
        final String _sql = "select * from apps_native_white_game";
        // The query has no arguments, so the pooled query is acquired with a count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfIsRecommendApp = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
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
            final int _cursorIndexOfAppUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
            final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
            final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
            final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
            final int _cursorIndexOfSeat = CursorUtil.getColumnIndexOrThrow(_cursor, "seat");
            final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
            final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
            final int _cursorIndexOfYkyRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "yky_recommend");
            final int _cursorIndexOfSiyuInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "siyuInfo");
            // The list is presized from getCount. An empty table yields an empty list, never null.
            final List<AppNativeImportWhiteGame> _result = new ArrayList<AppNativeImportWhiteGame>(_cursor.getCount());
            // Starting before the first row, moveToNext visits each row once, in whatever order
            // SQLite returns them, because the query has no ORDER BY.
            while(_cursor.moveToNext()) {
                final AppNativeImportWhiteGame _item;
                _item = new AppNativeImportWhiteGame();
                _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.version_code = _cursor.getInt(_cursorIndexOfVersionCode);
                _item.is_White = _cursor.getInt(_cursorIndexOfIsWhite);
                _item.app_Name = _cursor.getString(_cursorIndexOfAppName);
                _item.icon_Path = _cursor.getString(_cursorIndexOfIconPath);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRecommendApp);
                _item.isRecommendApp = _tmp != 0;
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.apkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                _item.lowgms = _cursor.getInt(_cursorIndexOfLowgms);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.market_install_local = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                _item.autoImport = _cursor.getInt(_cursorIndexOfAutoImport);
                _item.isShow = _cursor.getInt(_cursorIndexOfIsShow);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFree);
                _item.free = _tmp_1 != 0;
                _item.hasThirdDomin = _cursor.getInt(_cursorIndexOfHasThirdDomin);
                _item.downloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                _item.subscribe = _cursor.getInt(_cursorIndexOfSubscribe);
                _item.isLocalExist = _cursor.getInt(_cursorIndexOfIsLocalExist);
                _item.appUpdateTime = _cursor.getString(_cursorIndexOfAppUpdateTime);
                _item.datafinder_game_id = _cursor.getString(_cursorIndexOfDatafinderGameId);
                _item.serverVc = _cursor.getInt(_cursorIndexOfServerVc);
                _item.maxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                _item.seat = _cursor.getInt(_cursorIndexOfSeat);
                _item.buttonText = _cursor.getString(_cursorIndexOfButtonText);
                _item.buttonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                _item.webUrl = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfYkyRecommend);
                // Uses the same converter mapping as queryByPackageName, applied to each row.
                _item.setYkyRecommendInfo(ykyRecommendConverter.stringToObj(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfSiyuInfo);
                _item.siyuInfo = siyuConverter.stringToObj(_tmp_3);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AppNativeImportWhiteGame> queryByFlag(boolean isRecommendApp) {
        final String _sql = "select * from apps_native_white_game where is_recommend = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The flag is bound as 1 or 0 to match the stored encoding. A row stored with some other
        // nonzero is_recommend would be missed by queryByFlag(true), even though it reads back as
        // true.
        final int _tmp = isRecommendApp ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfIsRecommendApp = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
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
            final int _cursorIndexOfAppUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
            final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
            final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
            final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
            final int _cursorIndexOfSeat = CursorUtil.getColumnIndexOrThrow(_cursor, "seat");
            final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
            final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
            final int _cursorIndexOfYkyRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "yky_recommend");
            final int _cursorIndexOfSiyuInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "siyuInfo");
            final List<AppNativeImportWhiteGame> _result = new ArrayList<AppNativeImportWhiteGame>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AppNativeImportWhiteGame _item;
                _item = new AppNativeImportWhiteGame();
                _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.version_code = _cursor.getInt(_cursorIndexOfVersionCode);
                _item.is_White = _cursor.getInt(_cursorIndexOfIsWhite);
                _item.app_Name = _cursor.getString(_cursorIndexOfAppName);
                _item.icon_Path = _cursor.getString(_cursorIndexOfIconPath);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecommendApp);
                _item.isRecommendApp = _tmp_1 != 0;
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.apkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                _item.lowgms = _cursor.getInt(_cursorIndexOfLowgms);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.market_install_local = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                _item.autoImport = _cursor.getInt(_cursorIndexOfAutoImport);
                _item.isShow = _cursor.getInt(_cursorIndexOfIsShow);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfFree);
                _item.free = _tmp_2 != 0;
                _item.hasThirdDomin = _cursor.getInt(_cursorIndexOfHasThirdDomin);
                _item.downloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                _item.subscribe = _cursor.getInt(_cursorIndexOfSubscribe);
                _item.isLocalExist = _cursor.getInt(_cursorIndexOfIsLocalExist);
                _item.appUpdateTime = _cursor.getString(_cursorIndexOfAppUpdateTime);
                _item.datafinder_game_id = _cursor.getString(_cursorIndexOfDatafinderGameId);
                _item.serverVc = _cursor.getInt(_cursorIndexOfServerVc);
                _item.maxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                _item.seat = _cursor.getInt(_cursorIndexOfSeat);
                _item.buttonText = _cursor.getString(_cursorIndexOfButtonText);
                _item.buttonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                _item.webUrl = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfYkyRecommend);
                _item.setYkyRecommendInfo(ykyRecommendConverter.stringToObj(_tmp_3));
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfSiyuInfo);
                _item.siyuInfo = siyuConverter.stringToObj(_tmp_4);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<AppNativeImportWhiteGame>> queryAllLive() {
        // Unlike the other reads, this method neither runs the query nor checks for a suspending
        // transaction now. It only builds a LiveData that runs the query later.
        final String _sql = "select * from apps_native_white_game";
        // This pooled query is kept for the whole life of the LiveData and reused on every
        // refresh. For that reason it is not released after each run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's invalidation tracker watches apps_native_white_game. While the LiveData is
        // active, each write to that table makes it run call() again off the main thread and post
        // the new list. The false argument means the query is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"apps_native_white_game"}, false, new Callable<List<AppNativeImportWhiteGame>>() {
            @Override
            public List<AppNativeImportWhiteGame> call() throws Exception {
                // Each refresh opens a new cursor over the shared statement, so the posted list
                // reflects the table as it was at that refresh.
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
                    final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
                    final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
                    final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
                    final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
                    final int _cursorIndexOfIsRecommendApp = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recommend");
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
                    final int _cursorIndexOfAppUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
                    final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
                    final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
                    final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
                    final int _cursorIndexOfSeat = CursorUtil.getColumnIndexOrThrow(_cursor, "seat");
                    final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
                    final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
                    final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
                    final int _cursorIndexOfYkyRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "yky_recommend");
                    final int _cursorIndexOfSiyuInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "siyuInfo");
                    final List<AppNativeImportWhiteGame> _result = new ArrayList<AppNativeImportWhiteGame>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AppNativeImportWhiteGame _item;
                        _item = new AppNativeImportWhiteGame();
                        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                        _item.version_code = _cursor.getInt(_cursorIndexOfVersionCode);
                        _item.is_White = _cursor.getInt(_cursorIndexOfIsWhite);
                        _item.app_Name = _cursor.getString(_cursorIndexOfAppName);
                        _item.icon_Path = _cursor.getString(_cursorIndexOfIconPath);
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsRecommendApp);
                        _item.isRecommendApp = _tmp != 0;
                        _item.size = _cursor.getLong(_cursorIndexOfSize);
                        _item.apkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                        _item.lowgms = _cursor.getInt(_cursorIndexOfLowgms);
                        _item.status = _cursor.getInt(_cursorIndexOfStatus);
                        _item.market_install_local = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                        _item.autoImport = _cursor.getInt(_cursorIndexOfAutoImport);
                        _item.isShow = _cursor.getInt(_cursorIndexOfIsShow);
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfFree);
                        _item.free = _tmp_1 != 0;
                        _item.hasThirdDomin = _cursor.getInt(_cursorIndexOfHasThirdDomin);
                        _item.downloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                        _item.subscribe = _cursor.getInt(_cursorIndexOfSubscribe);
                        _item.isLocalExist = _cursor.getInt(_cursorIndexOfIsLocalExist);
                        _item.appUpdateTime = _cursor.getString(_cursorIndexOfAppUpdateTime);
                        _item.datafinder_game_id = _cursor.getString(_cursorIndexOfDatafinderGameId);
                        _item.serverVc = _cursor.getInt(_cursorIndexOfServerVc);
                        _item.maxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                        _item.seat = _cursor.getInt(_cursorIndexOfSeat);
                        _item.buttonText = _cursor.getString(_cursorIndexOfButtonText);
                        _item.buttonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                        _item.webUrl = _cursor.getString(_cursorIndexOfWebUrl);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfYkyRecommend);
                        _item.setYkyRecommendInfo(ykyRecommendConverter.stringToObj(_tmp_2));
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfSiyuInfo);
                        _item.siyuInfo = siyuConverter.stringToObj(_tmp_3);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run, because the statement must stay
                    // available for later refreshes.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to the pool only when the garbage collector finalizes
                // this callable, which happens once the LiveData and its callable are no longer
                // reachable.
                _statement.release();
            }
        });
    }

    /**
     * Field initializers run before the constructor body wherever they appear in the class, so
     * this converter is already set by the time any adapter binds values. It turns the recommend
     * info to and from the yky_recommend string.
     */
    private final YKYRecommendInfoCovert ykyRecommendConverter = new YKYRecommendInfoCovert();

    /**
     * Converts siyuInfo to and from the string in the siyuInfo column. One instance is shared by
     * the insert adapter and all four read paths.
     */
    private final SiyuInfoCovert siyuConverter = new SiyuInfoCovert();
}
