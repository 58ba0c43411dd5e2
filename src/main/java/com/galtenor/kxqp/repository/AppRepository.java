/*
 * A process-wide singleton that sits in front of one Room database and hands reads and writes for
 * installed apps, their extra rows, white-list games, deleted apps, purchase rows, start counts,
 * download and language-package records and PC transfer records to the matching DAOs. Most methods
 * are a single DAO call. A few chain several steps: adding an app inserts the row, sets its
 * white-list status and adds it to the order list. Removing one first appends a record to a log
 * file, then deletes the app and extra rows in one transaction, then updates the order list.
 * Replacing transfer games clears the tables and cache, then inserts games and files linked by the
 * new row ids. The class also converts between GaltenorAppInfo, AppEntry, CacheItem and white-list
 * rows, runs one-off migrations from old files and tables, and offers Parcel or Gson based copies
 * of beans; the non-LiveData calls run on the caller's thread and block it.
 */
package com.galtenor.kxqp.repository;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mibelor.util.ProcessUtils;
import com.galtenor.kxqp.AppEntry;
import com.galtenor.kxqp.CacheItem;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.AppLocalInfo;
import com.galtenor.kxqp.bean.AppNativeGametype;
import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;
import com.galtenor.kxqp.bean.AppNativeInfo;
import com.galtenor.kxqp.bean.AppStartedInfo;
import com.galtenor.kxqp.bean.DeleteAppInfo;
import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.bean.WebDownBean;
import com.galtenor.kxqp.database.AppDatabase;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.content.AppOrderRepository;
import com.galtenor.kxqp.gs.db.AppStartAreaDbHelper;
import com.galtenor.kxqp.gs.db.AppStartAppAreaDbUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.pc.bean.Trans2PCFileBean;
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean;
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithFiles;
import com.galtenor.kxqp.pc.storage.TransferCacheHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.StartPageGame;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据仓库类
 * 功能：
 * 1. 提供应用数据的统一访问入口
 * 2. 封装数据库操作，提供简洁的API
 * 3. 支持LiveData观察者模式
 */
public class AppRepository {


    /**
     * Written once under the class lock by getInstance; volatile so that a thread which skips the
     * lock still sees a fully built repository and never a half-constructed one.
     */
    private static volatile AppRepository instance;
    /**
     * The one database this repository builds in its constructor; every DAO call in the class goes
     * through this field, and transactions are opened on it as well.
     */
    private AppDatabase database;
    /**
     * Holds the application context when one is available, so the long-lived singleton does not
     * keep a short-lived context such as an Activity alive.
     */
    private Context context;

