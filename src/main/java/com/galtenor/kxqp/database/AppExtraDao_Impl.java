/*
 * Stores app-extra records in the apps_extra table through Room, mapping each AppExtraBean field
 * to and from one of 35 columns, with package_name selecting the row in every update, delete and
 * single-row query. Writes go through two entity adapters (insert-or-replace and full-row update)
 * and shared prepared statements for single-column changes and deletion, while the two queries
 * read cursors back into beans field by field. Each write method wraps its statement in its own
 * begin, success, end transaction on the one RoomDatabase, and every method first checks that it
 * is not inside a suspending transaction. The column order in the SQL texts, the bind indexes and
 * the cursor readers must stay aligned, so adding or renaming a column means editing all of them
 * together.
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

import com.galtenor.kxqp.bean.AppExtraBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AppExtraDao on one RoomDatabase and keeps no row data between calls: each method
 * acquires its statement or cursor and gives it back before returning.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppExtraDao_Impl implements AppExtraDao {
  // Database every method runs on; the write methods open their transactions here, and the
  // adapters and shared statements below are all tied to it in the constructor.
  private final RoomDatabase __db;

  // Writes beans with INSERT OR REPLACE, so if a new row collides with a unique key already in the
  // table, SQLite drops the old row and stores the new one instead of failing.
  private final EntityInsertionAdapter __insertionAdapterOfAppExtraBean;

  // Rewrites a whole row from a bean, matching on the bean's own package_name; a bean whose
  // package_name matches no row changes nothing and raises no error.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppExtraBean;

  // Each SharedSQLiteStatement holds one fixed SQL text with positional arguments; acquire hands
  // out a statement to bind and run, and release must follow so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateGameType;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIncompatibleList;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVirtualOrder;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAppExtra;

  // Converts the OBB info JSON object to a text column and back; when it returns null on the write
  // side, the column is stored as NULL.
  private final PropertyConverter __propertyConverter = new PropertyConverter();

  // Converts the string lists black_list_ip and isolated_pkgs to one text column each and back;
  // the bind code and the readers use the same instance in both directions.
  private final ListStrTypeConverter __listStrTypeConverter = new ListStrTypeConverter();

  // Builds every adapter and shared statement against the given database; none of them is run
  // here, and SQL executes only when a DAO method calls them.
  public AppExtraDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppExtraBean = new EntityInsertionAdapter<AppExtraBean>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes what each placeholder means: placeholder n receives the n-th
        // listed column, so bind must use index 1 for package_name through 35 for isolated_pkgs in
        // exactly this order.
        return "INSERT OR REPLACE INTO `apps_extra`(`package_name`,`game_type`,`incompatible_list`,`depend_64`,`base_apk_md5`,`uid`,`install_path`,`obb_info_json`,`low_gms`,`position_flag`,`install_state`,`lastInstall_path`,`cpu`,`gms`,`area`,`gacc`,`extra`,`text_feature`,`proxy_area`,`permissions`,`is_zlock`,`virtual_order`,`accelerate`,`migrate_source`,`d_area`,`server_control_install_position`,`vm_android_id`,`black_list_ip`,`x_area`,`locale`,`imsi`,`game_service`,`support_change_language`,`change_language_notice`,`isolated_pkgs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 35 placeholders from the getters; nullable text goes through bindNull because
      // bindString rejects a null argument, so a missing value is stored as SQL NULL, not as the
      // text "null".
      @Override
      public void bind(SupportSQLiteStatement stmt, AppExtraBean value) {
        // package_name, the value the update, delete and lookup statements match on, can still be
        // bound as NULL here when the getter returns null.
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        if (value.getGameType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGameType());
        }
        if (value.getIncompatibleList() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIncompatibleList());
        }
        // Numeric fields go straight to bindLong with no null check.
        stmt.bindLong(4, value.getDepend64());
        if (value.getBaseApkMd5() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBaseApkMd5());
        }
        stmt.bindLong(6, value.getUid());
        if (value.getInstallPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getInstallPath());
        }
        final String _tmp;
        // The OBB info object passes through PropertyConverter first, and the string it returns is
        // what gets stored.
        _tmp = __propertyConverter.jsonObjectToStr(value.getObbInfoJson());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.getLowGms());
        stmt.bindLong(10, value.getPositionFlag());
        final int _tmp_1;
        // SQLite has no boolean type, so install state is stored as 1 for true and 0 for false;
        // the readers turn any nonzero value back into true.
        _tmp_1 = value.isInstallState() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getLastInstallPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLastInstallPath());
        }
        stmt.bindLong(13, value.getCpu());
        stmt.bindLong(14, value.getGms());
        if (value.getArea() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getArea());
        }
        stmt.bindLong(16, value.getGacc());
        if (value.getExtra() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getExtra());
        }
        if (value.getTextFeature() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTextFeature());
        }
        if (value.getProxyArea() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getProxyArea());
        }
        if (value.getPermissions() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPermissions());
        }
        stmt.bindLong(21, value.getIs_zlock());
        if (value.getVirtualOrder() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getVirtualOrder());
        }
        stmt.bindLong(23, value.getAccelerate());
        stmt.bindLong(24, value.getMigrateSource());
        if (value.getDArea() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getDArea());
        }
        stmt.bindLong(26, value.getServerControlInstallPosition());
        stmt.bindLong(27, value.getVmAndroidId());
        final String _tmp_2;
        // The list is flattened to one string by ListStrTypeConverter; the readers decode it with
        // stringToList from the same converter so a stored list round-trips.
        _tmp_2 = __listStrTypeConverter.listToString(value.getBlackListIp());
        if (_tmp_2 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_2);
        }
        if (value.getXArea() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getXArea());
        }
        if (value.getLocale() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getLocale());
        }
        if (value.getImsi() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getImsi());
        }
        stmt.bindLong(32, value.getGameService());
        stmt.bindLong(33, value.getSupportChangeLanguage());
        if (value.getChangeLanguageNotice() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getChangeLanguageNotice());
        }
        final String _tmp_3;
        _tmp_3 = __listStrTypeConverter.listToString(value.getIsolatedPkgs());
        if (_tmp_3 == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tmp_3);
        }
      }
    };
    // Repeats the insert's 35 column bindings and adds a 36th argument for the WHERE clause; OR
    // ABORT makes a constraint violation fail the statement, which propagates out of
    // updateAppExtra and rolls back that call's transaction.
    this.__updateAdapterOfAppExtraBean = new EntityDeletionOrUpdateAdapter<AppExtraBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `apps_extra` SET `package_name` = ?,`game_type` = ?,`incompatible_list` = ?,`depend_64` = ?,`base_apk_md5` = ?,`uid` = ?,`install_path` = ?,`obb_info_json` = ?,`low_gms` = ?,`position_flag` = ?,`install_state` = ?,`lastInstall_path` = ?,`cpu` = ?,`gms` = ?,`area` = ?,`gacc` = ?,`extra` = ?,`text_feature` = ?,`proxy_area` = ?,`permissions` = ?,`is_zlock` = ?,`virtual_order` = ?,`accelerate` = ?,`migrate_source` = ?,`d_area` = ?,`server_control_install_position` = ?,`vm_android_id` = ?,`black_list_ip` = ?,`x_area` = ?,`locale` = ?,`imsi` = ?,`game_service` = ?,`support_change_language` = ?,`change_language_notice` = ?,`isolated_pkgs` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppExtraBean value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        if (value.getGameType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGameType());
        }
        if (value.getIncompatibleList() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIncompatibleList());
        }
        stmt.bindLong(4, value.getDepend64());
        if (value.getBaseApkMd5() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBaseApkMd5());
        }
        stmt.bindLong(6, value.getUid());
        if (value.getInstallPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getInstallPath());
        }
        final String _tmp;
        _tmp = __propertyConverter.jsonObjectToStr(value.getObbInfoJson());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.getLowGms());
        stmt.bindLong(10, value.getPositionFlag());
        final int _tmp_1;
        _tmp_1 = value.isInstallState() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getLastInstallPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLastInstallPath());
        }
        stmt.bindLong(13, value.getCpu());
        stmt.bindLong(14, value.getGms());
        if (value.getArea() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getArea());
        }
        stmt.bindLong(16, value.getGacc());
        if (value.getExtra() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getExtra());
        }
        if (value.getTextFeature() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTextFeature());
        }
        if (value.getProxyArea() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getProxyArea());
        }
        if (value.getPermissions() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPermissions());
        }
        stmt.bindLong(21, value.getIs_zlock());
        if (value.getVirtualOrder() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getVirtualOrder());
        }
        stmt.bindLong(23, value.getAccelerate());
        stmt.bindLong(24, value.getMigrateSource());
        if (value.getDArea() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getDArea());
        }
        stmt.bindLong(26, value.getServerControlInstallPosition());
        stmt.bindLong(27, value.getVmAndroidId());
        final String _tmp_2;
        _tmp_2 = __listStrTypeConverter.listToString(value.getBlackListIp());
        if (_tmp_2 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_2);
        }
        if (value.getXArea() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getXArea());
        }
        if (value.getLocale() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getLocale());
        }
        if (value.getImsi() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getImsi());
        }
        stmt.bindLong(32, value.getGameService());
        stmt.bindLong(33, value.getSupportChangeLanguage());
        if (value.getChangeLanguageNotice() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getChangeLanguageNotice());
        }
        final String _tmp_3;
        _tmp_3 = __listStrTypeConverter.listToString(value.getIsolatedPkgs());
        if (_tmp_3 == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tmp_3);
        }
        // The WHERE argument is the bean's current package_name, the same value bound at index 1,
        // so for a bean named "a" this runs SET package_name = 'a' ... WHERE package_name = 'a'; a
        // package can't be renamed through this update.
        if (value.getPackageName() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getPackageName());
        }
      }
    };
    // Changes only game_type for one package; the first placeholder is the new value and the
    // second the package name, and updateGameType binds them in that order.
    this.__preparedStmtOfUpdateGameType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "update apps_extra set game_type = ? where package_name = ?";
        return _query;
      }
    };
    // Same single-column pattern for incompatible_list, with the new value first and the package
    // name second.
    this.__preparedStmtOfUpdateIncompatibleList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "update apps_extra set incompatible_list = ? where package_name = ?";
        return _query;
      }
    };
    // Same single-column pattern for virtual_order, with the new value first and the package name
    // second.
    this.__preparedStmtOfUpdateVirtualOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "update apps_extra set virtual_order = ? where package_name = ?";
        return _query;
      }
    };
    // Shared delete statement used by deleteAppExtra, bound with the package name as its only
    // argument.
    this.__preparedStmtOfDeleteAppExtra = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Equality match, so one call deletes only the row whose package_name equals the
        // argument exactly. A null argument matches no row.
        String _query = "delete from apps_extra where package_name = ?";
        return _query;
      }
    };
  }

  // Inserts every bean inside one transaction, so either all of them are stored or, if any bind or
  // write throws, none are; an empty array runs an empty transaction and changes nothing.
  @Override
  public void insertAppExtra(AppExtraBean... appExtraBeans) {
    // Room's check that this blocking call is not made from within a coroutine-based transaction;
    // it throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppExtraBean.insert(appExtraBeans);
      // Success is marked only after every row is written; endTransaction in finally then commits,
      // or rolls back if an exception skipped this line.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // List form of the insert with the same all-or-nothing transaction; an empty list writes
  // nothing.
  @Override
  public void insertAppExtra(List<AppExtraBean> appExtraBeans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppExtraBean.insert(appExtraBeans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each bean by package_name inside one transaction; a bean with no matching row is
  // skipped quietly, while any thrown error rolls back the updates already made in this call.
  @Override
  public void updateAppExtra(AppExtraBean... appExtraBeans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per bean in array order; the count of changed rows it
      // returns is not used.
      __updateAdapterOfAppExtraBean.handleMultiple(appExtraBeans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // List form of the update with the same single transaction per call.
  @Override
  public void updateAppExtra(List<AppExtraBean> appExtraBeans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppExtraBean.handleMultiple(appExtraBeans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets game_type for one package and leaves every other column as it was; a package with no row
  // is a no-op, and a null pkg matches nothing because package_name = NULL is never true in SQL.
  @Override
  public void updateGameType(String pkg, String gameType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGameType.acquire();
    // The SQL argument order is the reverse of this method's parameter order: gameType fills
    // placeholder 1 (SET) and pkg fills placeholder 2 (WHERE), so updateGameType("pkg.a", "rpg")
    // runs with 'rpg' first and 'pkg.a' second.
    int _argIndex = 1;
    if (gameType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, gameType);
    }
    _argIndex = 2;
    if (pkg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pkg);
    }
    // Arguments are bound before the transaction starts; only the execution sits inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after the transaction ends, so the shared statement is handed back
      // even when execution throws and later calls can reuse it.
      __preparedStmtOfUpdateGameType.release(_stmt);
    }
  }

  // Removes the row for one package in its own transaction; deleting a package that has no row
  // changes nothing and raises no error.
  @Override
  public void deleteAppExtra(String packageName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAppExtra.acquire();
    int _argIndex = 1;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, as in updateGameType, so an exception still frees the shared
      // statement.
      __preparedStmtOfDeleteAppExtra.release(_stmt);
    }
  }

  // Loads one bean by package name, or returns null when no row matches; if more than one row ever
  // matched, only the first the cursor yields is read.
  @Override
  public AppExtraBean queryAppExtra(String packageName) {
    final String _sql = "select * from apps_extra where package_name = ?";
    // Takes a pooled query object sized for one argument; the finally block releases it after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    // The read runs without an explicit transaction, unlike the write methods.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, not by position in select *, so the table's column order does
      // not matter; a missing column throws here before any row is read.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "game_type");
      final int _cursorIndexOfIncompatibleList = CursorUtil.getColumnIndexOrThrow(_cursor, "incompatible_list");
      final int _cursorIndexOfDepend64 = CursorUtil.getColumnIndexOrThrow(_cursor, "depend_64");
      final int _cursorIndexOfBaseApkMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "base_apk_md5");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
      final int _cursorIndexOfObbInfoJson = CursorUtil.getColumnIndexOrThrow(_cursor, "obb_info_json");
      final int _cursorIndexOfLowGms = CursorUtil.getColumnIndexOrThrow(_cursor, "low_gms");
      final int _cursorIndexOfPositionFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "position_flag");
      final int _cursorIndexOfInstallState = CursorUtil.getColumnIndexOrThrow(_cursor, "install_state");
      final int _cursorIndexOfLastInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInstall_path");
      final int _cursorIndexOfCpu = CursorUtil.getColumnIndexOrThrow(_cursor, "cpu");
      final int _cursorIndexOfGms = CursorUtil.getColumnIndexOrThrow(_cursor, "gms");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfGacc = CursorUtil.getColumnIndexOrThrow(_cursor, "gacc");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfTextFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "text_feature");
      final int _cursorIndexOfProxyArea = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_area");
      final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
      final int _cursorIndexOfIsZlock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_zlock");
      final int _cursorIndexOfVirtualOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "virtual_order");
      final int _cursorIndexOfAccelerate = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerate");
      final int _cursorIndexOfMigrateSource = CursorUtil.getColumnIndexOrThrow(_cursor, "migrate_source");
      final int _cursorIndexOfDArea = CursorUtil.getColumnIndexOrThrow(_cursor, "d_area");
      final int _cursorIndexOfServerControlInstallPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "server_control_install_position");
      final int _cursorIndexOfVmAndroidId = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_android_id");
      final int _cursorIndexOfBlackListIp = CursorUtil.getColumnIndexOrThrow(_cursor, "black_list_ip");
      final int _cursorIndexOfXArea = CursorUtil.getColumnIndexOrThrow(_cursor, "x_area");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
      final int _cursorIndexOfGameService = CursorUtil.getColumnIndexOrThrow(_cursor, "game_service");
      final int _cursorIndexOfSupportChangeLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "support_change_language");
      final int _cursorIndexOfChangeLanguageNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "change_language_notice");
      final int _cursorIndexOfIsolatedPkgs = CursorUtil.getColumnIndexOrThrow(_cursor, "isolated_pkgs");
      final AppExtraBean _result;
      // moveToFirst returns false on an empty result, and that is the only path to a null return.
      if(_cursor.moveToFirst()) {
        _result = new AppExtraBean();
        _result.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
        _result.setGameType(_cursor.getString(_cursorIndexOfGameType));
        _result.setIncompatibleList(_cursor.getString(_cursorIndexOfIncompatibleList));
        // Integer fields use getInt; on a NULL cell the SQLite cursor returns 0, so an absent
        // number reads back as 0.
        _result.setDepend64(_cursor.getInt(_cursorIndexOfDepend64));
        _result.setBaseApkMd5(_cursor.getString(_cursorIndexOfBaseApkMd5));
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setInstallPath(_cursor.getString(_cursorIndexOfInstallPath));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfObbInfoJson);
        // The stored OBB string goes back through PropertyConverter, the reverse of the conversion
        // used when binding.
        _result.setObbInfoJson(__propertyConverter.strToJsonObject(_tmp));
        _result.setLowGms(_cursor.getInt(_cursorIndexOfLowGms));
        _result.setPositionFlag(_cursor.getInt(_cursorIndexOfPositionFlag));
        final boolean _tmpInstallState;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInstallState);
        // Any nonzero stored value counts as installed: 1 gives true, 0 gives false, and a stored
        // 2 would also give true.
        _tmpInstallState = _tmp_1 != 0;
        _result.setInstallState(_tmpInstallState);
        _result.setLastInstallPath(_cursor.getString(_cursorIndexOfLastInstallPath));
        _result.setCpu(_cursor.getInt(_cursorIndexOfCpu));
        _result.setGms(_cursor.getInt(_cursorIndexOfGms));
        _result.setArea(_cursor.getString(_cursorIndexOfArea));
        _result.setGacc(_cursor.getInt(_cursorIndexOfGacc));
        _result.setExtra(_cursor.getString(_cursorIndexOfExtra));
        _result.setTextFeature(_cursor.getString(_cursorIndexOfTextFeature));
        _result.setProxyArea(_cursor.getString(_cursorIndexOfProxyArea));
        _result.setPermissions(_cursor.getString(_cursorIndexOfPermissions));
        _result.setIs_zlock(_cursor.getInt(_cursorIndexOfIsZlock));
        _result.setVirtualOrder(_cursor.getString(_cursorIndexOfVirtualOrder));
        _result.setAccelerate(_cursor.getInt(_cursorIndexOfAccelerate));
        _result.setMigrateSource(_cursor.getInt(_cursorIndexOfMigrateSource));
        _result.setDArea(_cursor.getString(_cursorIndexOfDArea));
        _result.setServerControlInstallPosition(_cursor.getInt(_cursorIndexOfServerControlInstallPosition));
        _result.setVmAndroidId(_cursor.getInt(_cursorIndexOfVmAndroidId));
        final List<String> _tmpBlackListIp;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBlackListIp);
        // Decoded with the same converter that encoded it on write, so the list format matches in
        // both directions.
        _tmpBlackListIp = __listStrTypeConverter.stringToList(_tmp_2);
        _result.setBlackListIp(_tmpBlackListIp);
        _result.setXArea(_cursor.getString(_cursorIndexOfXArea));
        _result.setLocale(_cursor.getString(_cursorIndexOfLocale));
        _result.setImsi(_cursor.getString(_cursorIndexOfImsi));
        _result.setGameService(_cursor.getInt(_cursorIndexOfGameService));
        _result.setSupportChangeLanguage(_cursor.getInt(_cursorIndexOfSupportChangeLanguage));
        _result.setChangeLanguageNotice(_cursor.getString(_cursorIndexOfChangeLanguageNotice));
        final List<String> _tmpIsolatedPkgs;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfIsolatedPkgs);
        _tmpIsolatedPkgs = __listStrTypeConverter.stringToList(_tmp_3);
        _result.setIsolatedPkgs(_tmpIsolatedPkgs);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, and both happen even if a column
      // lookup or converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row as a new bean; an empty table yields an empty list, never null, and with no
  // ORDER BY the list follows whatever order SQLite returns.
  @Override
  public List<AppExtraBean> queryAll() {
    final String _sql = "select * from apps_extra";
    // No argument slots, since this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "game_type");
      final int _cursorIndexOfIncompatibleList = CursorUtil.getColumnIndexOrThrow(_cursor, "incompatible_list");
      final int _cursorIndexOfDepend64 = CursorUtil.getColumnIndexOrThrow(_cursor, "depend_64");
      final int _cursorIndexOfBaseApkMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "base_apk_md5");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
      final int _cursorIndexOfObbInfoJson = CursorUtil.getColumnIndexOrThrow(_cursor, "obb_info_json");
      final int _cursorIndexOfLowGms = CursorUtil.getColumnIndexOrThrow(_cursor, "low_gms");
      final int _cursorIndexOfPositionFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "position_flag");
      final int _cursorIndexOfInstallState = CursorUtil.getColumnIndexOrThrow(_cursor, "install_state");
      final int _cursorIndexOfLastInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInstall_path");
      final int _cursorIndexOfCpu = CursorUtil.getColumnIndexOrThrow(_cursor, "cpu");
      final int _cursorIndexOfGms = CursorUtil.getColumnIndexOrThrow(_cursor, "gms");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfGacc = CursorUtil.getColumnIndexOrThrow(_cursor, "gacc");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfTextFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "text_feature");
      final int _cursorIndexOfProxyArea = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_area");
      final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
      final int _cursorIndexOfIsZlock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_zlock");
      final int _cursorIndexOfVirtualOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "virtual_order");
      final int _cursorIndexOfAccelerate = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerate");
      final int _cursorIndexOfMigrateSource = CursorUtil.getColumnIndexOrThrow(_cursor, "migrate_source");
      final int _cursorIndexOfDArea = CursorUtil.getColumnIndexOrThrow(_cursor, "d_area");
      final int _cursorIndexOfServerControlInstallPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "server_control_install_position");
      final int _cursorIndexOfVmAndroidId = CursorUtil.getColumnIndexOrThrow(_cursor, "vm_android_id");
      final int _cursorIndexOfBlackListIp = CursorUtil.getColumnIndexOrThrow(_cursor, "black_list_ip");
      final int _cursorIndexOfXArea = CursorUtil.getColumnIndexOrThrow(_cursor, "x_area");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
      final int _cursorIndexOfGameService = CursorUtil.getColumnIndexOrThrow(_cursor, "game_service");
      final int _cursorIndexOfSupportChangeLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "support_change_language");
      final int _cursorIndexOfChangeLanguageNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "change_language_notice");
      final int _cursorIndexOfIsolatedPkgs = CursorUtil.getColumnIndexOrThrow(_cursor, "isolated_pkgs");
      // Sized from getCount so the list does not need to grow while rows are added.
      final List<AppExtraBean> _result = new ArrayList<AppExtraBean>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both steps onto the first row and
      // ends the loop after the last.
      while(_cursor.moveToNext()) {
        final AppExtraBean _item;
        _item = new AppExtraBean();
        _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
        _item.setGameType(_cursor.getString(_cursorIndexOfGameType));
        _item.setIncompatibleList(_cursor.getString(_cursorIndexOfIncompatibleList));
        _item.setDepend64(_cursor.getInt(_cursorIndexOfDepend64));
        _item.setBaseApkMd5(_cursor.getString(_cursorIndexOfBaseApkMd5));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setInstallPath(_cursor.getString(_cursorIndexOfInstallPath));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfObbInfoJson);
        _item.setObbInfoJson(__propertyConverter.strToJsonObject(_tmp));
        _item.setLowGms(_cursor.getInt(_cursorIndexOfLowGms));
        _item.setPositionFlag(_cursor.getInt(_cursorIndexOfPositionFlag));
        final boolean _tmpInstallState;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInstallState);
        _tmpInstallState = _tmp_1 != 0;
        _item.setInstallState(_tmpInstallState);
        _item.setLastInstallPath(_cursor.getString(_cursorIndexOfLastInstallPath));
        _item.setCpu(_cursor.getInt(_cursorIndexOfCpu));
        _item.setGms(_cursor.getInt(_cursorIndexOfGms));
        _item.setArea(_cursor.getString(_cursorIndexOfArea));
        _item.setGacc(_cursor.getInt(_cursorIndexOfGacc));
        _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
        _item.setTextFeature(_cursor.getString(_cursorIndexOfTextFeature));
        _item.setProxyArea(_cursor.getString(_cursorIndexOfProxyArea));
        _item.setPermissions(_cursor.getString(_cursorIndexOfPermissions));
        _item.setIs_zlock(_cursor.getInt(_cursorIndexOfIsZlock));
        _item.setVirtualOrder(_cursor.getString(_cursorIndexOfVirtualOrder));
        _item.setAccelerate(_cursor.getInt(_cursorIndexOfAccelerate));
        _item.setMigrateSource(_cursor.getInt(_cursorIndexOfMigrateSource));
        _item.setDArea(_cursor.getString(_cursorIndexOfDArea));
        _item.setServerControlInstallPosition(_cursor.getInt(_cursorIndexOfServerControlInstallPosition));
        _item.setVmAndroidId(_cursor.getInt(_cursorIndexOfVmAndroidId));
        final List<String> _tmpBlackListIp;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBlackListIp);
        _tmpBlackListIp = __listStrTypeConverter.stringToList(_tmp_2);
        _item.setBlackListIp(_tmpBlackListIp);
        _item.setXArea(_cursor.getString(_cursorIndexOfXArea));
        _item.setLocale(_cursor.getString(_cursorIndexOfLocale));
        _item.setImsi(_cursor.getString(_cursorIndexOfImsi));
        _item.setGameService(_cursor.getInt(_cursorIndexOfGameService));
        _item.setSupportChangeLanguage(_cursor.getInt(_cursorIndexOfSupportChangeLanguage));
        _item.setChangeLanguageNotice(_cursor.getString(_cursorIndexOfChangeLanguageNotice));
        final List<String> _tmpIsolatedPkgs;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfIsolatedPkgs);
        _tmpIsolatedPkgs = __listStrTypeConverter.stringToList(_tmp_3);
        _item.setIsolatedPkgs(_tmpIsolatedPkgs);
        // Each row gets its own bean, built with the same field-by-field mapping as queryAppExtra.
        _result.add(_item);
      }
      // A new list is built on each call, so a caller's changes to it do not affect other results.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
