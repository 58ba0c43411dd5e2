/*
 * Stores and loads AppExtraBean records in the apps_extra SQLite table through Room, one row per
 * package_name. The constructor builds reusable statement objects over the shared RoomDatabase: an
 * insert-or-replace adapter, delete and update adapters keyed on package_name, and single-column
 * update and delete statements. Each write method binds its values and runs its statement inside a
 * transaction that commits only when nothing threw. The two read methods map cursor rows back into
 * beans column by column. Five bean fields pass through four converter objects that turn them into
 * strings when writing and parse them when reading, so both directions must use the same column
 * for each field.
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
import com.galtenor.kxqp.bean.AppExtraEntranceCovert;
import com.galtenor.kxqp.bean.HostAndDnsCovert;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AppExtraDao against the one RoomDatabase given to the constructor, and every
 * statement object below is bound to that database. The warning suppression covers the adapter
 * fields, which are declared with raw types but hold adapters built for AppExtraBean.
 */
@SuppressWarnings("unchecked")
public final class AppExtraDaoImpl implements AppExtraDao {
  /**
   * Database handle shared by all statements here; every method checks the transaction state
   * against it and opens its transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole beans with INSERT OR REPLACE. When an insert hits a uniqueness conflict, such as
   * an existing row with the same key, SQLite deletes the old row and stores the new one instead
   * of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAppExtraBean;

  /**
   * Deletes rows by the package_name of each bean passed in; every other field of the bean is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppExtraBean;

  /**
   * Rewrites all 61 columns of the row matched by the bean's package_name. With UPDATE OR ABORT, a
   * constraint violation backs out that statement's changes and surfaces as an exception.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppExtraBean;

  /**
   * Shared statement behind putExtra that changes only game_type. It is acquired, bound, executed
   * and then released, so the next caller can reuse the compiled SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfPutExtra;

  /**
   * Shared statement that sets incompatible_list for one package_name. The new value binds to the
   * first placeholder and the package name binds to the second.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateIncompatibleList;

  /**
   * Shared statement that sets virtual_order for one package_name, with the value in the first
   * placeholder and the package name in the second.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateVirtualOrder;

  /**
   * Shared statement behind deleteByPackageName; it has a single placeholder for the package name.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

  /**
   * Turns the bean's obb info into text for the obb_info_json column and back again. One instance
   * serves both the write binders and the readers.
   */
  private final ObbInfoConverter __obbInfoConverter = new ObbInfoConverter();

  /**
   * Serialises List<String> fields to JSON text and parses them back. Both black_list_ip and
   * isolated_pkgs go through this instance, so the two columns share one text format.
   */
  private final StringListConverter __stringListConverter = new StringListConverter();

  /**
   * Converts the bean's entrances list to a string and back. That text is kept in the column named
   * agent_recharge.
   */
  private final AppExtraEntranceCovert __appExtraEntranceCovert = new AppExtraEntranceCovert();

  /**
   * Converts the bean's network config to the string kept in network_config, and parses it back
   * when reading.
   */
  private final HostAndDnsCovert __hostAndDnsCovert = new HostAndDnsCovert();

