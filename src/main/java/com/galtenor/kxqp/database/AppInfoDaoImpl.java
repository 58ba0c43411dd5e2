/*
 * Saves app records to the `apps` SQLite table through Room and loads them back, turning each
 * GaltenorAppInfo into one 60-column row and back again. Writes use three prepared statements
 * built once in the constructor: an insert-or-replace adapter, an update adapter that matches rows
 * on package_name, and a shared delete statement. Each write runs in a Room transaction that
 * commits only if the statement finishes without throwing. Reads use one of three SQL strings,
 * find each column's cursor position by name, and copy every row field by field, with two
 * object-valued columns passing through the converter fields and three boolean fields stored as 0
 * or 1. The blocking methods first check that they are not called from inside a suspending Room
 * transaction, while the two LiveData methods keep one bound query and rerun it whenever Room
 * records a write to `apps`.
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

import com.galtenor.kxqp.bitmap.model.SiyuInfoCovert;
import com.galtenor.kxqp.bitmap.model.YKYRecommendInfoCovert;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data-access object for the `apps` table. Every write binds the same 60 columns in one fixed
 * order, and every read maps those 60 columns back onto GaltenorAppInfo. The column list in
 * each SQL string, the bind indices and all five read-back blocks must change together whenever a
 * column is added, removed or renamed. Several fields live under columns with other names:
 * getGameId under `id`, appId under `play_id`, yalp_type under `play_type`, getOnline under
 * `play_tag`, getTogp under `google_play_mark`, downloadButtonVisible under `can_download`,
 * whenInstalledOpVc under `whenInstallOpVc`, isLy under `isOpLy`, and currnetPos under
 * `download_position`. Renaming one of those fields must leave the column name as it is, or
 * existing rows stop mapping. The unchecked warning is suppressed because the adapter fields are
 * declared with raw types.
 */
@SuppressWarnings("unchecked")
public final class AppInfoDaoImpl implements GaltenorAppInfoDao {

    /**
     * The Room database behind every statement and query here: its transaction calls wrap each
     * write, and its invalidation tracker decides when the two LiveData queries reload.
     */
    private final RoomDatabase database;
    /**
     * Reusable insert path: Room prepares the INSERT returned by createQuery and calls bind on it
     * for each object passed to insert, so that SQL text and bind must always agree.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Runs the UPDATE from its createQuery once per object passed to handle, binding 61 arguments:
     * the 60 SET values in column order, then the package name for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Holds the compiled DELETE so repeated deletes can reuse one statement; each caller must
     * acquire it, bind, execute and release it in that order.
     */
    private final SharedSQLiteStatement deleteStatement;
    /**
     * One converter instance per DAO, shared by both bind methods and all five read paths for the
     * yky_recommend column. The same object turns the value into text on write and text back into
     * a value on read, so the two directions must stay compatible or rows already stored will no
     * longer read back.
     */
    private final YKYRecommendInfoCovert ykyRecommendConverter = new YKYRecommendInfoCovert();
    /**
     * Same role as the field above for the siyuInfo column: objToString supplies bind index 59 on
     * every write, and stringToObj rebuilds siyuInfo on every read.
     */
    private final SiyuInfoCovert siyuInfoConverter = new SiyuInfoCovert();

