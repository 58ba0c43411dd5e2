/*
 * Sets up the SQLite database for this package: it declares sixteen tables, checks migrated files
 * against the expected columns, and hands out fourteen DAOs that are each created on first use.
 * createOpenHelper wires a RoomOpenHelper whose delegate creates, drops, validates and opens the
 * database. On each open the delegate stores the live handle in mDatabase and starts the
 * invalidation tracker, which watches the table names given in createInvalidationTracker.
 * clearAllTables gets its writable handle from the helper built in createOpenHelper, and each DAO
 * getter passes this database object to the DAO it constructs.
 */
package com.galtenor.kxqp.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class. Its parent type declares the DAO getters that the methods below fill
 * in. The delegate and clearAllTables reach into RoomDatabase state inherited from that parent:
 * mDatabase, mCallbacks, transactions and main-thread checks.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is filled at most once by its getter under the instance lock.
   * volatile lets a thread that reads a non-null value on the unlocked fast path see a fully built
   * DAO.
   */
  private volatile GaltenorAppInfoDao _appInfoDao;

  private volatile AppExtraDao _appExtraDao;

  private volatile AppNativeGametypeDao _appNativeGametypeDao;

  private volatile AppNativeInfoDao _appNativeInfoDao;

  private volatile AppNativeImportWhiteGameDao _appNativeImportWhiteGameDao;

  private volatile DeleteAppDao _deleteAppDao;

  private volatile AppBuyDao _appBuyDao;

  private volatile AppLocalInfoDao _appLocalInfoDao;

  private volatile AppStartedInfoDao _appStartedInfoDao;

  /**
   * Holds the WebDownDaoImpl instance. The getter that fills it is getArticleDraftDao, not a
   * getter named after web downloads.
   */
  private volatile WebDownDao _webDownDao;

  private volatile LanguagePackageDao _languagePackageDao;

  private volatile StartPageDao _startPageDao;

  private volatile Trans2PCDao _trans2PCDao;

  /**
   * Holds the ArticleDraftDaoImpl instance, which getGameDao fills and returns.
   */
  private volatile ArticleDraftDao _articleDraftDao;

  /**
   * Builds the helper through which the database is opened. The RoomOpenHelper callback wraps the
   * schema delegate below, and the factory from the configuration combines context, name and
   * callback into the concrete helper. Room calls this while it initialises the database, before
   * any query, so every table operation in this class goes through the helper returned here.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 76. When the file on disk has a lower version,
    // RoomOpenHelper runs the configured migrations and then validateMigration; if no migration
    // path exists and destructive fallback is allowed, it calls dropAllTables and createAllTables
    // instead. On each open it compares the hash stored in room_master_table with the two hashes
    // passed after the delegate and throws if neither matches. A schema change therefore needs a
    // new version, a matching hash in createAllTables, and updated expected columns in
    // validateMigration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(76) {
      // Runs on a brand-new file, and after dropAllTables when the schema is rebuilt
      // destructively. None of these statements declares indices or foreign keys, which matches
      // the empty index and foreign-key sets that validateMigration expects.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Main per-package record, keyed by package_name, with 60 columns; the validation map for
        // apps is sized to the same count. Columns marked NOT NULL here, such as version_code and
        // download_status, are the ones the validation expects with notNull true. TEXT columns
        // without NOT NULL, such as id and app_name, may hold null. A second row with an existing
        // package_name violates the primary key unless the inserting statement chooses a conflict
        // strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps` (`package_name` TEXT NOT NULL, `id` TEXT, `app_name` TEXT, `icon_path` TEXT, `download_source` TEXT, `version_code` INTEGER NOT NULL, `install_path` TEXT, `app_type` TEXT, `download_status` INTEGER NOT NULL, `download_sub_status` INTEGER NOT NULL, `download_progress` INTEGER NOT NULL, `process_progress` INTEGER NOT NULL, `play_id` INTEGER NOT NULL, `play_type` INTEGER NOT NULL, `play_split` TEXT, `play_delta` TEXT, `main_obb` TEXT, `patch_obb` TEXT, `play_tag` INTEGER NOT NULL, `main_obb_version` INTEGER NOT NULL, `patch_obb_version` INTEGER NOT NULL, `download_position` INTEGER NOT NULL, `download_size` INTEGER NOT NULL, `description` TEXT, `score_star_num` REAL NOT NULL, `version_name` TEXT, `shortcut_type` INTEGER NOT NULL, `download_special_source` INTEGER NOT NULL, `google_play_mark` INTEGER NOT NULL, `market_install_local` INTEGER NOT NULL, `market_install_local_upload` INTEGER NOT NULL, `apk_from` INTEGER NOT NULL, `app_or_game` INTEGER NOT NULL, `is_white` INTEGER NOT NULL, `can_download` INTEGER NOT NULL, `download_for_update` INTEGER NOT NULL, `have_gp_confirmed` INTEGER NOT NULL, `install_from` INTEGER NOT NULL, `last_install_from_gp` INTEGER NOT NULL, `appUpdateTime` TEXT, `serverVc` INTEGER NOT NULL, `fromPage` TEXT, `fromPageArea` TEXT, `fromPageAreaPosition` INTEGER NOT NULL, `fromPageAreaPlacement` TEXT, `lastDownloadTime` INTEGER NOT NULL, `lastPauseTime` INTEGER NOT NULL, `installTime` INTEGER NOT NULL, `datafinder_game_id` TEXT, `game_tag` TEXT, `buttonText` TEXT, `buttonStatus` INTEGER NOT NULL, `webUrl` TEXT, `resourcesDownload` TEXT, `whenInstallOpVc` INTEGER NOT NULL, `isOpLy` INTEGER NOT NULL, `max_show_times` INTEGER NOT NULL, `yky_recommend` TEXT, `siyuInfo` TEXT, `stream` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        // Per-package extra record with 61 columns, stored in its own table. It shares only the
        // package_name value with apps and declares no foreign key to it, so a row here can exist
        // without a matching apps row and the reverse.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_extra` (`package_name` TEXT NOT NULL, `game_type` TEXT, `incompatible_list` TEXT, `apkname` TEXT, `start_pos_title` TEXT, `start_pos_content` TEXT, `start_pos` INTEGER NOT NULL, `resources` TEXT, `depend_64` INTEGER NOT NULL, `base_apk_md5` TEXT, `uid` INTEGER NOT NULL, `install_path` TEXT, `obb_info_json` TEXT, `low_gms` INTEGER NOT NULL, `position_flag` INTEGER NOT NULL, `install_state` INTEGER NOT NULL, `lastInstall_path` TEXT, `cpu` INTEGER NOT NULL, `gms` INTEGER NOT NULL, `area` TEXT, `gacc` INTEGER NOT NULL, `extra` TEXT, `text_feature` TEXT, `proxy_area` TEXT, `permissions` TEXT, `is_zlock` INTEGER NOT NULL, `virtual_order` TEXT, `accelerate` INTEGER NOT NULL, `migrate_source` INTEGER NOT NULL, `d_area` TEXT, `server_control_install_position` INTEGER NOT NULL, `vm_android_id` INTEGER NOT NULL, `black_list_ip` TEXT, `x_area` TEXT, `locale` TEXT, `imsi` TEXT, `agent_recharge` TEXT, `floating_entrance` TEXT, `dual_channel` TEXT, `acc_detect_switch` INTEGER NOT NULL, `game_service` INTEGER NOT NULL, `support_change_language` INTEGER NOT NULL, `change_language_notice` TEXT, `support_screen_trans` INTEGER NOT NULL, `proxy_config_option` INTEGER NOT NULL, `use_op_res` INTEGER NOT NULL, `network_config` TEXT, `screen_trans_from` TEXT, `isolated_pkgs` TEXT, `ss_param` TEXT, `is_guide_otherpkg` INTEGER NOT NULL, `sandbox` INTEGER NOT NULL, `fitMinVc` INTEGER NOT NULL, `aclPkg` TEXT, `import_type` TEXT, `game_property_type` TEXT, `is_check_crash` INTEGER NOT NULL, `installFlag` INTEGER NOT NULL, `piracyController` TEXT, `tagFlag` INTEGER NOT NULL, `udpBypass` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        // apps_native_game_type and apps_native_info are small tables, also keyed by package_name.
        // Every column except attr2 and file_path is NOT NULL, so rows written to them must carry
        // integer values for gameType, attr, accelerate and version_code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_native_game_type` (`package_name` TEXT NOT NULL, `gameType` INTEGER NOT NULL, `attr` INTEGER NOT NULL, `attr2` TEXT, `accelerate` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_native_info` (`package_name` TEXT NOT NULL, `version_code` INTEGER NOT NULL, `file_path` TEXT, PRIMARY KEY(`package_name`))");
        // Shares its first 26 columns, in the same order, with start_page_native_game further
        // down. This table ends with yky_recommend and siyuInfo, while the other ends with
        // crash_app instead. A change meant for both tables must be made in both CREATE statements
        // and in both validation maps.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_native_white_game` (`package_name` TEXT NOT NULL, `version_code` INTEGER NOT NULL, `is_white` INTEGER NOT NULL, `app_name` TEXT, `icon_path` TEXT, `is_recommend` INTEGER NOT NULL, `size` INTEGER NOT NULL, `apkFrom` INTEGER NOT NULL, `lowgms` INTEGER NOT NULL, `status` INTEGER NOT NULL, `market_install_local` INTEGER NOT NULL, `auto_import` INTEGER NOT NULL, `is_show` INTEGER NOT NULL, `free` INTEGER NOT NULL, `has_third_domin` INTEGER NOT NULL, `download_button_visible` INTEGER NOT NULL, `subscribe` INTEGER NOT NULL, `is_local_exist` INTEGER NOT NULL, `appUpdateTime` TEXT, `datafinder_game_id` TEXT, `serverVc` INTEGER NOT NULL, `max_show_times` INTEGER NOT NULL, `seat` INTEGER NOT NULL, `buttonText` TEXT, `buttonStatus` INTEGER NOT NULL, `webUrl` TEXT, `yky_recommend` TEXT, `siyuInfo` TEXT, PRIMARY KEY(`package_name`))");
        // apps_delete_app through apps_started_info are each keyed by package_name, so each
        // package has at most one row per table. In apps_started_info, start_time and start_count
        // are NOT NULL integers, so every row must carry values for both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_delete_app` (`package_name` TEXT NOT NULL, `app_name` TEXT, `is_recommend` INTEGER NOT NULL, `icon_path` TEXT, `install_path` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        // Two-column table: the package_name key plus a nullable TEXT detail. The schema puts no
        // structure on detail, so whatever format it holds is set by the code that writes it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_p_list` (`package_name` TEXT NOT NULL, `detail` TEXT, PRIMARY KEY(`package_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_local_info` (`package_name` TEXT NOT NULL, `app_name` TEXT, PRIMARY KEY(`package_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_started_info` (`package_name` TEXT NOT NULL, `app_name` TEXT, `start_time` INTEGER NOT NULL, `start_count` INTEGER NOT NULL, `app_from` INTEGER NOT NULL, `app_or_game` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        // Keyed by the integer download_id rather than by a package name. The key has no
        // AUTOINCREMENT, so the value comes from the row being written, and two rows with the same
        // download_id collide on the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `web_downbeans_info` (`download_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `url` TEXT, `from_server_download_pkg` TEXT, `banner_id` TEXT, PRIMARY KEY(`download_id`))");
        // This table spells its key packageName, unlike the package_name key of the other
        // per-package tables. A query that joins or copies between them has to map the column
        // name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_language_package_info` (`packageName` TEXT NOT NULL, `path` TEXT, `language_type` INTEGER NOT NULL, `download_status` INTEGER NOT NULL, `download_progress` INTEGER NOT NULL, `download_position` INTEGER NOT NULL, `download_size` INTEGER NOT NULL, `language_version` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `start_page_native_game` (`package_name` TEXT NOT NULL, `version_code` INTEGER NOT NULL, `is_white` INTEGER NOT NULL, `app_name` TEXT, `icon_path` TEXT, `is_recommend` INTEGER NOT NULL, `size` INTEGER NOT NULL, `apkFrom` INTEGER NOT NULL, `lowgms` INTEGER NOT NULL, `status` INTEGER NOT NULL, `market_install_local` INTEGER NOT NULL, `auto_import` INTEGER NOT NULL, `is_show` INTEGER NOT NULL, `free` INTEGER NOT NULL, `has_third_domin` INTEGER NOT NULL, `download_button_visible` INTEGER NOT NULL, `subscribe` INTEGER NOT NULL, `is_local_exist` INTEGER NOT NULL, `appUpdateTime` TEXT, `datafinder_game_id` TEXT, `serverVc` INTEGER NOT NULL, `max_show_times` INTEGER NOT NULL, `seat` INTEGER NOT NULL, `buttonText` TEXT, `buttonStatus` INTEGER NOT NULL, `webUrl` TEXT, `crash_app` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        // Unlike the app_name columns of the other tables, apk_name here is NOT NULL. A games row
        // therefore needs a non-null apk_name as well as the apk_pkg key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `games` (`apk_pkg` TEXT NOT NULL, `game_id` INTEGER NOT NULL, `apk_name` TEXT NOT NULL, `game_type` INTEGER NOT NULL, PRIMARY KEY(`apk_pkg`))");
        // id is an AUTOINCREMENT integer key, so SQLite gives each new row a value larger than any
        // id this table has ever held, even after deletions. A row inserted with a null id gets
        // its id from SQLite.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `article_draft` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `article_id` TEXT, `title` TEXT, `html` TEXT, `is_self_recommend` INTEGER NOT NULL, `video` TEXT, `topics` TEXT, `datetime` INTEGER NOT NULL, `intro` TEXT)");
        // Each transfer record gets its own AUTOINCREMENT id. id is declared as the last column
        // but is the only primary-key column. packageName is NOT NULL yet not a key, so several
        // records can share one package.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transfer_game_to_pc_record` (`packageName` TEXT NOT NULL, `versionCode` INTEGER NOT NULL, `iconPath` TEXT, `gameName` TEXT, `group` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // File records refer to a game record through belongToGameRecordId, a plain integer with
        // no foreign key. Deleting a game record therefore leaves its file rows in place unless
        // the caller removes them as well.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transfer_game_file_to_pc_record` (`fileSize` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `fileType` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileCount` INTEGER NOT NULL, `transferStatus` INTEGER NOT NULL, `belongToGameRecordId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table holds the identity hash that RoomOpenHelper reads on open.
        // dropAllTables does not drop this table, so the next statement uses INSERT OR REPLACE to
        // overwrite the existing row rather than fail on a second insert after a rebuild.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash passed to RoomOpenHelper after the
        // delegate. If the two differ, the identity check on the next open throws.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8738612104523ed1aba2cc7ebc1825fe')");
      }

      // Drops the sixteen schema tables when the database is rebuilt destructively;
      // room_master_table stays. IF EXISTS keeps the drop from failing when a table is absent from
      // the file.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `apps`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_extra`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_native_game_type`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_native_info`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_native_white_game`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_delete_app`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_p_list`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_local_info`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_started_info`");
        _db.execSQL("DROP TABLE IF EXISTS `web_downbeans_info`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_language_package_info`");
        _db.execSQL("DROP TABLE IF EXISTS `start_page_native_game`");
        _db.execSQL("DROP TABLE IF EXISTS `games`");
        _db.execSQL("DROP TABLE IF EXISTS `article_draft`");
        _db.execSQL("DROP TABLE IF EXISTS `transfer_game_to_pc_record`");
        _db.execSQL("DROP TABLE IF EXISTS `transfer_game_file_to_pc_record`");
      }

      // Called after createAllTables on a brand-new file. It does no table work itself and only
      // forwards the created database to each callback registered on the database builder, in
      // registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder registered no callbacks, so this check is what lets
        // a database without callbacks get through creation.
        if (mCallbacks != null) {
          // The size is read once before the loop, so the callback list must not change while the
          // callbacks run. Index access avoids allocating an iterator.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after RoomOpenHelper has checked the stored identity hash. The handle
      // is stored in mDatabase first, then the invalidation tracker is set up on that same
      // connection, and only then do user callbacks receive the database. A callback that queries
      // or writes therefore finds the tracker already prepared.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Prepares the tracker's bookkeeping on this connection. The tracker only knows the table
        // names passed in createInvalidationTracker, so those names must match the tables created
        // above.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step and removes the sync triggers Room keeps for full-text
      // tables, so that migrations can alter those tables. None of the tables declared in
      // createAllTables is a full-text table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Runs after migrations bring an older file up to version 76. For each of the sixteen tables
      // in turn, it builds the expected TableInfo from a column map plus empty foreign-key and
      // index sets, then reads the actual table with TableInfo.read. It throws
      // IllegalStateException at the first table that differs, so tables after a failing one are
      // not checked. The exception text prints both descriptions, so the differing column can be
      // found.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Initial capacity 60 equals the number of columns put into this map, one per column in
        // the apps CREATE statement. The capacity only sizes the map; it neither limits nor checks
        // the count.
        final HashMap<String, TableInfo.Column> _columnsApps = new HashMap<String, TableInfo.Column>(60);
        // Each Column takes the name, the type, whether the column is NOT NULL, and its position
        // in the primary key. package_name gets 1 as the sole key column, and every other column
        // gets 0. All four values must agree with the apps DDL; for example, version_code is
        // INTEGER with true because the DDL says INTEGER NOT NULL.
        _columnsApps.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsApps.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsApps.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0));
        _columnsApps.put("icon_path", new TableInfo.Column("icon_path", "TEXT", false, 0));
        _columnsApps.put("download_source", new TableInfo.Column("download_source", "TEXT", false, 0));
        _columnsApps.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0));
        _columnsApps.put("install_path", new TableInfo.Column("install_path", "TEXT", false, 0));
        _columnsApps.put("app_type", new TableInfo.Column("app_type", "TEXT", false, 0));
        _columnsApps.put("download_status", new TableInfo.Column("download_status", "INTEGER", true, 0));
        _columnsApps.put("download_sub_status", new TableInfo.Column("download_sub_status", "INTEGER", true, 0));
        _columnsApps.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0));
        _columnsApps.put("process_progress", new TableInfo.Column("process_progress", "INTEGER", true, 0));
        _columnsApps.put("play_id", new TableInfo.Column("play_id", "INTEGER", true, 0));
        _columnsApps.put("play_type", new TableInfo.Column("play_type", "INTEGER", true, 0));
        _columnsApps.put("play_split", new TableInfo.Column("play_split", "TEXT", false, 0));
        _columnsApps.put("play_delta", new TableInfo.Column("play_delta", "TEXT", false, 0));
        _columnsApps.put("main_obb", new TableInfo.Column("main_obb", "TEXT", false, 0));
        _columnsApps.put("patch_obb", new TableInfo.Column("patch_obb", "TEXT", false, 0));
        _columnsApps.put("play_tag", new TableInfo.Column("play_tag", "INTEGER", true, 0));
        _columnsApps.put("main_obb_version", new TableInfo.Column("main_obb_version", "INTEGER", true, 0));
        _columnsApps.put("patch_obb_version", new TableInfo.Column("patch_obb_version", "INTEGER", true, 0));
        _columnsApps.put("download_position", new TableInfo.Column("download_position", "INTEGER", true, 0));
        _columnsApps.put("download_size", new TableInfo.Column("download_size", "INTEGER", true, 0));
        _columnsApps.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        // score_star_num is the only REAL column in the schema. A migration that creates it with
        // an integer type reads back with a different type and fails the comparison below.
        _columnsApps.put("score_star_num", new TableInfo.Column("score_star_num", "REAL", true, 0));
        _columnsApps.put("version_name", new TableInfo.Column("version_name", "TEXT", false, 0));
        _columnsApps.put("shortcut_type", new TableInfo.Column("shortcut_type", "INTEGER", true, 0));
        _columnsApps.put("download_special_source", new TableInfo.Column("download_special_source", "INTEGER", true, 0));
        _columnsApps.put("google_play_mark", new TableInfo.Column("google_play_mark", "INTEGER", true, 0));
        _columnsApps.put("market_install_local", new TableInfo.Column("market_install_local", "INTEGER", true, 0));
        _columnsApps.put("market_install_local_upload", new TableInfo.Column("market_install_local_upload", "INTEGER", true, 0));
        _columnsApps.put("apk_from", new TableInfo.Column("apk_from", "INTEGER", true, 0));
        _columnsApps.put("app_or_game", new TableInfo.Column("app_or_game", "INTEGER", true, 0));
        _columnsApps.put("is_white", new TableInfo.Column("is_white", "INTEGER", true, 0));
        _columnsApps.put("can_download", new TableInfo.Column("can_download", "INTEGER", true, 0));
        _columnsApps.put("download_for_update", new TableInfo.Column("download_for_update", "INTEGER", true, 0));
        _columnsApps.put("have_gp_confirmed", new TableInfo.Column("have_gp_confirmed", "INTEGER", true, 0));
        _columnsApps.put("install_from", new TableInfo.Column("install_from", "INTEGER", true, 0));
        _columnsApps.put("last_install_from_gp", new TableInfo.Column("last_install_from_gp", "INTEGER", true, 0));
        _columnsApps.put("appUpdateTime", new TableInfo.Column("appUpdateTime", "TEXT", false, 0));
        _columnsApps.put("serverVc", new TableInfo.Column("serverVc", "INTEGER", true, 0));
        _columnsApps.put("fromPage", new TableInfo.Column("fromPage", "TEXT", false, 0));
        _columnsApps.put("fromPageArea", new TableInfo.Column("fromPageArea", "TEXT", false, 0));
        _columnsApps.put("fromPageAreaPosition", new TableInfo.Column("fromPageAreaPosition", "INTEGER", true, 0));
        _columnsApps.put("fromPageAreaPlacement", new TableInfo.Column("fromPageAreaPlacement", "TEXT", false, 0));
        _columnsApps.put("lastDownloadTime", new TableInfo.Column("lastDownloadTime", "INTEGER", true, 0));
        _columnsApps.put("lastPauseTime", new TableInfo.Column("lastPauseTime", "INTEGER", true, 0));
        _columnsApps.put("installTime", new TableInfo.Column("installTime", "INTEGER", true, 0));
        _columnsApps.put("datafinder_game_id", new TableInfo.Column("datafinder_game_id", "TEXT", false, 0));
        _columnsApps.put("game_tag", new TableInfo.Column("game_tag", "TEXT", false, 0));
        _columnsApps.put("buttonText", new TableInfo.Column("buttonText", "TEXT", false, 0));
        _columnsApps.put("buttonStatus", new TableInfo.Column("buttonStatus", "INTEGER", true, 0));
        _columnsApps.put("webUrl", new TableInfo.Column("webUrl", "TEXT", false, 0));
        _columnsApps.put("resourcesDownload", new TableInfo.Column("resourcesDownload", "TEXT", false, 0));
        _columnsApps.put("whenInstallOpVc", new TableInfo.Column("whenInstallOpVc", "INTEGER", true, 0));
        _columnsApps.put("isOpLy", new TableInfo.Column("isOpLy", "INTEGER", true, 0));
        _columnsApps.put("max_show_times", new TableInfo.Column("max_show_times", "INTEGER", true, 0));
        _columnsApps.put("yky_recommend", new TableInfo.Column("yky_recommend", "TEXT", false, 0));
        _columnsApps.put("siyuInfo", new TableInfo.Column("siyuInfo", "TEXT", false, 0));
        _columnsApps.put("stream", new TableInfo.Column("stream", "INTEGER", true, 0));
        // apps declares no foreign keys or indices, so both expected sets are empty and sized to
        // zero.
        final HashSet<TableInfo.ForeignKey> _foreignKeysApps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApps = new HashSet<TableInfo.Index>(0);
        // The expected description combines the table name, the column map and the two empty sets.
        // TableInfo.read on the next line builds the same kind of object from the live table,
        // which lets equals compare the two field by field.
        final TableInfo _infoApps = new TableInfo("apps", _columnsApps, _foreignKeysApps, _indicesApps);
        // TableInfo.read inspects the table in the open database through SQLite's table metadata.
        // If a migration never created apps, the result has no columns and the check below fails
        // with an empty Found section.
        final TableInfo _existingApps = TableInfo.read(_db, "apps");
        // A mismatch in any column's name, type, NOT NULL flag or key position fails the whole
        // check. For example, a migration that adds stream as plain INTEGER without NOT NULL gives
        // notNull false where true is expected, and opening the database throws here.
        if (! _infoApps.equals(_existingApps)) {
          throw new IllegalStateException("Migration didn't properly handle apps(com.galtenor.kxqp.platforms.GaltenorAppInfo).\n"
                  + " Expected:\n" + _infoApps + "\n"
                  + " Found:\n" + _existingApps);
        }
        // apps_extra uses capacity 61 for its 61 columns. As with apps, package_name is the only
        // key column, and no indices or foreign keys are expected.
        final HashMap<String, TableInfo.Column> _columnsAppsExtra = new HashMap<String, TableInfo.Column>(61);
        _columnsAppsExtra.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsAppsExtra.put("game_type", new TableInfo.Column("game_type", "TEXT", false, 0));
        _columnsAppsExtra.put("incompatible_list", new TableInfo.Column("incompatible_list", "TEXT", false, 0));
        _columnsAppsExtra.put("apkname", new TableInfo.Column("apkname", "TEXT", false, 0));
        _columnsAppsExtra.put("start_pos_title", new TableInfo.Column("start_pos_title", "TEXT", false, 0));
        _columnsAppsExtra.put("start_pos_content", new TableInfo.Column("start_pos_content", "TEXT", false, 0));
        _columnsAppsExtra.put("start_pos", new TableInfo.Column("start_pos", "INTEGER", true, 0));
        _columnsAppsExtra.put("resources", new TableInfo.Column("resources", "TEXT", false, 0));
        _columnsAppsExtra.put("depend_64", new TableInfo.Column("depend_64", "INTEGER", true, 0));
        _columnsAppsExtra.put("base_apk_md5", new TableInfo.Column("base_apk_md5", "TEXT", false, 0));
        _columnsAppsExtra.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsAppsExtra.put("install_path", new TableInfo.Column("install_path", "TEXT", false, 0));
        _columnsAppsExtra.put("obb_info_json", new TableInfo.Column("obb_info_json", "TEXT", false, 0));
        _columnsAppsExtra.put("low_gms", new TableInfo.Column("low_gms", "INTEGER", true, 0));
        _columnsAppsExtra.put("position_flag", new TableInfo.Column("position_flag", "INTEGER", true, 0));
        _columnsAppsExtra.put("install_state", new TableInfo.Column("install_state", "INTEGER", true, 0));
        _columnsAppsExtra.put("lastInstall_path", new TableInfo.Column("lastInstall_path", "TEXT", false, 0));
        _columnsAppsExtra.put("cpu", new TableInfo.Column("cpu", "INTEGER", true, 0));
        _columnsAppsExtra.put("gms", new TableInfo.Column("gms", "INTEGER", true, 0));
        _columnsAppsExtra.put("area", new TableInfo.Column("area", "TEXT", false, 0));
        _columnsAppsExtra.put("gacc", new TableInfo.Column("gacc", "INTEGER", true, 0));
        _columnsAppsExtra.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
        _columnsAppsExtra.put("text_feature", new TableInfo.Column("text_feature", "TEXT", false, 0));
        _columnsAppsExtra.put("proxy_area", new TableInfo.Column("proxy_area", "TEXT", false, 0));
        _columnsAppsExtra.put("permissions", new TableInfo.Column("permissions", "TEXT", false, 0));
        _columnsAppsExtra.put("is_zlock", new TableInfo.Column("is_zlock", "INTEGER", true, 0));
        _columnsAppsExtra.put("virtual_order", new TableInfo.Column("virtual_order", "TEXT", false, 0));
        _columnsAppsExtra.put("accelerate", new TableInfo.Column("accelerate", "INTEGER", true, 0));
        _columnsAppsExtra.put("migrate_source", new TableInfo.Column("migrate_source", "INTEGER", true, 0));
        _columnsAppsExtra.put("d_area", new TableInfo.Column("d_area", "TEXT", false, 0));
        _columnsAppsExtra.put("server_control_install_position", new TableInfo.Column("server_control_install_position", "INTEGER", true, 0));
        _columnsAppsExtra.put("vm_android_id", new TableInfo.Column("vm_android_id", "INTEGER", true, 0));
        _columnsAppsExtra.put("black_list_ip", new TableInfo.Column("black_list_ip", "TEXT", false, 0));
        _columnsAppsExtra.put("x_area", new TableInfo.Column("x_area", "TEXT", false, 0));
        _columnsAppsExtra.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
        _columnsAppsExtra.put("imsi", new TableInfo.Column("imsi", "TEXT", false, 0));
        _columnsAppsExtra.put("agent_recharge", new TableInfo.Column("agent_recharge", "TEXT", false, 0));
        _columnsAppsExtra.put("floating_entrance", new TableInfo.Column("floating_entrance", "TEXT", false, 0));
        _columnsAppsExtra.put("dual_channel", new TableInfo.Column("dual_channel", "TEXT", false, 0));
        _columnsAppsExtra.put("acc_detect_switch", new TableInfo.Column("acc_detect_switch", "INTEGER", true, 0));
        _columnsAppsExtra.put("game_service", new TableInfo.Column("game_service", "INTEGER", true, 0));
        _columnsAppsExtra.put("support_change_language", new TableInfo.Column("support_change_language", "INTEGER", true, 0));
        _columnsAppsExtra.put("change_language_notice", new TableInfo.Column("change_language_notice", "TEXT", false, 0));
        _columnsAppsExtra.put("support_screen_trans", new TableInfo.Column("support_screen_trans", "INTEGER", true, 0));
        _columnsAppsExtra.put("proxy_config_option", new TableInfo.Column("proxy_config_option", "INTEGER", true, 0));
        _columnsAppsExtra.put("use_op_res", new TableInfo.Column("use_op_res", "INTEGER", true, 0));
        _columnsAppsExtra.put("network_config", new TableInfo.Column("network_config", "TEXT", false, 0));
        _columnsAppsExtra.put("screen_trans_from", new TableInfo.Column("screen_trans_from", "TEXT", false, 0));
        _columnsAppsExtra.put("isolated_pkgs", new TableInfo.Column("isolated_pkgs", "TEXT", false, 0));
        _columnsAppsExtra.put("ss_param", new TableInfo.Column("ss_param", "TEXT", false, 0));
        _columnsAppsExtra.put("is_guide_otherpkg", new TableInfo.Column("is_guide_otherpkg", "INTEGER", true, 0));
        _columnsAppsExtra.put("sandbox", new TableInfo.Column("sandbox", "INTEGER", true, 0));
        _columnsAppsExtra.put("fitMinVc", new TableInfo.Column("fitMinVc", "INTEGER", true, 0));
        _columnsAppsExtra.put("aclPkg", new TableInfo.Column("aclPkg", "TEXT", false, 0));
        _columnsAppsExtra.put("import_type", new TableInfo.Column("import_type", "TEXT", false, 0));
        _columnsAppsExtra.put("game_property_type", new TableInfo.Column("game_property_type", "TEXT", false, 0));
        _columnsAppsExtra.put("is_check_crash", new TableInfo.Column("is_check_crash", "INTEGER", true, 0));
        _columnsAppsExtra.put("installFlag", new TableInfo.Column("installFlag", "INTEGER", true, 0));
        _columnsAppsExtra.put("piracyController", new TableInfo.Column("piracyController", "TEXT", false, 0));
        _columnsAppsExtra.put("tagFlag", new TableInfo.Column("tagFlag", "INTEGER", true, 0));
        _columnsAppsExtra.put("udpBypass", new TableInfo.Column("udpBypass", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsExtra = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsExtra = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsExtra = new TableInfo("apps_extra", _columnsAppsExtra, _foreignKeysAppsExtra, _indicesAppsExtra);
        final TableInfo _existingAppsExtra = TableInfo.read(_db, "apps_extra");
        if (! _infoAppsExtra.equals(_existingAppsExtra)) {
          throw new IllegalStateException("Migration didn't properly handle apps_extra(com.galtenor.kxqp.bean.AppExtraBean).\n"
                  + " Expected:\n" + _infoAppsExtra + "\n"
                  + " Found:\n" + _existingAppsExtra);
        }
        // The remaining blocks repeat the same build, read and compare steps for each smaller
        // table. Each map is sized to that table's column count: 5 here, then 3, 28, 6, 2, 2, 6,
        // 5, 8, 27, 4, 9, 6 and 8.
        final HashMap<String, TableInfo.Column> _columnsAppsNativeGameType = new HashMap<String, TableInfo.Column>(5);
        _columnsAppsNativeGameType.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsAppsNativeGameType.put("gameType", new TableInfo.Column("gameType", "INTEGER", true, 0));
        _columnsAppsNativeGameType.put("attr", new TableInfo.Column("attr", "INTEGER", true, 0));
        _columnsAppsNativeGameType.put("attr2", new TableInfo.Column("attr2", "TEXT", false, 0));
        _columnsAppsNativeGameType.put("accelerate", new TableInfo.Column("accelerate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsNativeGameType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsNativeGameType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsNativeGameType = new TableInfo("apps_native_game_type", _columnsAppsNativeGameType, _foreignKeysAppsNativeGameType, _indicesAppsNativeGameType);
        final TableInfo _existingAppsNativeGameType = TableInfo.read(_db, "apps_native_game_type");
        if (! _infoAppsNativeGameType.equals(_existingAppsNativeGameType)) {
          throw new IllegalStateException("Migration didn't properly handle apps_native_game_type(com.galtenor.kxqp.bean.AppNativeGametype).\n"
                  + " Expected:\n" + _infoAppsNativeGameType + "\n"
                  + " Found:\n" + _existingAppsNativeGameType);
        }
        final HashMap<String, TableInfo.Column> _columnsAppsNativeInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsAppsNativeInfo.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsAppsNativeInfo.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0));
        _columnsAppsNativeInfo.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsNativeInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsNativeInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsNativeInfo = new TableInfo("apps_native_info", _columnsAppsNativeInfo, _foreignKeysAppsNativeInfo, _indicesAppsNativeInfo);
        final TableInfo _existingAppsNativeInfo = TableInfo.read(_db, "apps_native_info");
        if (! _infoAppsNativeInfo.equals(_existingAppsNativeInfo)) {
          throw new IllegalStateException("Migration didn't properly handle apps_native_info(com.galtenor.kxqp.bean.AppNativeInfo).\n"
                  + " Expected:\n" + _infoAppsNativeInfo + "\n"
                  + " Found:\n" + _existingAppsNativeInfo);
        }
        // These columns follow the apps_native_white_game CREATE statement exactly, including the
        // two trailing TEXT columns that the start-page table does not have.
        final HashMap<String, TableInfo.Column> _columnsAppsNativeWhiteGame = new HashMap<String, TableInfo.Column>(28);
        _columnsAppsNativeWhiteGame.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsAppsNativeWhiteGame.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("is_white", new TableInfo.Column("is_white", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0));
        _columnsAppsNativeWhiteGame.put("icon_path", new TableInfo.Column("icon_path", "TEXT", false, 0));
        _columnsAppsNativeWhiteGame.put("is_recommend", new TableInfo.Column("is_recommend", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("apkFrom", new TableInfo.Column("apkFrom", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("lowgms", new TableInfo.Column("lowgms", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("market_install_local", new TableInfo.Column("market_install_local", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("auto_import", new TableInfo.Column("auto_import", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("is_show", new TableInfo.Column("is_show", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("free", new TableInfo.Column("free", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("has_third_domin", new TableInfo.Column("has_third_domin", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("download_button_visible", new TableInfo.Column("download_button_visible", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("subscribe", new TableInfo.Column("subscribe", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("is_local_exist", new TableInfo.Column("is_local_exist", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("appUpdateTime", new TableInfo.Column("appUpdateTime", "TEXT", false, 0));
        _columnsAppsNativeWhiteGame.put("datafinder_game_id", new TableInfo.Column("datafinder_game_id", "TEXT", false, 0));
        _columnsAppsNativeWhiteGame.put("serverVc", new TableInfo.Column("serverVc", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("max_show_times", new TableInfo.Column("max_show_times", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("seat", new TableInfo.Column("seat", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("buttonText", new TableInfo.Column("buttonText", "TEXT", false, 0));
        _columnsAppsNativeWhiteGame.put("buttonStatus", new TableInfo.Column("buttonStatus", "INTEGER", true, 0));
        _columnsAppsNativeWhiteGame.put("webUrl", new TableInfo.Column("webUrl", "TEXT", false, 0));
        _columnsAppsNativeWhiteGame.put("yky_recommend", new TableInfo.Column("yky_recommend", "TEXT", false, 0));
        _columnsAppsNativeWhiteGame.put("siyuInfo", new TableInfo.Column("siyuInfo", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsNativeWhiteGame = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsNativeWhiteGame = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsNativeWhiteGame = new TableInfo("apps_native_white_game", _columnsAppsNativeWhiteGame, _foreignKeysAppsNativeWhiteGame, _indicesAppsNativeWhiteGame);
        final TableInfo _existingAppsNativeWhiteGame = TableInfo.read(_db, "apps_native_white_game");
        if (! _infoAppsNativeWhiteGame.equals(_existingAppsNativeWhiteGame)) {
          throw new IllegalStateException("Migration didn't properly handle apps_native_white_game(com.galtenor.kxqp.bean.AppNativeImportWhiteGame).\n"
                  + " Expected:\n" + _infoAppsNativeWhiteGame + "\n"
                  + " Found:\n" + _existingAppsNativeWhiteGame);
        }
        final HashMap<String, TableInfo.Column> _columnsAppsDeleteApp = new HashMap<String, TableInfo.Column>(6);
        _columnsAppsDeleteApp.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsAppsDeleteApp.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0));
        _columnsAppsDeleteApp.put("is_recommend", new TableInfo.Column("is_recommend", "INTEGER", true, 0));
        _columnsAppsDeleteApp.put("icon_path", new TableInfo.Column("icon_path", "TEXT", false, 0));
        _columnsAppsDeleteApp.put("install_path", new TableInfo.Column("install_path", "TEXT", false, 0));
        _columnsAppsDeleteApp.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsDeleteApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsDeleteApp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsDeleteApp = new TableInfo("apps_delete_app", _columnsAppsDeleteApp, _foreignKeysAppsDeleteApp, _indicesAppsDeleteApp);
        final TableInfo _existingAppsDeleteApp = TableInfo.read(_db, "apps_delete_app");
        if (! _infoAppsDeleteApp.equals(_existingAppsDeleteApp)) {
          throw new IllegalStateException("Migration didn't properly handle apps_delete_app(com.galtenor.kxqp.bean.DeleteAppInfo).\n"
                  + " Expected:\n" + _infoAppsDeleteApp + "\n"
                  + " Found:\n" + _existingAppsDeleteApp);
        }
        final HashMap<String, TableInfo.Column> _columnsAppsPList = new HashMap<String, TableInfo.Column>(2);
        _columnsAppsPList.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsAppsPList.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsPList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsPList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsPList = new TableInfo("apps_p_list", _columnsAppsPList, _foreignKeysAppsPList, _indicesAppsPList);
        final TableInfo _existingAppsPList = TableInfo.read(_db, "apps_p_list");
        if (! _infoAppsPList.equals(_existingAppsPList)) {
          throw new IllegalStateException("Migration didn't properly handle apps_p_list(com.galtenor.kxqp.bean.AppBuyBean).\n"
                  + " Expected:\n" + _infoAppsPList + "\n"
                  + " Found:\n" + _existingAppsPList);
        }
        final HashMap<String, TableInfo.Column> _columnsAppsLocalInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsAppsLocalInfo.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsAppsLocalInfo.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsLocalInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsLocalInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsLocalInfo = new TableInfo("apps_local_info", _columnsAppsLocalInfo, _foreignKeysAppsLocalInfo, _indicesAppsLocalInfo);
        final TableInfo _existingAppsLocalInfo = TableInfo.read(_db, "apps_local_info");
        if (! _infoAppsLocalInfo.equals(_existingAppsLocalInfo)) {
          throw new IllegalStateException("Migration didn't properly handle apps_local_info(com.galtenor.kxqp.bean.AppLocalInfo).\n"
                  + " Expected:\n" + _infoAppsLocalInfo + "\n"
                  + " Found:\n" + _existingAppsLocalInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsAppsStartedInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsAppsStartedInfo.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsAppsStartedInfo.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0));
        _columnsAppsStartedInfo.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsAppsStartedInfo.put("start_count", new TableInfo.Column("start_count", "INTEGER", true, 0));
        _columnsAppsStartedInfo.put("app_from", new TableInfo.Column("app_from", "INTEGER", true, 0));
        _columnsAppsStartedInfo.put("app_or_game", new TableInfo.Column("app_or_game", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsStartedInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsStartedInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsStartedInfo = new TableInfo("apps_started_info", _columnsAppsStartedInfo, _foreignKeysAppsStartedInfo, _indicesAppsStartedInfo);
        final TableInfo _existingAppsStartedInfo = TableInfo.read(_db, "apps_started_info");
        if (! _infoAppsStartedInfo.equals(_existingAppsStartedInfo)) {
          throw new IllegalStateException("Migration didn't properly handle apps_started_info(com.galtenor.kxqp.bean.AppStartedInfo).\n"
                  + " Expected:\n" + _infoAppsStartedInfo + "\n"
                  + " Found:\n" + _existingAppsStartedInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsWebDownbeansInfo = new HashMap<String, TableInfo.Column>(5);
        // download_id is the key column here (position 1), an INTEGER with notNull true, matching
        // the NOT NULL in the DDL.
        _columnsWebDownbeansInfo.put("download_id", new TableInfo.Column("download_id", "INTEGER", true, 1));
        _columnsWebDownbeansInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsWebDownbeansInfo.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsWebDownbeansInfo.put("from_server_download_pkg", new TableInfo.Column("from_server_download_pkg", "TEXT", false, 0));
        _columnsWebDownbeansInfo.put("banner_id", new TableInfo.Column("banner_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWebDownbeansInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWebDownbeansInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWebDownbeansInfo = new TableInfo("web_downbeans_info", _columnsWebDownbeansInfo, _foreignKeysWebDownbeansInfo, _indicesWebDownbeansInfo);
        final TableInfo _existingWebDownbeansInfo = TableInfo.read(_db, "web_downbeans_info");
        if (! _infoWebDownbeansInfo.equals(_existingWebDownbeansInfo)) {
          throw new IllegalStateException("Migration didn't properly handle web_downbeans_info(com.galtenor.kxqp.bean.WebDownBean).\n"
                  + " Expected:\n" + _infoWebDownbeansInfo + "\n"
                  + " Found:\n" + _existingWebDownbeansInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsAppsLanguagePackageInfo = new HashMap<String, TableInfo.Column>(8);
        // The key is the camel-case packageName. A migration that creates this table with
        // package_name instead fails the check even if every other column matches.
        _columnsAppsLanguagePackageInfo.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1));
        _columnsAppsLanguagePackageInfo.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsAppsLanguagePackageInfo.put("language_type", new TableInfo.Column("language_type", "INTEGER", true, 0));
        _columnsAppsLanguagePackageInfo.put("download_status", new TableInfo.Column("download_status", "INTEGER", true, 0));
        _columnsAppsLanguagePackageInfo.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0));
        _columnsAppsLanguagePackageInfo.put("download_position", new TableInfo.Column("download_position", "INTEGER", true, 0));
        _columnsAppsLanguagePackageInfo.put("download_size", new TableInfo.Column("download_size", "INTEGER", true, 0));
        _columnsAppsLanguagePackageInfo.put("language_version", new TableInfo.Column("language_version", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsLanguagePackageInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsLanguagePackageInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsLanguagePackageInfo = new TableInfo("apps_language_package_info", _columnsAppsLanguagePackageInfo, _foreignKeysAppsLanguagePackageInfo, _indicesAppsLanguagePackageInfo);
        final TableInfo _existingAppsLanguagePackageInfo = TableInfo.read(_db, "apps_language_package_info");
        if (! _infoAppsLanguagePackageInfo.equals(_existingAppsLanguagePackageInfo)) {
          throw new IllegalStateException("Migration didn't properly handle apps_language_package_info(com.galtenor.kxqp.bean.LanguagePackageInfo).\n"
                  + " Expected:\n" + _infoAppsLanguagePackageInfo + "\n"
                  + " Found:\n" + _existingAppsLanguagePackageInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsStartPageNativeGame = new HashMap<String, TableInfo.Column>(27);
        _columnsStartPageNativeGame.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsStartPageNativeGame.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("is_white", new TableInfo.Column("is_white", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0));
        _columnsStartPageNativeGame.put("icon_path", new TableInfo.Column("icon_path", "TEXT", false, 0));
        _columnsStartPageNativeGame.put("is_recommend", new TableInfo.Column("is_recommend", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("apkFrom", new TableInfo.Column("apkFrom", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("lowgms", new TableInfo.Column("lowgms", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("market_install_local", new TableInfo.Column("market_install_local", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("auto_import", new TableInfo.Column("auto_import", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("is_show", new TableInfo.Column("is_show", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("free", new TableInfo.Column("free", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("has_third_domin", new TableInfo.Column("has_third_domin", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("download_button_visible", new TableInfo.Column("download_button_visible", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("subscribe", new TableInfo.Column("subscribe", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("is_local_exist", new TableInfo.Column("is_local_exist", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("appUpdateTime", new TableInfo.Column("appUpdateTime", "TEXT", false, 0));
        _columnsStartPageNativeGame.put("datafinder_game_id", new TableInfo.Column("datafinder_game_id", "TEXT", false, 0));
        _columnsStartPageNativeGame.put("serverVc", new TableInfo.Column("serverVc", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("max_show_times", new TableInfo.Column("max_show_times", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("seat", new TableInfo.Column("seat", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("buttonText", new TableInfo.Column("buttonText", "TEXT", false, 0));
        _columnsStartPageNativeGame.put("buttonStatus", new TableInfo.Column("buttonStatus", "INTEGER", true, 0));
        _columnsStartPageNativeGame.put("webUrl", new TableInfo.Column("webUrl", "TEXT", false, 0));
        // crash_app is the one column this table has that apps_native_white_game lacks. It is
        // expected NOT NULL, and SQLite only allows ALTER TABLE ADD COLUMN with NOT NULL when a
        // non-null default is given, so a migration adding it needs a default.
        _columnsStartPageNativeGame.put("crash_app", new TableInfo.Column("crash_app", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStartPageNativeGame = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStartPageNativeGame = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStartPageNativeGame = new TableInfo("start_page_native_game", _columnsStartPageNativeGame, _foreignKeysStartPageNativeGame, _indicesStartPageNativeGame);
        final TableInfo _existingStartPageNativeGame = TableInfo.read(_db, "start_page_native_game");
        if (! _infoStartPageNativeGame.equals(_existingStartPageNativeGame)) {
          throw new IllegalStateException("Migration didn't properly handle start_page_native_game(com.galtenor.kxqp.platforms.StartPageNativeGame).\n"
                  + " Expected:\n" + _infoStartPageNativeGame + "\n"
                  + " Found:\n" + _existingStartPageNativeGame);
        }
        final HashMap<String, TableInfo.Column> _columnsGames = new HashMap<String, TableInfo.Column>(4);
        _columnsGames.put("apk_pkg", new TableInfo.Column("apk_pkg", "TEXT", true, 1));
        _columnsGames.put("game_id", new TableInfo.Column("game_id", "INTEGER", true, 0));
        // apk_name is expected with notNull true. A migrated games table whose apk_name allows
        // null fails here, even if every stored value happens to be present.
        _columnsGames.put("apk_name", new TableInfo.Column("apk_name", "TEXT", true, 0));
        _columnsGames.put("game_type", new TableInfo.Column("game_type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGames = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGames = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGames = new TableInfo("games", _columnsGames, _foreignKeysGames, _indicesGames);
        final TableInfo _existingGames = TableInfo.read(_db, "games");
        if (! _infoGames.equals(_existingGames)) {
          throw new IllegalStateException("Migration didn't properly handle games(com.galtenor.kxqp.bean.Game).\n"
                  + " Expected:\n" + _infoGames + "\n"
                  + " Found:\n" + _existingGames);
        }
        final HashMap<String, TableInfo.Column> _columnsArticleDraft = new HashMap<String, TableInfo.Column>(9);
        // id is expected as an INTEGER key column with notNull true. The AUTOINCREMENT keyword is
        // not part of the compared description, so this check cannot tell whether a migrated table
        // kept it.
        _columnsArticleDraft.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsArticleDraft.put("article_id", new TableInfo.Column("article_id", "TEXT", false, 0));
        _columnsArticleDraft.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsArticleDraft.put("html", new TableInfo.Column("html", "TEXT", false, 0));
        _columnsArticleDraft.put("is_self_recommend", new TableInfo.Column("is_self_recommend", "INTEGER", true, 0));
        _columnsArticleDraft.put("video", new TableInfo.Column("video", "TEXT", false, 0));
        _columnsArticleDraft.put("topics", new TableInfo.Column("topics", "TEXT", false, 0));
        _columnsArticleDraft.put("datetime", new TableInfo.Column("datetime", "INTEGER", true, 0));
        _columnsArticleDraft.put("intro", new TableInfo.Column("intro", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticleDraft = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticleDraft = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticleDraft = new TableInfo("article_draft", _columnsArticleDraft, _foreignKeysArticleDraft, _indicesArticleDraft);
        final TableInfo _existingArticleDraft = TableInfo.read(_db, "article_draft");
        if (! _infoArticleDraft.equals(_existingArticleDraft)) {
          throw new IllegalStateException("Migration didn't properly handle article_draft(com.galtenor.kxqp.community.model.entity.ArticleDraft).\n"
                  + " Expected:\n" + _infoArticleDraft + "\n"
                  + " Found:\n" + _existingArticleDraft);
        }
        final HashMap<String, TableInfo.Column> _columnsTransferGameToPcRecord = new HashMap<String, TableInfo.Column>(6);
        // packageName is notNull true with key position 0, while id in the last put is position 1.
        // The order of the put calls does not matter, because the map is keyed by name and
        // compared as a map.
        _columnsTransferGameToPcRecord.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0));
        _columnsTransferGameToPcRecord.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", true, 0));
        _columnsTransferGameToPcRecord.put("iconPath", new TableInfo.Column("iconPath", "TEXT", false, 0));
        _columnsTransferGameToPcRecord.put("gameName", new TableInfo.Column("gameName", "TEXT", false, 0));
        _columnsTransferGameToPcRecord.put("group", new TableInfo.Column("group", "INTEGER", true, 0));
        _columnsTransferGameToPcRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransferGameToPcRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransferGameToPcRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransferGameToPcRecord = new TableInfo("transfer_game_to_pc_record", _columnsTransferGameToPcRecord, _foreignKeysTransferGameToPcRecord, _indicesTransferGameToPcRecord);
        final TableInfo _existingTransferGameToPcRecord = TableInfo.read(_db, "transfer_game_to_pc_record");
        if (! _infoTransferGameToPcRecord.equals(_existingTransferGameToPcRecord)) {
          throw new IllegalStateException("Migration didn't properly handle transfer_game_to_pc_record(com.galtenor.kxqp.pc.bean.Trans2PCGameBean).\n"
                  + " Expected:\n" + _infoTransferGameToPcRecord + "\n"
                  + " Found:\n" + _existingTransferGameToPcRecord);
        }
        // All eight file-record columns are expected NOT NULL, including the TEXT columns
        // fileName, fileType and filePath. A migration must create every one of them with NOT NULL
        // for the check to pass.
        final HashMap<String, TableInfo.Column> _columnsTransferGameFileToPcRecord = new HashMap<String, TableInfo.Column>(8);
        _columnsTransferGameFileToPcRecord.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
        _columnsTransferGameFileToPcRecord.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0));
        _columnsTransferGameFileToPcRecord.put("fileType", new TableInfo.Column("fileType", "TEXT", true, 0));
        _columnsTransferGameFileToPcRecord.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0));
        _columnsTransferGameFileToPcRecord.put("fileCount", new TableInfo.Column("fileCount", "INTEGER", true, 0));
        _columnsTransferGameFileToPcRecord.put("transferStatus", new TableInfo.Column("transferStatus", "INTEGER", true, 0));
        // belongToGameRecordId is an ordinary column here. The empty foreign-key set that follows
        // confirms that no link to transfer_game_to_pc_record is expected.
        _columnsTransferGameFileToPcRecord.put("belongToGameRecordId", new TableInfo.Column("belongToGameRecordId", "INTEGER", true, 0));
        _columnsTransferGameFileToPcRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransferGameFileToPcRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransferGameFileToPcRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransferGameFileToPcRecord = new TableInfo("transfer_game_file_to_pc_record", _columnsTransferGameFileToPcRecord, _foreignKeysTransferGameFileToPcRecord, _indicesTransferGameFileToPcRecord);
        final TableInfo _existingTransferGameFileToPcRecord = TableInfo.read(_db, "transfer_game_file_to_pc_record");
        if (! _infoTransferGameFileToPcRecord.equals(_existingTransferGameFileToPcRecord)) {
          throw new IllegalStateException("Migration didn't properly handle transfer_game_file_to_pc_record(com.galtenor.kxqp.pc.bean.Trans2PCFileBean).\n"
                  + " Expected:\n" + _infoTransferGameFileToPcRecord + "\n"
                  + " Found:\n" + _existingTransferGameFileToPcRecord);
        }
      }

      // Called after validateMigration passes. This schema needs no follow-up step after
      // migrating, so the body is empty.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "8738612104523ed1aba2cc7ebc1825fe", "4370bdac3ddb22e8bf66e8e8a929c4cc");
    // The configuration's name is passed through unchanged; with the framework factory, a null
    // name gives an in-memory database. The callback set here is what makes createAllTables,
    // validateMigration and onOpen run at the right moments.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so that configuration, not this class,
    // decides which helper implementation is returned.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that watches writes to the listed tables, so observers can be told which
   * tables changed. The shadow-table map is empty because there are no full-text tables, and the
   * view map is empty because the schema declares no views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names all sixteen tables from createAllTables, in the same order. The tracker only knows the
    // tables named here, so a table added to the schema but not to this list cannot be observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "apps","apps_extra","apps_native_game_type","apps_native_info","apps_native_white_game","apps_delete_app","apps_p_list","apps_local_info","apps_started_info","web_downbeans_info","apps_language_package_info","start_page_native_game","games","article_draft","transfer_game_to_pc_record","transfer_game_file_to_pc_record");
  }

  /**
   * Empties every table in one transaction, then checkpoints the write-ahead log and vacuums the
   * file to compact it. The schema, the version and the room_master_table row stay as they are;
   * only row data in the sixteen tables is removed.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    // Deleting every row and vacuuming is long work to do on the UI thread.
    super.assertNotMainThread();
    // The writable handle is fetched once, so the deletes and the checkpoint and VACUUM in finally
    // all run on the same connection.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the database's own beginTransaction rather than the one on _db, so Room's bookkeeping
      // takes part. The invalidation tracker syncs its triggers here and refreshes once the
      // outermost transaction ends, which tells observers that these tables changed.
      super.beginTransaction();
      // A DELETE without WHERE clears each table. No foreign keys are declared, so the order of
      // these sixteen statements has no effect on the result. DELETE does not reset AUTOINCREMENT
      // counters, so if the highest draft id ever used was 7, the next article_draft row still
      // gets 8 after clearing; the same holds for the transfer tables.
      _db.execSQL("DELETE FROM `apps`");
      _db.execSQL("DELETE FROM `apps_extra`");
      _db.execSQL("DELETE FROM `apps_native_game_type`");
      _db.execSQL("DELETE FROM `apps_native_info`");
      _db.execSQL("DELETE FROM `apps_native_white_game`");
      _db.execSQL("DELETE FROM `apps_delete_app`");
      _db.execSQL("DELETE FROM `apps_p_list`");
      _db.execSQL("DELETE FROM `apps_local_info`");
      _db.execSQL("DELETE FROM `apps_started_info`");
      _db.execSQL("DELETE FROM `web_downbeans_info`");
      _db.execSQL("DELETE FROM `apps_language_package_info`");
      _db.execSQL("DELETE FROM `start_page_native_game`");
      _db.execSQL("DELETE FROM `games`");
      _db.execSQL("DELETE FROM `article_draft`");
      _db.execSQL("DELETE FROM `transfer_game_to_pc_record`");
      _db.execSQL("DELETE FROM `transfer_game_file_to_pc_record`");
      // Success is marked only after all sixteen deletes have run. If any execSQL throws, this
      // line is skipped and endTransaction in finally rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction commits or rolls back the deletes. If this call was nested inside
      // an outer transaction, the outer one stays open, which the inTransaction check below
      // accounts for.
      super.endTransaction();
      // A full checkpoint writes the write-ahead log back into the main database file. The
      // returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when clearAllTables is called from within another transaction. In
      // that case the rows are gone but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the same app-info DAO, built by AppInfoDaoImpl, on every call, because the field is
   * only assigned while null and never reset. The first null check serves later calls without
   * locking. The second check, inside the lock, stops two threads that both saw null from creating
   * two instances.
   */
  @Override
  public GaltenorAppInfoDao getAppDao() {
    if (_appInfoDao != null) {
      return _appInfoDao;
    } else {
      // All fourteen getters lock on the same database instance. A first creation in one getter
      // therefore briefly blocks a first creation in any other getter, but not later calls, which
      // return before reaching the lock.
      synchronized(this) {
        if(_appInfoDao == null) {
          _appInfoDao = new AppInfoDaoImpl(this);
        }
        // The field is read again inside the lock, so the caller receives the instance stored by
        // this thread or by another thread that got there first.
        return _appInfoDao;
      }
    }
  }

  /**
   * Uses the same check-lock-check steps as getAppDao to build AppExtraDaoImpl once and reuse it
   * on every later call.
   */
  @Override
  public AppExtraDao getAppExtraDao() {
    if (_appExtraDao != null) {
      return _appExtraDao;
    } else {
      synchronized(this) {
        if(_appExtraDao == null) {
          _appExtraDao = new AppExtraDaoImpl(this);
        }
        return _appExtraDao;
      }
    }
  }

  @Override
  public AppNativeGametypeDao getNativeGameTypeDao() {
    if (_appNativeGametypeDao != null) {
      return _appNativeGametypeDao;
    } else {
      synchronized(this) {
        if(_appNativeGametypeDao == null) {
          _appNativeGametypeDao = new AppNativeGametypeDaoImpl(this);
        }
        return _appNativeGametypeDao;
      }
    }
  }

  @Override
  public AppNativeInfoDao getNativeInfoDao() {
    if (_appNativeInfoDao != null) {
      return _appNativeInfoDao;
    } else {
      synchronized(this) {
        if(_appNativeInfoDao == null) {
          _appNativeInfoDao = new AppNativeInfoDaoImpl(this);
        }
        return _appNativeInfoDao;
      }
    }
  }

  @Override
  public AppNativeImportWhiteGameDao getNativeWhiteGameDao() {
    if (_appNativeImportWhiteGameDao != null) {
      return _appNativeImportWhiteGameDao;
    } else {
      synchronized(this) {
        if(_appNativeImportWhiteGameDao == null) {
          _appNativeImportWhiteGameDao = new AppWhiteGameDaoImpl(this);
        }
        return _appNativeImportWhiteGameDao;
      }
    }
  }

  @Override
  public DeleteAppDao getDeleteAppDao() {
    if (_deleteAppDao != null) {
      return _deleteAppDao;
    } else {
      synchronized(this) {
        if(_deleteAppDao == null) {
          _deleteAppDao = new DeleteAppDaoImpl(this);
        }
        return _deleteAppDao;
      }
    }
  }

  /**
   * Returns the AppBuyDao built by AppBuyDaoImpl, created on the first call under the shared lock
   * and cached in _appBuyDao afterwards.
   */
  @Override
  public AppBuyDao getPListDao() {
    if (_appBuyDao != null) {
      return _appBuyDao;
    } else {
      synchronized(this) {
        if(_appBuyDao == null) {
          _appBuyDao = new AppBuyDaoImpl(this);
        }
        return _appBuyDao;
      }
    }
  }

  @Override
  public AppLocalInfoDao getLocalInfoDao() {
    if (_appLocalInfoDao != null) {
      return _appLocalInfoDao;
    } else {
      synchronized(this) {
        if(_appLocalInfoDao == null) {
          _appLocalInfoDao = new AppLocalInfoDaoImpl(this);
        }
        return _appLocalInfoDao;
      }
    }
  }

  @Override
  public AppStartedInfoDao getStartedInfoDao() {
    if (_appStartedInfoDao != null) {
      return _appStartedInfoDao;
    } else {
      synchronized(this) {
        if(_appStartedInfoDao == null) {
          _appStartedInfoDao = new AppStartedInfoDaoImpl(this);
        }
        return _appStartedInfoDao;
      }
    }
  }

  /**
   * Returns the WebDownDao type, built once by WebDownDaoImpl and cached in _webDownDao. The
   * ArticleDraftDao type is served by getGameDao instead.
   */
  @Override
  public WebDownDao getArticleDraftDao() {
    if (_webDownDao != null) {
      return _webDownDao;
    } else {
      synchronized(this) {
        if(_webDownDao == null) {
          _webDownDao = new WebDownDaoImpl(this);
        }
        return _webDownDao;
      }
    }
  }

  @Override
  public LanguagePackageDao getLanguagePackageInfoDao() {
    if (_languagePackageDao != null) {
      return _languagePackageDao;
    } else {
      synchronized(this) {
        if(_languagePackageDao == null) {
          _languagePackageDao = new LanguagePackageInfoDaoImpl(this);
        }
        return _languagePackageDao;
      }
    }
  }

  /**
   * The StartPageDao comes from the class StartPageNativeGameDao rather than a class ending in
   * Impl, but it is constructed and cached the same way as the others.
   */
  @Override
  public StartPageDao getStartPageNativeGameDao() {
    if (_startPageDao != null) {
      return _startPageDao;
    } else {
      synchronized(this) {
        if(_startPageDao == null) {
          _startPageDao = new StartPageNativeGameDao(this);
        }
        return _startPageDao;
      }
    }
  }

  /**
   * Builds TransferRecordDaoImpl on first use and hands the same Trans2PCDao to every later
   * caller.
   */
  @Override
  public Trans2PCDao getTransferGameRecordDao() {
    if (_trans2PCDao != null) {
      return _trans2PCDao;
    } else {
      synchronized(this) {
        if(_trans2PCDao == null) {
          _trans2PCDao = new TransferRecordDaoImpl(this);
        }
        return _trans2PCDao;
      }
    }
  }

  /**
   * Returns the ArticleDraftDao, built once by ArticleDraftDaoImpl and cached in _articleDraftDao.
   */
  @Override
  public ArticleDraftDao getGameDao() {
    if (_articleDraftDao != null) {
      return _articleDraftDao;
    } else {
      synchronized(this) {
        if(_articleDraftDao == null) {
          _articleDraftDao = new ArticleDraftDaoImpl(this);
        }
        return _articleDraftDao;
      }
    }
  }
}