  /**
   * Builds every statement object up front, but no SQL is compiled here. Each object compiles its
   * createQuery text when it is first acquired, so a typo in a query only shows when that
   * statement is first used.
   */
  public AppExtraDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppExtraBean = new EntityInsertionAdapter<AppExtraBean>(__db) {
      @Override
      public String createQuery() {
        // The column list and the 61 placeholders are positional: placeholder n receives whatever
        // bind writes to index n. Adding or moving a column means changing this list and every
        // later bind index together, both here and in the update adapter.
        return "INSERT OR REPLACE INTO `apps_extra`(`package_name`,`game_type`,`incompatible_list`,`apkname`,`start_pos_title`,`start_pos_content`,`start_pos`,`resources`,`depend_64`,`base_apk_md5`,`uid`,`install_path`,`obb_info_json`,`low_gms`,`position_flag`,`install_state`,`lastInstall_path`,`cpu`,`gms`,`area`,`gacc`,`extra`,`text_feature`,`proxy_area`,`permissions`,`is_zlock`,`virtual_order`,`accelerate`,`migrate_source`,`d_area`,`server_control_install_position`,`vm_android_id`,`black_list_ip`,`x_area`,`locale`,`imsi`,`agent_recharge`,`floating_entrance`,`dual_channel`,`acc_detect_switch`,`game_service`,`support_change_language`,`change_language_notice`,`support_screen_trans`,`proxy_config_option`,`use_op_res`,`network_config`,`screen_trans_from`,`isolated_pkgs`,`ss_param`,`is_guide_otherpkg`,`sandbox`,`fitMinVc`,`aclPkg`,`import_type`,`game_property_type`,`is_check_crash`,`installFlag`,`piracyController`,`tagFlag`,`udpBypass`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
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
        if (value.getApkname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getApkname());
        }
        if (value.getStartPosTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStartPosTitle());
        }
        if (value.getStartPosContent() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStartPosContent());
        }
        // start_pos comes from a primitive getter, so it has no null branch; a bean that never set
        // it stores the int default, 0.
        stmt.bindLong(7, value.getStartPos());
        if (value.getResources() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getResources());
        }
        stmt.bindLong(9, value.getDepend64());
        if (value.getBaseApkMd5() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBaseApkMd5());
        }
        stmt.bindLong(11, value.getUid());
        if (value.getInstallPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getInstallPath());
        }
        // The converter's output is stored, not the raw field. If the converter returns null,
        // obb_info_json is set to NULL.
        final String _tmp = __obbInfoConverter.obbInfoToJson(value.getObbInfoJson());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        stmt.bindLong(14, value.getLowGms());
        stmt.bindLong(15, value.getPositionFlag());
        // SQLite has no boolean type, so install_state is stored as 1 for true and 0 for false.
        // The readers turn any non-zero value back into true.
        final int _tmp_1 = value.isInstallState() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getLastInstallPath() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLastInstallPath());
        }
        stmt.bindLong(18, value.getCpu());
        stmt.bindLong(19, value.getGms());
        if (value.getArea() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getArea());
        }
        stmt.bindLong(21, value.getGacc());
        if (value.getExtra() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getExtra());
        }
        if (value.getTextFeature() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTextFeature());
        }
        if (value.getProxyArea() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getProxyArea());
        }
        if (value.getPermissions() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPermissions());
        }
        stmt.bindLong(26, value.getIs_zlock());
        if (value.getVirtualOrder() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getVirtualOrder());
        }
        stmt.bindLong(28, value.getAccelerate());
        stmt.bindLong(29, value.getMigrateSource());
        if (value.getDArea() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getDArea());
        }
        stmt.bindLong(31, value.getServerControlInstallPosition());
        stmt.bindLong(32, value.getVmAndroidId());
        // The IP list is saved as JSON text. A null result from the converter leaves black_list_ip
        // NULL.
        final String _tmp_2 = __stringListConverter.stringListToJson(value.getBlackListIp());
        if (_tmp_2 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, _tmp_2);
        }
        if (value.getXArea() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getXArea());
        }
        if (value.getLocale() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getLocale());
        }
        if (value.getImsi() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getImsi());
        }
        // The entrances list goes into the agent_recharge column at slot 37. The readers fetch
        // that same column into setEntrancesList, so the two sides stay paired.
        final String _tmp_3 = __appExtraEntranceCovert.objToString(value.getEntrancesList());
        if (_tmp_3 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_3);
        }
        if (value.getFloatingEntrances() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getFloatingEntrances());
        }
        if (value.getDualChannel() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getDualChannel());
        }
        stmt.bindLong(40, value.getAccDetectSwitch());
        stmt.bindLong(41, value.getGameService());
        stmt.bindLong(42, value.getSupportChangeLanguage());
        if (value.getChangeLanguageNotice() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getChangeLanguageNotice());
        }
        stmt.bindLong(44, value.getSupportScreenTrans());
        stmt.bindLong(45, value.getProxyConfigOption());
        stmt.bindLong(46, value.getUseOpResource());
        // Network config goes to network_config through its own converter, with the same null
        // handling as the other converted fields.
        final String _tmp_4 = __hostAndDnsCovert.objToString(value.getNetworkCfg());
        if (_tmp_4 == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, _tmp_4);
        }
        if (value.getScreenTransFrom() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.getScreenTransFrom());
        }
        // isolated_pkgs uses the same string-list converter instance as black_list_ip.
        final String _tmp_5 = __stringListConverter.stringListToJson(value.getIsolatedPkgs());
        if (_tmp_5 == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, _tmp_5);
        }
        if (value.getSsParams() == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.getSsParams());
        }
        stmt.bindLong(51, value.getIs_guide_otherpkg());
        stmt.bindLong(52, value.getSandboxType());
        stmt.bindLong(53, value.getFitMinVc());
        if (value.getAcl() == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, value.getAcl());
        }
        if (value.getImportType() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindString(55, value.getImportType());
        }
        if (value.getGamePropertyType() == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindString(56, value.getGamePropertyType());
        }
        stmt.bindLong(57, value.getIsCheckCrash());
        stmt.bindLong(58, value.getInstallFlag());
        if (value.getPiracyController() == null) {
          stmt.bindNull(59);
        } else {
          stmt.bindString(59, value.getPiracyController());
        }
        stmt.bindLong(60, value.getTagFlag());
        // Slot 61 is the last placeholder. The binds here run from 1 to 61 in the same order as
        // the column list, and the update binder repeats this order.
        stmt.bindLong(61, value.getUdpBypassMode());
      }
    };
    // Deletion adapter. Its single placeholder is the key, so handleMultiple runs the DELETE once
    // for each bean.
    this.__deletionAdapterOfAppExtraBean = new EntityDeletionOrUpdateAdapter<AppExtraBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `apps_extra` WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppExtraBean value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
      }
    };
    this.__updateAdapterOfAppExtraBean = new EntityDeletionOrUpdateAdapter<AppExtraBean>(__db) {
      @Override
      public String createQuery() {
        // Slots 1 to 61 set the columns in the same order as the INSERT, and slot 62, in the WHERE
        // clause, selects the row to change.
        return "UPDATE OR ABORT `apps_extra` SET `package_name` = ?,`game_type` = ?,`incompatible_list` = ?,`apkname` = ?,`start_pos_title` = ?,`start_pos_content` = ?,`start_pos` = ?,`resources` = ?,`depend_64` = ?,`base_apk_md5` = ?,`uid` = ?,`install_path` = ?,`obb_info_json` = ?,`low_gms` = ?,`position_flag` = ?,`install_state` = ?,`lastInstall_path` = ?,`cpu` = ?,`gms` = ?,`area` = ?,`gacc` = ?,`extra` = ?,`text_feature` = ?,`proxy_area` = ?,`permissions` = ?,`is_zlock` = ?,`virtual_order` = ?,`accelerate` = ?,`migrate_source` = ?,`d_area` = ?,`server_control_install_position` = ?,`vm_android_id` = ?,`black_list_ip` = ?,`x_area` = ?,`locale` = ?,`imsi` = ?,`agent_recharge` = ?,`floating_entrance` = ?,`dual_channel` = ?,`acc_detect_switch` = ?,`game_service` = ?,`support_change_language` = ?,`change_language_notice` = ?,`support_screen_trans` = ?,`proxy_config_option` = ?,`use_op_res` = ?,`network_config` = ?,`screen_trans_from` = ?,`isolated_pkgs` = ?,`ss_param` = ?,`is_guide_otherpkg` = ?,`sandbox` = ?,`fitMinVc` = ?,`aclPkg` = ?,`import_type` = ?,`game_property_type` = ?,`is_check_crash` = ?,`installFlag` = ?,`piracyController` = ?,`tagFlag` = ?,`udpBypass` = ? WHERE `package_name` = ?";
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
        if (value.getApkname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getApkname());
        }
        if (value.getStartPosTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStartPosTitle());
        }
        if (value.getStartPosContent() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStartPosContent());
        }
        stmt.bindLong(7, value.getStartPos());
        if (value.getResources() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getResources());
        }
        stmt.bindLong(9, value.getDepend64());
        if (value.getBaseApkMd5() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBaseApkMd5());
        }
        stmt.bindLong(11, value.getUid());
        if (value.getInstallPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getInstallPath());
        }
        // Same converter call as in the insert binder, so an updated row stores obb info in the
        // same format as an inserted one.
        final String _tmp = __obbInfoConverter.obbInfoToJson(value.getObbInfoJson());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        stmt.bindLong(14, value.getLowGms());
        stmt.bindLong(15, value.getPositionFlag());
        // The same 1/0 encoding as on insert keeps install_state readable by the readers' non-zero
        // test.
        final int _tmp_1 = value.isInstallState() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getLastInstallPath() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLastInstallPath());
        }
        stmt.bindLong(18, value.getCpu());
        stmt.bindLong(19, value.getGms());
        if (value.getArea() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getArea());
        }
        stmt.bindLong(21, value.getGacc());
        if (value.getExtra() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getExtra());
        }
        if (value.getTextFeature() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTextFeature());
        }
        if (value.getProxyArea() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getProxyArea());
        }
        if (value.getPermissions() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPermissions());
        }
        stmt.bindLong(26, value.getIs_zlock());
        if (value.getVirtualOrder() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getVirtualOrder());
        }
        stmt.bindLong(28, value.getAccelerate());
        stmt.bindLong(29, value.getMigrateSource());
        if (value.getDArea() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getDArea());
        }
        stmt.bindLong(31, value.getServerControlInstallPosition());
        stmt.bindLong(32, value.getVmAndroidId());
        final String _tmp_2 = __stringListConverter.stringListToJson(value.getBlackListIp());
        if (_tmp_2 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, _tmp_2);
        }
        if (value.getXArea() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getXArea());
        }
        if (value.getLocale() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getLocale());
        }
        if (value.getImsi() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getImsi());
        }
        // As on insert, the entrances list is written to agent_recharge at slot 37.
        final String _tmp_3 = __appExtraEntranceCovert.objToString(value.getEntrancesList());
        if (_tmp_3 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_3);
        }
        if (value.getFloatingEntrances() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getFloatingEntrances());
        }
        if (value.getDualChannel() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getDualChannel());
        }
        stmt.bindLong(40, value.getAccDetectSwitch());
        stmt.bindLong(41, value.getGameService());
        stmt.bindLong(42, value.getSupportChangeLanguage());
        if (value.getChangeLanguageNotice() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getChangeLanguageNotice());
        }
        stmt.bindLong(44, value.getSupportScreenTrans());
        stmt.bindLong(45, value.getProxyConfigOption());
        stmt.bindLong(46, value.getUseOpResource());
        final String _tmp_4 = __hostAndDnsCovert.objToString(value.getNetworkCfg());
        if (_tmp_4 == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, _tmp_4);
        }
        if (value.getScreenTransFrom() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.getScreenTransFrom());
        }
        final String _tmp_5 = __stringListConverter.stringListToJson(value.getIsolatedPkgs());
        if (_tmp_5 == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, _tmp_5);
        }
        if (value.getSsParams() == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.getSsParams());
        }
        stmt.bindLong(51, value.getIs_guide_otherpkg());
        stmt.bindLong(52, value.getSandboxType());
        stmt.bindLong(53, value.getFitMinVc());
        if (value.getAcl() == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, value.getAcl());
        }
        if (value.getImportType() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindString(55, value.getImportType());
        }
        if (value.getGamePropertyType() == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindString(56, value.getGamePropertyType());
        }
        stmt.bindLong(57, value.getIsCheckCrash());
        stmt.bindLong(58, value.getInstallFlag());
        if (value.getPiracyController() == null) {
          stmt.bindNull(59);
        } else {
          stmt.bindString(59, value.getPiracyController());
        }
        stmt.bindLong(60, value.getTagFlag());
        stmt.bindLong(61, value.getUdpBypassMode());
        // The WHERE key is bound last, from the same getter as slot 1. A bean with no matching row
        // updates nothing and raises no error.
        if (value.getPackageName() == null) {
          stmt.bindNull(62);
        } else {
          stmt.bindString(62, value.getPackageName());
        }
      }
    };
    // Each statement below only supplies SQL text; binding and execution happen in the DAO method
    // that acquires it.
    this.__preparedStmtOfPutExtra = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new game_type and placeholder 2 is the package name; putExtra binds
        // them in that order.
        final String _query = "update apps_extra set game_type = ? where package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIncompatibleList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the game_type update: the value comes first, the package name second.
        final String _query = "update apps_extra set incompatible_list = ? where package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVirtualOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape again, for virtual_order: the value comes first, the package name second.
        final String _query = "update apps_extra set virtual_order = ? where package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This matches with "=", so only the row whose package_name equals pkg exactly is
        // removed. A null pkg matches no row.
        final String _query = "delete from apps_extra where package_name = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces each bean in one transaction. If any row throws, endTransaction runs
   * without setTransactionSuccessful, so the whole batch rolls back. An empty array executes no
   * statement but still opens and commits a transaction.
   */
  @Override
  public void insert(final AppExtraBean... extraBeans) {
    // Throws before any statement is touched if the call comes while a suspending (coroutine)
    // transaction holds this database, because this blocking transaction cannot take part in it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppExtraBean.insert(extraBeans);
      // Marks the work as successful. This line is reached only when every bean in the batch was
      // written.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in every case. It commits if success was marked and rolls back otherwise, and it
      // keeps begin and end balanced even when the insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<AppExtraBean> extras) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppExtraBean.insert(extras);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AppExtraBean... extraBeans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAppExtraBean.handleMultiple(extraBeans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<AppExtraBean> extras) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAppExtraBean.handleMultiple(extras);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void putExtra(final String pkg, final String gameType) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement when it is free and builds a fresh one
    // otherwise. Each acquire must be paired with release, which the finally block does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfPutExtra.acquire();
    int _argIndex = 1;
    // A null gameType stores NULL in game_type, which clears it for that package.
    if (gameType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, gameType);
    }
    _argIndex = 2;
    // A null pkg binds NULL, and 'package_name = NULL' is never true in SQL, so the update touches
    // no row.
    if (pkg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pkg);
    }
    // Binding happens before the transaction opens; only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement is freed for reuse whether the update
      // committed or threw.
      __preparedStmtOfPutExtra.release(_stmt);
    }
  }

  /**
   * Removes the row whose package_name equals pkg, inside one transaction.
   */
  @Override
  public void deleteByPackageName(final String pkg) {
    __db.assertNotSuspendingTransaction();
    // Uses the shared compiled DELETE, which is released in the finally block after the
    // transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageName.acquire();
    int _argIndex = 1;
    if (pkg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pkg);
    }
    __db.beginTransaction();
    try {
      // The count of removed rows is not returned, so deleting a package that has no row is not an
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPackageName.release(_stmt);
    }
  }

  @Override
  public AppExtraBean queryByPackageName(final String packageName) {
    final String _sql = "select * from apps_extra where package_name = ?";
    // Takes a pooled query object sized for one bound argument. release in the finally block
    // returns it to Room's pool, so it must not be used after this method ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null packageName binds NULL, which '=' never matches, so the method then returns null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    // The false flag asks DBUtil not to copy the cursor into memory first. Rows are read from the
    // live cursor, which is why it is closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if the result lacks any of these columns, so a table missing one column fails the
      // whole read instead of returning a half-filled bean.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "game_type");
      final int _cursorIndexOfIncompatibleList = CursorUtil.getColumnIndexOrThrow(_cursor, "incompatible_list");
      final int _cursorIndexOfApkname = CursorUtil.getColumnIndexOrThrow(_cursor, "apkname");
      final int _cursorIndexOfStartPosTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "start_pos_title");
      final int _cursorIndexOfStartPosContent = CursorUtil.getColumnIndexOrThrow(_cursor, "start_pos_content");
      final int _cursorIndexOfStartPos = CursorUtil.getColumnIndexOrThrow(_cursor, "start_pos");
      final int _cursorIndexOfResources = CursorUtil.getColumnIndexOrThrow(_cursor, "resources");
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
      // The entrances list is read from the agent_recharge column, the same column the binders
      // write it to.
      final int _cursorIndexOfEntrancesList = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_recharge");
      final int _cursorIndexOfFloatingEntrances = CursorUtil.getColumnIndexOrThrow(_cursor, "floating_entrance");
      final int _cursorIndexOfDualChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "dual_channel");
      final int _cursorIndexOfAccDetectSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_detect_switch");
      final int _cursorIndexOfGameService = CursorUtil.getColumnIndexOrThrow(_cursor, "game_service");
      final int _cursorIndexOfSupportChangeLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "support_change_language");
      final int _cursorIndexOfChangeLanguageNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "change_language_notice");
      final int _cursorIndexOfSupportScreenTrans = CursorUtil.getColumnIndexOrThrow(_cursor, "support_screen_trans");
      final int _cursorIndexOfProxyConfigOption = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_config_option");
      final int _cursorIndexOfUseOpResource = CursorUtil.getColumnIndexOrThrow(_cursor, "use_op_res");
      final int _cursorIndexOfNetworkCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "network_config");
      final int _cursorIndexOfScreenTransFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_trans_from");
      final int _cursorIndexOfIsolatedPkgs = CursorUtil.getColumnIndexOrThrow(_cursor, "isolated_pkgs");
      final int _cursorIndexOfSsParams = CursorUtil.getColumnIndexOrThrow(_cursor, "ss_param");
      final int _cursorIndexOfIsGuideOtherpkg = CursorUtil.getColumnIndexOrThrow(_cursor, "is_guide_otherpkg");
      final int _cursorIndexOfSandboxType = CursorUtil.getColumnIndexOrThrow(_cursor, "sandbox");
      final int _cursorIndexOfFitMinVc = CursorUtil.getColumnIndexOrThrow(_cursor, "fitMinVc");
      final int _cursorIndexOfAcl = CursorUtil.getColumnIndexOrThrow(_cursor, "aclPkg");
      final int _cursorIndexOfImportType = CursorUtil.getColumnIndexOrThrow(_cursor, "import_type");
      final int _cursorIndexOfGamePropertyType = CursorUtil.getColumnIndexOrThrow(_cursor, "game_property_type");
      final int _cursorIndexOfIsCheckCrash = CursorUtil.getColumnIndexOrThrow(_cursor, "is_check_crash");
      final int _cursorIndexOfInstallFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "installFlag");
      final int _cursorIndexOfPiracyController = CursorUtil.getColumnIndexOrThrow(_cursor, "piracyController");
      final int _cursorIndexOfTagFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "tagFlag");
      final int _cursorIndexOfUdpBypassMode = CursorUtil.getColumnIndexOrThrow(_cursor, "udpBypass");
      final AppExtraBean _result;
      // Only the first row is mapped. If more than one row had this package_name, the rest would
      // be ignored.
      if(_cursor.moveToFirst()) {
        // Each column is copied through a setter. The order of these copies does not matter for
        // correctness, because every value is fetched by its own looked-up index.
        _result = new AppExtraBean();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.setPackageName(_tmpPackageName);
        final String _tmpGameType;
        _tmpGameType = _cursor.getString(_cursorIndexOfGameType);
        _result.setGameType(_tmpGameType);
        final String _tmpIncompatibleList;
        _tmpIncompatibleList = _cursor.getString(_cursorIndexOfIncompatibleList);
        _result.setIncompatibleList(_tmpIncompatibleList);
        final String _tmpApkname;
        _tmpApkname = _cursor.getString(_cursorIndexOfApkname);
        _result.setApkname(_tmpApkname);
        final String _tmpStartPosTitle;
        _tmpStartPosTitle = _cursor.getString(_cursorIndexOfStartPosTitle);
        _result.setStartPosTitle(_tmpStartPosTitle);
        final String _tmpStartPosContent;
        _tmpStartPosContent = _cursor.getString(_cursorIndexOfStartPosContent);
        _result.setStartPosContent(_tmpStartPosContent);
        final int _tmpStartPos;
        _tmpStartPos = _cursor.getInt(_cursorIndexOfStartPos);
        _result.setStartPos(_tmpStartPos);
        final String _tmpResources;
        _tmpResources = _cursor.getString(_cursorIndexOfResources);
        _result.setResources(_tmpResources);
        final int _tmpDepend64;
        _tmpDepend64 = _cursor.getInt(_cursorIndexOfDepend64);
        _result.setDepend64(_tmpDepend64);
        final String _tmpBaseApkMd5;
        _tmpBaseApkMd5 = _cursor.getString(_cursorIndexOfBaseApkMd5);
        _result.setBaseApkMd5(_tmpBaseApkMd5);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpInstallPath;
        _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath);
        _result.setInstallPath(_tmpInstallPath);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfObbInfoJson);
        // The stored text is parsed by the same converter instance that wrote it, so the read and
        // write formats cannot drift apart.
        _result.setObbInfoJson(__obbInfoConverter.jsonToObbInfo(_tmp));
        final int _tmpLowGms;
        _tmpLowGms = _cursor.getInt(_cursorIndexOfLowGms);
        _result.setLowGms(_tmpLowGms);
        final int _tmpPositionFlag;
        _tmpPositionFlag = _cursor.getInt(_cursorIndexOfPositionFlag);
        _result.setPositionFlag(_tmpPositionFlag);
        final boolean _tmpInstallState;
        // Any non-zero value reads as true. The 1 written by the binders comes back as true, and 0
        // comes back as false.
        _tmpInstallState = _cursor.getInt(_cursorIndexOfInstallState) != 0;
        _result.setInstallState(_tmpInstallState);
        final String _tmpLastInstallPath;
        _tmpLastInstallPath = _cursor.getString(_cursorIndexOfLastInstallPath);
        _result.setLastInstallPath(_tmpLastInstallPath);
        final int _tmpCpu;
        _tmpCpu = _cursor.getInt(_cursorIndexOfCpu);
        _result.setCpu(_tmpCpu);
        final int _tmpGms;
        _tmpGms = _cursor.getInt(_cursorIndexOfGms);
        _result.setGms(_tmpGms);
        final String _tmpArea;
        _tmpArea = _cursor.getString(_cursorIndexOfArea);
        _result.setArea(_tmpArea);
        final int _tmpGacc;
        _tmpGacc = _cursor.getInt(_cursorIndexOfGacc);
        _result.setGacc(_tmpGacc);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final String _tmpTextFeature;
        _tmpTextFeature = _cursor.getString(_cursorIndexOfTextFeature);
        _result.setTextFeature(_tmpTextFeature);
        final String _tmpProxyArea;
        _tmpProxyArea = _cursor.getString(_cursorIndexOfProxyArea);
        _result.setProxyArea(_tmpProxyArea);
        final String _tmpPermissions;
        _tmpPermissions = _cursor.getString(_cursorIndexOfPermissions);
        _result.setPermissions(_tmpPermissions);
        final int _tmpIs_zlock;
        _tmpIs_zlock = _cursor.getInt(_cursorIndexOfIsZlock);
        _result.setIs_zlock(_tmpIs_zlock);
        final String _tmpVirtualOrder;
        _tmpVirtualOrder = _cursor.getString(_cursorIndexOfVirtualOrder);
        _result.setVirtualOrder(_tmpVirtualOrder);
        final int _tmpAccelerate;
        _tmpAccelerate = _cursor.getInt(_cursorIndexOfAccelerate);
        _result.setAccelerate(_tmpAccelerate);
        final int _tmpMigrateSource;
        _tmpMigrateSource = _cursor.getInt(_cursorIndexOfMigrateSource);
        _result.setMigrateSource(_tmpMigrateSource);
        final String _tmpDArea;
        _tmpDArea = _cursor.getString(_cursorIndexOfDArea);
        _result.setDArea(_tmpDArea);
        final int _tmpServerControlInstallPosition;
        _tmpServerControlInstallPosition = _cursor.getInt(_cursorIndexOfServerControlInstallPosition);
        _result.setServerControlInstallPosition(_tmpServerControlInstallPosition);
        final int _tmpVmAndroidId;
        _tmpVmAndroidId = _cursor.getInt(_cursorIndexOfVmAndroidId);
        _result.setVmAndroidId(_tmpVmAndroidId);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfBlackListIp);
        final List<String> _tmpBlackListIp;
        // jsonToStringList is the inverse of the stringListToJson call used in the binders for
        // this column.
        _tmpBlackListIp = __stringListConverter.jsonToStringList(_tmp_1);
        _result.setBlackListIp(_tmpBlackListIp);
        final String _tmpXArea;
        _tmpXArea = _cursor.getString(_cursorIndexOfXArea);
        _result.setXArea(_tmpXArea);
        final String _tmpLocale;
        _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
        _result.setLocale(_tmpLocale);
        final String _tmpImsi;
        _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
        _result.setImsi(_tmpImsi);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfEntrancesList);
        // stringToObj on the agent_recharge text rebuilds the entrances list that objToString
        // wrote.
        _result.setEntrancesList(__appExtraEntranceCovert.stringToObj(_tmp_2));
        final String _tmpFloatingEntrances;
        _tmpFloatingEntrances = _cursor.getString(_cursorIndexOfFloatingEntrances);
        _result.setFloatingEntrances(_tmpFloatingEntrances);
        final String _tmpDualChannel;
        _tmpDualChannel = _cursor.getString(_cursorIndexOfDualChannel);
        _result.setDualChannel(_tmpDualChannel);
        final int _tmpAccDetectSwitch;
        _tmpAccDetectSwitch = _cursor.getInt(_cursorIndexOfAccDetectSwitch);
        _result.setAccDetectSwitch(_tmpAccDetectSwitch);
        final int _tmpGameService;
        _tmpGameService = _cursor.getInt(_cursorIndexOfGameService);
        _result.setGameService(_tmpGameService);
        final int _tmpSupportChangeLanguage;
        _tmpSupportChangeLanguage = _cursor.getInt(_cursorIndexOfSupportChangeLanguage);
        _result.setSupportChangeLanguage(_tmpSupportChangeLanguage);
        final String _tmpChangeLanguageNotice;
        _tmpChangeLanguageNotice = _cursor.getString(_cursorIndexOfChangeLanguageNotice);
        _result.setChangeLanguageNotice(_tmpChangeLanguageNotice);
        final int _tmpSupportScreenTrans;
        _tmpSupportScreenTrans = _cursor.getInt(_cursorIndexOfSupportScreenTrans);
        _result.setSupportScreenTrans(_tmpSupportScreenTrans);
        final int _tmpProxyConfigOption;
        _tmpProxyConfigOption = _cursor.getInt(_cursorIndexOfProxyConfigOption);
        _result.setProxyConfigOption(_tmpProxyConfigOption);
        final int _tmpUseOpResource;
        _tmpUseOpResource = _cursor.getInt(_cursorIndexOfUseOpResource);
        _result.setUseOpResource(_tmpUseOpResource);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfNetworkCfg);
        // The network config text is parsed by the same HostAndDnsCovert instance used when
        // writing.
        _result.setNetworkCfg(__hostAndDnsCovert.stringToObj(_tmp_3));
        final String _tmpScreenTransFrom;
        _tmpScreenTransFrom = _cursor.getString(_cursorIndexOfScreenTransFrom);
        _result.setScreenTransFrom(_tmpScreenTransFrom);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfIsolatedPkgs);
        final List<String> _tmpIsolatedPkgs;
        // isolated_pkgs is parsed with the same list converter as black_list_ip.
        _tmpIsolatedPkgs = __stringListConverter.jsonToStringList(_tmp_4);
        _result.setIsolatedPkgs(_tmpIsolatedPkgs);
        final String _tmpSsParams;
        _tmpSsParams = _cursor.getString(_cursorIndexOfSsParams);
        _result.setSsParams(_tmpSsParams);
        final int _tmpIs_guide_otherpkg;
        _tmpIs_guide_otherpkg = _cursor.getInt(_cursorIndexOfIsGuideOtherpkg);
        _result.setIs_guide_otherpkg(_tmpIs_guide_otherpkg);
        final int _tmpSandboxType;
        _tmpSandboxType = _cursor.getInt(_cursorIndexOfSandboxType);
        _result.setSandboxType(_tmpSandboxType);
        final int _tmpFitMinVc;
        _tmpFitMinVc = _cursor.getInt(_cursorIndexOfFitMinVc);
        _result.setFitMinVc(_tmpFitMinVc);
        final String _tmpAcl;
        _tmpAcl = _cursor.getString(_cursorIndexOfAcl);
        _result.setAcl(_tmpAcl);
        final String _tmpImportType;
        _tmpImportType = _cursor.getString(_cursorIndexOfImportType);
        _result.setImportType(_tmpImportType);
        final String _tmpGamePropertyType;
        _tmpGamePropertyType = _cursor.getString(_cursorIndexOfGamePropertyType);
        _result.setGamePropertyType(_tmpGamePropertyType);
        final int _tmpIsCheckCrash;
        _tmpIsCheckCrash = _cursor.getInt(_cursorIndexOfIsCheckCrash);
        _result.setIsCheckCrash(_tmpIsCheckCrash);
        final int _tmpInstallFlag;
        _tmpInstallFlag = _cursor.getInt(_cursorIndexOfInstallFlag);
        _result.setInstallFlag(_tmpInstallFlag);
        final String _tmpPiracyController;
        _tmpPiracyController = _cursor.getString(_cursorIndexOfPiracyController);
        _result.setPiracyController(_tmpPiracyController);
        final int _tmpTagFlag;
        _tmpTagFlag = _cursor.getInt(_cursorIndexOfTagFlag);
        _result.setTagFlag(_tmpTagFlag);
        final int _tmpUdpBypassMode;
        _tmpUdpBypassMode = _cursor.getInt(_cursorIndexOfUdpBypassMode);
        _result.setUdpBypassMode(_tmpUdpBypassMode);
      } else {
        // When no row matches, the method returns null rather than an empty bean, so callers must
        // check for null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the query object is released, which puts the pooled query
      // back for the next read.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppExtraBean> queryAll() {
    final String _sql = "select * from apps_extra";
    // Zero bound arguments, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The index lookup happens once, outside the row loop, so each row costs only the get calls.
      // As in the single-row read, a missing column throws before any row is read.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "game_type");
      final int _cursorIndexOfIncompatibleList = CursorUtil.getColumnIndexOrThrow(_cursor, "incompatible_list");
      final int _cursorIndexOfApkname = CursorUtil.getColumnIndexOrThrow(_cursor, "apkname");
      final int _cursorIndexOfStartPosTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "start_pos_title");
      final int _cursorIndexOfStartPosContent = CursorUtil.getColumnIndexOrThrow(_cursor, "start_pos_content");
      final int _cursorIndexOfStartPos = CursorUtil.getColumnIndexOrThrow(_cursor, "start_pos");
      final int _cursorIndexOfResources = CursorUtil.getColumnIndexOrThrow(_cursor, "resources");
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
      // As in the single-row read, the entrances list comes from agent_recharge.
      final int _cursorIndexOfEntrancesList = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_recharge");
      final int _cursorIndexOfFloatingEntrances = CursorUtil.getColumnIndexOrThrow(_cursor, "floating_entrance");
      final int _cursorIndexOfDualChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "dual_channel");
      final int _cursorIndexOfAccDetectSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_detect_switch");
      final int _cursorIndexOfGameService = CursorUtil.getColumnIndexOrThrow(_cursor, "game_service");
      final int _cursorIndexOfSupportChangeLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "support_change_language");
      final int _cursorIndexOfChangeLanguageNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "change_language_notice");
      final int _cursorIndexOfSupportScreenTrans = CursorUtil.getColumnIndexOrThrow(_cursor, "support_screen_trans");
      final int _cursorIndexOfProxyConfigOption = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_config_option");
      final int _cursorIndexOfUseOpResource = CursorUtil.getColumnIndexOrThrow(_cursor, "use_op_res");
      final int _cursorIndexOfNetworkCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "network_config");
      final int _cursorIndexOfScreenTransFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_trans_from");
      final int _cursorIndexOfIsolatedPkgs = CursorUtil.getColumnIndexOrThrow(_cursor, "isolated_pkgs");
      final int _cursorIndexOfSsParams = CursorUtil.getColumnIndexOrThrow(_cursor, "ss_param");
      final int _cursorIndexOfIsGuideOtherpkg = CursorUtil.getColumnIndexOrThrow(_cursor, "is_guide_otherpkg");
      final int _cursorIndexOfSandboxType = CursorUtil.getColumnIndexOrThrow(_cursor, "sandbox");
      final int _cursorIndexOfFitMinVc = CursorUtil.getColumnIndexOrThrow(_cursor, "fitMinVc");
      final int _cursorIndexOfAcl = CursorUtil.getColumnIndexOrThrow(_cursor, "aclPkg");
      final int _cursorIndexOfImportType = CursorUtil.getColumnIndexOrThrow(_cursor, "import_type");
      final int _cursorIndexOfGamePropertyType = CursorUtil.getColumnIndexOrThrow(_cursor, "game_property_type");
      final int _cursorIndexOfIsCheckCrash = CursorUtil.getColumnIndexOrThrow(_cursor, "is_check_crash");
      final int _cursorIndexOfInstallFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "installFlag");
      final int _cursorIndexOfPiracyController = CursorUtil.getColumnIndexOrThrow(_cursor, "piracyController");
      final int _cursorIndexOfTagFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "tagFlag");
      final int _cursorIndexOfUdpBypassMode = CursorUtil.getColumnIndexOrThrow(_cursor, "udpBypass");
      // The list is pre-sized to the row count. For example, a table with 3 rows gives capacity 3
      // and, after the loop, size 3.
      final List<AppExtraBean> _result = new ArrayList<AppExtraBean>(_cursor.getCount());
      // A fresh cursor starts before the first row. So moveToNext lands on the first row at its
      // first call and returns false after the last row, which ends the loop.
      while(_cursor.moveToNext()) {
        final AppExtraBean _item;
        // A new bean is made for every row, so no object is shared between list entries.
        _item = new AppExtraBean();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final String _tmpGameType;
        _tmpGameType = _cursor.getString(_cursorIndexOfGameType);
        _item.setGameType(_tmpGameType);
        final String _tmpIncompatibleList;
        _tmpIncompatibleList = _cursor.getString(_cursorIndexOfIncompatibleList);
        _item.setIncompatibleList(_tmpIncompatibleList);
        final String _tmpApkname;
        _tmpApkname = _cursor.getString(_cursorIndexOfApkname);
        _item.setApkname(_tmpApkname);
        final String _tmpStartPosTitle;
        _tmpStartPosTitle = _cursor.getString(_cursorIndexOfStartPosTitle);
        _item.setStartPosTitle(_tmpStartPosTitle);
        final String _tmpStartPosContent;
        _tmpStartPosContent = _cursor.getString(_cursorIndexOfStartPosContent);
        _item.setStartPosContent(_tmpStartPosContent);
        final int _tmpStartPos;
        _tmpStartPos = _cursor.getInt(_cursorIndexOfStartPos);
        _item.setStartPos(_tmpStartPos);
        final String _tmpResources;
        _tmpResources = _cursor.getString(_cursorIndexOfResources);
        _item.setResources(_tmpResources);
        final int _tmpDepend64;
        _tmpDepend64 = _cursor.getInt(_cursorIndexOfDepend64);
        _item.setDepend64(_tmpDepend64);
        final String _tmpBaseApkMd5;
        _tmpBaseApkMd5 = _cursor.getString(_cursorIndexOfBaseApkMd5);
        _item.setBaseApkMd5(_tmpBaseApkMd5);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpInstallPath;
        _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath);
        _item.setInstallPath(_tmpInstallPath);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfObbInfoJson);
        // Each row's obb info is parsed separately by the shared converter.
        _item.setObbInfoJson(__obbInfoConverter.jsonToObbInfo(_tmp));
        final int _tmpLowGms;
        _tmpLowGms = _cursor.getInt(_cursorIndexOfLowGms);
        _item.setLowGms(_tmpLowGms);
        final int _tmpPositionFlag;
        _tmpPositionFlag = _cursor.getInt(_cursorIndexOfPositionFlag);
        _item.setPositionFlag(_tmpPositionFlag);
        final boolean _tmpInstallState;
        // Same non-zero test as the single-row read: 1 becomes true, 0 becomes false.
        _tmpInstallState = _cursor.getInt(_cursorIndexOfInstallState) != 0;
        _item.setInstallState(_tmpInstallState);
        final String _tmpLastInstallPath;
        _tmpLastInstallPath = _cursor.getString(_cursorIndexOfLastInstallPath);
        _item.setLastInstallPath(_tmpLastInstallPath);
        final int _tmpCpu;
        _tmpCpu = _cursor.getInt(_cursorIndexOfCpu);
        _item.setCpu(_tmpCpu);
        final int _tmpGms;
        _tmpGms = _cursor.getInt(_cursorIndexOfGms);
        _item.setGms(_tmpGms);
        final String _tmpArea;
        _tmpArea = _cursor.getString(_cursorIndexOfArea);
        _item.setArea(_tmpArea);
        final int _tmpGacc;
        _tmpGacc = _cursor.getInt(_cursorIndexOfGacc);
        _item.setGacc(_tmpGacc);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpTextFeature;
        _tmpTextFeature = _cursor.getString(_cursorIndexOfTextFeature);
        _item.setTextFeature(_tmpTextFeature);
        final String _tmpProxyArea;
        _tmpProxyArea = _cursor.getString(_cursorIndexOfProxyArea);
        _item.setProxyArea(_tmpProxyArea);
        final String _tmpPermissions;
        _tmpPermissions = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(_tmpPermissions);
        final int _tmpIs_zlock;
        _tmpIs_zlock = _cursor.getInt(_cursorIndexOfIsZlock);
        _item.setIs_zlock(_tmpIs_zlock);
        final String _tmpVirtualOrder;
        _tmpVirtualOrder = _cursor.getString(_cursorIndexOfVirtualOrder);
        _item.setVirtualOrder(_tmpVirtualOrder);
        final int _tmpAccelerate;
        _tmpAccelerate = _cursor.getInt(_cursorIndexOfAccelerate);
        _item.setAccelerate(_tmpAccelerate);
        final int _tmpMigrateSource;
        _tmpMigrateSource = _cursor.getInt(_cursorIndexOfMigrateSource);
        _item.setMigrateSource(_tmpMigrateSource);
        final String _tmpDArea;
        _tmpDArea = _cursor.getString(_cursorIndexOfDArea);
        _item.setDArea(_tmpDArea);
        final int _tmpServerControlInstallPosition;
        _tmpServerControlInstallPosition = _cursor.getInt(_cursorIndexOfServerControlInstallPosition);
        _item.setServerControlInstallPosition(_tmpServerControlInstallPosition);
        final int _tmpVmAndroidId;
        _tmpVmAndroidId = _cursor.getInt(_cursorIndexOfVmAndroidId);
        _item.setVmAndroidId(_tmpVmAndroidId);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfBlackListIp);
        final List<String> _tmpBlackListIp;
        // Each row gets its own list from the converter, parsed from that row's black_list_ip
        // text.
        _tmpBlackListIp = __stringListConverter.jsonToStringList(_tmp_1);
        _item.setBlackListIp(_tmpBlackListIp);
        final String _tmpXArea;
        _tmpXArea = _cursor.getString(_cursorIndexOfXArea);
        _item.setXArea(_tmpXArea);
        final String _tmpLocale;
        _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
        _item.setLocale(_tmpLocale);
        final String _tmpImsi;
        _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
        _item.setImsi(_tmpImsi);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfEntrancesList);
        // The entrances list for this row is rebuilt from its agent_recharge text.
        _item.setEntrancesList(__appExtraEntranceCovert.stringToObj(_tmp_2));
        final String _tmpFloatingEntrances;
        _tmpFloatingEntrances = _cursor.getString(_cursorIndexOfFloatingEntrances);
        _item.setFloatingEntrances(_tmpFloatingEntrances);
        final String _tmpDualChannel;
        _tmpDualChannel = _cursor.getString(_cursorIndexOfDualChannel);
        _item.setDualChannel(_tmpDualChannel);
        final int _tmpAccDetectSwitch;
        _tmpAccDetectSwitch = _cursor.getInt(_cursorIndexOfAccDetectSwitch);
        _item.setAccDetectSwitch(_tmpAccDetectSwitch);
        final int _tmpGameService;
        _tmpGameService = _cursor.getInt(_cursorIndexOfGameService);
        _item.setGameService(_tmpGameService);
        final int _tmpSupportChangeLanguage;
        _tmpSupportChangeLanguage = _cursor.getInt(_cursorIndexOfSupportChangeLanguage);
        _item.setSupportChangeLanguage(_tmpSupportChangeLanguage);
        final String _tmpChangeLanguageNotice;
        _tmpChangeLanguageNotice = _cursor.getString(_cursorIndexOfChangeLanguageNotice);
        _item.setChangeLanguageNotice(_tmpChangeLanguageNotice);
        final int _tmpSupportScreenTrans;
        _tmpSupportScreenTrans = _cursor.getInt(_cursorIndexOfSupportScreenTrans);
        _item.setSupportScreenTrans(_tmpSupportScreenTrans);
        final int _tmpProxyConfigOption;
        _tmpProxyConfigOption = _cursor.getInt(_cursorIndexOfProxyConfigOption);
        _item.setProxyConfigOption(_tmpProxyConfigOption);
        final int _tmpUseOpResource;
        _tmpUseOpResource = _cursor.getInt(_cursorIndexOfUseOpResource);
        _item.setUseOpResource(_tmpUseOpResource);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfNetworkCfg);
        // The network config for this row is parsed from its network_config text.
        _item.setNetworkCfg(__hostAndDnsCovert.stringToObj(_tmp_3));
        final String _tmpScreenTransFrom;
        _tmpScreenTransFrom = _cursor.getString(_cursorIndexOfScreenTransFrom);
        _item.setScreenTransFrom(_tmpScreenTransFrom);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfIsolatedPkgs);
        final List<String> _tmpIsolatedPkgs;
        _tmpIsolatedPkgs = __stringListConverter.jsonToStringList(_tmp_4);
        _item.setIsolatedPkgs(_tmpIsolatedPkgs);
        final String _tmpSsParams;
        _tmpSsParams = _cursor.getString(_cursorIndexOfSsParams);
        _item.setSsParams(_tmpSsParams);
        final int _tmpIs_guide_otherpkg;
        _tmpIs_guide_otherpkg = _cursor.getInt(_cursorIndexOfIsGuideOtherpkg);
        _item.setIs_guide_otherpkg(_tmpIs_guide_otherpkg);
        final int _tmpSandboxType;
        _tmpSandboxType = _cursor.getInt(_cursorIndexOfSandboxType);
        _item.setSandboxType(_tmpSandboxType);
        final int _tmpFitMinVc;
        _tmpFitMinVc = _cursor.getInt(_cursorIndexOfFitMinVc);
        _item.setFitMinVc(_tmpFitMinVc);
        final String _tmpAcl;
        _tmpAcl = _cursor.getString(_cursorIndexOfAcl);
        _item.setAcl(_tmpAcl);
        final String _tmpImportType;
        _tmpImportType = _cursor.getString(_cursorIndexOfImportType);
        _item.setImportType(_tmpImportType);
        final String _tmpGamePropertyType;
        _tmpGamePropertyType = _cursor.getString(_cursorIndexOfGamePropertyType);
        _item.setGamePropertyType(_tmpGamePropertyType);
        final int _tmpIsCheckCrash;
        _tmpIsCheckCrash = _cursor.getInt(_cursorIndexOfIsCheckCrash);
        _item.setIsCheckCrash(_tmpIsCheckCrash);
        final int _tmpInstallFlag;
        _tmpInstallFlag = _cursor.getInt(_cursorIndexOfInstallFlag);
        _item.setInstallFlag(_tmpInstallFlag);
        final String _tmpPiracyController;
        _tmpPiracyController = _cursor.getString(_cursorIndexOfPiracyController);
        _item.setPiracyController(_tmpPiracyController);
        final int _tmpTagFlag;
        _tmpTagFlag = _cursor.getInt(_cursorIndexOfTagFlag);
        _item.setTagFlag(_tmpTagFlag);
        final int _tmpUdpBypassMode;
        _tmpUdpBypassMode = _cursor.getInt(_cursorIndexOfUdpBypassMode);
        _item.setUdpBypassMode(_tmpUdpBypassMode);
        // The bean is added only after every column has been copied. If a converter throws partway
        // through a row, that bean never reaches the list, and the exception leaves the method
        // after the finally block runs.
        _result.add(_item);
      }
      // Returns the filled list. Nothing in this class keeps a reference to it, so the caller owns
      // it.
      return _result;
    } finally {
      // Freed in the same order as in the single-row read: the cursor is closed first, then the
      // pooled query is released.
      _cursor.close();
      _statement.release();
    }
  }
}