    /**
     * Only connects the three write statements to the given database; no SQL runs here, and the
     * read queries are built fresh on each call instead of being held in fields.
     */
    public AppInfoDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Maps one GaltenorAppInfo onto the 60 placeholders of the INSERT below. Index n in
        // bind is the n-th column named in the SQL.
        this.insertAdapter = new EntityInsertionAdapter<GaltenorAppInfo>(database) {
            // Room asks for this SQL when it prepares the insert statement, and it reuses that
            // statement for later inserts through the same adapter.
            @Override
            public String createQuery() {
                // OR REPLACE means that a row conflicting with the new one on a key or unique
                // constraint is removed and the new row is written whole, so all 60 columns take
                // the object's current values. A field left at its default overwrites what was
                // stored; for example, if an existing row conflicts and the new object holds
                // downloadStatus 0, the stored download_status becomes 0.
                return "INSERT OR REPLACE INTO `apps`(`package_name`,`id`,`app_name`,`icon_path`,`download_source`,`version_code`,`install_path`,`app_type`,`download_status`,`download_sub_status`,`download_progress`,`process_progress`,`play_id`,`play_type`,`play_split`,`play_delta`,`main_obb`,`patch_obb`,`play_tag`,`main_obb_version`,`patch_obb_version`,`download_position`,`download_size`,`description`,`score_star_num`,`version_name`,`shortcut_type`,`download_special_source`,`google_play_mark`,`market_install_local`,`market_install_local_upload`,`apk_from`,`app_or_game`,`is_white`,`can_download`,`download_for_update`,`have_gp_confirmed`,`install_from`,`last_install_from_gp`,`appUpdateTime`,`serverVc`,`fromPage`,`fromPageArea`,`fromPageAreaPosition`,`fromPageAreaPlacement`,`lastDownloadTime`,`lastPauseTime`,`installTime`,`datafinder_game_id`,`game_tag`,`buttonText`,`buttonStatus`,`webUrl`,`resourcesDownload`,`whenInstallOpVc`,`isOpLy`,`max_show_times`,`yky_recommend`,`siyuInfo`,`stream`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholders are 1-based, and each value goes to the position its column holds in
            // the list above. Nullable strings go through bindNull because the platform string
            // binder throws on a null value, while primitive fields always bind a number.
            @Override
            public void bind(SupportSQLiteStatement stmt, GaltenorAppInfo value) {
                // Column 1, package_name, is also the key that update and deleteByPackageName
                // match with "=". A null here stores NULL, and NULL never equals a bound value, so
                // neither method can reach such a row afterwards.
                if (value.appPackageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.appPackageName);
                }
                // getGameId is called once for the null test and again for the bind, so the value
                // bound is whatever the second call returns.
                if (value.getGameId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getGameId());
                }
                // app_name, like every nullable String in this method, uses the same two-branch
                // pattern; calling bindString directly with a null name would throw instead of
                // storing NULL.
                if (value.appName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.appName);
                }
                // The icon path comes from getIconPath here and returns through setIconPath on
                // every read, so the getter and setter must describe the same value.
                if (value.getIconPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getIconPath());
                }
                // download_source is stored as text or NULL; nothing here checks its content, so
                // any string the object holds is written unchanged.
                if (value.downloadSource == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.downloadSource);
                }
                // Read paths fetch version_code with getInt, so only values within int range
                // survive the round trip. For example, 120 is bound as 120 and read back as 120,
                // while a stored 3000000000 would not come back as written.
                stmt.bindLong(6, value.getVersionCode());
                if (value.path == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.path);
                }
                // gameType is written to the app_type column, and the read paths copy that column
                // back into gameType.
                if (value.gameType == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.gameType);
                }
                // Columns 9 to 12 come from primitive values, so they never bind NULL; a field the
                // object never set is stored as whatever value it holds by default.
                stmt.bindLong(9, value.downloadStatus);
                stmt.bindLong(10, value.downloadSubStatus);
                stmt.bindLong(11, value.downloadProress);
                stmt.bindLong(12, value.getProcessProgress());
                // appId and yalp_type are primitive too, so a missing value is stored as a number
                // rather than NULL, and reads restore them with getInt.
                stmt.bindLong(13, value.appId);
                stmt.bindLong(14, value.yalp_type);
                // play_split and play_delta are nullable strings; a NULL stored here comes back as
                // null through getString, so the absence of a value survives the round trip.
                if (value.yalpSplit == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.yalpSplit);
                }
                if (value.yalpDelta == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.yalpDelta);
                }
                // mainObb and patchObb are text or NULL; their version numbers are stored
                // separately, as integers, at indices 20 and 21.
                if (value.mainObb == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.mainObb);
                }
                if (value.patchObb == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.patchObb);
                }
                // Index 19 receives getOnline(), and the reads pass the same column to setOnline,
                // so changing one side without the other breaks the round trip.
                stmt.bindLong(19, value.getOnline());
                stmt.bindLong(20, value.mainObbVer);
                stmt.bindLong(21, value.patchObbVer);
                // currnetPos and size are read back with getLong, so large values such as
                // 5000000000 survive in full, unlike the columns that are read with getInt.
                stmt.bindLong(22, value.currnetPos);
                stmt.bindLong(23, value.size);
                // The description comes from getDesc and returns through setDesc; a null result
                // binds NULL like the other strings.
                if (value.getDesc() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getDesc());
                }
                // score_star_num is the only column bound as a floating-point value, and the reads
                // use getDouble, so a rating such as 4.5 comes back as 4.5.
                stmt.bindDouble(25, value.getStar());
                if (value.versionName == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.versionName);
                }
                // Indices 27 to 35 are all primitive int values written as numbers; the reads map
                // them back with getInt in the same order, through setters for togp and appOrGame
                // and directly for the rest.
                stmt.bindLong(27, value.shortcut_type);
                stmt.bindLong(28, value.download_special_source);
                stmt.bindLong(29, value.getTogp());
                stmt.bindLong(30, value.market_install_local);
                stmt.bindLong(31, value.market_install_local_upload);
                // apkFrom goes to apk_from and is read back with getInt; reading it as a long
                // would change nothing for values in int range.
                stmt.bindLong(32, value.apkFrom);
                stmt.bindLong(33, value.getAppOrGame());
                stmt.bindLong(34, value.isWhite);
                stmt.bindLong(35, value.downloadButtonVisible);
                // The boolean downloadForUpdate is stored as 1 for true and 0 for false. The reads
                // treat any non-zero value as true, so a row holding 2 reads back as true and is
                // rewritten as 1 on the next save.
                final int _tmp;
                _tmp = value.downloadForUpdate ? 1 : 0;
                stmt.bindLong(36, _tmp);
                // haveGpConfirmed uses the same 1/0 encoding, and the reads test it with "!= 0".
                final int _tmp_1;
                _tmp_1 = value.haveGpConfirmed ? 1 : 0;
                stmt.bindLong(37, _tmp_1);
                // install_from gets getInstallFrom(), and the reads restore it through
                // setInstallFrom.
                stmt.bindLong(38, value.getInstallFrom());
                stmt.bindLong(39, value.last_install_from_gp);
                // appUpdateTime is a String field and is bound as text or NULL, unlike the time
                // columns at 46 to 48, which are bound as numbers.
                if (value.appUpdateTime == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.appUpdateTime);
                }
                stmt.bindLong(41, value.serverVc);
                // fromPage, fromPageArea and fromPageAreaPlacement are text, while
                // fromPageAreaPosition between them is an int, so the pattern switches to bindLong
                // at index 44 and back to text at 45.
                if (value.fromPage == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.fromPage);
                }
                if (value.fromPageArea == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.fromPageArea);
                }
                // fromPageAreaPosition is primitive and is always bound, even when the text
                // columns around it are NULL.
                stmt.bindLong(44, value.fromPageAreaPosition);
                if (value.fromPageAreaPlacement == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindString(45, value.fromPageAreaPlacement);
                }
                // lastDownloadTime, lastPauseTime and installTime are read back with getLong,
                // which keeps their full 64-bit range; installTime is also the sort key of
                // queryAllSnapshot, so the value written here decides an app's place in that list.
                stmt.bindLong(46, value.lastDownloadTime);
                stmt.bindLong(47, value.lastPauseTime);
                stmt.bindLong(48, value.getInstallTime());
                // datafinder_game_id is its own text column, separate from the id column filled at
                // index 2.
                if (value.datafinder_game_id == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.datafinder_game_id);
                }
                if (value.game_tag == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindString(50, value.game_tag);
                }
                // buttonText is text or NULL, while buttonStatus at the next index is always a
                // number.
                if (value.buttonText == null) {
                    stmt.bindNull(51);
                } else {
                    stmt.bindString(51, value.buttonText);
                }
                // buttonStatus is primitive and always bound as a number.
                stmt.bindLong(52, value.buttonStatus);
                if (value.webUrl == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, value.webUrl);
                }
                // resourcesDownload is stored as plain text or NULL; any structure inside the
                // string is not checked here.
                if (value.resourcesDownload == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, value.resourcesDownload);
                }
                // Indices 55 to 57 are primitive ints bound with bindLong and read with getInt.
                stmt.bindLong(55, value.whenInstalledOpVc);
                stmt.bindLong(56, value.isLy);
                stmt.bindLong(57, value.maxShowTimes);
                // The object from getYkyRecommendInfo is turned into text by the shared converter
                // before binding. Whatever the converter returns, including null, decides between
                // bindString and bindNull; this method never inspects the object itself.
                final String _tmp_2 = ykyRecommendConverter.objToString(value.getYkyRecommendInfo());
                if (_tmp_2 == null) {
                    stmt.bindNull(58);
                } else {
                    stmt.bindString(58, _tmp_2);
                }
                // siyuInfo goes through its own converter in the same way; the result is held in a
                // local so the converter runs once per bind.
                final String tmpSiyuInfo = siyuInfoConverter.objToString(value.siyuInfo);
                if (tmpSiyuInfo == null) {
                    stmt.bindNull(59);
                } else {
                    stmt.bindString(59, tmpSiyuInfo);
                }
                // isStream() becomes 1 or 0 in the last column. Index 60 is the final placeholder,
                // so a new column appended to the SQL list takes index 61 here and leaves the
                // earlier indices unchanged.
                final int tmpStream = value.isStream() ? 1 : 0;
                stmt.bindLong(60, tmpStream);
            }
        };
        // The update adapter's SQL names the same 60 columns as the insert, in the same order,
        // plus the WHERE key, so its bind differs from the insert's only in the final step.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<GaltenorAppInfo>(database) {
            // Room prepares this SQL once for the adapter and reuses it across handle calls.
            @Override
            public String createQuery() {
                // OR ABORT: if the new values break a constraint, the statement throws and its
                // change is undone, and because update then never reaches setTransactionSuccessful
                // the enclosing transaction rolls back too. An UPDATE that matches no row changes
                // nothing and raises no error, so updating an app that was never inserted leaves
                // the table unchanged.
                return "UPDATE OR ABORT `apps` SET `package_name` = ?,`id` = ?,`app_name` = ?,`icon_path` = ?,`download_source` = ?,`version_code` = ?,`install_path` = ?,`app_type` = ?,`download_status` = ?,`download_sub_status` = ?,`download_progress` = ?,`process_progress` = ?,`play_id` = ?,`play_type` = ?,`play_split` = ?,`play_delta` = ?,`main_obb` = ?,`patch_obb` = ?,`play_tag` = ?,`main_obb_version` = ?,`patch_obb_version` = ?,`download_position` = ?,`download_size` = ?,`description` = ?,`score_star_num` = ?,`version_name` = ?,`shortcut_type` = ?,`download_special_source` = ?,`google_play_mark` = ?,`market_install_local` = ?,`market_install_local_upload` = ?,`apk_from` = ?,`app_or_game` = ?,`is_white` = ?,`can_download` = ?,`download_for_update` = ?,`have_gp_confirmed` = ?,`install_from` = ?,`last_install_from_gp` = ?,`appUpdateTime` = ?,`serverVc` = ?,`fromPage` = ?,`fromPageArea` = ?,`fromPageAreaPosition` = ?,`fromPageAreaPlacement` = ?,`lastDownloadTime` = ?,`lastPauseTime` = ?,`installTime` = ?,`datafinder_game_id` = ?,`game_tag` = ?,`buttonText` = ?,`buttonStatus` = ?,`webUrl` = ?,`resourcesDownload` = ?,`whenInstallOpVc` = ?,`isOpLy` = ?,`max_show_times` = ?,`yky_recommend` = ?,`siyuInfo` = ?,`stream` = ? WHERE `package_name` = ?";
            }

            // Indices 1 to 60 are the SET values and must match the insert's bind exactly; index
            // 61 is the WHERE argument.
            @Override
            public void bind(SupportSQLiteStatement stmt, GaltenorAppInfo value) {
                // package_name is set to the same value that the WHERE clause matches, so the key
                // of the updated row never changes; this statement cannot move a row to a new
                // package name.
                if (value.appPackageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.appPackageName);
                }
                // getGameId is read twice here as well, once for the null test and once for the
                // value bound.
                if (value.getGameId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getGameId());
                }
                if (value.appName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.appName);
                }
                if (value.getIconPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getIconPath());
                }
                if (value.downloadSource == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.downloadSource);
                }
                // Same column as index 6 of the insert, with the same getInt read-back range
                // limit.
                stmt.bindLong(6, value.getVersionCode());
                if (value.path == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.path);
                }
                if (value.gameType == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.gameType);
                }
                // The download state columns 9 to 12 are rewritten on every update, so saving new
                // progress means writing the whole object back, not only the changed counter.
                stmt.bindLong(9, value.downloadStatus);
                stmt.bindLong(10, value.downloadSubStatus);
                stmt.bindLong(11, value.downloadProress);
                stmt.bindLong(12, value.getProcessProgress());
                stmt.bindLong(13, value.appId);
                stmt.bindLong(14, value.yalp_type);
                // A null play_split on the object clears the stored value to NULL; an update never
                // keeps an old value for a null field.
                if (value.yalpSplit == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.yalpSplit);
                }
                if (value.yalpDelta == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.yalpDelta);
                }
                // mainObb and patchObb behave as in the insert: a null field binds NULL and erases
                // the stored text.
                if (value.mainObb == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.mainObb);
                }
                if (value.patchObb == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.patchObb);
                }
                // Index 19 again takes getOnline(), so a value changed through setOnline reaches
                // the stored row only through a later update or insert.
                stmt.bindLong(19, value.getOnline());
                stmt.bindLong(20, value.mainObbVer);
                stmt.bindLong(21, value.patchObbVer);
                stmt.bindLong(22, value.currnetPos);
                stmt.bindLong(23, value.size);
                // The description is overwritten with getDesc() on each update, including when it
                // returns null.
                if (value.getDesc() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getDesc());
                }
                stmt.bindDouble(25, value.getStar());
                if (value.versionName == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.versionName);
                }
                // The primitive columns 27 to 35 are always written, so an update cannot leave any
                // of them at their stored value.
                stmt.bindLong(27, value.shortcut_type);
                stmt.bindLong(28, value.download_special_source);
                stmt.bindLong(29, value.getTogp());
                stmt.bindLong(30, value.market_install_local);
                stmt.bindLong(31, value.market_install_local_upload);
                stmt.bindLong(32, value.apkFrom);
                stmt.bindLong(33, value.getAppOrGame());
                stmt.bindLong(34, value.isWhite);
                stmt.bindLong(35, value.downloadButtonVisible);
                // The booleans must use the same 1/0 form as the insert so that a row reads the
                // same whichever statement wrote it last.
                final int _tmp;
                _tmp = value.downloadForUpdate ? 1 : 0;
                stmt.bindLong(36, _tmp);
                final int _tmp_1;
                _tmp_1 = value.haveGpConfirmed ? 1 : 0;
                stmt.bindLong(37, _tmp_1);
                stmt.bindLong(38, value.getInstallFrom());
                stmt.bindLong(39, value.last_install_from_gp);
                // appUpdateTime is overwritten like every other text column; it is not set
                // automatically on update.
                if (value.appUpdateTime == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.appUpdateTime);
                }
                stmt.bindLong(41, value.serverVc);
                if (value.fromPage == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.fromPage);
                }
                if (value.fromPageArea == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.fromPageArea);
                }
                // fromPageAreaPosition is always bound as a number, while the text fields around
                // it may become NULL.
                stmt.bindLong(44, value.fromPageAreaPosition);
                if (value.fromPageAreaPlacement == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindString(45, value.fromPageAreaPlacement);
                }
                stmt.bindLong(46, value.lastDownloadTime);
                stmt.bindLong(47, value.lastPauseTime);
                stmt.bindLong(48, value.getInstallTime());
                // datafinder_game_id, game_tag, buttonText, webUrl and resourcesDownload follow
                // the same null-to-NULL pattern as in the insert.
                if (value.datafinder_game_id == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.datafinder_game_id);
                }
                if (value.game_tag == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindString(50, value.game_tag);
                }
                if (value.buttonText == null) {
                    stmt.bindNull(51);
                } else {
                    stmt.bindString(51, value.buttonText);
                }
                stmt.bindLong(52, value.buttonStatus);
                if (value.webUrl == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, value.webUrl);
                }
                if (value.resourcesDownload == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, value.resourcesDownload);
                }
                // Indices 55 to 57 mirror the insert; a mismatch between the two binds would make
                // updated rows read back differently from inserted ones.
                stmt.bindLong(55, value.whenInstalledOpVc);
                stmt.bindLong(56, value.isLy);
                stmt.bindLong(57, value.maxShowTimes);
                // The converters run on every update even when the nested values did not change,
                // because the whole row is rewritten.
                final String _tmp_2 = ykyRecommendConverter.objToString(value.getYkyRecommendInfo());
                if (_tmp_2 == null) {
                    stmt.bindNull(58);
                } else {
                    stmt.bindString(58, _tmp_2);
                }
                // The siyuInfo text is recomputed from the current object, so an update saves
                // whatever state that object holds at this moment.
                final String tmpSiyuInfo = siyuInfoConverter.objToString(value.siyuInfo);
                if (tmpSiyuInfo == null) {
                    stmt.bindNull(59);
                } else {
                    stmt.bindString(59, tmpSiyuInfo);
                }
                // Index 60 closes the SET list; the next index belongs to the WHERE clause.
                final int tmpStream = value.isStream() ? 1 : 0;
                stmt.bindLong(60, tmpStream);
                // Index 61 binds the WHERE clause and must stay the last index: appending a column
                // to the SET list moves it to 62. A null package name binds NULL, and package_name
                // = NULL is never true, so the update then changes no row.
                if (value.appPackageName == null) {
                    stmt.bindNull(61);
                } else {
                    stmt.bindString(61, value.appPackageName);
                }
            }
        };
        // SharedSQLiteStatement compiles this SQL once and lends that statement to one caller at a
        // time; calling acquire while it is in use yields a separate, freshly compiled statement.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // "=" matches the package name exactly, so only that app's row is deleted.
                final String _query = "delete from apps where package_name = ?";
                return _query;
            }
        };
    }

    /**
     * Wraps a single insert in its own transaction. If bind, a converter or the insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back, so no partial row is left
     * behind.
     */
    @Override
    public void insert(final GaltenorAppInfo info) {
        // Throws if called from inside a suspending Room transaction, a context where blocking
        // database calls are not allowed.
        database.assertNotSuspendingTransaction();
        // Opened after the guard; if a transaction is already open on this thread, this one nests
        // inside it and its work commits only when the outer transaction does.
        database.beginTransaction();
        try {
            // The adapter binds the 60 values and runs the statement; callers are not told whether
            // a conflicting row was replaced.
            insertAdapter.insert(info);
            // Marks success only after the insert has returned; an exception skips this line.
            database.setTransactionSuccessful();
        } finally {
            // Runs on every path, committing when success was marked and rolling back otherwise.
            database.endTransaction();
        }
    }

    /**
     * Returns nothing, so callers cannot tell an update that matched a row from one that found no
     * row with this package name.
     */
    @Override
    public void update(final GaltenorAppInfo info) {
        // Same suspending-transaction guard as insert, checked before any transaction is opened.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds the object through the update adapter and runs the statement once; the
            // count of changed rows it returns is not used.
            updateAdapter.handle(info);
            database.setTransactionSuccessful();
        } finally {
            // Ends the transaction whether or not handle threw, so the database is never left
            // inside an open transaction.
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<GaltenorAppInfo> infos) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handleMultiple(infos);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the row whose package_name equals the argument.
     */
    @Override
    public void deleteByPackageName(final String packageName) {
        // Same guard as the writes above, checked before the shared statement is taken, so a
        // rejected call holds nothing that needs releasing.
        database.assertNotSuspendingTransaction();
        // Takes the shared compiled statement. It must go back through release in the finally
        // block below, or later deletes will each compile a fresh statement.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        // The SQL has a single placeholder, so the argument index is always 1.
        int _argIndex = 1;
        // A null argument binds NULL, and `= NULL` is never true, so nothing is deleted.
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        // The transaction begins after binding; binding touches no table, so only the execute
        // needs to sit inside it.
        database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, which is not used here;
            // deleting a package that is not stored is a silent no-op.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // Commits when success was marked and rolls back when the delete threw.
            database.endTransaction();
            // Released after endTransaction, so the statement stays reserved until the delete has
            // been committed or rolled back; the finally also releases it when the execute throws.
            deleteStatement.release(_stmt);
        }
    }

    /**
     * Reads every row of apps into a new list, in whatever order SQLite returns them, since the
     * SQL has no ORDER BY; an empty table gives an empty list, never null.
     */
    @Override
    public List<GaltenorAppInfo> queryAll() {
        final String _sql = "select * from apps";
        // A pooled query object with no arguments; it must be released in the finally block below,
        // or it never returns to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // Each index is looked up by name once per query, not once per row, so SELECT * column
            // order does not matter. A missing column makes getColumnIndexOrThrow throw, so a
            // renamed column fails the whole read instead of quietly yielding defaults.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfDownloadSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_source");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
            final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
            final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
            final int _cursorIndexOfDownloadSubStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_sub_status");
            final int _cursorIndexOfDownloadProress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
            final int _cursorIndexOfProcessProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "process_progress");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "play_id");
            final int _cursorIndexOfYalpType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
            final int _cursorIndexOfYalpSplit = CursorUtil.getColumnIndexOrThrow(_cursor, "play_split");
            final int _cursorIndexOfYalpDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "play_delta");
            final int _cursorIndexOfMainObb = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb");
            final int _cursorIndexOfPatchObb = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb");
            // play_tag is looked up here and later passed to setOnline; renaming that column means
            // changing this string in all five read paths.
            final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "play_tag");
            final int _cursorIndexOfMainObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb_version");
            final int _cursorIndexOfPatchObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb_version");
            final int _cursorIndexOfCurrnetPos = CursorUtil.getColumnIndexOrThrow(_cursor, "download_position");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfStar = CursorUtil.getColumnIndexOrThrow(_cursor, "score_star_num");
            final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
            final int _cursorIndexOfShortcutType = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_type");
            final int _cursorIndexOfDownloadSpecialSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_special_source");
            final int _cursorIndexOfTogp = CursorUtil.getColumnIndexOrThrow(_cursor, "google_play_mark");
            final int _cursorIndexOfMarketInstallLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local");
            final int _cursorIndexOfMarketInstallLocalUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local_upload");
            final int _cursorIndexOfApkFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "apk_from");
            final int _cursorIndexOfAppOrGame = CursorUtil.getColumnIndexOrThrow(_cursor, "app_or_game");
            final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
            final int _cursorIndexOfDownloadButtonVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "can_download");
            final int _cursorIndexOfDownloadForUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "download_for_update");
            final int _cursorIndexOfHaveGpConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "have_gp_confirmed");
            final int _cursorIndexOfInstallFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "install_from");
            final int _cursorIndexOfLastInstallFromGp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_install_from_gp");
            final int _cursorIndexOfAppUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
            final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
            final int _cursorIndexOfFromPage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPage");
            final int _cursorIndexOfFromPageArea = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageArea");
            final int _cursorIndexOfFromPageAreaPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPosition");
            final int _cursorIndexOfFromPageAreaPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPlacement");
            final int _cursorIndexOfLastDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDownloadTime");
            final int _cursorIndexOfLastPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPauseTime");
            final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "installTime");
            final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
            final int _cursorIndexOfGameTag = CursorUtil.getColumnIndexOrThrow(_cursor, "game_tag");
            final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
            final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
            final int _cursorIndexOfResourcesDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "resourcesDownload");
            final int _cursorIndexOfWhenInstalledOpVc = CursorUtil.getColumnIndexOrThrow(_cursor, "whenInstallOpVc");
            final int _cursorIndexOfIsLy = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpLy");
            final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
            final int _cursorIndexOfYkyRecommendInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "yky_recommend");
            final int _cursorIndexOfSiyuInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "siyuInfo");
            final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
            // Sized to the row count; for example, a cursor over 3 rows gives capacity 3, so the
            // loop adds without the list growing.
            final List<GaltenorAppInfo> _result = new ArrayList<GaltenorAppInfo>(_cursor.getCount());
            // A new cursor sits before its first row, so the first moveToNext lands on the first
            // row and the loop ends after the last; zero rows skip the body entirely.
            while (_cursor.moveToNext()) {
                final GaltenorAppInfo _item;
                // Each row gets a fresh object; fields not backed by a column keep whatever the
                // constructor gives them.
                _item = new GaltenorAppInfo();
                final String _tmpAppPackageName;
                _tmpAppPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.appPackageName = _tmpAppPackageName;
                final String _tmpGameId;
                _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
                // Some columns arrive through setters such as setGameId, setIconPath and
                // setVersionCode, and others through direct field writes; any logic inside those
                // setters runs for every loaded row.
                _item.setGameId(_tmpGameId);
                final String _tmpAppName;
                _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
                _item.appName = _tmpAppName;
                final String _tmpIconPath;
                _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
                _item.setIconPath(_tmpIconPath);
                final String _tmpDownloadSource;
                _tmpDownloadSource = _cursor.getString(_cursorIndexOfDownloadSource);
                _item.downloadSource = _tmpDownloadSource;
                final int _tmpVersionCode;
                _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                // version_code arrives as an int from getInt and is handed to setVersionCode.
                _item.setVersionCode(_tmpVersionCode);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _item.path = _tmpPath;
                final String _tmpGameType;
                _tmpGameType = _cursor.getString(_cursorIndexOfGameType);
                _item.gameType = _tmpGameType;
                final int _tmpDownloadStatus;
                _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                _item.downloadStatus = _tmpDownloadStatus;
                final int _tmpDownloadSubStatus;
                _tmpDownloadSubStatus = _cursor.getInt(_cursorIndexOfDownloadSubStatus);
                _item.downloadSubStatus = _tmpDownloadSubStatus;
                final int _tmpDownloadProress;
                _tmpDownloadProress = _cursor.getInt(_cursorIndexOfDownloadProress);
                _item.downloadProress = _tmpDownloadProress;
                final int _tmpProcessProgress;
                _tmpProcessProgress = _cursor.getInt(_cursorIndexOfProcessProgress);
                // process_progress goes through setProcessProgress, pairing with
                // getProcessProgress at bind index 12.
                _item.setProcessProgress(_tmpProcessProgress);
                final int _tmpAppId;
                _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
                _item.appId = _tmpAppId;
                final int _tmpYalpType;
                _tmpYalpType = _cursor.getInt(_cursorIndexOfYalpType);
                _item.yalp_type = _tmpYalpType;
                final String _tmpYalpSplit;
                _tmpYalpSplit = _cursor.getString(_cursorIndexOfYalpSplit);
                _item.yalpSplit = _tmpYalpSplit;
                final String _tmpYalpDelta;
                _tmpYalpDelta = _cursor.getString(_cursorIndexOfYalpDelta);
                _item.yalpDelta = _tmpYalpDelta;
                final String _tmpMainObb;
                _tmpMainObb = _cursor.getString(_cursorIndexOfMainObb);
                _item.mainObb = _tmpMainObb;
                final String _tmpPatchObb;
                _tmpPatchObb = _cursor.getString(_cursorIndexOfPatchObb);
                _item.patchObb = _tmpPatchObb;
                final int _tmpOnline;
                _tmpOnline = _cursor.getInt(_cursorIndexOfOnline);
                // play_tag feeds setOnline, matching the getOnline value bound at index 19 on
                // write.
                _item.setOnline(_tmpOnline);
                final int _tmpMainObbVer;
                _tmpMainObbVer = _cursor.getInt(_cursorIndexOfMainObbVer);
                _item.mainObbVer = _tmpMainObbVer;
                final int _tmpPatchObbVer;
                _tmpPatchObbVer = _cursor.getInt(_cursorIndexOfPatchObbVer);
                _item.patchObbVer = _tmpPatchObbVer;
                final long _tmpCurrnetPos;
                _tmpCurrnetPos = _cursor.getLong(_cursorIndexOfCurrnetPos);
                // download_position is read with getLong into currnetPos; reading it with getInt
                // would cut off values above 2147483647.
                _item.currnetPos = _tmpCurrnetPos;
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _item.size = _tmpSize;
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _item.setDesc(_tmpDesc);
                final double _tmpStar;
                _tmpStar = _cursor.getDouble(_cursorIndexOfStar);
                // getDouble restores the star rating written with bindDouble, with no rounding on
                // the way.
                _item.setStar(_tmpStar);
                final String _tmpVersionName;
                _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                _item.versionName = _tmpVersionName;
                final int _tmpShortcut_type;
                _tmpShortcut_type = _cursor.getInt(_cursorIndexOfShortcutType);
                _item.shortcut_type = _tmpShortcut_type;
                final int _tmpDownload_special_source;
                _tmpDownload_special_source = _cursor.getInt(_cursorIndexOfDownloadSpecialSource);
                _item.download_special_source = _tmpDownload_special_source;
                final int _tmpTogp;
                _tmpTogp = _cursor.getInt(_cursorIndexOfTogp);
                // google_play_mark returns through setTogp, pairing with getTogp on write.
                _item.setTogp(_tmpTogp);
                final int _tmpMarket_install_local;
                _tmpMarket_install_local = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                _item.market_install_local = _tmpMarket_install_local;
                final int _tmpMarket_install_local_upload;
                _tmpMarket_install_local_upload = _cursor.getInt(_cursorIndexOfMarketInstallLocalUpload);
                _item.market_install_local_upload = _tmpMarket_install_local_upload;
                final int _tmpApkFrom;
                _tmpApkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                _item.apkFrom = _tmpApkFrom;
                final int _tmpAppOrGame;
                _tmpAppOrGame = _cursor.getInt(_cursorIndexOfAppOrGame);
                _item.setAppOrGame(_tmpAppOrGame);
                final int _tmpIsWhite;
                _tmpIsWhite = _cursor.getInt(_cursorIndexOfIsWhite);
                _item.isWhite = _tmpIsWhite;
                final int _tmpDownloadButtonVisible;
                _tmpDownloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                _item.downloadButtonVisible = _tmpDownloadButtonVisible;
                final boolean _tmpDownloadForUpdate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDownloadForUpdate);
                // Any non-zero stored value counts as true: 1 and 7 both give true, and only 0
                // gives false.
                _tmpDownloadForUpdate = _tmp != 0;
                _item.downloadForUpdate = _tmpDownloadForUpdate;
                final boolean _tmpHaveGpConfirmed;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHaveGpConfirmed);
                // haveGpConfirmed uses the same non-zero test.
                _tmpHaveGpConfirmed = _tmp_1 != 0;
                _item.haveGpConfirmed = _tmpHaveGpConfirmed;
                final int _tmpInstallFrom;
                _tmpInstallFrom = _cursor.getInt(_cursorIndexOfInstallFrom);
                // install_from is restored through setInstallFrom, not by a direct field write.
                _item.setInstallFrom(_tmpInstallFrom);
                final int _tmpLast_install_from_gp;
                _tmpLast_install_from_gp = _cursor.getInt(_cursorIndexOfLastInstallFromGp);
                _item.last_install_from_gp = _tmpLast_install_from_gp;
                final String _tmpAppUpdateTime;
                _tmpAppUpdateTime = _cursor.getString(_cursorIndexOfAppUpdateTime);
                _item.appUpdateTime = _tmpAppUpdateTime;
                final int _tmpServerVc;
                _tmpServerVc = _cursor.getInt(_cursorIndexOfServerVc);
                _item.serverVc = _tmpServerVc;
                final String _tmpFromPage;
                _tmpFromPage = _cursor.getString(_cursorIndexOfFromPage);
                _item.fromPage = _tmpFromPage;
                final String _tmpFromPageArea;
                _tmpFromPageArea = _cursor.getString(_cursorIndexOfFromPageArea);
                _item.fromPageArea = _tmpFromPageArea;
                final int _tmpFromPageAreaPosition;
                _tmpFromPageAreaPosition = _cursor.getInt(_cursorIndexOfFromPageAreaPosition);
                _item.fromPageAreaPosition = _tmpFromPageAreaPosition;
                final String _tmpFromPageAreaPlacement;
                _tmpFromPageAreaPlacement = _cursor.getString(_cursorIndexOfFromPageAreaPlacement);
                _item.fromPageAreaPlacement = _tmpFromPageAreaPlacement;
                final long _tmpLastDownloadTime;
                _tmpLastDownloadTime = _cursor.getLong(_cursorIndexOfLastDownloadTime);
                _item.lastDownloadTime = _tmpLastDownloadTime;
                final long _tmpLastPauseTime;
                _tmpLastPauseTime = _cursor.getLong(_cursorIndexOfLastPauseTime);
                _item.lastPauseTime = _tmpLastPauseTime;
                final long _tmpInstallTime;
                _tmpInstallTime = _cursor.getLong(_cursorIndexOfInstallTime);
                // installTime goes through setInstallTime as a long, keeping the full value bound
                // at index 48.
                _item.setInstallTime(_tmpInstallTime);
                final String _tmpDatafinder_game_id;
                _tmpDatafinder_game_id = _cursor.getString(_cursorIndexOfDatafinderGameId);
                _item.datafinder_game_id = _tmpDatafinder_game_id;
                final String _tmpGame_tag;
                _tmpGame_tag = _cursor.getString(_cursorIndexOfGameTag);
                _item.game_tag = _tmpGame_tag;
                final String _tmpButtonText;
                _tmpButtonText = _cursor.getString(_cursorIndexOfButtonText);
                _item.buttonText = _tmpButtonText;
                final int _tmpButtonStatus;
                _tmpButtonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                _item.buttonStatus = _tmpButtonStatus;
                final String _tmpWebUrl;
                _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
                _item.webUrl = _tmpWebUrl;
                final String _tmpResourcesDownload;
                _tmpResourcesDownload = _cursor.getString(_cursorIndexOfResourcesDownload);
                _item.resourcesDownload = _tmpResourcesDownload;
                final int _tmpWhenInstalledOpVc;
                _tmpWhenInstalledOpVc = _cursor.getInt(_cursorIndexOfWhenInstalledOpVc);
                _item.whenInstalledOpVc = _tmpWhenInstalledOpVc;
                final int _tmpIsLy;
                _tmpIsLy = _cursor.getInt(_cursorIndexOfIsLy);
                _item.isLy = _tmpIsLy;
                final int _tmpMaxShowTimes;
                _tmpMaxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                _item.maxShowTimes = _tmpMaxShowTimes;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfYkyRecommendInfo);
                // The converter rebuilds the recommend info from the stored text; a NULL column
                // reaches stringToObj as null, and what that produces is up to the converter.
                _item.setYkyRecommendInfo(ykyRecommendConverter.stringToObj(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfSiyuInfo);
                // siyuInfo is assigned directly rather than through a setter, using the other
                // shared converter.
                _item.siyuInfo = siyuInfoConverter.stringToObj(_tmp_3);
                final boolean _tmpStream;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsStream);
                // stream is the third 0/1 column; any non-zero value sets it true through
                // setStream.
                _tmpStream = _tmp_4 != 0;
                _item.setStream(_tmpStream);
                // Rows are appended in cursor order, which this query leaves to SQLite.
                _result.add(_item);
            }
            // The caller owns the returned list; later changes to the table do not alter it.
            return _result;
        } finally {
            // The cursor is closed first and the pooled query released after it, on both a normal
            // return and an exception.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first row whose package_name matches the argument under SQL LIKE, or null when
     * no row matches.
     */
    @Override
    public GaltenorAppInfo queryByPackageName(final String packageName) {
        // LIKE, not "=": by SQLite's default it ignores case for ASCII letters, and a % or _
        // inside the argument acts as a wildcard. For example, an argument a.b_c also matches a
        // stored a.bXc. When several rows match, only the first row the cursor yields is used.
        final String _sql = "select * from apps where package_name like ?";
        // One placeholder, so the pooled query is acquired with an argument count of 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds NULL; NULL LIKE anything is NULL, not true, so no row matches and
        // the method returns null.
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // These lookups repeat those in queryAll and must be kept in step with them when a
            // column changes.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfDownloadSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_source");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
            final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
            final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
            final int _cursorIndexOfDownloadSubStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_sub_status");
            final int _cursorIndexOfDownloadProress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
            final int _cursorIndexOfProcessProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "process_progress");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "play_id");
            final int _cursorIndexOfYalpType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
            final int _cursorIndexOfYalpSplit = CursorUtil.getColumnIndexOrThrow(_cursor, "play_split");
            final int _cursorIndexOfYalpDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "play_delta");
            final int _cursorIndexOfMainObb = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb");
            final int _cursorIndexOfPatchObb = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb");
            final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "play_tag");
            final int _cursorIndexOfMainObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb_version");
            final int _cursorIndexOfPatchObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb_version");
            final int _cursorIndexOfCurrnetPos = CursorUtil.getColumnIndexOrThrow(_cursor, "download_position");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfStar = CursorUtil.getColumnIndexOrThrow(_cursor, "score_star_num");
            final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
            final int _cursorIndexOfShortcutType = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_type");
            final int _cursorIndexOfDownloadSpecialSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_special_source");
            final int _cursorIndexOfTogp = CursorUtil.getColumnIndexOrThrow(_cursor, "google_play_mark");
            final int _cursorIndexOfMarketInstallLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local");
            final int _cursorIndexOfMarketInstallLocalUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local_upload");
            final int _cursorIndexOfApkFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "apk_from");
            final int _cursorIndexOfAppOrGame = CursorUtil.getColumnIndexOrThrow(_cursor, "app_or_game");
            final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
            final int _cursorIndexOfDownloadButtonVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "can_download");
            final int _cursorIndexOfDownloadForUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "download_for_update");
            final int _cursorIndexOfHaveGpConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "have_gp_confirmed");
            final int _cursorIndexOfInstallFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "install_from");
            final int _cursorIndexOfLastInstallFromGp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_install_from_gp");
            final int _cursorIndexOfAppUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
            final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
            final int _cursorIndexOfFromPage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPage");
            final int _cursorIndexOfFromPageArea = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageArea");
            final int _cursorIndexOfFromPageAreaPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPosition");
            final int _cursorIndexOfFromPageAreaPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPlacement");
            final int _cursorIndexOfLastDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDownloadTime");
            final int _cursorIndexOfLastPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPauseTime");
            final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "installTime");
            final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
            final int _cursorIndexOfGameTag = CursorUtil.getColumnIndexOrThrow(_cursor, "game_tag");
            final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
            final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
            final int _cursorIndexOfResourcesDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "resourcesDownload");
            final int _cursorIndexOfWhenInstalledOpVc = CursorUtil.getColumnIndexOrThrow(_cursor, "whenInstallOpVc");
            final int _cursorIndexOfIsLy = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpLy");
            final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
            final int _cursorIndexOfYkyRecommendInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "yky_recommend");
            final int _cursorIndexOfSiyuInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "siyuInfo");
            final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
            final GaltenorAppInfo _result;
            // moveToFirst returns false on an empty result, which leads to the else branch; only
            // one row is mapped even if more rows matched.
            if(_cursor.moveToFirst()) {
                _result = new GaltenorAppInfo();
                final String _tmpAppPackageName;
                _tmpAppPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _result.appPackageName = _tmpAppPackageName;
                final String _tmpGameId;
                _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
                // The id column goes through setGameId, pairing with getGameId on write.
                _result.setGameId(_tmpGameId);
                final String _tmpAppName;
                _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
                _result.appName = _tmpAppName;
                final String _tmpIconPath;
                _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
                _result.setIconPath(_tmpIconPath);
                final String _tmpDownloadSource;
                _tmpDownloadSource = _cursor.getString(_cursorIndexOfDownloadSource);
                _result.downloadSource = _tmpDownloadSource;
                final int _tmpVersionCode;
                _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                _result.setVersionCode(_tmpVersionCode);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _result.path = _tmpPath;
                final String _tmpGameType;
                _tmpGameType = _cursor.getString(_cursorIndexOfGameType);
                _result.gameType = _tmpGameType;
                final int _tmpDownloadStatus;
                _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                _result.downloadStatus = _tmpDownloadStatus;
                final int _tmpDownloadSubStatus;
                _tmpDownloadSubStatus = _cursor.getInt(_cursorIndexOfDownloadSubStatus);
                _result.downloadSubStatus = _tmpDownloadSubStatus;
                final int _tmpDownloadProress;
                _tmpDownloadProress = _cursor.getInt(_cursorIndexOfDownloadProress);
                _result.downloadProress = _tmpDownloadProress;
                final int _tmpProcessProgress;
                _tmpProcessProgress = _cursor.getInt(_cursorIndexOfProcessProgress);
                _result.setProcessProgress(_tmpProcessProgress);
                final int _tmpAppId;
                _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
                _result.appId = _tmpAppId;
                final int _tmpYalpType;
                _tmpYalpType = _cursor.getInt(_cursorIndexOfYalpType);
                _result.yalp_type = _tmpYalpType;
                final String _tmpYalpSplit;
                _tmpYalpSplit = _cursor.getString(_cursorIndexOfYalpSplit);
                _result.yalpSplit = _tmpYalpSplit;
                final String _tmpYalpDelta;
                _tmpYalpDelta = _cursor.getString(_cursorIndexOfYalpDelta);
                _result.yalpDelta = _tmpYalpDelta;
                final String _tmpMainObb;
                _tmpMainObb = _cursor.getString(_cursorIndexOfMainObb);
                _result.mainObb = _tmpMainObb;
                final String _tmpPatchObb;
                _tmpPatchObb = _cursor.getString(_cursorIndexOfPatchObb);
                _result.patchObb = _tmpPatchObb;
                final int _tmpOnline;
                _tmpOnline = _cursor.getInt(_cursorIndexOfOnline);
                // play_tag again feeds setOnline, as in queryAll.
                _result.setOnline(_tmpOnline);
                final int _tmpMainObbVer;
                _tmpMainObbVer = _cursor.getInt(_cursorIndexOfMainObbVer);
                _result.mainObbVer = _tmpMainObbVer;
                final int _tmpPatchObbVer;
                _tmpPatchObbVer = _cursor.getInt(_cursorIndexOfPatchObbVer);
                _result.patchObbVer = _tmpPatchObbVer;
                final long _tmpCurrnetPos;
                _tmpCurrnetPos = _cursor.getLong(_cursorIndexOfCurrnetPos);
                // download_position is read as a long here too, keeping large positions intact.
                _result.currnetPos = _tmpCurrnetPos;
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _result.size = _tmpSize;
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _result.setDesc(_tmpDesc);
                final double _tmpStar;
                _tmpStar = _cursor.getDouble(_cursorIndexOfStar);
                _result.setStar(_tmpStar);
                final String _tmpVersionName;
                _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                _result.versionName = _tmpVersionName;
                final int _tmpShortcut_type;
                _tmpShortcut_type = _cursor.getInt(_cursorIndexOfShortcutType);
                _result.shortcut_type = _tmpShortcut_type;
                final int _tmpDownload_special_source;
                _tmpDownload_special_source = _cursor.getInt(_cursorIndexOfDownloadSpecialSource);
                _result.download_special_source = _tmpDownload_special_source;
                final int _tmpTogp;
                _tmpTogp = _cursor.getInt(_cursorIndexOfTogp);
                _result.setTogp(_tmpTogp);
                final int _tmpMarket_install_local;
                _tmpMarket_install_local = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                _result.market_install_local = _tmpMarket_install_local;
                final int _tmpMarket_install_local_upload;
                _tmpMarket_install_local_upload = _cursor.getInt(_cursorIndexOfMarketInstallLocalUpload);
                _result.market_install_local_upload = _tmpMarket_install_local_upload;
                final int _tmpApkFrom;
                _tmpApkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                _result.apkFrom = _tmpApkFrom;
                final int _tmpAppOrGame;
                _tmpAppOrGame = _cursor.getInt(_cursorIndexOfAppOrGame);
                _result.setAppOrGame(_tmpAppOrGame);
                final int _tmpIsWhite;
                _tmpIsWhite = _cursor.getInt(_cursorIndexOfIsWhite);
                _result.isWhite = _tmpIsWhite;
                final int _tmpDownloadButtonVisible;
                _tmpDownloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                _result.downloadButtonVisible = _tmpDownloadButtonVisible;
                final boolean _tmpDownloadForUpdate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDownloadForUpdate);
                // Same non-zero test as queryAll: 0 reads false and any other value reads true.
                _tmpDownloadForUpdate = _tmp != 0;
                _result.downloadForUpdate = _tmpDownloadForUpdate;
                final boolean _tmpHaveGpConfirmed;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHaveGpConfirmed);
                _tmpHaveGpConfirmed = _tmp_1 != 0;
                _result.haveGpConfirmed = _tmpHaveGpConfirmed;
                final int _tmpInstallFrom;
                _tmpInstallFrom = _cursor.getInt(_cursorIndexOfInstallFrom);
                _result.setInstallFrom(_tmpInstallFrom);
                final int _tmpLast_install_from_gp;
                _tmpLast_install_from_gp = _cursor.getInt(_cursorIndexOfLastInstallFromGp);
                _result.last_install_from_gp = _tmpLast_install_from_gp;
                final String _tmpAppUpdateTime;
                _tmpAppUpdateTime = _cursor.getString(_cursorIndexOfAppUpdateTime);
                _result.appUpdateTime = _tmpAppUpdateTime;
                final int _tmpServerVc;
                _tmpServerVc = _cursor.getInt(_cursorIndexOfServerVc);
                _result.serverVc = _tmpServerVc;
                final String _tmpFromPage;
                _tmpFromPage = _cursor.getString(_cursorIndexOfFromPage);
                _result.fromPage = _tmpFromPage;
                final String _tmpFromPageArea;
                _tmpFromPageArea = _cursor.getString(_cursorIndexOfFromPageArea);
                _result.fromPageArea = _tmpFromPageArea;
                final int _tmpFromPageAreaPosition;
                _tmpFromPageAreaPosition = _cursor.getInt(_cursorIndexOfFromPageAreaPosition);
                _result.fromPageAreaPosition = _tmpFromPageAreaPosition;
                final String _tmpFromPageAreaPlacement;
                _tmpFromPageAreaPlacement = _cursor.getString(_cursorIndexOfFromPageAreaPlacement);
                _result.fromPageAreaPlacement = _tmpFromPageAreaPlacement;
                final long _tmpLastDownloadTime;
                _tmpLastDownloadTime = _cursor.getLong(_cursorIndexOfLastDownloadTime);
                _result.lastDownloadTime = _tmpLastDownloadTime;
                final long _tmpLastPauseTime;
                _tmpLastPauseTime = _cursor.getLong(_cursorIndexOfLastPauseTime);
                _result.lastPauseTime = _tmpLastPauseTime;
                final long _tmpInstallTime;
                _tmpInstallTime = _cursor.getLong(_cursorIndexOfInstallTime);
                // installTime is restored through its setter, as in the list reads.
                _result.setInstallTime(_tmpInstallTime);
                final String _tmpDatafinder_game_id;
                _tmpDatafinder_game_id = _cursor.getString(_cursorIndexOfDatafinderGameId);
                _result.datafinder_game_id = _tmpDatafinder_game_id;
                final String _tmpGame_tag;
                _tmpGame_tag = _cursor.getString(_cursorIndexOfGameTag);
                _result.game_tag = _tmpGame_tag;
                final String _tmpButtonText;
                _tmpButtonText = _cursor.getString(_cursorIndexOfButtonText);
                _result.buttonText = _tmpButtonText;
                final int _tmpButtonStatus;
                _tmpButtonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                _result.buttonStatus = _tmpButtonStatus;
                final String _tmpWebUrl;
                _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
                _result.webUrl = _tmpWebUrl;
                final String _tmpResourcesDownload;
                _tmpResourcesDownload = _cursor.getString(_cursorIndexOfResourcesDownload);
                _result.resourcesDownload = _tmpResourcesDownload;
                final int _tmpWhenInstalledOpVc;
                _tmpWhenInstalledOpVc = _cursor.getInt(_cursorIndexOfWhenInstalledOpVc);
                _result.whenInstalledOpVc = _tmpWhenInstalledOpVc;
                final int _tmpIsLy;
                _tmpIsLy = _cursor.getInt(_cursorIndexOfIsLy);
                _result.isLy = _tmpIsLy;
                final int _tmpMaxShowTimes;
                _tmpMaxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                _result.maxShowTimes = _tmpMaxShowTimes;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfYkyRecommendInfo);
                // Both converters run even for a single-row lookup, so a converter that throws on
                // the stored text makes this lookup throw as well, after the finally closes the
                // cursor.
                _result.setYkyRecommendInfo(ykyRecommendConverter.stringToObj(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfSiyuInfo);
                _result.siyuInfo = siyuInfoConverter.stringToObj(_tmp_3);
                final boolean _tmpStream;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsStream);
                _tmpStream = _tmp_4 != 0;
                _result.setStream(_tmpStream);
            } else {
                // When nothing matches, null is returned rather than an empty object, so callers
                // must check for null.
                _result = null;
            }
            return _result;
        } finally {
            // Same cleanup order as queryAll: the cursor is closed, then the query is released.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns a LiveData that loads all rows on Room's query executor while it has active
     * observers and reloads whenever Room records a write to apps; each load produces a fresh
     * list.
     */
    @Override
    public LiveData<List<GaltenorAppInfo>> queryAllLive() {
        final String _sql = "select * from apps";
        // Acquired once and reused by every run of call, so it cannot be released in call's
        // finally block; finalize releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table array tells the invalidation tracker which table's writes trigger a reload,
        // and false means the query is not wrapped in a transaction. A write to apps through this
        // database, such as insert or deleteByPackageName, therefore leads to a reload.
        return database.getInvalidationTracker().createLiveData(new String[]{"apps"}, false, new Callable<List<GaltenorAppInfo>>() {
            @Override
            public List<GaltenorAppInfo> call() throws Exception {
                // call runs on Room's query executor, not on the thread that created the LiveData.
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    // Indices are looked up again on every run, because each run opens a new
                    // cursor.
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
                    final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
                    final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
                    final int _cursorIndexOfDownloadSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_source");
                    final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
                    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
                    final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
                    final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
                    final int _cursorIndexOfDownloadSubStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_sub_status");
                    final int _cursorIndexOfDownloadProress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
                    final int _cursorIndexOfProcessProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "process_progress");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "play_id");
                    final int _cursorIndexOfYalpType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
                    final int _cursorIndexOfYalpSplit = CursorUtil.getColumnIndexOrThrow(_cursor, "play_split");
                    final int _cursorIndexOfYalpDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "play_delta");
                    final int _cursorIndexOfMainObb = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb");
                    final int _cursorIndexOfPatchObb = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb");
                    final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "play_tag");
                    final int _cursorIndexOfMainObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb_version");
                    final int _cursorIndexOfPatchObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb_version");
                    final int _cursorIndexOfCurrnetPos = CursorUtil.getColumnIndexOrThrow(_cursor, "download_position");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
                    final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfStar = CursorUtil.getColumnIndexOrThrow(_cursor, "score_star_num");
                    final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
                    final int _cursorIndexOfShortcutType = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_type");
                    final int _cursorIndexOfDownloadSpecialSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_special_source");
                    final int _cursorIndexOfTogp = CursorUtil.getColumnIndexOrThrow(_cursor, "google_play_mark");
                    final int _cursorIndexOfMarketInstallLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local");
                    final int _cursorIndexOfMarketInstallLocalUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local_upload");
                    final int _cursorIndexOfApkFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "apk_from");
                    final int _cursorIndexOfAppOrGame = CursorUtil.getColumnIndexOrThrow(_cursor, "app_or_game");
                    final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
                    final int _cursorIndexOfDownloadButtonVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "can_download");
                    final int _cursorIndexOfDownloadForUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "download_for_update");
                    final int _cursorIndexOfHaveGpConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "have_gp_confirmed");
                    final int _cursorIndexOfInstallFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "install_from");
                    final int _cursorIndexOfLastInstallFromGp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_install_from_gp");
                    final int _cursorIndexOfAppUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
                    final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
                    final int _cursorIndexOfFromPage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPage");
                    final int _cursorIndexOfFromPageArea = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageArea");
                    final int _cursorIndexOfFromPageAreaPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPosition");
                    final int _cursorIndexOfFromPageAreaPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPlacement");
                    final int _cursorIndexOfLastDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDownloadTime");
                    final int _cursorIndexOfLastPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPauseTime");
                    final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "installTime");
                    final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
                    final int _cursorIndexOfGameTag = CursorUtil.getColumnIndexOrThrow(_cursor, "game_tag");
                    final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
                    final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
                    final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
                    final int _cursorIndexOfResourcesDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "resourcesDownload");
                    final int _cursorIndexOfWhenInstalledOpVc = CursorUtil.getColumnIndexOrThrow(_cursor, "whenInstallOpVc");
                    final int _cursorIndexOfIsLy = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpLy");
                    final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
                    final int _cursorIndexOfYkyRecommendInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "yky_recommend");
                    final int _cursorIndexOfSiyuInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "siyuInfo");
                    final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
                    // Sized from this run's cursor, so each reload allocates a list of exactly the
                    // current row count.
                    final List<GaltenorAppInfo> _result = new ArrayList<GaltenorAppInfo>(_cursor.getCount());
                    // Same row loop as queryAll, so an empty table emits an empty list.
                    while (_cursor.moveToNext()) {
                        final GaltenorAppInfo _item;
                        _item = new GaltenorAppInfo();
                        final String _tmpAppPackageName;
                        _tmpAppPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        _item.appPackageName = _tmpAppPackageName;
                        final String _tmpGameId;
                        _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
                        // setGameId receives the id column here just as in the blocking reads.
                        _item.setGameId(_tmpGameId);
                        final String _tmpAppName;
                        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
                        _item.appName = _tmpAppName;
                        final String _tmpIconPath;
                        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
                        _item.setIconPath(_tmpIconPath);
                        final String _tmpDownloadSource;
                        _tmpDownloadSource = _cursor.getString(_cursorIndexOfDownloadSource);
                        _item.downloadSource = _tmpDownloadSource;
                        final int _tmpVersionCode;
                        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                        _item.setVersionCode(_tmpVersionCode);
                        final String _tmpPath;
                        _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        _item.path = _tmpPath;
                        final String _tmpGameType;
                        _tmpGameType = _cursor.getString(_cursorIndexOfGameType);
                        _item.gameType = _tmpGameType;
                        final int _tmpDownloadStatus;
                        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                        _item.downloadStatus = _tmpDownloadStatus;
                        final int _tmpDownloadSubStatus;
                        _tmpDownloadSubStatus = _cursor.getInt(_cursorIndexOfDownloadSubStatus);
                        _item.downloadSubStatus = _tmpDownloadSubStatus;
                        final int _tmpDownloadProress;
                        _tmpDownloadProress = _cursor.getInt(_cursorIndexOfDownloadProress);
                        _item.downloadProress = _tmpDownloadProress;
                        final int _tmpProcessProgress;
                        _tmpProcessProgress = _cursor.getInt(_cursorIndexOfProcessProgress);
                        _item.setProcessProgress(_tmpProcessProgress);
                        final int _tmpAppId;
                        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
                        _item.appId = _tmpAppId;
                        final int _tmpYalpType;
                        _tmpYalpType = _cursor.getInt(_cursorIndexOfYalpType);
                        _item.yalp_type = _tmpYalpType;
                        final String _tmpYalpSplit;
                        _tmpYalpSplit = _cursor.getString(_cursorIndexOfYalpSplit);
                        _item.yalpSplit = _tmpYalpSplit;
                        final String _tmpYalpDelta;
                        _tmpYalpDelta = _cursor.getString(_cursorIndexOfYalpDelta);
                        _item.yalpDelta = _tmpYalpDelta;
                        final String _tmpMainObb;
                        _tmpMainObb = _cursor.getString(_cursorIndexOfMainObb);
                        _item.mainObb = _tmpMainObb;
                        final String _tmpPatchObb;
                        _tmpPatchObb = _cursor.getString(_cursorIndexOfPatchObb);
                        _item.patchObb = _tmpPatchObb;
                        final int _tmpOnline;
                        _tmpOnline = _cursor.getInt(_cursorIndexOfOnline);
                        // play_tag feeds setOnline, matching the mapping in the other four read
                        // paths.
                        _item.setOnline(_tmpOnline);
                        final int _tmpMainObbVer;
                        _tmpMainObbVer = _cursor.getInt(_cursorIndexOfMainObbVer);
                        _item.mainObbVer = _tmpMainObbVer;
                        final int _tmpPatchObbVer;
                        _tmpPatchObbVer = _cursor.getInt(_cursorIndexOfPatchObbVer);
                        _item.patchObbVer = _tmpPatchObbVer;
                        final long _tmpCurrnetPos;
                        _tmpCurrnetPos = _cursor.getLong(_cursorIndexOfCurrnetPos);
                        // download_position is read with getLong, as in every other read path.
                        _item.currnetPos = _tmpCurrnetPos;
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        _item.size = _tmpSize;
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        _item.setDesc(_tmpDesc);
                        final double _tmpStar;
                        _tmpStar = _cursor.getDouble(_cursorIndexOfStar);
                        _item.setStar(_tmpStar);
                        final String _tmpVersionName;
                        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                        _item.versionName = _tmpVersionName;
                        final int _tmpShortcut_type;
                        _tmpShortcut_type = _cursor.getInt(_cursorIndexOfShortcutType);
                        _item.shortcut_type = _tmpShortcut_type;
                        final int _tmpDownload_special_source;
                        _tmpDownload_special_source = _cursor.getInt(_cursorIndexOfDownloadSpecialSource);
                        _item.download_special_source = _tmpDownload_special_source;
                        final int _tmpTogp;
                        _tmpTogp = _cursor.getInt(_cursorIndexOfTogp);
                        _item.setTogp(_tmpTogp);
                        final int _tmpMarket_install_local;
                        _tmpMarket_install_local = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                        _item.market_install_local = _tmpMarket_install_local;
                        final int _tmpMarket_install_local_upload;
                        _tmpMarket_install_local_upload = _cursor.getInt(_cursorIndexOfMarketInstallLocalUpload);
                        _item.market_install_local_upload = _tmpMarket_install_local_upload;
                        final int _tmpApkFrom;
                        _tmpApkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                        _item.apkFrom = _tmpApkFrom;
                        final int _tmpAppOrGame;
                        _tmpAppOrGame = _cursor.getInt(_cursorIndexOfAppOrGame);
                        _item.setAppOrGame(_tmpAppOrGame);
                        final int _tmpIsWhite;
                        _tmpIsWhite = _cursor.getInt(_cursorIndexOfIsWhite);
                        _item.isWhite = _tmpIsWhite;
                        final int _tmpDownloadButtonVisible;
                        _tmpDownloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                        _item.downloadButtonVisible = _tmpDownloadButtonVisible;
                        final boolean _tmpDownloadForUpdate;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDownloadForUpdate);
                        // Non-zero counts as true, matching the blocking reads.
                        _tmpDownloadForUpdate = _tmp != 0;
                        _item.downloadForUpdate = _tmpDownloadForUpdate;
                        final boolean _tmpHaveGpConfirmed;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfHaveGpConfirmed);
                        _tmpHaveGpConfirmed = _tmp_1 != 0;
                        _item.haveGpConfirmed = _tmpHaveGpConfirmed;
                        final int _tmpInstallFrom;
                        _tmpInstallFrom = _cursor.getInt(_cursorIndexOfInstallFrom);
                        _item.setInstallFrom(_tmpInstallFrom);
                        final int _tmpLast_install_from_gp;
                        _tmpLast_install_from_gp = _cursor.getInt(_cursorIndexOfLastInstallFromGp);
                        _item.last_install_from_gp = _tmpLast_install_from_gp;
                        final String _tmpAppUpdateTime;
                        _tmpAppUpdateTime = _cursor.getString(_cursorIndexOfAppUpdateTime);
                        _item.appUpdateTime = _tmpAppUpdateTime;
                        final int _tmpServerVc;
                        _tmpServerVc = _cursor.getInt(_cursorIndexOfServerVc);
                        _item.serverVc = _tmpServerVc;
                        final String _tmpFromPage;
                        _tmpFromPage = _cursor.getString(_cursorIndexOfFromPage);
                        _item.fromPage = _tmpFromPage;
                        final String _tmpFromPageArea;
                        _tmpFromPageArea = _cursor.getString(_cursorIndexOfFromPageArea);
                        _item.fromPageArea = _tmpFromPageArea;
                        final int _tmpFromPageAreaPosition;
                        _tmpFromPageAreaPosition = _cursor.getInt(_cursorIndexOfFromPageAreaPosition);
                        _item.fromPageAreaPosition = _tmpFromPageAreaPosition;
                        final String _tmpFromPageAreaPlacement;
                        _tmpFromPageAreaPlacement = _cursor.getString(_cursorIndexOfFromPageAreaPlacement);
                        _item.fromPageAreaPlacement = _tmpFromPageAreaPlacement;
                        final long _tmpLastDownloadTime;
                        _tmpLastDownloadTime = _cursor.getLong(_cursorIndexOfLastDownloadTime);
                        _item.lastDownloadTime = _tmpLastDownloadTime;
                        final long _tmpLastPauseTime;
                        _tmpLastPauseTime = _cursor.getLong(_cursorIndexOfLastPauseTime);
                        _item.lastPauseTime = _tmpLastPauseTime;
                        final long _tmpInstallTime;
                        _tmpInstallTime = _cursor.getLong(_cursorIndexOfInstallTime);
                        _item.setInstallTime(_tmpInstallTime);
                        final String _tmpDatafinder_game_id;
                        _tmpDatafinder_game_id = _cursor.getString(_cursorIndexOfDatafinderGameId);
                        _item.datafinder_game_id = _tmpDatafinder_game_id;
                        final String _tmpGame_tag;
                        _tmpGame_tag = _cursor.getString(_cursorIndexOfGameTag);
                        _item.game_tag = _tmpGame_tag;
                        final String _tmpButtonText;
                        _tmpButtonText = _cursor.getString(_cursorIndexOfButtonText);
                        _item.buttonText = _tmpButtonText;
                        final int _tmpButtonStatus;
                        _tmpButtonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                        _item.buttonStatus = _tmpButtonStatus;
                        final String _tmpWebUrl;
                        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
                        _item.webUrl = _tmpWebUrl;
                        final String _tmpResourcesDownload;
                        _tmpResourcesDownload = _cursor.getString(_cursorIndexOfResourcesDownload);
                        _item.resourcesDownload = _tmpResourcesDownload;
                        final int _tmpWhenInstalledOpVc;
                        _tmpWhenInstalledOpVc = _cursor.getInt(_cursorIndexOfWhenInstalledOpVc);
                        _item.whenInstalledOpVc = _tmpWhenInstalledOpVc;
                        final int _tmpIsLy;
                        _tmpIsLy = _cursor.getInt(_cursorIndexOfIsLy);
                        _item.isLy = _tmpIsLy;
                        final int _tmpMaxShowTimes;
                        _tmpMaxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                        _item.maxShowTimes = _tmpMaxShowTimes;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfYkyRecommendInfo);
                        // The converter instances are shared with the blocking methods, so they
                        // may be used on the query executor thread and on a caller's thread at the
                        // same time.
                        _item.setYkyRecommendInfo(ykyRecommendConverter.stringToObj(_tmp_2));
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfSiyuInfo);
                        _item.siyuInfo = siyuInfoConverter.stringToObj(_tmp_3);
                        final boolean _tmpStream;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsStream);
                        _tmpStream = _tmp_4 != 0;
                        // stream uses the same non-zero test as the other two boolean columns.
                        _item.setStream(_tmpStream);
                        _result.add(_item);
                    }
                    // An empty table emits an empty list, not null.
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement stays acquired for the next
                    // reload.
                    _cursor.close();
                }
            }

            // Runs when the garbage collector reclaims this Callable, which holds the query for as
            // long as the LiveData keeps it; this is the only release of that pooled query.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Watches one package: the argument is bound once here, so a different package needs a new
     * call and a new LiveData. It emits null while no row matches and the mapped row once one
     * appears.
     */
    @Override
    public LiveData<GaltenorAppInfo> queryByPackageNameLive(final String packageName) {
        // Same LIKE matching as queryByPackageName, with the same case and wildcard rules.
        final String _sql = "select * from apps where package_name like ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds NULL, so this LiveData only ever emits null.
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        // Any write to apps reruns the query, even a write for a different package, so observers
        // can receive the same row again unchanged.
        return database.getInvalidationTracker().createLiveData(new String[]{"apps"}, false, new Callable<GaltenorAppInfo>() {
            @Override
            public GaltenorAppInfo call() throws Exception {
                // Reuses the statement bound at creation, so every reload looks up the same
                // package argument.
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
                    final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
                    final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
                    final int _cursorIndexOfDownloadSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_source");
                    final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
                    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
                    final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
                    final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
                    final int _cursorIndexOfDownloadSubStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_sub_status");
                    final int _cursorIndexOfDownloadProress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
                    final int _cursorIndexOfProcessProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "process_progress");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "play_id");
                    final int _cursorIndexOfYalpType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
                    final int _cursorIndexOfYalpSplit = CursorUtil.getColumnIndexOrThrow(_cursor, "play_split");
                    final int _cursorIndexOfYalpDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "play_delta");
                    final int _cursorIndexOfMainObb = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb");
                    final int _cursorIndexOfPatchObb = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb");
                    final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "play_tag");
                    final int _cursorIndexOfMainObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb_version");
                    final int _cursorIndexOfPatchObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb_version");
                    final int _cursorIndexOfCurrnetPos = CursorUtil.getColumnIndexOrThrow(_cursor, "download_position");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
                    final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfStar = CursorUtil.getColumnIndexOrThrow(_cursor, "score_star_num");
                    final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
                    final int _cursorIndexOfShortcutType = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_type");
                    final int _cursorIndexOfDownloadSpecialSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_special_source");
                    final int _cursorIndexOfTogp = CursorUtil.getColumnIndexOrThrow(_cursor, "google_play_mark");
                    final int _cursorIndexOfMarketInstallLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local");
                    final int _cursorIndexOfMarketInstallLocalUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local_upload");
                    final int _cursorIndexOfApkFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "apk_from");
                    final int _cursorIndexOfAppOrGame = CursorUtil.getColumnIndexOrThrow(_cursor, "app_or_game");
                    final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
                    final int _cursorIndexOfDownloadButtonVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "can_download");
                    final int _cursorIndexOfDownloadForUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "download_for_update");
                    final int _cursorIndexOfHaveGpConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "have_gp_confirmed");
                    final int _cursorIndexOfInstallFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "install_from");
                    final int _cursorIndexOfLastInstallFromGp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_install_from_gp");
                    final int _cursorIndexOfAppUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
                    final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
                    final int _cursorIndexOfFromPage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPage");
                    final int _cursorIndexOfFromPageArea = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageArea");
                    final int _cursorIndexOfFromPageAreaPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPosition");
                    final int _cursorIndexOfFromPageAreaPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPlacement");
                    final int _cursorIndexOfLastDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDownloadTime");
                    final int _cursorIndexOfLastPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPauseTime");
                    final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "installTime");
                    final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
                    final int _cursorIndexOfGameTag = CursorUtil.getColumnIndexOrThrow(_cursor, "game_tag");
                    final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
                    final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
                    final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
                    final int _cursorIndexOfResourcesDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "resourcesDownload");
                    final int _cursorIndexOfWhenInstalledOpVc = CursorUtil.getColumnIndexOrThrow(_cursor, "whenInstallOpVc");
                    final int _cursorIndexOfIsLy = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpLy");
                    final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
                    final int _cursorIndexOfYkyRecommendInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "yky_recommend");
                    final int _cursorIndexOfSiyuInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "siyuInfo");
                    final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
                    final GaltenorAppInfo _result;
                    // Only the first matching row is mapped; an empty result emits null.
                    if(_cursor.moveToFirst()) {
                        _result = new GaltenorAppInfo();
                        final String _tmpAppPackageName;
                        _tmpAppPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        _result.appPackageName = _tmpAppPackageName;
                        final String _tmpGameId;
                        _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
                        // The id column returns through setGameId, as in the blocking lookup.
                        _result.setGameId(_tmpGameId);
                        final String _tmpAppName;
                        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
                        _result.appName = _tmpAppName;
                        final String _tmpIconPath;
                        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
                        _result.setIconPath(_tmpIconPath);
                        final String _tmpDownloadSource;
                        _tmpDownloadSource = _cursor.getString(_cursorIndexOfDownloadSource);
                        _result.downloadSource = _tmpDownloadSource;
                        final int _tmpVersionCode;
                        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                        _result.setVersionCode(_tmpVersionCode);
                        final String _tmpPath;
                        _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        _result.path = _tmpPath;
                        final String _tmpGameType;
                        _tmpGameType = _cursor.getString(_cursorIndexOfGameType);
                        _result.gameType = _tmpGameType;
                        final int _tmpDownloadStatus;
                        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                        _result.downloadStatus = _tmpDownloadStatus;
                        final int _tmpDownloadSubStatus;
                        _tmpDownloadSubStatus = _cursor.getInt(_cursorIndexOfDownloadSubStatus);
                        _result.downloadSubStatus = _tmpDownloadSubStatus;
                        final int _tmpDownloadProress;
                        _tmpDownloadProress = _cursor.getInt(_cursorIndexOfDownloadProress);
                        _result.downloadProress = _tmpDownloadProress;
                        final int _tmpProcessProgress;
                        _tmpProcessProgress = _cursor.getInt(_cursorIndexOfProcessProgress);
                        _result.setProcessProgress(_tmpProcessProgress);
                        final int _tmpAppId;
                        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
                        _result.appId = _tmpAppId;
                        final int _tmpYalpType;
                        _tmpYalpType = _cursor.getInt(_cursorIndexOfYalpType);
                        _result.yalp_type = _tmpYalpType;
                        final String _tmpYalpSplit;
                        _tmpYalpSplit = _cursor.getString(_cursorIndexOfYalpSplit);
                        _result.yalpSplit = _tmpYalpSplit;
                        final String _tmpYalpDelta;
                        _tmpYalpDelta = _cursor.getString(_cursorIndexOfYalpDelta);
                        _result.yalpDelta = _tmpYalpDelta;
                        final String _tmpMainObb;
                        _tmpMainObb = _cursor.getString(_cursorIndexOfMainObb);
                        _result.mainObb = _tmpMainObb;
                        final String _tmpPatchObb;
                        _tmpPatchObb = _cursor.getString(_cursorIndexOfPatchObb);
                        _result.patchObb = _tmpPatchObb;
                        final int _tmpOnline;
                        _tmpOnline = _cursor.getInt(_cursorIndexOfOnline);
                        // play_tag again feeds setOnline.
                        _result.setOnline(_tmpOnline);
                        final int _tmpMainObbVer;
                        _tmpMainObbVer = _cursor.getInt(_cursorIndexOfMainObbVer);
                        _result.mainObbVer = _tmpMainObbVer;
                        final int _tmpPatchObbVer;
                        _tmpPatchObbVer = _cursor.getInt(_cursorIndexOfPatchObbVer);
                        _result.patchObbVer = _tmpPatchObbVer;
                        final long _tmpCurrnetPos;
                        _tmpCurrnetPos = _cursor.getLong(_cursorIndexOfCurrnetPos);
                        _result.currnetPos = _tmpCurrnetPos;
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        _result.size = _tmpSize;
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        _result.setDesc(_tmpDesc);
                        final double _tmpStar;
                        _tmpStar = _cursor.getDouble(_cursorIndexOfStar);
                        _result.setStar(_tmpStar);
                        final String _tmpVersionName;
                        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                        _result.versionName = _tmpVersionName;
                        final int _tmpShortcut_type;
                        _tmpShortcut_type = _cursor.getInt(_cursorIndexOfShortcutType);
                        _result.shortcut_type = _tmpShortcut_type;
                        final int _tmpDownload_special_source;
                        _tmpDownload_special_source = _cursor.getInt(_cursorIndexOfDownloadSpecialSource);
                        _result.download_special_source = _tmpDownload_special_source;
                        final int _tmpTogp;
                        _tmpTogp = _cursor.getInt(_cursorIndexOfTogp);
                        _result.setTogp(_tmpTogp);
                        final int _tmpMarket_install_local;
                        _tmpMarket_install_local = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                        _result.market_install_local = _tmpMarket_install_local;
                        final int _tmpMarket_install_local_upload;
                        _tmpMarket_install_local_upload = _cursor.getInt(_cursorIndexOfMarketInstallLocalUpload);
                        _result.market_install_local_upload = _tmpMarket_install_local_upload;
                        final int _tmpApkFrom;
                        _tmpApkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                        _result.apkFrom = _tmpApkFrom;
                        final int _tmpAppOrGame;
                        _tmpAppOrGame = _cursor.getInt(_cursorIndexOfAppOrGame);
                        _result.setAppOrGame(_tmpAppOrGame);
                        final int _tmpIsWhite;
                        _tmpIsWhite = _cursor.getInt(_cursorIndexOfIsWhite);
                        _result.isWhite = _tmpIsWhite;
                        final int _tmpDownloadButtonVisible;
                        _tmpDownloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                        _result.downloadButtonVisible = _tmpDownloadButtonVisible;
                        final boolean _tmpDownloadForUpdate;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDownloadForUpdate);
                        _tmpDownloadForUpdate = _tmp != 0;
                        // Any non-zero value reads as true.
                        _result.downloadForUpdate = _tmpDownloadForUpdate;
                        final boolean _tmpHaveGpConfirmed;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfHaveGpConfirmed);
                        _tmpHaveGpConfirmed = _tmp_1 != 0;
                        _result.haveGpConfirmed = _tmpHaveGpConfirmed;
                        final int _tmpInstallFrom;
                        _tmpInstallFrom = _cursor.getInt(_cursorIndexOfInstallFrom);
                        _result.setInstallFrom(_tmpInstallFrom);
                        final int _tmpLast_install_from_gp;
                        _tmpLast_install_from_gp = _cursor.getInt(_cursorIndexOfLastInstallFromGp);
                        _result.last_install_from_gp = _tmpLast_install_from_gp;
                        final String _tmpAppUpdateTime;
                        _tmpAppUpdateTime = _cursor.getString(_cursorIndexOfAppUpdateTime);
                        _result.appUpdateTime = _tmpAppUpdateTime;
                        final int _tmpServerVc;
                        _tmpServerVc = _cursor.getInt(_cursorIndexOfServerVc);
                        _result.serverVc = _tmpServerVc;
                        final String _tmpFromPage;
                        _tmpFromPage = _cursor.getString(_cursorIndexOfFromPage);
                        _result.fromPage = _tmpFromPage;
                        final String _tmpFromPageArea;
                        _tmpFromPageArea = _cursor.getString(_cursorIndexOfFromPageArea);
                        _result.fromPageArea = _tmpFromPageArea;
                        final int _tmpFromPageAreaPosition;
                        _tmpFromPageAreaPosition = _cursor.getInt(_cursorIndexOfFromPageAreaPosition);
                        _result.fromPageAreaPosition = _tmpFromPageAreaPosition;
                        final String _tmpFromPageAreaPlacement;
                        _tmpFromPageAreaPlacement = _cursor.getString(_cursorIndexOfFromPageAreaPlacement);
                        _result.fromPageAreaPlacement = _tmpFromPageAreaPlacement;
                        final long _tmpLastDownloadTime;
                        _tmpLastDownloadTime = _cursor.getLong(_cursorIndexOfLastDownloadTime);
                        _result.lastDownloadTime = _tmpLastDownloadTime;
                        final long _tmpLastPauseTime;
                        _tmpLastPauseTime = _cursor.getLong(_cursorIndexOfLastPauseTime);
                        _result.lastPauseTime = _tmpLastPauseTime;
                        final long _tmpInstallTime;
                        _tmpInstallTime = _cursor.getLong(_cursorIndexOfInstallTime);
                        _result.setInstallTime(_tmpInstallTime);
                        final String _tmpDatafinder_game_id;
                        _tmpDatafinder_game_id = _cursor.getString(_cursorIndexOfDatafinderGameId);
                        _result.datafinder_game_id = _tmpDatafinder_game_id;
                        final String _tmpGame_tag;
                        _tmpGame_tag = _cursor.getString(_cursorIndexOfGameTag);
                        _result.game_tag = _tmpGame_tag;
                        final String _tmpButtonText;
                        _tmpButtonText = _cursor.getString(_cursorIndexOfButtonText);
                        _result.buttonText = _tmpButtonText;
                        final int _tmpButtonStatus;
                        _tmpButtonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                        _result.buttonStatus = _tmpButtonStatus;
                        final String _tmpWebUrl;
                        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
                        _result.webUrl = _tmpWebUrl;
                        final String _tmpResourcesDownload;
                        _tmpResourcesDownload = _cursor.getString(_cursorIndexOfResourcesDownload);
                        _result.resourcesDownload = _tmpResourcesDownload;
                        final int _tmpWhenInstalledOpVc;
                        _tmpWhenInstalledOpVc = _cursor.getInt(_cursorIndexOfWhenInstalledOpVc);
                        _result.whenInstalledOpVc = _tmpWhenInstalledOpVc;
                        final int _tmpIsLy;
                        _tmpIsLy = _cursor.getInt(_cursorIndexOfIsLy);
                        _result.isLy = _tmpIsLy;
                        final int _tmpMaxShowTimes;
                        _tmpMaxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                        _result.maxShowTimes = _tmpMaxShowTimes;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfYkyRecommendInfo);
                        // The recommend converter runs on the query executor for each reload that
                        // finds a row.
                        _result.setYkyRecommendInfo(ykyRecommendConverter.stringToObj(_tmp_2));
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfSiyuInfo);
                        _result.siyuInfo = siyuInfoConverter.stringToObj(_tmp_3);
                        final boolean _tmpStream;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsStream);
                        _tmpStream = _tmp_4 != 0;
                        _result.setStream(_tmpStream);
                    } else {
                        // No match emits null instead of keeping the previous value, so observers
                        // see a deleted row as null.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The statement is not released here; finalize does that.
                    _cursor.close();
                }
            }

            // Releases the query bound with the package name once the Callable is reclaimed.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns every row sorted by installTime, largest first: rows with installTime 300, 100 and
     * 200 come back as 300, 200, 100. Rows with equal installTime have no defined order between
     * them.
     */
    @Override
    public List<GaltenorAppInfo> queryAllSnapshot() {
        // SQLite does the sorting; the loop below only keeps the order the cursor delivers.
        final String _sql = "SELECT * FROM apps order by installTime desc";
        // No arguments, with the same pooling and release rule as queryAll.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            final int _cursorIndexOfDownloadSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_source");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
            final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_type");
            final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
            final int _cursorIndexOfDownloadSubStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_sub_status");
            final int _cursorIndexOfDownloadProress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
            final int _cursorIndexOfProcessProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "process_progress");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "play_id");
            final int _cursorIndexOfYalpType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
            final int _cursorIndexOfYalpSplit = CursorUtil.getColumnIndexOrThrow(_cursor, "play_split");
            final int _cursorIndexOfYalpDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "play_delta");
            final int _cursorIndexOfMainObb = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb");
            final int _cursorIndexOfPatchObb = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb");
            final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "play_tag");
            final int _cursorIndexOfMainObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "main_obb_version");
            final int _cursorIndexOfPatchObbVer = CursorUtil.getColumnIndexOrThrow(_cursor, "patch_obb_version");
            final int _cursorIndexOfCurrnetPos = CursorUtil.getColumnIndexOrThrow(_cursor, "download_position");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfStar = CursorUtil.getColumnIndexOrThrow(_cursor, "score_star_num");
            final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
            final int _cursorIndexOfShortcutType = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_type");
            final int _cursorIndexOfDownloadSpecialSource = CursorUtil.getColumnIndexOrThrow(_cursor, "download_special_source");
            final int _cursorIndexOfTogp = CursorUtil.getColumnIndexOrThrow(_cursor, "google_play_mark");
            final int _cursorIndexOfMarketInstallLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local");
            final int _cursorIndexOfMarketInstallLocalUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "market_install_local_upload");
            final int _cursorIndexOfApkFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "apk_from");
            final int _cursorIndexOfAppOrGame = CursorUtil.getColumnIndexOrThrow(_cursor, "app_or_game");
            final int _cursorIndexOfIsWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_white");
            final int _cursorIndexOfDownloadButtonVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "can_download");
            final int _cursorIndexOfDownloadForUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "download_for_update");
            final int _cursorIndexOfHaveGpConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "have_gp_confirmed");
            final int _cursorIndexOfInstallFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "install_from");
            final int _cursorIndexOfLastInstallFromGp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_install_from_gp");
            final int _cursorIndexOfAppUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appUpdateTime");
            final int _cursorIndexOfServerVc = CursorUtil.getColumnIndexOrThrow(_cursor, "serverVc");
            final int _cursorIndexOfFromPage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPage");
            final int _cursorIndexOfFromPageArea = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageArea");
            final int _cursorIndexOfFromPageAreaPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPosition");
            final int _cursorIndexOfFromPageAreaPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPageAreaPlacement");
            final int _cursorIndexOfLastDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDownloadTime");
            final int _cursorIndexOfLastPauseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPauseTime");
            // installTime is both the sort key and a mapped field; both refer to the same column,
            // bound at index 48 on write.
            final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "installTime");
            final int _cursorIndexOfDatafinderGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "datafinder_game_id");
            final int _cursorIndexOfGameTag = CursorUtil.getColumnIndexOrThrow(_cursor, "game_tag");
            final int _cursorIndexOfButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonText");
            final int _cursorIndexOfButtonStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonStatus");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
            final int _cursorIndexOfResourcesDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "resourcesDownload");
            final int _cursorIndexOfWhenInstalledOpVc = CursorUtil.getColumnIndexOrThrow(_cursor, "whenInstallOpVc");
            final int _cursorIndexOfIsLy = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpLy");
            final int _cursorIndexOfMaxShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "max_show_times");
            final int _cursorIndexOfYkyRecommendInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "yky_recommend");
            final int _cursorIndexOfSiyuInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "siyuInfo");
            final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
            // Sized from the sorted cursor's row count.
            final List<GaltenorAppInfo> _result = new ArrayList<GaltenorAppInfo>(_cursor.getCount());
            // The loop visits rows in sorted order, so list position follows installTime from
            // largest to smallest.
            while (_cursor.moveToNext()) {
                final GaltenorAppInfo _item;
                _item = new GaltenorAppInfo();
                final String _tmpAppPackageName;
                _tmpAppPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.appPackageName = _tmpAppPackageName;
                final String _tmpGameId;
                _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
                _item.setGameId(_tmpGameId);
                final String _tmpAppName;
                _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
                _item.appName = _tmpAppName;
                final String _tmpIconPath;
                _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
                _item.setIconPath(_tmpIconPath);
                final String _tmpDownloadSource;
                _tmpDownloadSource = _cursor.getString(_cursorIndexOfDownloadSource);
                _item.downloadSource = _tmpDownloadSource;
                final int _tmpVersionCode;
                _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                _item.setVersionCode(_tmpVersionCode);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _item.path = _tmpPath;
                final String _tmpGameType;
                _tmpGameType = _cursor.getString(_cursorIndexOfGameType);
                _item.gameType = _tmpGameType;
                final int _tmpDownloadStatus;
                _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                _item.downloadStatus = _tmpDownloadStatus;
                final int _tmpDownloadSubStatus;
                _tmpDownloadSubStatus = _cursor.getInt(_cursorIndexOfDownloadSubStatus);
                _item.downloadSubStatus = _tmpDownloadSubStatus;
                final int _tmpDownloadProress;
                _tmpDownloadProress = _cursor.getInt(_cursorIndexOfDownloadProress);
                _item.downloadProress = _tmpDownloadProress;
                final int _tmpProcessProgress;
                _tmpProcessProgress = _cursor.getInt(_cursorIndexOfProcessProgress);
                _item.setProcessProgress(_tmpProcessProgress);
                final int _tmpAppId;
                _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
                _item.appId = _tmpAppId;
                final int _tmpYalpType;
                _tmpYalpType = _cursor.getInt(_cursorIndexOfYalpType);
                _item.yalp_type = _tmpYalpType;
                final String _tmpYalpSplit;
                _tmpYalpSplit = _cursor.getString(_cursorIndexOfYalpSplit);
                _item.yalpSplit = _tmpYalpSplit;
                final String _tmpYalpDelta;
                _tmpYalpDelta = _cursor.getString(_cursorIndexOfYalpDelta);
                _item.yalpDelta = _tmpYalpDelta;
                final String _tmpMainObb;
                _tmpMainObb = _cursor.getString(_cursorIndexOfMainObb);
                _item.mainObb = _tmpMainObb;
                final String _tmpPatchObb;
                _tmpPatchObb = _cursor.getString(_cursorIndexOfPatchObb);
                _item.patchObb = _tmpPatchObb;
                final int _tmpOnline;
                _tmpOnline = _cursor.getInt(_cursorIndexOfOnline);
                // play_tag feeds setOnline, as in the other read paths.
                _item.setOnline(_tmpOnline);
                final int _tmpMainObbVer;
                _tmpMainObbVer = _cursor.getInt(_cursorIndexOfMainObbVer);
                _item.mainObbVer = _tmpMainObbVer;
                final int _tmpPatchObbVer;
                _tmpPatchObbVer = _cursor.getInt(_cursorIndexOfPatchObbVer);
                _item.patchObbVer = _tmpPatchObbVer;
                final long _tmpCurrnetPos;
                _tmpCurrnetPos = _cursor.getLong(_cursorIndexOfCurrnetPos);
                // download_position is read with getLong into currnetPos.
                _item.currnetPos = _tmpCurrnetPos;
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _item.size = _tmpSize;
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _item.setDesc(_tmpDesc);
                final double _tmpStar;
                _tmpStar = _cursor.getDouble(_cursorIndexOfStar);
                _item.setStar(_tmpStar);
                final String _tmpVersionName;
                _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                _item.versionName = _tmpVersionName;
                final int _tmpShortcut_type;
                _tmpShortcut_type = _cursor.getInt(_cursorIndexOfShortcutType);
                _item.shortcut_type = _tmpShortcut_type;
                final int _tmpDownload_special_source;
                _tmpDownload_special_source = _cursor.getInt(_cursorIndexOfDownloadSpecialSource);
                _item.download_special_source = _tmpDownload_special_source;
                final int _tmpTogp;
                _tmpTogp = _cursor.getInt(_cursorIndexOfTogp);
                _item.setTogp(_tmpTogp);
                final int _tmpMarket_install_local;
                _tmpMarket_install_local = _cursor.getInt(_cursorIndexOfMarketInstallLocal);
                _item.market_install_local = _tmpMarket_install_local;
                final int _tmpMarket_install_local_upload;
                _tmpMarket_install_local_upload = _cursor.getInt(_cursorIndexOfMarketInstallLocalUpload);
                _item.market_install_local_upload = _tmpMarket_install_local_upload;
                final int _tmpApkFrom;
                _tmpApkFrom = _cursor.getInt(_cursorIndexOfApkFrom);
                _item.apkFrom = _tmpApkFrom;
                final int _tmpAppOrGame;
                _tmpAppOrGame = _cursor.getInt(_cursorIndexOfAppOrGame);
                _item.setAppOrGame(_tmpAppOrGame);
                final int _tmpIsWhite;
                _tmpIsWhite = _cursor.getInt(_cursorIndexOfIsWhite);
                _item.isWhite = _tmpIsWhite;
                final int _tmpDownloadButtonVisible;
                _tmpDownloadButtonVisible = _cursor.getInt(_cursorIndexOfDownloadButtonVisible);
                _item.downloadButtonVisible = _tmpDownloadButtonVisible;
                final boolean _tmpDownloadForUpdate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDownloadForUpdate);
                _tmpDownloadForUpdate = _tmp != 0;
                // Any non-zero value reads as true, as in the other reads.
                _item.downloadForUpdate = _tmpDownloadForUpdate;
                final boolean _tmpHaveGpConfirmed;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHaveGpConfirmed);
                _tmpHaveGpConfirmed = _tmp_1 != 0;
                _item.haveGpConfirmed = _tmpHaveGpConfirmed;
                final int _tmpInstallFrom;
                _tmpInstallFrom = _cursor.getInt(_cursorIndexOfInstallFrom);
                _item.setInstallFrom(_tmpInstallFrom);
                final int _tmpLast_install_from_gp;
                _tmpLast_install_from_gp = _cursor.getInt(_cursorIndexOfLastInstallFromGp);
                _item.last_install_from_gp = _tmpLast_install_from_gp;
                final String _tmpAppUpdateTime;
                _tmpAppUpdateTime = _cursor.getString(_cursorIndexOfAppUpdateTime);
                _item.appUpdateTime = _tmpAppUpdateTime;
                final int _tmpServerVc;
                _tmpServerVc = _cursor.getInt(_cursorIndexOfServerVc);
                _item.serverVc = _tmpServerVc;
                final String _tmpFromPage;
                _tmpFromPage = _cursor.getString(_cursorIndexOfFromPage);
                _item.fromPage = _tmpFromPage;
                final String _tmpFromPageArea;
                _tmpFromPageArea = _cursor.getString(_cursorIndexOfFromPageArea);
                _item.fromPageArea = _tmpFromPageArea;
                final int _tmpFromPageAreaPosition;
                _tmpFromPageAreaPosition = _cursor.getInt(_cursorIndexOfFromPageAreaPosition);
                _item.fromPageAreaPosition = _tmpFromPageAreaPosition;
                final String _tmpFromPageAreaPlacement;
                _tmpFromPageAreaPlacement = _cursor.getString(_cursorIndexOfFromPageAreaPlacement);
                _item.fromPageAreaPlacement = _tmpFromPageAreaPlacement;
                final long _tmpLastDownloadTime;
                _tmpLastDownloadTime = _cursor.getLong(_cursorIndexOfLastDownloadTime);
                _item.lastDownloadTime = _tmpLastDownloadTime;
                final long _tmpLastPauseTime;
                _tmpLastPauseTime = _cursor.getLong(_cursorIndexOfLastPauseTime);
                _item.lastPauseTime = _tmpLastPauseTime;
                final long _tmpInstallTime;
                _tmpInstallTime = _cursor.getLong(_cursorIndexOfInstallTime);
                // The sorted column goes into setInstallTime, so each item carries the value it
                // was ordered by.
                _item.setInstallTime(_tmpInstallTime);
                final String _tmpDatafinder_game_id;
                _tmpDatafinder_game_id = _cursor.getString(_cursorIndexOfDatafinderGameId);
                _item.datafinder_game_id = _tmpDatafinder_game_id;
                final String _tmpGame_tag;
                _tmpGame_tag = _cursor.getString(_cursorIndexOfGameTag);
                _item.game_tag = _tmpGame_tag;
                final String _tmpButtonText;
                _tmpButtonText = _cursor.getString(_cursorIndexOfButtonText);
                _item.buttonText = _tmpButtonText;
                final int _tmpButtonStatus;
                _tmpButtonStatus = _cursor.getInt(_cursorIndexOfButtonStatus);
                _item.buttonStatus = _tmpButtonStatus;
                final String _tmpWebUrl;
                _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
                _item.webUrl = _tmpWebUrl;
                final String _tmpResourcesDownload;
                _tmpResourcesDownload = _cursor.getString(_cursorIndexOfResourcesDownload);
                _item.resourcesDownload = _tmpResourcesDownload;
                final int _tmpWhenInstalledOpVc;
                _tmpWhenInstalledOpVc = _cursor.getInt(_cursorIndexOfWhenInstalledOpVc);
                _item.whenInstalledOpVc = _tmpWhenInstalledOpVc;
                final int _tmpIsLy;
                _tmpIsLy = _cursor.getInt(_cursorIndexOfIsLy);
                _item.isLy = _tmpIsLy;
                final int _tmpMaxShowTimes;
                _tmpMaxShowTimes = _cursor.getInt(_cursorIndexOfMaxShowTimes);
                _item.maxShowTimes = _tmpMaxShowTimes;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfYkyRecommendInfo);
                // Converters run once per row, so converter cost grows with the number of rows.
                _item.setYkyRecommendInfo(ykyRecommendConverter.stringToObj(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfSiyuInfo);
                _item.siyuInfo = siyuInfoConverter.stringToObj(_tmp_3);
                final boolean _tmpStream;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsStream);
                _tmpStream = _tmp_4 != 0;
                _item.setStream(_tmpStream);
                // Appending in cursor order keeps the SQL ordering in the returned list.
                _result.add(_item);
            }
            // An empty table gives an empty list, never null.
            return _result;
        } finally {
            // Cursor closed, then the pooled query released, on every exit path.
            _cursor.close();
            _statement.release();
        }
    }
}