    /**
     * 获取单例实例
     */
    public static AppRepository getInstance(Context context) {
        // Double-checked locking: the unsynchronized test keeps later calls cheap, and the second
        // test inside the lock stops two threads racing on the first call from both building a
        // repository and opening the database twice.
        if (instance == null) {
            synchronized (AppRepository.class) {
                if (instance == null) {
                    // Only the first caller's context is ever used; later calls ignore their
                    // argument. Falling back to the given context covers a context whose
                    // application context is null.
                    Context appContext = context.getApplicationContext();
                    if (appContext == null) {
                        appContext = context;
                    }
                    instance = new AppRepository(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private AppRepository(Context context) {
        // Stored before the database is built, because the builder and the later helpers (order
        // list, paths, cache, version code) all need it.
        this.context = context;
        // Opens the database file named app-db. Each migration moves the schema up by one version,
        // and Room chains them from the version found on disk to the current one, so a new schema
        // version needs a matching step appended here or opening an older file fails. Main-thread
        // queries are allowed, so the synchronous methods below may be called from the UI thread
        // and block it while they run.
        database = Room.databaseBuilder(context, AppDatabase.class, "app-db")
                .allowMainThreadQueries() // 允许主线程查询
                .addMigrations(
                        AppDatabase.MIGRATION_1_2,
                        AppDatabase.MIGRATION_2_3,
                        AppDatabase.MIGRATION_3_4,
                        AppDatabase.MIGRATION_4_5,
                        AppDatabase.MIGRATION_5_6,
                        AppDatabase.MIGRATION_6_7,
                        AppDatabase.MIGRATION_7_8,
                        AppDatabase.MIGRATION_8_9,
                        AppDatabase.MIGRATION_9_10,
                        AppDatabase.MIGRATION_10_11,
                        AppDatabase.MIGRATION_11_12,
                        AppDatabase.MIGRATION_12_13,
                        AppDatabase.MIGRATION_13_14,
                        AppDatabase.MIGRATION_14_15,
                        AppDatabase.MIGRATION_15_16,
                        AppDatabase.MIGRATION_16_17,
                        AppDatabase.MIGRATION_17_18,
                        AppDatabase.MIGRATION_18_19,
                        AppDatabase.MIGRATION_19_20,
                        AppDatabase.MIGRATION_20_21,
                        AppDatabase.MIGRATION_21_22,
                        AppDatabase.MIGRATION_22_23,
                        AppDatabase.MIGRATION_23_24,
                        AppDatabase.MIGRATION_24_25,
                        AppDatabase.MIGRATION_25_26,
                        AppDatabase.MIGRATION_26_27,
                        AppDatabase.MIGRATION_27_28,
                        AppDatabase.MIGRATION_28_29,
                        AppDatabase.MIGRATION_29_30,
                        AppDatabase.MIGRATION_30_31,
                        AppDatabase.MIGRATION_31_32,
                        AppDatabase.MIGRATION_32_33,
                        AppDatabase.MIGRATION_33_34,
                        AppDatabase.MIGRATION_34_35,
                        AppDatabase.MIGRATION_35_36,
                        AppDatabase.MIGRATION_36_37,
                        AppDatabase.MIGRATION_37_38,
                        AppDatabase.MIGRATION_38_39,
                        AppDatabase.MIGRATION_39_40,
                        AppDatabase.MIGRATION_40_41,
                        AppDatabase.MIGRATION_41_42,
                        AppDatabase.MIGRATION_42_43,
                        AppDatabase.MIGRATION_43_44,
                        AppDatabase.MIGRATION_44_45,
                        AppDatabase.MIGRATION_45_46,
                        AppDatabase.MIGRATION_46_47,
                        AppDatabase.MIGRATION_47_48,
                        AppDatabase.MIGRATION_48_49,
                        AppDatabase.MIGRATION_49_50,
                        AppDatabase.MIGRATION_50_51,
                        AppDatabase.MIGRATION_51_52,
                        AppDatabase.MIGRATION_52_53,
                        AppDatabase.MIGRATION_53_54,
                        AppDatabase.MIGRATION_54_55,
                        AppDatabase.MIGRATION_55_56,
                        AppDatabase.MIGRATION_56_57,
                        AppDatabase.MIGRATION_57_58,
                        AppDatabase.MIGRATION_58_59,
                        AppDatabase.MIGRATION_59_60,
                        AppDatabase.MIGRATION_60_61,
                        AppDatabase.MIGRATION_61_62,
                        AppDatabase.MIGRATION_62_63,
                        AppDatabase.MIGRATION_63_64,
                        AppDatabase.MIGRATION_64_65,
                        AppDatabase.MIGRATION_65_66,
                        AppDatabase.MIGRATION_66_67,
                        AppDatabase.MIGRATION_67_68,
                        AppDatabase.MIGRATION_68_69,
                        AppDatabase.MIGRATION_69_70,
                        AppDatabase.MIGRATION_70_71,
                        AppDatabase.MIGRATION_71_72,
                        AppDatabase.MIGRATION_72_73,
                        AppDatabase.MIGRATION_73_74,
                        AppDatabase.MIGRATION_74_75,
                        AppDatabase.MIGRATION_75_76
                ) // 添加迁移路径
                .build();

        // The dump is diagnostic only, so any failure while writing it is swallowed and never
        // stops the repository from being built.
        try {
            logDbDumpInfo(context);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * When the repository is built outside the main process, stores a snapshot of the current call
     * stack together with the process name, leaving a record of which code path opened the
     * database in that process. A null context or the main process stores nothing.
     */
    private void logDbDumpInfo(Context context) {
        if (context == null) {
            return;
        }


        boolean inMainProcess = ProcessUtils.isMainProcess(context);
        if (inMainProcess) {
            return;
        }

        ProcessUtils.getProcessName();
        String processName = ProcessUtils.getProcessName();
        // A new Throwable captures the call stack at this point without being thrown; the stack
        // text and the process name are joined with a single dash.
        String printStackTrace = Log.getStackTraceString(new Throwable());
        String info = printStackTrace + "-" + processName;
        // Written under the key dbDumpInfo in the preferences file named hello; each later dump
        // replaces the earlier value rather than adding to it.
        SharedPrefsHelper.open(context, "hello")
                .putStringCommit("dbDumpInfo", info);

    }


    /**
         * 将ExcellianceAppInfo转换为AppEntry
         */
        private List<AppEntry> convertToAppBeans(List<GaltenorAppInfo> appInfos) {
            // Converts each entry in order through toAppBean, keeping the list order. A null list
            // throws; an empty list gives an empty list.
            List<AppEntry> appBeans = new ArrayList<>();
            for (GaltenorAppInfo info : appInfos) {
                appBeans.add(toAppBean(info));
            }
            return appBeans;
        }

        /**
         * 将AppEntry转换为ExcellianceAppInfo
         */
        private GaltenorAppInfo toAppInfo(AppEntry appBean) {
            // 创建一个新的ExcellianceAppInfo对象
            GaltenorAppInfo info = new GaltenorAppInfo(null, appBean.packageName, appBean.appName, null,
                    appBean.iconPath, appBean.path, String.valueOf(appBean.flag), String.valueOf(appBean.gameType),
                    appBean.userId, appBean.cid);
    
            // 设置下载状态
            info.setDownloadStatus(appBean.getDownloadStatus());
    
            // 设置版本代码
            if (!TextUtils.isEmpty(appBean.versionCode)) {
                // Integer.valueOf throws NumberFormatException on a non-numeric versionCode; only
                // a null or empty string skips the call and leaves the version code the
                // constructor set.
                info.setVersionCode(Integer.valueOf(appBean.versionCode));
            }
    
            // 设置OBB文件
            info.setMainObb(appBean.mainObb);
            info.setPatchObb(appBean.patchObb);
    
            // 设置下载源
            info.downloadSource = appBean.downloadSource;
    
            // 设置其他可能的属性
            info.downloadButtonVisible = appBean.downloadButtonVisible;  // 使用AppEntry的downloadButtonVisible字段
            // These flags and sources are copied as they are. Fields this method never sets keep
            // whatever a newly built GaltenorAppInfo holds.
            info.apkFrom = appBean.apkFrom;
            info.isWhite = appBean.isWhite;
            info.last_install_from_gp = appBean.lastInstallFromGp;
            info.haveGpConfirmed = appBean.haveGpConfirmed;
    
            // 设置安装来源
            info.setInstallFrom(appBean.installFrom);
    
            // 设置datafinder相关信息
            if (!TextUtils.isEmpty(appBean.datafinderGameId)) {
                // Here and in the checks below, an empty string or a zero number counts as unset
                // and does not overwrite the constructor's value, so this path cannot clear these
                // fields to empty or zero.
                info.datafinder_game_id = appBean.datafinderGameId;
            }
    
            if (!TextUtils.isEmpty(appBean.appUpdateTime)) {
                info.appUpdateTime = appBean.appUpdateTime;
            }
    
            if (appBean.serverVc != 0) {
                info.serverVc = appBean.serverVc;
            }
    
            if (appBean.maxShowTimes != 0) {
                info.maxShowTimes = appBean.maxShowTimes;
            }
    
            return info;
        }

    /**
     * 从CacheItem转换为ExcellianceAppInfo
     */
    public GaltenorAppInfo toAppInfoFromGameDetail(CacheItem gameDetail) {
        // 创建一个新的ExcellianceAppInfo对象
        GaltenorAppInfo appInfo = new GaltenorAppInfo(null, gameDetail.packageName, gameDetail.appName, null, 
                gameDetail.iconPath, gameDetail.path, String.valueOf(gameDetail.flag), String.valueOf(gameDetail.gameType), 
                gameDetail.userId, gameDetail.cid);

        // 设置下载状态
        appInfo.setDownloadStatus(gameDetail.getDownloadStatus());

        // 设置版本代码
        if (!TextUtils.isEmpty(gameDetail.versionCode)) {
            appInfo.setVersionCode(Integer.valueOf(gameDetail.versionCode));
        }

        // 设置OBB文件
        appInfo.setMainObb(gameDetail.mainObb);
        appInfo.setPatchObb(gameDetail.patchObb);

        // 设置下载源
        appInfo.downloadSource = gameDetail.downloadSource;

        // 设置其他可能的属性
        appInfo.download_special_source = gameDetail.downloadSpecialSource;
        // Unlike toAppInfo, this conversion also carries the special download source and the
        // market-install-local flag across.
        appInfo.market_install_local = gameDetail.marketInstallLocal;
        appInfo.downloadButtonVisible = gameDetail.downloadButtonVisible;
        appInfo.apkFrom = gameDetail.apkFrom;
        appInfo.isWhite = gameDetail.isWhite;
        appInfo.last_install_from_gp = gameDetail.lastInstallFromGp;
        // Further down, the install-time OP version is read from GameUtil with the stored context
        // at the moment of conversion, not from the cache item, so converting the same item later
        // can record a different value.
        appInfo.haveGpConfirmed = gameDetail.haveGpConfirmed;

        // 设置安装来源
        appInfo.setInstallFrom(gameDetail.installFrom);
        // 设置安装时的OP版本号
        appInfo.setWhenInstalledOpVc(GameUtil.getOpVersionCode(context));

        // 设置datafinder相关信息
        if (!TextUtils.isEmpty(gameDetail.datafinderGameId)) {
            appInfo.datafinder_game_id = gameDetail.datafinderGameId;
        }

        // As in toAppInfo, empty strings and zero numbers count as unset and leave the
        // constructor's values in place.
        if (!TextUtils.isEmpty(gameDetail.appUpdateTime)) {
            appInfo.appUpdateTime = gameDetail.appUpdateTime;
        }

        if (gameDetail.serverVc != 0) {
            appInfo.serverVc = gameDetail.serverVc;
        }

        if (gameDetail.maxShowTimes != 0) {
            appInfo.maxShowTimes = gameDetail.maxShowTimes;
        }

        return appInfo;
    }


    /**
         * 将ExcellianceAppInfo转换为AppEntry
         */
        private AppEntry toAppBean(GaltenorAppInfo info) {
            // Game type and flag strings are parsed with Integer.valueOf: null or empty gives 0
            // and a non-numeric string throws NumberFormatException. The last constructor argument
            // is fixed at 0 and the two null arguments are passed as null.
            AppEntry appBean = new AppEntry(
                    info.getGameId(),
                    null,
                    null,
                    info.getAppName(),
                    info.getAppPackageName(),
                    TextUtils.isEmpty(info.getGameType()) ? 0 : Integer.valueOf(info.getGameType()),
                    TextUtils.isEmpty(info.getFlag()) ? 0 : Integer.valueOf(info.getFlag()),
                    info.getCid(),
                    0
            );
    
            appBean.downloadStatus = info.getDownloadStatus();
            appBean.iconPath = info.getIconPath();
            // Assigns flag from the same parse as the constructor argument, so the public field
            // holds that value whatever the constructor does with it.
            appBean.flag = !TextUtils.isEmpty(info.getFlag()) ? Integer.valueOf(info.getFlag())
                    : 0;
            // adt, getime, uid and path come straight from the getters; AppEntry carries only the
            // fields set in this method, and all its other fields keep the AppEntry constructor's
            // defaults.
            appBean.adt = info.getAdt();
            appBean.getime = info.getGetime();
            appBean.uid = info.getUid();
            appBean.path = info.getPath();
            appBean.downloadButtonVisible = info.downloadButtonVisible;
            appBean.apkFrom = info.apkFrom;
            appBean.isWhite = info.isWhite;

            return appBean;
        }
    
        /**
         * 创建Parcelable对象列表的副本
         */
        public static <T extends Parcelable> List<T> copyParcelables(List<T> list){
            // Each item goes through its own Parcel: written with writeParcelable, rewound to
            // position 0, read back with the item's own class loader, then recycled. The copy is
            // only as deep as the type's writeToParcel makes it. A null list throws, and so does a
            // null item, at getClass.
            List<T> copyList = new ArrayList<>();
            for (T item : list) {
                Parcel parcel = Parcel.obtain();
                parcel.writeParcelable(item, 0);
                // Without rewinding, the read would start where the write stopped, at the end of
                // the data, and would not get the item back.
                parcel.setDataPosition(0);
                copyList.add(parcel.readParcelable(item.getClass().getClassLoader()));
                // Returns the Parcel to the pool for reuse; the object already read from it is a
                // separate instance and is kept in the copy list.
                parcel.recycle();
            }
            return copyList;
        }
    
        /**
         * 创建单个Parcelable对象的副本
         * @param parcelable 需要复制的Parcelable对象
         * @return 复制后的副本
         */
    public static <T extends Parcelable> T copyParcelable(T parcelable) {
        // The same single-item round trip as copyParcelables; a null argument throws at getClass,
        // unlike cloneParcelable further down, which returns null for null.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(parcelable, 0);
        parcel.setDataPosition(0);
        T copy = parcel.readParcelable(parcelable.getClass().getClassLoader());
        parcel.recycle();
        return copy;
    }
    
        /**
         * 获取数据库实例
         */
        public RoomDatabase getDatabase() {
            // Exposes the shared database, for example so callers can run their own transactions;
            // it is the same instance every method here uses, so closing it would break them all.
            return database;
        }

        /**
         * 添加应用到桌面
         * 创建一个ExcellianceAppInfo对象，并设置相关信息，然后插入到数据库中
         *
         * @param gameDetail 包含应用信息的CacheItem对象
         */
        public void addGameDetail(CacheItem gameDetail) {
            LogUtil2.i("AppRepository",
                    "AppRepository/addApp() called with: thread = 【" + Thread.currentThread() + "】, gameDetail = 【" + gameDetail + "】");
    
            // A null item is logged and then ignored; nothing is written anywhere.
            if (gameDetail == null) return;
    
            // 使用转换方法从CacheItem创建ExcellianceAppInfo对象
            GaltenorAppInfo appInfo = toAppInfoFromGameDetail(gameDetail);

            // The row is inserted before the white-list status and order updates, so both follow
            // an existing app row. addApp repeats the same three steps and must stay in step with
            // this one.
            database.getAppDao().insert(appInfo);
    
            // 更新导入白名单状态为8
            setImportWhiteGameStatus(appInfo.getAppPackageName(), 8);
            // Adds the package to the order list kept by AppOrderRepository; removeApp takes it
            // out of that list again.
            AppOrderRepository.getInstance(context)
                    .addApp(appInfo.getAppPackageName());
        }
    
        /**
         * 添加应用到桌面
         * 将ExcellianceAppInfo对象插入到数据库中
         *
         * @param appInfo 包含应用信息的ExcellianceAppInfo对象
         */
        public void addApp(GaltenorAppInfo appInfo) {
            LogUtil2.i("AppRepository",
                    "AppRepository/addApp() called with: thread = 【" + Thread.currentThread() + "】, appInfo = 【" + appInfo + "】");
    
            // Runs the same three steps as addGameDetail but stores the object exactly as given,
            // with no conversion, so fields such as the install-time OP version hold whatever the
            // caller set.
            if (appInfo == null) return;
    
            // 直接使用已创建的ExcellianceAppInfo对象，无需额外转换
            database.getAppDao().insert(appInfo);
    
            // 更新导入白名单状态为8
            setImportWhiteGameStatus(appInfo.getAppPackageName(), 8);
            AppOrderRepository.getInstance(context)
                    .addApp(appInfo.getAppPackageName());
        }
    
        /**
         * 删除应用
         */
        public void removeApp(final String packageName) {
    
            // Logged before the empty check, so even a null or empty package name leaves this
            // line, though it then changes nothing.
            Log.e("AppRepository",
                    String.format("AppRepository/removeApp:thread(%s) packageName(%s)", Thread.currentThread().getName(),
                            packageName));
            // Created here but never thrown, only to capture the call stack of whoever asked for
            // the removal; its frames are written to the log file further down.
            Exception exception = new Exception();
            // Before anything is deleted, appends a record to debug_log_for_issues.log: the
            // package and time, then, while the row still exists, the app's path state and
            // toString, its extra row, and the caller's stack. Any failure in this block is
            // printed and does not stop the deletion below.
            if (!TextUtils.isEmpty(packageName)) {
                //打印日志
                BufferedWriter bufferedWriter = null;
                try {
                    // With a context the log goes into the app's internal files directory; without
                    // one but with mounted external storage, into a log folder there. With
                    // neither, path stays empty and the bare file name is resolved against the
                    // process's working directory.
                    String path = "";
                    if (this.context != null) {
                        path = this.context.getFilesDir().getAbsolutePath();
                        path = path + File.separator;
                    } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        path = path + File.separator + "log" + File.separator;
                    }
                    String filePath = path + "debug_log_for_issues.log";
                    File file = new File(filePath);
                    // Creates missing parent folders, as the log folder on external storage may
                    // not exist yet; a failed mkdirs surfaces later as an exception when the file
                    // is created.
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // append records whether the file already held earlier records, so a newline
                    // separates the new record from them while a brand-new file starts without a
                    // blank first line.
                    boolean append = true;
                    if (!file.exists()) {
                        file.createNewFile();
                        append = false;
                    } else if (file.length() > 1024 * 1024) {
                        //文件超过1M
                        file.delete();
                        // Past 1024 × 1024 = 1,048,576 bytes the file is deleted and recreated
                        // empty, but append stays true, so the new record in the fresh file starts
                        // after one newline.
                        file.createNewFile();
                    }
                    // The stream is always opened in append mode; UTF-8 keeps non-ASCII package
                    // and app text readable in the log.
                    bufferedWriter = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
                    // The stamp is year/month/day, then a colon and the 24-hour time with colons,
                    // in the device's default locale and time zone.
                    String dataFormat = "yyyy/MM/dd:HH:mm:ss";
                    String format = new SimpleDateFormat(dataFormat).format(new Date(System.currentTimeMillis()));
                    if (append) {
                        bufferedWriter.newLine();
                    }
                    bufferedWriter.write(packageName + "::" + format);
    
                    // Looked up before the delete below, so the row about to be removed can still
                    // be described in the log.
                    GaltenorAppInfo app = getAppByPackage(packageName);
                    if (app != null) { //打印一些信息
                        String appPath = app.getPath();
                        String statPath = "";
                        // Three cases for the stored path: empty, existing (with its readability
                        // and PlatSdkHelper's APK check, which is recorded as exception if the
                        // check throws), or missing from disk.
                        if (TextUtils.isEmpty(appPath)) {
                            statPath = "path is null or empty";
                        } else {
                            File appFile = new File(appPath);
                            if (appFile.exists()) {
                                boolean canRead = appFile.canRead();
                                String apkState = "not exist";
                                try {
                                    boolean apkExisted = PlatSdkHelper.existApk(this.context, appFile);
                                    apkState = apkExisted ? "exist" : "not exist";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    apkState = "exception";
                                }
                                statPath = appPath + " path is exist canRead = " + canRead + ", apkStatus = "
                                        + apkState;
                            } else {
                                statPath = "path is not exist " + appPath;
                            }
                         }
                        bufferedWriter.newLine();
                        bufferedWriter.write(statPath);
                        bufferedWriter.newLine();
                        bufferedWriter.write(app.toString());
                     }
    
                    // getAppExtra returns null for a missing row or a failed query, in which case
                    // no extra line is written.
                    AppExtraBean appExtra = getAppExtra(packageName);
                    if (appExtra != null) {
                        bufferedWriter.newLine();
                        bufferedWriter.write(appExtra.toString());
                    }
    
                    bufferedWriter.newLine();
                    // Frames run from this method outward to its callers; each frame is sent to
                    // logcat and, when not null, written as its own line in the file.
                    StackTraceElement[] stackTrace = exception.getStackTrace();
                    if (stackTrace != null) {
                        //stackTrace可能为空
                        for (int i = 0; i < stackTrace.length; i++) {
                            StackTraceElement stackTraceElement = stackTrace[i];
                            Log.e("AppRepository", "AppRepository/removeApp:stackTrace = " + stackTraceElement);
                            if (stackTraceElement != null) {
                                //stackTraceElement可能为空
                                bufferedWriter.write(stackTraceElement.toString());
                                bufferedWriter.newLine();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing also flushes the buffer, so a record only reaches the file once this
                    // close has run.
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The deletion runs whatever happened in the logging block; only a null or empty name
            // skips it.
            if (!TextUtils.isEmpty(packageName)) {
                // Both deletes run in one transaction, so the app row and its extra row go
                // together or neither goes. The order list is updated after the transaction,
                // outside it.
                database.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        database.getAppDao().deleteByPackageName(packageName);
                        database.getAppExtraDao().deleteByPackageName(packageName);
                    }
                });
                AppOrderRepository.getInstance(context)
                        .removeApp(packageName);
            }
        }
    
        public void updateApp(GaltenorAppInfo appInfo) {
            Log.d("AppRepository", "updateApp/appInfo:" + appInfo);
            // A null object is logged and skipped; otherwise the DAO's update receives the object
            // as given.
            if (appInfo == null) {
                return;
            }
            database.getAppDao().update(appInfo);
        }
    
        public void updateAppBean(AppEntry appBean) {
            // Only what toAppInfo copies comes from appBean. Every other field of the object
            // passed to update is whatever a new GaltenorAppInfo holds.
            GaltenorAppInfo app = toAppInfo(appBean);
            updateApp(app);
        }
    
        /**
         * 获取所有应用
         */
        public List<GaltenorAppInfo> getAllApps() {
            // Starts from an empty list so a failing query returns an empty list rather than null;
            // the exception is only printed.
            List<GaltenorAppInfo> list = new ArrayList<>();
            try {
                list = database.getAppDao().queryAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    
        /**
         * 获取可见应用
         */
        public List<GaltenorAppInfo> getVisibleApps() {
            // Same empty-list fallback as getAllApps, but through the DAO's snapshot query.
            List<GaltenorAppInfo> list = new ArrayList<>();
            try {
                list =  database.getAppDao().queryAllSnapshot();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    
        /**
         * 获取所有应用（LiveData）
         */
        public LiveData<List<GaltenorAppInfo>> observeApps() {
            // Room runs the query off the main thread and posts a new list whenever the observed
            // table changes, once the LiveData has an active observer.
            return database.getAppDao().queryAllLive();
        }
    
        public GaltenorAppInfo getApp(String packageName) {
            return getAppByPackage(packageName);
        }

        public LiveData<List<AppBuyBean>> getAppBuyList() {
            return observeAppBuys();
        }

        /**
         * 根据包名获取应用
         */
        public GaltenorAppInfo getAppByPackage(String packageName) {
            // Returns null both when no row matches and when the query throws; callers cannot tell
            // the two apart.
            GaltenorAppInfo appInfo = null;
            try {
                appInfo = database.getAppDao().queryByPackageName(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return appInfo;
        }
    
        public HashMap<String, GaltenorAppInfo> getAppMap() {
            // Keyed by appPackageName; if two rows shared a name, the later one in query order
            // would replace the earlier. A failed query gives an empty map, not null.
            HashMap<String, GaltenorAppInfo> map = new HashMap<>();
            List<GaltenorAppInfo> list = new ArrayList<>();
            try {
                list = database.getAppDao().queryAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
    
            for (GaltenorAppInfo app : list) {
                map.put(app.appPackageName, app);
            }
            return map;
        }
    
        /**
         * 获取所有AppEntry
         */
        public List<AppEntry> getAppBeans() {
            // Reads through getAllApps, so a failed query gives an empty list here too; each row
            // is converted through toAppBean.
            return convertToAppBeans(getAllApps());
        }
    
        /**
         * 根据包名获取应用（LiveData）
         */
        public LiveData<GaltenorAppInfo> observeApp(String packageName) {
            return database.getAppDao().queryByPackageNameLive(packageName);
        }
    
        /**
         * 获取所有应用额外信息
         */
        public List<AppExtraBean> getAllAppExtras() {
            // Unlike the single-row lookup below, exceptions from this query are not caught and
            // reach the caller.
            return database.getAppExtraDao().queryAll();
        }
    
        /**
         * 根据包名获取应用额外信息
         */
        public AppExtraBean getAppExtra(String packageName) {
            AppExtraBean appExtraBean = null;
            // A null or empty name returns null without touching the database; a query that throws
            // also gives null after printing the exception.
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
            try {
                appExtraBean = database.getAppExtraDao().queryByPackageName(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return appExtraBean;
        }
    
        /**
         * 插入应用额外信息
         */
        public void addAppExtra(AppExtraBean appExtraBean) {
            // Passes the bean straight to the DAO, with no null check and no merge with an
            // existing row for the same package.
            database.getAppExtraDao().insert(appExtraBean);
        }
    
        /**
         * 设置应用游戏类型
         */
        public void setAppGameType(String packageName, String gameType) {
            // When no extra row exists, inserts a new one holding only the package name and game
            // type; otherwise the DAO's putExtra changes the existing row's game type.
            if (getAppExtra(packageName) == null) {
                AppExtraBean populator = new AppExtraBean(packageName);
                populator.setGameType(gameType);
                database.getAppExtraDao().insert(populator);
            } else {
                database.getAppExtraDao().putExtra(packageName, gameType);
            }
        }
    
        /**
         * 从旧版迁移数据到新版数据库
         */
        public void migrateAppExtraToDb() {
    
            // Moves old data into the database in two parts: up to three type maps (game, ext,
            // crack) are read, handed to GameTypeHelper under the keys main, ext and crack, and
            // their files deleted; then app_position.json under the resource root becomes one
            // extra row per key. Each source file that is missing is skipped.
            LogUtil2.d("AppRepository",
                    String.format("migrateAppExtraToDb/thread(%s)", Thread.currentThread().getName()));
    
            File gamePathFile = new File(PathUtil.getGameResTypePath(context, "game"));
            File extPathFile = new File(PathUtil.getGameResTypePath(context, "ext"));
            File crackGamePathFile = new File(PathUtil.getGameResTypePath(context, "crack"));


            LogUtil2.d("AppRepository", String.format("gamePath:%s extPath:%s crackPath:%s",
                    PathUtil.getGameResTypePath(context, "game"),
                    PathUtil.getGameResTypePath(context, "ext"),
                    PathUtil.getGameResTypePath(context, "crack")));
    
            // Each file is deleted only after its map has been handed over, so a crash between the
            // two steps leaves the file in place to be migrated again on the next run.
            if (gamePathFile.exists()) {
                HashMap<String, Integer> gameTypeMap = FileUtil.readMap(
                        PathUtil.getGameResTypePath(context, "game"),
                        context);
                GameTypeHelper.getInstance().updateTypeByKeyWithMap(gameTypeMap,
                        context,
                        "main");
                gamePathFile.delete();
                LogUtil2.d("AppRepository", "migrateAppExtraToDb/gameTypeMap migrate success: " +
                        " gameTypeMap:" + gameTypeMap);
            }
    
            if (extPathFile.exists()) {
                HashMap<String, Integer> extTypeMap = FileUtil.readMap(
                        PathUtil.getGameResTypePath(context, "ext"),
                        context);
                GameTypeHelper.getInstance().updateTypeByKeyWithMap(extTypeMap, context,
                        "ext");
                extPathFile.delete();
                LogUtil2.d("AppRepository", "migrateAppExtraToDb/extTypeMap migrate success: " +
                        " extTypeMap:" + extTypeMap);
            }
    
            if (crackGamePathFile.exists()) {
                HashMap<String, Integer> crackGameTypeMap = FileUtil.readMap(
                        PathUtil.getGameResTypePath(context, "crack"),
                        context);
                GameTypeHelper.getInstance().updateTypeByKeyWithMap(crackGameTypeMap, context,
                        "crack");
                crackGamePathFile.delete();
                LogUtil2.d("AppRepository", "migrateAppExtraToDb/crackGameType migrate success: " +
                        " crackGameType:" + crackGameTypeMap);
            }
    
            //处理从oldData中迁移数据到新数据
            VersionManager vm = VersionManager.getInstance();
            // The version manager needs the context before getResRootPath can resolve the resource
            // root used to build the config path.
            vm.setContext(context);
            String resRootPath = vm.getResRootPath();
            String configPath = resRootPath + "game_res/3rd/config/" +
                    "app_position.json";
            LogUtil2.d("AppRepository", "migrateAppExtraToDb/configPath exists:" + new File(configPath).exists());
            if (new File(configPath).exists()) {
                String content = GamePluginUtils.readFileContent(configPath);
                LogUtil2.d("AppRepository", "migrateAppExtraToDb/content:" + content);
                try {
                    JSONObject data;
    
                    // An empty or null file is parsed as an empty object, so no rows are written
                    // and the file is still deleted.
                    if (TextUtils.isEmpty(content)) {
                        data = new JSONObject();
                    } else {
                        data = new JSONObject("" + content);
                    }
                    Iterator<String> keys = data.keys();
    
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject json = data.optJSONObject(key);
    
                        if (json != null) {
                            // The package name is the key up to its first underscore: a key such
                            // as com.a.b_1 gives com.a.b, and a key with no underscore is used
                            // whole. Keys whose value is not a JSON object are skipped.
                            String packageName = key.split("_")[0];
                            AppExtraBean appExtraBean = new AppExtraBean(packageName);
                            appExtraBean.setInstallPath(json.optString("installPath"));
                            // Defaults when a field is absent: positionFlag -1, installState
                            // false, the other numbers 0, strings empty and the OBB info null.
                            appExtraBean.setPositionFlag(json.optInt("positionFlag", -1));
                            appExtraBean.setInstallState(json.optBoolean("installState", false));
                            appExtraBean.setObbInfoJson(json.optJSONObject("obbInfo"));
                            appExtraBean.setLastInstallPath(json.optString("lastPath"));
                            appExtraBean.setDepend64(json.optInt("depend64"));
                            appExtraBean.setArea(json.optString("area"));
                            appExtraBean.setGms(json.optInt("gms"));
                            // cpu is read only for an app marked as installed; for any other app
                            // it is -1 whatever the file holds.
                            appExtraBean.setCpu(appExtraBean.isInstallState() ? json.optInt("cpu", -1) : -1);
                            // When the lowgms key is absent, the value already in the new bean is
                            // kept, i.e. whatever a freshly built AppExtraBean holds.
                            appExtraBean.setLowGms(json.optInt("lowgms", appExtraBean.getLowGms()));
                            appExtraBean.setGacc(json.optInt("gacc"));
                            appExtraBean.setExtra(json.optString("extra"));
                            appExtraBean.setBaseApkMd5(json.optString("md5"));
                            // Written through saveAppExtra, so each row is stored under the
                            // repository lock and failures are printed there.
                            saveAppExtra(appExtraBean);
                            LogUtil2.d("AppRepository",
                                    "migrateAppExtraToDb/property migrate success packageName:" + packageName);
                        }
                    }
                    // The file is deleted only after every key has been saved; a parse error or a
                    // throw part way jumps to the catch and keeps the file, so rows already saved
                    // are written again on the next run.
                    new File(configPath).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.e("AppRepository", "migrateAppExtraToDb/property failure:" + e);
                }
            }
        }
    
        /**
         * 迁移指定app的ProxyArea数据到AppExtra中
         */
        public void migrateAppAreaToAppExtra() {
            // Folds each row of the old area table into that app's extra row as a proxyArea JSON
            // string and, when present, a permissions JSON array, then clears the old table. An
            // empty old table returns at once.
            List<AppAreaBean> appAreaBeans = AppStartAreaDbHelper.getInstance(context).queryAll();
            LogUtil2.d("AppRepository", "migrateAppAreaToAppExtra/appAreaBeans:" + appAreaBeans);
            if (ListUtil.isEmpty(appAreaBeans)) {
                return;
            }
            List<AppExtraBean> needUpdateBeans = new ArrayList<>();
            List<AppExtraBean> needAddBeans = new ArrayList<>();
            for (AppAreaBean appAreaBean : appAreaBeans) {
                AppExtraBean appExtraBean = getAppExtra(appAreaBean.pkg);
                // Example: areas_all [a, b] and areas [a] give an object with all_area [a, b],
                // area [a], pkgname, limit_free and check_res. Both lists are iterated directly,
                // so neither may be null.
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                for (String s : appAreaBean.areas_all) {
                    array.put(s);
                }
                JSONArray array2 = new JSONArray();
                for (String s : appAreaBean.areas) {
                    array2.put(s);
                }
                // A JSONException is printed and the object built so far is still stored as the
                // proxy area.
                try {
                    json.put("all_area", array);
                    json.put("area", array2);
                    json.put("pkgname", appAreaBean.pkg);
                    json.put("limit_free", appAreaBean.limitFree);
                    json.put("check_res", appAreaBean.check);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new extra row is queued only when the area row has a package name; rows
                // without one are still filled in below but never added to either list.
                if (appExtraBean == null) {
                    appExtraBean = new AppExtraBean();
                    appExtraBean.setPackageName(appAreaBean.pkg);
                    if (!TextUtils.isEmpty(appExtraBean.getPackageName())) {
                        needAddBeans.add(appExtraBean);
                    }
                } else {
                    needUpdateBeans.add(appExtraBean);
                }
                // These setters run after the bean was queued, which works because the lists hold
                // the same objects that are changed here.
                appExtraBean.setProxyArea(json.toString());
                JSONArray jsonArray = AppStartAppAreaDbUtil.permissionsToJsonArray(appAreaBean.permission_list);
                if (jsonArray != null) {
                    appExtraBean.setPermissions(jsonArray.toString());
                }
            }
            if (!ListUtil.isEmpty(needUpdateBeans)) {
                database.getAppExtraDao().insertAll(needUpdateBeans);
            }
            if (!ListUtil.isEmpty(needAddBeans)) {
                database.getAppExtraDao().insertAll(needAddBeans);
            }
            database.getAppExtraDao().insertAll(needUpdateBeans);
            // The old table is cleared only after the inserts return; if an insert throws, the old
            // data stays for another attempt.
            AppStartAreaDbHelper.getInstance(context).delete();
        }
    
        /**
         * 插入或更新应用额外信息
         */
        public synchronized void saveAppExtra(AppExtraBean appExtraBean) {
            // synchronized on the repository, so concurrent calls through this method do not
            // interleave; a null bean throws at getPackageName before the try, while DAO failures
            // are printed and swallowed.
            AppExtraBean existing = getAppExtra(appExtraBean.getPackageName());
            try {
                if (existing == null) {
                    database.getAppExtraDao().insert(appExtraBean);
                } else {
                    database.getAppExtraDao().insert(appExtraBean);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
        /**
         * 获取所有原生游戏类型
         */
        public List<AppNativeGametype> getNativeGametypes() {
            return database.getNativeGameTypeDao().queryAll();
        }
    
        /**
         * 根据包名获取原生游戏类型
         */
        public AppNativeGametype getNativeGametype(String gamePackageName) {
            return database.getNativeGameTypeDao().queryByPackageName(gamePackageName);
        }
    
        /**
         * 插入原生游戏类型
         */
        public void addNativeGametype(AppNativeGametype nativeGametype) {
            // A null object is ignored; anything else goes straight to the DAO.
            if (nativeGametype != null) {
                database.getNativeGameTypeDao().insert(nativeGametype);
            }
        }
    
        /**
         * 更新原生游戏类型
         */
        public void updateNativeGametype(AppNativeGametype nativeGametype) {
            // A null object is ignored; anything else goes to the DAO's update.
            if (nativeGametype != null) {
                database.getNativeGameTypeDao().update(nativeGametype);
            }
        }
    
        /**
         * 获取所有原生应用信息
         */
        public List<AppNativeInfo> getNativeInfos() {
            return database.getNativeInfoDao().queryAll();
        }

        /**
         * 根据包名获取原生应用信息
         */
        public AppNativeInfo getNativeInfo(String packageName) {
            return database.getNativeInfoDao().queryByPackageName(packageName);
        }
    
        /**
         * 插入原生应用信息列表
         */
        public void addNativeInfos(List<AppNativeInfo> nativeInfos) {
            // Null or empty lists are skipped, so the DAO is only called with rows to insert.
            if (nativeInfos != null && nativeInfos.size() != 0) {
                database.getNativeInfoDao().insertAll(nativeInfos);
            }
        }
    
        /**
         * 清空原生应用信息
         */
        public void clearNativeInfos() {
            database.getNativeInfoDao().deleteAll();
        }
    
        /**
         * 获取所有原生导入白名单游戏
         */
        public List<AppNativeImportWhiteGame> getImportWhiteGames() {
            return database.getNativeWhiteGameDao().queryAll();
        }
    
        /**
         * 获取启用的原生导入白名单游戏
         *
         * @return 启用的原生导入白名单游戏列表
         */
        public List<AppNativeImportWhiteGame> getEnabledImportWhiteGames() {
            // true selects rows whose flag is set; resetImportWhiteGameFlags clears that flag on
            // every row.
            return database.getNativeWhiteGameDao().queryByFlag(true);
        }
    
        /**
         * 获取禁用的原生导入白名单游戏
         *
         * @return 禁用的原生导入白名单游戏列表
         */
        public List<AppNativeImportWhiteGame> getDisabledImportWhiteGames() {
            // false selects the rows whose flag is cleared, the complement of
            // getEnabledImportWhiteGames.
            return database.getNativeWhiteGameDao().queryByFlag(false);
        }
    
        /**
         * 获取游戏平台列表
         *
         * @return 游戏平台列表
         */
        public List<StartPageGame> getPlatforms() {
            return database.getStartPageNativeGameDao().getAll();
        }
    
        /**
         * 获取游戏平台
         *
         * @return 游戏平台
         */
        public StartPageGame getPlatform(String packageName) {
            return database.getStartPageNativeGameDao().getByPackageName(packageName);
        }
    
        /**
         * 删除游戏平台
         */
        public void deletePlatform(String packageName) {
            database.getStartPageNativeGameDao().deleteByPackageName(packageName);
        }

        /**
         * 根据包名获取原生导入白名单游戏
         */
        public AppNativeImportWhiteGame getImportWhiteGame(String packageName) {
            return database.getNativeWhiteGameDao().queryByPackageName(packageName);
        }

        /**
         * 插入原生导入白名单游戏列表
         */
        public void addImportWhiteGames(List<AppNativeImportWhiteGame> appNativeImportWhiteGames) {
            // Null and empty lists return before the log line and the insert.
            if (appNativeImportWhiteGames == null || appNativeImportWhiteGames.size() == 0) {
                return;
            }

            LogUtil2.d("AppRepository",
                    "addAppNativeImportWhiteGames appNativeImportWhiteGames:" + appNativeImportWhiteGames);

            database.getNativeWhiteGameDao().insertAll(appNativeImportWhiteGames);
        }

        /**
         * 插入或更新原生导入白名单游戏
         * 已存在则更新，否则插入
         */
        public void addImportWhiteGame(AppNativeImportWhiteGame importWhiteGame) {
            // A null game or a game without a package name is ignored; otherwise the game is
            // written as a one-element array through the DAO's insert.
            if (importWhiteGame == null || importWhiteGame.packageName == null) {
                return;
            }

            // 检查是否已存在
            AppNativeImportWhiteGame existingGame = database.getNativeWhiteGameDao().queryByPackageName(importWhiteGame.packageName);
            if (existingGame != null) {
                database.getNativeWhiteGameDao().insert(new AppNativeImportWhiteGame[]{importWhiteGame});
            } else {
                database.getNativeWhiteGameDao().insert(new AppNativeImportWhiteGame[]{importWhiteGame});
            }
        }

        /**
         * 删除原生导入白名单游戏
         */
        public void removeImportWhiteGame(String packageName) {
            database.getNativeWhiteGameDao().deleteByPackageName(packageName);
        }

        /**
         * 更新原生导入白名单游戏状态
         *
         * @param packageName 游戏包名
         * @param status      新状态
         */
        public void setImportWhiteGameStatus(String packageName, int status) {
            // Changes the status of the white-list row for this package; addApp and addGameDetail
            // call it right after inserting the app.
            database.getNativeWhiteGameDao().updateStatus(packageName, status);
        }

        /**
         * 将所有原生导入白名单游戏的标记设置为false
         */
        public void resetImportWhiteGameFlags() {
            // Clears the flag that getEnabledImportWhiteGames and getDisabledImportWhiteGames
            // filter on, for every row at once.
            database.getNativeWhiteGameDao().setAllFlags(false);
        }

        /**
         * 观察原生导入白名单游戏列表（LiveData）
         */
        public LiveData<List<AppNativeImportWhiteGame>> observeImportWhiteGames() {
            return database.getNativeWhiteGameDao().queryAllLive();
        }


        /**
         * 更新应用导入白名单游戏状态
         *
         * @param packageName 游戏包名
         * @param status      新状态
         */
        public void updateImportWhiteGameStatus(String packageName, int status) {
            // Same DAO update as setImportWhiteGameStatus, with an info log of the thread, package
            // and status first.
            LogUtil2.i("AppRepository",
                    "AppRepository/updateAppNativeImportWhiteGameStatus() called with: thread = 【" + Thread.currentThread() + "】, packageName = 【" + packageName + "】, status = 【" + status + "】");
    
            database.getNativeWhiteGameDao().updateStatus(packageName, status);
        }
    
        /**
         * 获取所有已删除应用
         */
        public List<DeleteAppInfo> getDeletedApps() {
            return database.getDeleteAppDao().getAllApps();
        }
    
        /**
         * 获取标记为true的已删除应用
         */
        public List<DeleteAppInfo> getDeletedAppsFiltered() {
            return database.getDeleteAppDao().getRecommendApps(true);
        }
    
        /**
         * 根据来源类型获取已删除应用
         */
        public List<DeleteAppInfo> getDeletedAppsByType(int fromType) {
            return database.getDeleteAppDao().getAppsByType(fromType);
        }
    
        /**
         * 观察已删除应用列表（LiveData）
         */
        public LiveData<List<DeleteAppInfo>> observeDeletedApps(int fromType) {
            return database.getDeleteAppDao().observeAppsByType(fromType);
        }
    
        /**
         * 根据包名获取已删除应用
         */
        public DeleteAppInfo getDeletedApp(String packageName) {
            return database.getDeleteAppDao().findByPackageName(packageName);
        }
    
        /**
         * 插入已删除应用
         */
        public void addDeletedApp(DeleteAppInfo deletedApp) {
            // Rows without a package name are not written; a valid row goes in as a one-element
            // array.
            if (deletedApp != null && deletedApp.packageName != null) {
                database.getDeleteAppDao().insertApps(new DeleteAppInfo[]{deletedApp});
            }
        }
    
        /**
         * 插入或更新已删除应用
         */
        public void saveDeletedApp(DeleteAppInfo deletedApp) {
            if (deletedApp == null || deletedApp.packageName == null) {
                return;
            }

            // A row found by package name is replaced through update; otherwise the bean is
            // inserted.
            DeleteAppInfo existing = database.getDeleteAppDao().findByPackageName(deletedApp.packageName);
            if (existing != null) {
                database.getDeleteAppDao().updateApps(new DeleteAppInfo[]{deletedApp});
            } else {
                database.getDeleteAppDao().insertApps(new DeleteAppInfo[]{deletedApp});
            }
        }
    
        /**
         * 删除已删除应用
         */
        public void removeDeletedApp(String packageName) {
            database.getDeleteAppDao().deleteByPackageName(packageName);
        }
    
        /**
         * 获取指定包名的应用购买状态
         */
        public AppBuyBean getAppBuy(String packageName) {
            return database.getPListDao().queryByPackageName(packageName);
        }
    
        /**
         * 插入应用购买状态列表
         */
        public void addAppBuys(List<AppBuyBean> appBuys) {
            // Null or empty lists are skipped, so the DAO is only called with rows to insert.
            if (appBuys != null && appBuys.size() != 0) {
                database.getPListDao().insertAll(appBuys);
            }
        }
    
        /**
         * 保存应用购买状态
         */
        public void saveAppBuy(AppBuyBean appBuy) {
            if (appBuy == null || appBuy.packageName == null) {
                return;
            }

            // A row found by package name is updated; otherwise the bean is inserted as a new row.
            AppBuyBean existing = database.getPListDao().queryByPackageName(appBuy.packageName);
            if (existing != null) {
                database.getPListDao().update(appBuy);
            } else {
                database.getPListDao().insert(appBuy);
            }

        }
    
        /**
         * 清空所有应用购买记录
         */
        public void clearAppBuys() {
            database.getPListDao().deleteAll();
        }
    
        /**
         * 观察所有应用购买状态（LiveData）
         */
        public LiveData<List<AppBuyBean>> observeAppBuys() {
            return database.getPListDao().queryAllLive();
        }
    
        /**
         * 观察指定包名的应用购买状态（LiveData）
         */
        public LiveData<AppBuyBean> observeAppBuy(String packageName) {
            // The LiveData delivers this package's row, or null when none exists, each time the
            // table changes.
            return database.getPListDao().queryByPackageNameLive(packageName);
        }
    
        /**
         * 将原生游戏白名单转换为ExcellianceAppInfo，并移除已安装应用对应的白名单数据
         *
         * @param native_white_game List<AppNativeImportWhiteGame> 白名单游戏列表
         * @param installApps       List<GaltenorAppInfo> 已安装的应用列表，可能为空
         * @return 返回转换后的应用信息列表
         */
        public List<GaltenorAppInfo> exchangeWhiteGamesToAppInfos(
                List<AppNativeImportWhiteGame> native_white_game,
                List<GaltenorAppInfo> installApps) {
            // 将已安装应用按包名转换为map，以便快速查找
            Map<String, GaltenorAppInfo> installAppMap = mapByPackageName(installApps);
    
            // 如果白名单游戏列表存在，则遍历并处理
            if (native_white_game != null && native_white_game.size() > 0) {
                // Removes, in place, every white-list game whose package is already installed; the
                // caller's list is changed, not copied, so it must be mutable and loses those
                // entries.
                Iterator<AppNativeImportWhiteGame> iterator = native_white_game.iterator();
    
                // 遍历白名单游戏列表
                while (iterator.hasNext()) {
                    AppNativeImportWhiteGame game = iterator.next();
                    // 如果已安装应用中包含该游戏的包名，则移除该游戏
                    if (installAppMap.containsKey(game.packageName)) {
                        iterator.remove();
                        LogUtil2.d("AppRepository",
                                "AppRepository/appNativeImportWhiteGameExchangeGaltenorAppInfo: remove appNativeImportWhiteGame:" + game);
                    }
                }
    
                // 将AppNativeImportWhiteGame转换为ExcellianceAppInfo
                List<GaltenorAppInfo> convertWhiteGames = convertWhiteGames(native_white_game);
    
                // Example: a white list [a, b, c] with installed apps [b] leaves [a, c] in the
                // caller's list and returns two converted entries for a and c.
                return convertWhiteGames;
            }
            // 若无白名单游戏，返回空列表
            return new ArrayList<>();
        }
    
        /**
         * Builds a new GaltenorAppInfo per white-list game, in order. virtual_DisPlay_Icon_Type is
         * 2 for recommended games, which also get the start-up recommend fields; otherwise 3 when
         * isAutoImport is true, else 1. A null list throws.
         */
        public List<GaltenorAppInfo> convertWhiteGames(List<AppNativeImportWhiteGame> appNativeImportWhiteGames) {
            List<GaltenorAppInfo> convertAppInfos = new ArrayList<>();
            for (AppNativeImportWhiteGame whiteGame : appNativeImportWhiteGames) {
                GaltenorAppInfo appInfo = new GaltenorAppInfo();
                appInfo.setAppPackageName(whiteGame.packageName);
                appInfo.setAppName(whiteGame.app_Name);
                appInfo.setIconPath(whiteGame.icon_Path);
                if (whiteGame.isRecommendApp) {
                    appInfo.virtual_DisPlay_Icon_Type = 2;
                    appInfo.isStartUpRecommend = true;
                    appInfo.free = whiteGame.free;
                    appInfo.maxShowTimes = whiteGame.maxShowTimes;
                    appInfo.seat = whiteGame.seat;
                    markAppInfo(appInfo, whiteGame.isLocalExist);
                } else {
                    if (whiteGame.isAutoImport()) {
                        appInfo.virtual_DisPlay_Icon_Type = 3;
                    } else {
                        appInfo.virtual_DisPlay_Icon_Type = 1;
                    }
                }
                // The fields from here on are copied for all three kinds of game.
                appInfo.market_install_local = whiteGame.market_install_local;
                appInfo.setLowGms(whiteGame.lowgms);
                appInfo.size = whiteGame.size;

                appInfo.apkFrom = whiteGame.apkFrom;
                appInfo.downloadButtonVisible = whiteGame.downloadButtonVisible;
                appInfo.hasThirdDomin = whiteGame.hasThirdDomin;
                appInfo.subscribe = whiteGame.subscribe;
                appInfo.datafinder_game_id = whiteGame.datafinder_game_id;
                appInfo.appUpdateTime = whiteGame.appUpdateTime;
                appInfo.buttonStatus = whiteGame.buttonStatus;
                appInfo.buttonText = whiteGame.buttonText;
                if (whiteGame.getYkyRecommendInfo() != null) {
                    // The recommend info is copied through a Parcel, so the app info and the
                    // white-list row do not share that object.
                    appInfo.setYkyRecommendInfo(
                            copyParcelable(whiteGame.getYkyRecommendInfo()));
                }
                if (whiteGame.siyuInfo != null) {
                    // siyuInfo is assigned by reference, so both objects point to the same
                    // instance.
                    appInfo.siyuInfo = whiteGame.siyuInfo;
                }
                convertAppInfos.add(appInfo);
            }
            return convertAppInfos;
        }
    
        public Map<String, GaltenorAppInfo> mapByPackageName(List<GaltenorAppInfo> appInfoList) {
            // Always returns a map, empty for a null or empty list; a later entry with the same
            // package name replaces an earlier one.
            Map<String, GaltenorAppInfo> resultMap = new HashMap<>();
    
            if (appInfoList != null && appInfoList.size() > 0) {
                for (GaltenorAppInfo appInfo : appInfoList) {
                    resultMap.put(appInfo.getAppPackageName(), appInfo);
                }
            }
            return resultMap;
    
        }
    
        private void markAppInfo(GaltenorAppInfo appInfo, int isLocalExist) {
        }
        
            /**
             * 获取所有本地应用信息
             */
            public List<AppLocalInfo> getLocalApps() {
                return database.getLocalInfoDao().queryAll();
            }
                        /**
         * 插入本地应用信息列表
         */
        public void addLocalApps(List<AppLocalInfo> localInfos) {
            // Null or empty lists are skipped, so the DAO is only called with rows to insert.
            if (localInfos != null && localInfos.size() != 0) {
                database.getLocalInfoDao().insertAll(localInfos);
            }
        }
        /**
         * 清空本地应用信息
         */
        public void clearLocalApps() {
            database.getLocalInfoDao().deleteAll();
        }
    
        /**
         * 记录应用启动信息
         */
        public void recordAppStart(AppStartedInfo appStartedInfo) {
            // Counts starts: a stored row's count plus one, or 1 for the first start, overwriting
            // any count the caller set; the whole passed object is then written. Example: a stored
            // count of 4 makes the new count 5. A null argument throws.
            AppStartedInfo existing = database.getStartedInfoDao().findByPackageName(appStartedInfo.packageName);
            if (existing != null) {
                appStartedInfo.startCount = existing.startCount + 1;
            } else {
                appStartedInfo.startCount = 1;
            }
            database.getStartedInfoDao().insertAll(new AppStartedInfo[]{appStartedInfo});
        }
    
        /**
         * 获取所有已启动应用信息
         */
        public List<AppStartedInfo> getStartedApps() {
            return database.getStartedInfoDao().getAll();
        }
    
        /**
         * 根据包名获取已启动应用信息
         */
        public AppStartedInfo getStartedApp(String packageName) {
            return database.getStartedInfoDao().findByPackageName(packageName);
        }
    
        /**
         * 重置应用启动次数
         */
        public void resetAppStartCount(String packageName) {
            // Only the count is zeroed; a package with no stored row stays without one rather than
            // getting a new row.
            AppStartedInfo appStartedInfo = database.getStartedInfoDao().findByPackageName(packageName);
            if (appStartedInfo != null) {
                appStartedInfo.startCount = 0;
                database.getStartedInfoDao().update(appStartedInfo);
            }
        }
    
        /**
         * 批量插入应用信息
         */
        public void insertApps(List<GaltenorAppInfo> apps) {
            // No null or empty check here, unlike the other list inserts in this class.
            database.getAppDao().insertAll(apps);
        }

        /**
         * 获取下载记录
         */
        public WebDownBean getWebDownBean(long downloadId) {
            return database.getArticleDraftDao().getById(downloadId);
        }
    
        /**
         * 获取所有下载记录
         */
        public List<WebDownBean> getWebDownBeans() {
            return database.getArticleDraftDao().getAll();
        }
    
        /**
         * 获取下载记录（返回全部记录，未按包名过滤）
         */
        public List<WebDownBean> getWebDownBeansFor(String packageName) {
            return database.getArticleDraftDao().getAll();
        }
    
        /**
         * 添加下载记录
         */
        public void addWebDownBean(WebDownBean webDownBead) {
            LogUtil2.d("AppRepository",
                    String.format("addWebDownBean:thread(%s) ", Thread.currentThread().getName()));
            // Null is ignored after the first log line; nothing is written.
            if (webDownBead == null) {
                return;
            }
    
            LogUtil2.d("AppRepository", String.format("addWebDownBeans:thread(%s) " +
                            "webDownBean(%s)",
                    Thread.currentThread().getName(), webDownBead));
            database.getArticleDraftDao().insert(webDownBead);
        }
    
        /**
         * 删除下载记录
         */
        public void removeWebDownBean(final long downloadId) {
            LogUtil2.d("AppRepository",
                    String.format("removeWebDownBean:thread(%s) downloadId(%s)",
                            Thread.currentThread().getName(),
                    downloadId + ""));
    
            database.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    database.getArticleDraftDao().deleteById(downloadId);
                }
            });
        }

                
                    /**
                     * Looks up the language package by the string passed as its download id.
                     */
                    public LanguagePackageInfo getLanguagePackageInfo(String downloadId) {
                        return database.getLanguagePackageInfoDao().findLanguagePackage(downloadId);
                    }
                
                    /**
                     * 添加语言包信息
                     */
                    public void addLanguagePackageInfo(LanguagePackageInfo info) {
                        LogUtil2.d("AppRepository",
                                String.format("addLanguagePackageInfo LanguagePackageInfo:thread(%s) ", Thread.currentThread().getName()));
                        // Null is ignored after the first log line; nothing is written.
                        if (info == null) {
                            return;
                        }
                
                        LogUtil2.d("AppRepository", String.format("addLanguagePackageInfo:thread(%s) " +
                                        "webDownBean(%s)",
                                Thread.currentThread().getName(), info));
                        database.getLanguagePackageInfoDao().insertLanguagePackage(info);
                    }
                
                    /**
                     * 删除语言包信息
                     */
                    public void removeLanguagePackageInfo(final String downloadId) {
                        LogUtil2.d("AppRepository",
                                String.format("removeLanguagePackageInfo:thread(%s) downloadId(%s)",
                                        Thread.currentThread().getName(),
                                        downloadId));
                
                        database.runInTransaction(new Runnable() {
                            @Override
                            public void run() {
                                database.getLanguagePackageInfoDao().deleteLanguagePackage(downloadId);
                            }
                        });
                    }
                
                    /**
                     * 修改语言包信息
                     */
                    public void updateLanguagePackageInfo(LanguagePackageInfo info) {
                        LogUtil2.d("AppRepository",
                                String.format("updateLanguagePackageInfo:thread(%s) ", Thread.currentThread().getName()));
                        // Null is ignored; otherwise the DAO's update receives the object as
                        // given.
                        if (info != null) {
                            LogUtil2.d("AppRepository",
                                    String.format("updateLanguagePackageInfo:thread(%s) webDownBean(%s)", Thread.currentThread().getName(), info));
                            database.getLanguagePackageInfoDao().updateLanguagePackage(info);
                        }
                    }
                    /**
                     * 观察语言包信息
                     */
                    public LiveData<LanguagePackageInfo> observeLanguagePackageInfo(String packageName) {
                        // The LiveData delivers the matching language package, or null, each time
                        // the table changes.
                        return database.getLanguagePackageInfoDao().observeLanguagePackage(packageName);
                    }


                    /**
                     * 添加传输的游戏文件
                     */
                    public void addTransFile(Trans2PCFileBean fileBean) {
                        // Goes through insertFile, the same DAO call that updateTransFile uses.
                        database.getTransferGameRecordDao().insertFile(fileBean);
                    }
                
                    public void addTransFiles(List<Trans2PCFileBean> fileBeans) {
                        database.getTransferGameRecordDao().insertFiles(fileBeans);
                    }
                
                    /**
                     * 添加传输的游戏
                     *
                     * @param beans Trans2PCGameWithFiles列表，表示要添加的游戏及其文件
                     */
                    public void addTransGamesWithFiles(List<Trans2PCGameWithFiles> beans) {
                        // Flattens the games and all their files into two lists and inserts them
                        // in one transaction, games first, so a failure in either insert rolls
                        // both back. Ids and groups are stored as they are, unlike in
                        // replaceTransGames; a game whose file list is null throws.
                        if (beans == null || beans.size() <= 0) return;
                
                        List<Trans2PCGameBean> gameBeans = new ArrayList<>();
                        List<Trans2PCFileBean> fileBeans = new ArrayList<>();
                        for (Trans2PCGameWithFiles bean : beans) {
                            gameBeans.add(bean.getGame());
                            fileBeans.addAll(bean.getFiles());
                        }
                
                        database.runInTransaction(new Runnable() {
                            @Override
                            public void run() {
                                database.getTransferGameRecordDao().insertGames(gameBeans);
                                database.getTransferGameRecordDao().insertFiles(fileBeans);
                            }
                        });
                    }
                
                    /**
                     * Clears the transfer tables and the transfer cache, then stores the new games
                     * under the next group number, with their files linked through the fresh game
                     * row ids. The clear and cache steps run before and outside the final
                     * transaction, so a null or empty list still leaves tables and cache empty and
                     * only logs an error.
                     */
                    public void replaceTransGames(List<Trans2PCGameWithFiles> beans) {
                        // 先清空游戏列表
                        clearTransGames();
                        // 再清空缓存文件
                        TransferCacheHelper.INSTANCE.clearCache(context);
                        // 最后添加新的游戏列表
                        database.runInTransaction(new Runnable() {
                            @Override
                            public void run() {
                                if (beans == null || beans.size() == 0) {
                                    Log.e("AppRepository", "addTransGames failed:beans= " + beans);
                                    return;
                                }
                
                                // The group is one more than getMaxTransGroup, read after the
                                // clear above. Example: if getMaxTransGroup gives 0, every new
                                // game is stored with group 1.
                                int maxCount = getMaxTransGroup();
                                int group = maxCount + 1;
                
                                List<Trans2PCGameBean> gameBeans = new ArrayList<>();
                                List<Trans2PCFileBean> fileBeans = new ArrayList<>();
                                for (Trans2PCGameWithFiles bean : beans) {
                                    Trans2PCGameBean game = bean.getGame();
                                    // Ids are reset so the insert assigns fresh row ids.
                                    // insertGames hands these back in ids, which the file
                                    // loop below relies on.
                                    game.setId(0);
                                    game.setGroup(group);
                                    gameBeans.add(game);
                                }
                                // ids holds one new row id per game, in list order, so ids[i]
                                // belongs to beans.get(i).
                                long[] ids = database.getTransferGameRecordDao().insertGames(gameBeans);
                                // A count mismatch ends the transaction body without inserting
                                // files; the body returns normally, so the games already inserted
                                // are committed.
                                if (ids.length != beans.size()) {
                                    Log.e("AppRepository", "addTransGameBeans: ids.length != beans.size()");
                                    return;
                                }
                
                                // Each file gets id 0 so the insert gives it a new row, and the
                                // new row id of its game as owner. Example: ids [11, 12] link the
                                // first game's files to 11 and the second game's files to 12.
                                for (int i = 0; i < ids.length; i++) {
                                    List<Trans2PCFileBean> files = beans.get(i).getFiles();
                                    for (Trans2PCFileBean file : files) {
                                        file.setId(0);
                                        file.setBelongToGame(ids[i]);
                                        fileBeans.add(file);
                                    }
                                }
                                // When no game has files, the file insert is skipped.
                                if (fileBeans.size() > 0) {
                                    database.getTransferGameRecordDao().insertFiles(fileBeans);
                                }
                            }
                        });
                    }
                
                    /**
                     * 为游戏添加文件
                     */
                    public void bindFilesToGame(long gameId, Trans2PCFileBean gsFile, List<Trans2PCFileBean> copyFiles) {
                        // Links every copy file to gameId, then inserts gsFile as given (its owner
                        // is not changed here) and the copies, all in one transaction.
                        database.runInTransaction(new Runnable() {
                            @Override
                            public void run() {
                                for (Trans2PCFileBean copyFile : copyFiles) {
                                    copyFile.setBelongToGame(gameId);
                                }
                                database.getTransferGameRecordDao().insertFile(gsFile);
                                database.getTransferGameRecordDao().insertFiles(copyFiles);
                            }
                        });
                    }
                
                    /**
                     * 更新传输的游戏文件
                     */
                    public void updateTransFile(Trans2PCFileBean fileBean) {
                        // Written through insertFile, the same call used to add a file.
                        database.getTransferGameRecordDao().insertFile(fileBean);
                    }
                
                    /**
                     * 获取最新的传输的游戏列表
                     * @return Trans2PCGameWithFiles列表，表示传输的游戏
                     */
                    public List<Trans2PCGameWithFiles> getLatestTransGames() {
                        // Reads the games whose group number equals getMaxTransGroup's value.
                        int maxCount = getMaxTransGroup();
                        return getTransGamesByGroup(maxCount);
                    }
                
                    /**
                     * 根据组号获取传输的游戏列表
                     * @param group 组号
                     * @return Trans2PCGameWithFiles列表，表示传输的游戏
                     */
                    public List<Trans2PCGameWithFiles> getTransGamesByGroup(int group) {
                        return database.getTransferGameRecordDao().getGamesWithFiles(group);
                    }
                
                    /**
                     * 获取最大的传输的游戏组号
                     */
                    public int getMaxTransGroup() {
                        // The value is the DAO's count query; replaceTransGames adds one to it for
                        // the next group, and getLatestTransGames reads it as the latest group.
                        return database.getTransferGameRecordDao().count();
                    }
                
                
                    /**
                     * 删除传输的游戏
                     */
                    public void clearTransGames() {
                        // Games and files are deleted in one transaction, so neither table is left
                        // holding rows while the other has been emptied.
                        database.runInTransaction(new Runnable() {
                            @Override
                            public void run() {
                                database.getTransferGameRecordDao().deleteAllGames();
                                database.getTransferGameRecordDao().deleteAllFiles();
                            }
                        });
                    }

    // ---- Other names the callers use ----

    public static AppRepository get(Context context) {
        // This and the methods below are further entry points used by callers; apart from
        // updateAppStatus and the copy helpers, each one only delegates to a method above.
        return getInstance(context);
    }

    public void updateAppExtraInfo(AppExtraBean appExtraBean) {
        // Goes through saveAppExtra, so it takes the same lock and swallows the same failures.
        saveAppExtra(appExtraBean);
    }

    public LiveData<List<GaltenorAppInfo>> getAppList() {
        return observeApps();
    }

    public LiveData<List<GaltenorAppInfo>> getAppsLiveData() {
        return observeApps();
    }

    public LiveData<List<AppBuyBean>> getBuyList() {
        return getAppBuyList();
    }

    public LiveData<List<AppBuyBean>> getBuyBeansLiveData() {
        return getAppBuyList();
    }

    /**
     * A copy of the config that shares no list with it (a Gson round trip), so the cached copy
     * stays as the server sent it.
     */
    public static com.galtenor.kxqp.bean.GameAppConfigBean deepCopy(com.galtenor.kxqp.bean.GameAppConfigBean bean) {
        // Null comes back as null. The copy holds only what Gson serializes, so fields Gson skips,
        // such as transient ones, come back at their defaults.
        if (bean == null) {
            return null;
        }
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(gson.toJson(bean), com.galtenor.kxqp.bean.GameAppConfigBean.class);
    }

    public GaltenorAppInfo getAppInfo(String packageName) {
        return getAppByPackage(packageName);
    }

    /** Stores a new download status for the app (8 while an import runs, as AppImportTask sets it). */
    public void updateAppStatus(String packageName, int status) {
        // Reads the row, sets the new status on it and writes the whole object back through
        // updateApp; a package with no row changes nothing.
        GaltenorAppInfo app = getAppByPackage(packageName);
        if (app != null) {
            app.setDownloadStatus(status);
            updateApp(app);
        }
    }

    /** An independent copy made through a Parcel round trip. */
    public static android.os.Parcelable cloneParcelable(android.os.Parcelable source) {
        // Unlike copyParcelable, null gives null, and the finally block recycles the Parcel even
        // when the write or the read throws.
        if (source == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /** Copies of the level/position options that share nothing with the cached config. */
    public static List<com.galtenor.kxqp.bean.LevelPositionBean> deepCopy(List<com.galtenor.kxqp.bean.LevelPositionBean> list) {
        // Null gives null and null elements stay null through copy; each element gets its own Gson
        // round trip, and the result is a new list.
        if (list == null) {
            return null;
        }
        List<com.galtenor.kxqp.bean.LevelPositionBean> copies = new ArrayList<>();
        for (com.galtenor.kxqp.bean.LevelPositionBean bean : list) {
            copies.add(copy(bean));
        }
        return copies;
    }

    public static com.galtenor.kxqp.bean.LevelPositionBean copy(com.galtenor.kxqp.bean.LevelPositionBean bean) {
        if (bean == null) {
            return null;
        }
        // A new Gson is made for each call; the JSON text is only an intermediate and is not kept.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(gson.toJson(bean), com.galtenor.kxqp.bean.LevelPositionBean.class);
    }

    /*
     * Copies that callers of other parts take before handing a list or item to an adapter (all the
     * beans are Parcelable): the Parcel round trip of copyParcelables / copyParcelable, which
     * ArticleCommentDetailActivity and CommunityStatusHub use the same way.
     */
    public static <T extends Parcelable> List<T> toUserList(List<T> list) {
        // Same as copyParcelables, so a null list or a null item throws.
        return copyParcelables(list);
    }

    public static <T extends Parcelable> List<T> prepareList(List<T> list) {
        return copyParcelables(list);
    }

    public static <T extends Parcelable> List<T> processApkItems(List<T> list) {
        return copyParcelables(list);
    }

    public static <T extends Parcelable> T resolveItem(T item) {
        // Same as copyParcelable, so a null item throws at getClass.
        return copyParcelable(item);
    }
}
