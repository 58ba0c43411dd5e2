/*
 * Defines a Room database whose tables are mostly keyed by package name, along with the schema
 * upgrades that carry a stored file from version 1 through to version 76, one step at a time. Each
 * Migration constant covers exactly one step. Room picks the step whose start version matches the
 * file and keeps chaining steps until it reaches the target, so an old file passes through every
 * intermediate step in order. The abstract getters hand out one DAO per group of tables. The
 * runInTransaction override logs runtime failures from a transaction body and swallows them
 * instead of passing them on to the caller.
 */
package com.galtenor.kxqp.database;

import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Kept abstract because RoomDatabase leaves the open helper, the invalidation tracker and table
 * clearing to a subclass, so a concrete class has to supply those along with the DAO getters
 * declared below.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * The first step creates `apps_extra` with package_name as its primary key, so there is at
     * most one extra row per package. Its NOT NULL integer columns have no DEFAULT here, so any
     * insert must supply values for them.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `apps_extra` (`package_name` TEXT NOT NULL, `game_type` TEXT, `depend_64` INTEGER NOT NULL, `base_apk_md5` TEXT, `uid` INTEGER NOT NULL, `install_path` TEXT, `obb_info_json` TEXT, `low_gms` INTEGER NOT NULL, `position_flag` INTEGER NOT NULL, `install_state` INTEGER NOT NULL, `lastInstall_path` TEXT, `cpu` INTEGER NOT NULL, `gms` INTEGER NOT NULL, `area` TEXT, `gacc` INTEGER NOT NULL, `extra` TEXT, PRIMARY KEY(`package_name`))");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // A nullable TEXT column added with DEFAULT NULL gives every existing row null in that
            // column. SQLite does this without rewriting the rows, so the step is cheap even on a
            // large table.
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `incompatible_list` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // No migration in this class creates `apps`, so the table must already exist in a
            // version-1 file; ALTER TABLE on a missing table throws and stops the upgrade. SQLite
            // accepts ADD COLUMN with NOT NULL only when a non-null default is given, which is why
            // shortcut_type carries DEFAULT 0, and every existing row reads 0 after this step.
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `shortcut_type` INTEGER NOT NULL DEFAULT 0");

            // IF NOT EXISTS turns the create into a no-op when the table is already present. In
            // that case the old table keeps its columns as they were, and Room's check of the
            // migrated schema would fail if they differed from what it expects.
            database.execSQL("CREATE TABLE IF NOT EXISTS `apps_native_game_type` (`package_name` TEXT NOT NULL, `gameType` INTEGER NOT NULL, `attr` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Each later step that only adds columns follows the same pattern: existing rows take
            // the declared default, and no data is copied or moved.
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `text_feature` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The platform's open helper runs the whole upgrade inside one transaction. If either
            // statement here fails, every step applied during that open is undone and the file
            // stays at its old version.
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `proxy_area` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `permissions` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // This column and the other NOT NULL integer flags on `apps` start at 0 for every row
            // that existed before the step.
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `download_special_source` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `google_play_mark` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The flag is added to `apps_extra`, not `apps`, so it is stored per package in the
            // extra table.
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `is_zlock` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite's ADD COLUMN accepts one column per statement, so each new column needs its
            // own execSQL call.
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `market_install_local` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `market_install_local_upload` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // One row per package again. Here version_code is NOT NULL without a default, so
            // callers inserting rows must always give it.
            database.execSQL("CREATE TABLE IF NOT EXISTS `apps_native_info` (`package_name` TEXT NOT NULL, `version_code` INTEGER NOT NULL, `file_path` TEXT, PRIMARY KEY(`package_name`))");
        }
    };

    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Unlike most flags, apk_from and is_white default to -1 and can_download defaults to
            // 1. After the upgrade, rows that predate these columns read -1, -1 and 1, not 0, so
            // code reading them sees -1 for rows never written since.
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `apk_from` INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `is_white` INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `can_download` INTEGER NOT NULL DEFAULT 1");
        }
    };

    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `download_for_update` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The default of 0 means every package already in `apps_extra` reads migrate_source 0
            // until something writes it.
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `migrate_source` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Both tables created in this step use package_name as primary key, so inserting a
            // second row for the same package conflicts with the first.
            database.execSQL("CREATE TABLE IF NOT EXISTS `apps_native_white_game` (`package_name` TEXT NOT NULL, `version_code` INTEGER NOT NULL, `is_white` INTEGER NOT NULL, `icon_path` TEXT, `app_name` TEXT, PRIMARY KEY(`package_name`))");

            database.execSQL("CREATE TABLE IF NOT EXISTS `apps_delete_app` (`package_name` TEXT NOT NULL, `app_name` TEXT, PRIMARY KEY(`package_name`))");
        }
    };

    public static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Another single-row-per-package table, with a free-form TEXT detail column that may
            // be null.
            database.execSQL("CREATE TABLE IF NOT EXISTS `apps_p_list` (`package_name` TEXT NOT NULL, `detail` TEXT, PRIMARY KEY(`package_name`))");
        }
    };

    public static final Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `virtual_order` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_17_18 = new Migration(17, 18) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `accelerate` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_18_19 = new Migration(18, 19) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // apps_native_white_game gains five NOT NULL integer columns here, all starting at 0
            // for existing rows. `apps_delete_app`, created at 14→15, gains is_recommend in the
            // same step.
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `is_recommend` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `size` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `apkFrom` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `lowgms` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `market_install_local` INTEGER NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE `apps_delete_app` ADD COLUMN `is_recommend` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_19_20 = new Migration(19, 20) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // `apps_local_info` has the same two-column shape as `apps_delete_app` had when it was
            // first created, keyed by package.
            database.execSQL("CREATE TABLE IF NOT EXISTS `apps_local_info` (`package_name` TEXT NOT NULL, `app_name` TEXT, PRIMARY KEY(`package_name`))");
        }
    };

    public static final Migration MIGRATION_20_21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `d_area` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // This step touches two tables in sequence, two columns on `apps` and then two on
            // `apps_native_white_game`, and all four default to 0.
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `have_gp_confirmed` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `install_from` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `status` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `auto_import` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `server_control_install_position` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `vm_android_id` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Unlike the earlier creates, this table declares a default on start_time inside
            // CREATE TABLE, so inserts that leave it out store 0.
            database.execSQL("CREATE TABLE IF NOT EXISTS `apps_started_info` (`package_name` TEXT NOT NULL, `app_name` TEXT, `start_time` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`package_name`))");
        }
    };

    public static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `black_list_ip` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `is_show` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `last_install_from_gp` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `free` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `has_third_domin` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `download_button_visible` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `subscribe` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_28_29 = new Migration(28, 29) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Keyed by download_id instead of a package name, so the same package can appear in
            // several rows. The double space before PRIMARY KEY is ignored by SQLite.
            database.execSQL("CREATE TABLE IF NOT EXISTS `web_downbeans_info` (`download_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `url` TEXT, `from_server_download_pkg` TEXT, `banner_id` TEXT,  PRIMARY KEY(`download_id`))");
        }
    };

    public static final Migration MIGRATION_29_30 = new Migration(29, 30) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `x_area` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_30_31 = new Migration(30, 31) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Each boolean-like column in these steps is stored as an INTEGER, since SQLite has no
            // separate boolean type.
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `is_local_exist` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_31_32 = new Migration(31, 32) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `locale` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `imsi` TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_32_33 = new Migration(32, 33) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `game_service` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_33_34 = new Migration(33, 34) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The string pieces are joined with no spaces between them; for example "`path` TEXT,"
            // plus "`language_type`…" becomes "`path` TEXT,`language_type`…", which SQLite parses
            // because commas and backticks separate the tokens. Unlike the other tables, this
            // one's key column is the camelCase packageName.
            database.execSQL("CREATE TABLE IF NOT EXISTS `apps_language_package_info` (`packageName` TEXT NOT NULL, `path` TEXT," +
                    "`language_type` INTEGER NOT NULL,`download_size` INTEGER NOT NULL DEFAULT 0," +
                    "`download_position` INTEGER NOT NULL DEFAULT 0,`download_status` INTEGER NOT NULL DEFAULT 0," +
                    "`download_progress` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`packageName`))");
            // The same step then adds three columns to `apps_extra`, eight to `apps` and three to
            // `apps_native_white_game`. Since all of these share one transaction, a failure on any
            // one rolls back the new language table too.
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `support_change_language` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `change_language_notice` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `isolated_pkgs` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `appUpdateTime` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `serverVc` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `fromPage` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `fromPageArea` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `fromPageAreaPosition` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `lastDownloadTime` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `lastPauseTime` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `datafinder_game_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `appUpdateTime` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `datafinder_game_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `serverVc` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_34_35 = new Migration(34, 35) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `download_sub_status` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_35_36 = new Migration(35, 36) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `fromPageAreaPlacement` TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_36_37 = new Migration(36, 37) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `max_show_times` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `seat` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `max_show_times` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_37_38 = new Migration(37, 38) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // This step depends on `apps_language_package_info` existing. Because Room applies
            // steps in order, the 33→34 create always runs before it on any upgrade path that
            // passes through both.
            database.execSQL("ALTER TABLE `apps_language_package_info` ADD COLUMN `language_version` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_38_39 = new Migration(38, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `ss_param` TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_39_40 = new Migration(39, 40) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `apkname` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_40_41 = new Migration(40, 41) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // `apps` and `apps_native_white_game` receive the same three columns with the same
            // types and defaults, which keeps the two tables aligned for these fields.
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `buttonText` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `buttonStatus` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `webUrl` TEXT DEFAULT NULL");

            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `buttonText` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `buttonStatus` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `webUrl` TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_41_42 = new Migration(41, 42) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `is_guide_otherpkg` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_42_43 = new Migration(42, 43) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `resources` TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_43_44 = new Migration(43, 44) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `resourcesDownload` TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_44_45 = new Migration(44, 45) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The new table gets, in one statement, the same columns that `apps_native_white_game`
            // has built up by this point: its five base columns plus those added from 18→19
            // through 40→41, with matching types and defaults. After this step the two tables
            // drift apart: crash_app is added only here at 58→59, while yky_recommend and siyuInfo
            // go only to `apps_native_white_game`.
            database.execSQL("CREATE TABLE IF NOT EXISTS `start_page_native_game` (`package_name` TEXT NOT NULL," +
                    "`version_code` INTEGER NOT NULL,`is_white` INTEGER NOT NULL,`icon_path` TEXT," +
                    "`app_name` TEXT,`is_recommend` INTEGER NOT NULL DEFAULT 0,`size` INTEGER NOT NULL DEFAULT 0," +
                    "`apkFrom` INTEGER NOT NULL DEFAULT 0,`lowgms` INTEGER NOT NULL DEFAULT 0,`status` INTEGER NOT NULL DEFAULT 0," +
                    "`market_install_local` INTEGER NOT NULL DEFAULT 0,`auto_import` INTEGER NOT NULL DEFAULT 0," +
                    "`is_show` INTEGER NOT NULL DEFAULT 0,`free` INTEGER NOT NULL DEFAULT 0,`has_third_domin` INTEGER NOT NULL DEFAULT 0," +
                    "`download_button_visible` INTEGER NOT NULL DEFAULT 0,`subscribe` INTEGER NOT NULL DEFAULT 0," +
                    "`is_local_exist` INTEGER NOT NULL DEFAULT 0,`appUpdateTime` TEXT,`datafinder_game_id` TEXT,`serverVc` INTEGER NOT NULL DEFAULT 0," +
                    "`max_show_times` INTEGER NOT NULL DEFAULT 0,`seat` INTEGER NOT NULL DEFAULT 0," +
                    "`buttonText` TEXT,`buttonStatus` INTEGER NOT NULL DEFAULT 0,`webUrl` TEXT, PRIMARY KEY(`package_name`))");
            // `apps_native_game_type` was created at 3→4, so it exists by the time this step runs.
            database.execSQL("ALTER TABLE `apps_native_game_type` ADD COLUMN `accelerate` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_45_46 = new Migration(45, 46) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `start_pos_title` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `start_pos_content` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `start_pos` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_46_47 = new Migration(46, 47) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `sandbox` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_47_48 = new Migration(47, 48) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_delete_app` ADD COLUMN `icon_path` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_delete_app` ADD COLUMN `install_path` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_delete_app` ADD COLUMN `type` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_48_49 = new Migration(48, 49) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The default of 1 means every row already in `apps_started_info` counts as started
            // once after the upgrade, not zero times.
            database.execSQL("ALTER TABLE `apps_started_info` ADD COLUMN `start_count` INTEGER NOT NULL DEFAULT 1");
        }
    };
    public static final Migration MIGRATION_49_50 = new Migration(49, 50) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `support_screen_trans` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `screen_trans_from` TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_50_51 = new Migration(50, 51) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // fitMinVc goes to `apps_extra` and whenInstallOpVc to `apps` within one step, so both
            // tables reach version 51 together.
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `fitMinVc` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `whenInstallOpVc` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_51_52 = new Migration(51, 52) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `aclPkg` TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_52_53 = new Migration(52, 53) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `proxy_config_option` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_53_54 = new Migration(53, 54) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `yky_recommend` TEXT  DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `yky_recommend` TEXT  DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_54_55 = new Migration(54, 55) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing rows read -1 for app_or_game, the same sentinel style used for apk_from and
            // is_white at 11→12.
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `app_or_game` INTEGER NOT NULL DEFAULT -1");
        }
    };
    public static final Migration MIGRATION_55_56 = new Migration(55, 56) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `import_type` TEXT  DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `game_property_type` TEXT  DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_56_57 = new Migration(56, 57) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `use_op_res` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_57_58 = new Migration(57, 58) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The extra spaces around the column definition and the trailing space are ignored by
            // SQLite's parser.
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `process_progress`  INTEGER NOT NULL DEFAULT 0 ");
        }
    };

    public static final Migration MIGRATION_58_59 = new Migration(58, 59) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // crash_app is added only to `start_page_native_game`, not to
            // `apps_native_white_game`, even though the two tables shared a column set when
            // created.
            database.execSQL("ALTER TABLE `start_page_native_game` ADD COLUMN `crash_app` INTEGER NOT NULL  DEFAULT 0");
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `is_check_crash` INTEGER NOT NULL  DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_59_60 = new Migration(59, 60) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `network_config` TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_60_61 = new Migration(60, 61) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The default is computed at the moment this migration runs.
            // System.currentTimeMillis() / 1000 uses integer division down to whole seconds; for
            // example, 1234567 ms becomes 1234. That single constant is written into the column
            // definition, so every existing row gets the time of the upgrade rather than its own
            // install time, and later inserts that omit the column get that same fixed number.
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `installTime` INTEGER  NOT NULL DEFAULT "
                    + System.currentTimeMillis() / 1000);
            // `games` is keyed by apk_pkg. apk_name is NOT NULL with no default, so inserts have
            // to supply it, while game_type falls back to 0.
            database.execSQL("CREATE TABLE IF NOT EXISTS `games` (`apk_pkg` TEXT NOT NULL," +
                    "`game_id` INTEGER NOT NULL ," +
                    "`apk_name` TEXT NOT NULL," +
                    "`game_type` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`apk_pkg`))");
        }
    };

    public static final Migration MIGRATION_61_62 = new Migration(61, 62) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `agent_recharge` TEXT  DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_62_63 = new Migration(62, 63) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `installFlag` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_63_64 = new Migration(63, 64) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `isOpLy` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `game_tag` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_64_65 = new Migration(64, 65) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // With AUTOINCREMENT, SQLite records the highest id ever issued, so ids keep rising
            // and the id of a deleted draft is never handed out again. This is the one table here
            // without any package-based key.
            database.execSQL("CREATE TABLE IF NOT EXISTS `article_draft` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " `article_id` TEXT, `title` TEXT, `html` TEXT, `is_self_recommend` INTEGER NOT NULL DEFAULT 0," +
                    " `video` TEXT, `topics` TEXT, `datetime` INTEGER NOT NULL DEFAULT 0)");
        }
    };

    /**
     * The second table refers to rows of the first through belongToGameRecordId, which holds the
     * first table's id. There is no FOREIGN KEY clause, so SQLite neither checks that the id
     * exists nor removes file rows when their game row is deleted. The `group` column has to stay
     * backtick-quoted because GROUP is an SQL keyword.
     */
    public static final Migration MIGRATION_65_66 = new Migration(65, 66) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            //主表
            database.execSQL("CREATE TABLE IF NOT EXISTS `transfer_game_to_pc_record`" +
                    " (`id` INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,`packageName` TEXT NOT NULL," +
                    "`group` INTEGER NOT NULL ," +
                    "`gameName` TEXT ," +
                    "`iconPath` TEXT ," +
                    "`versionCode` INTEGER NOT NULL)");
            //辅表
            database.execSQL("CREATE TABLE IF NOT EXISTS `transfer_game_file_to_pc_record`" +
                    " (`id` INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "`belongToGameRecordId`  INTEGER NOT NULL," +
                    "`fileName` TEXT NOT NULL," +
                    "`fileType` TEXT NOT NULL ," +
                    "`filePath` TEXT NOT NULL," +
                    "`fileSize` INTEGER NOT NULL," +
                    "`fileCount` INTEGER NOT NULL," +
                    "`transferStatus` INTEGER NOT NULL)");
        }
    };
    public static final Migration MIGRATION_66_67 = new Migration(66, 67) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // With no NOT NULL and no DEFAULT, intro is null for every draft saved before this
            // step.
            database.execSQL("ALTER TABLE `article_draft` ADD COLUMN `intro` TEXT");
        }
    };

    public static final Migration MIGRATION_67_68 = new Migration(67, 68) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // piracyController is likewise nullable with no explicit default, so existing rows
            // read null.
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `piracyController` TEXT");
        }
    };

    public static final Migration MIGRATION_68_69 = new Migration(68, 69) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite type names are case-insensitive, so `Integer` here gives the same INTEGER
            // affinity as the upper-case spelling used elsewhere.
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `tagFlag` Integer NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_69_70 = new Migration(69, 70) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `floating_entrance` TEXT  DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_70_71 = new Migration(70, 71) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_native_game_type` ADD COLUMN `attr2` TEXT  DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_71_72 = new Migration(71, 72) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Both new columns default to -1, so started entries that predate this step read -1
            // for app_from and app_or_game.
            database.execSQL("ALTER TABLE `apps_started_info` ADD COLUMN `app_from` Integer NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE `apps_started_info` ADD COLUMN `app_or_game` Integer NOT NULL DEFAULT -1");
        }
    };

    public static final Migration MIGRATION_72_73 = new Migration(72, 73) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `udpBypass` Integer NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_73_74 = new Migration(73, 74) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `dual_channel` TEXT  DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_74_75 = new Migration(74, 75) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `apps_extra` ADD COLUMN `acc_detect_switch` Integer NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_75_76 = new Migration(75, 76) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The same siyuInfo column is added to `apps_native_white_game` and `apps` in this
            // last step, which brings the schema to version 76.
            database.execSQL("ALTER TABLE `apps_native_white_game` ADD COLUMN `siyuInfo` TEXT  DEFAULT NULL");
            database.execSQL("ALTER TABLE `apps` ADD COLUMN `siyuInfo` TEXT  DEFAULT NULL");
        }
    };

    /**
     * The concrete database class supplies each getter. The declared return type, not the method
     * name, decides which DAO a caller gets; for instance, getArticleDraftDao returns a WebDownDao
     * and getGameDao returns an ArticleDraftDao.
     */
    public abstract GaltenorAppInfoDao getAppDao();

    public abstract AppExtraDao getAppExtraDao();

    public abstract AppNativeGametypeDao getNativeGameTypeDao();

    public abstract AppNativeInfoDao getNativeInfoDao();

    public abstract AppNativeImportWhiteGameDao getNativeWhiteGameDao();

    /**
     * 删除应用记录
     */
    public abstract DeleteAppDao getDeleteAppDao();


    /**
     * 买断应用记录
     */
    public abstract AppBuyDao getPListDao();

    public abstract AppLocalInfoDao getLocalInfoDao();

    public abstract AppStartedInfoDao getStartedInfoDao();

    public abstract
    WebDownDao getArticleDraftDao();

    public abstract StartPageDao getStartPageNativeGameDao();

    public abstract Trans2PCDao getTransferGameRecordDao();

    public abstract LanguagePackageDao getLanguagePackageInfoDao();

    public abstract ArticleDraftDao getGameDao();

    /**
     * This override replaces only the Runnable form of runInTransaction. The Callable form still
     * passes exceptions to its caller.
     */
    @Override
    public void runInTransaction(Runnable body) {
        try {
            // The superclass begins a transaction, runs body, marks the transaction successful and
            // then ends it. When body throws, the success mark is never set, so ending the
            // transaction rolls back everything body wrote.
            super.runInTransaction(body);
        } catch (RuntimeException e) {
            // The exception is consumed here, so the caller returns normally and cannot tell that
            // a rollback happened. Only the message is logged, without a stack trace, and a null
            // message logs as "null". Errors are not RuntimeExceptions, so they still propagate.
            Log.e("AppDatabase", "failed in runInTransaction : " + e.getMessage());
        }
    }
}
