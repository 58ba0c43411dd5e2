/*
 * Stores one download-info row per package name in a single SQLite table at schema version 1. A
 * process-wide instance is built from the application context. saveItem upserts a bean: it looks
 * up the package first, then updates or inserts. query rebuilds a bean from the matching row, and
 * delete removes rows by a column that the caller names. Each operation increments a shared open
 * counter before getting the database and decrements it afterwards. The database is closed only
 * when the counter returns to zero, so one caller does not close a connection that another is
 * still using.
 */
package com.galtenor.kxqp.gs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.concurrent.atomic.AtomicInteger;

public class AppDownLoadInfoDbHelper extends SQLiteOpenHelper {

    /**
     * Created on first use in getInstance, which checks the field, then locks and checks it again.
     */
    private static AppDownLoadInfoDbHelper instance;
    /**
     * Number of operations currently between getting the database and releasing it.
     */
    private AtomicInteger openCount = new AtomicInteger();


    private AppDownLoadInfoDbHelper(Context context) {
        super(context, "app_downloadinfo_database.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            LogUtil2.debug("AppDownLoadInfoDataBaseHelper", "onCreate: app_downloadinfo_tb");
            // package_name is the primary key, so there is at most one row per package; that is
            // why saveItem updates an existing row instead of inserting a second one. A failure
            // here is only logged.
            db.execSQL("CREATE TABLE IF NOT EXISTS app_downloadinfo_tb ( package_name TEXT primary key,length integer, version_code TEXT, ishas integer, version_name TEXT, path TEXT, assistance integer, base TEXT, split TEXT, appName TEXT)");
        } catch (Exception e) {
            LogUtil2.error("AppDownLoadInfoDataBaseHelper", "onCreate Exception=" + e);
        }
    }

    /**
     * Left empty; with the version fixed at 1 in the constructor, no upgrade path is reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static AppDownLoadInfoDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDownLoadInfoDbHelper.class) {
                if (instance == null) {
                    // The application context is used so the singleton does not keep an Activity
                    // alive.
                    instance = new AppDownLoadInfoDbHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * 插入到数据库
     */
    public void saveItem(AppDownLoadInfoBean appDownLoadInfoBean) {
        LogUtil2.debug("AppDownLoadInfoDataBaseHelper", "insertToDB  enter ");
        ProxyDelayService.logLong("AppDownLoadInfoDataBaseHelper", "insertToDB appDownLoadInfoBean :" + appDownLoadInfoBean);
        SQLiteDatabase database;
        // Increment and open run under the same lock as the decrement-and-close below, so another
        // caller cannot close the database between this caller's increment and its open.
        synchronized (this) {
            openCount.incrementAndGet();
            database = getWritableDatabase();
        }

        // This lookup decides between update and insert. The util class rejects a null bean or
        // empty pkg before calling here.
        Cursor cursor = database.query("app_downloadinfo_tb", null, "package_name=?", new String[]{appDownLoadInfoBean.pkg}, null, null, null);
        boolean next = cursor.moveToNext();
        LogUtil2.info("AppDownLoadInfoDataBaseHelper", "insertToDB next: " + next);
        LogUtil2.info("AppDownLoadInfoDataBaseHelper", "insertToDB ---- insert ----: " + cursor.getCount());
        if (next) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("length", appDownLoadInfoBean.length);
            contentValues.put("version_code", appDownLoadInfoBean.versionCode);
            contentValues.put("ishas", appDownLoadInfoBean.isHas);
            contentValues.put("version_name", appDownLoadInfoBean.versionName);
            contentValues.put("path", appDownLoadInfoBean.path);
            contentValues.put("assistance", appDownLoadInfoBean.isAssistance);
            // 分包策略
            String base = AppDownLoadInfoDbUtil.baseToJsonString(appDownLoadInfoBean);
            // A null from the converter, meaning no base entry, is stored as an empty string;
            // query's parser turns that back into an empty child bean.
            base = base != null ? base : "";
            contentValues.put("base", base);
            String split = AppDownLoadInfoDbUtil.splitInfoToJsonString(appDownLoadInfoBean);
            split = split != null ? split : "";
            contentValues.put("split", split);
            contentValues.put("appName", appDownLoadInfoBean.appName);
            // package_name is not in the values because the where clause already fixes it.
            database.update("app_downloadinfo_tb", contentValues, "package_name=?", new String[]{appDownLoadInfoBean.pkg});
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("package_name", appDownLoadInfoBean.pkg);
            contentValues.put("length", appDownLoadInfoBean.length);
            contentValues.put("version_code", appDownLoadInfoBean.versionCode);
            contentValues.put("ishas", appDownLoadInfoBean.isHas);
            contentValues.put("version_name", appDownLoadInfoBean.versionName);
            contentValues.put("path", appDownLoadInfoBean.path);
            contentValues.put("assistance", appDownLoadInfoBean.isAssistance);
            // 分包策略
            String base = AppDownLoadInfoDbUtil.baseToJsonString(appDownLoadInfoBean);
            base = base != null ? base : "";
            contentValues.put("base", base);
            String split = AppDownLoadInfoDbUtil.splitInfoToJsonString(appDownLoadInfoBean);
            split = split != null ? split : "";
            contentValues.put("split", split);
            contentValues.put("appName", appDownLoadInfoBean.appName);
            database.insert("app_downloadinfo_tb", null, contentValues);
        }

        // The cursor is closed before the counter drops, since the database may be closed right
        // after.
        cursor.close();
        synchronized (this) {
            if (openCount.decrementAndGet() == 0) {
                database.close();
            }
        }
    }

    /**
     * 按包名查询下载信息
     */
    public AppDownLoadInfoBean query(String pkg) {
        LogUtil2.debug("AppDownLoadInfoDataBaseHelper", "query  enter ");
        SQLiteDatabase database;
        synchronized (this) {
            openCount.incrementAndGet();
            database = getWritableDatabase();
        }
        AppDownLoadInfoBean appDownLoadInfoBean = null;
        Cursor cursor = database.query("app_downloadinfo_tb", null, "package_name=?", new String[]{pkg}, null, null, null);
        boolean next = cursor.moveToNext();
        if (next) {
            appDownLoadInfoBean = new AppDownLoadInfoBean();
            appDownLoadInfoBean.pkg = pkg;
            appDownLoadInfoBean.length = cursor.getLong(cursor.getColumnIndex("length"));
            appDownLoadInfoBean.versionCode = cursor.getString(cursor.getColumnIndex("version_code"));
            appDownLoadInfoBean.isHas = cursor.getInt(cursor.getColumnIndex("ishas"));
            appDownLoadInfoBean.versionName = cursor.getString(cursor.getColumnIndex("version_name"));
            appDownLoadInfoBean.path = cursor.getString(cursor.getColumnIndex("path"));
            appDownLoadInfoBean.isAssistance = cursor.getInt(cursor.getColumnIndex("assistance"));
            //分包策略
            String base = cursor.getString(cursor.getColumnIndex("base"));
            // Empty base text becomes an empty child bean, and empty split text an empty list,
            // rather than null.
            appDownLoadInfoBean.mBase = AppDownLoadInfoDbUtil.parseBaseInfo(base);
            String splits = cursor.getString(cursor.getColumnIndex("split"));
            appDownLoadInfoBean.mSplits = AppDownLoadInfoDbUtil.parseSplitInfos(splits);
            appDownLoadInfoBean.appName = cursor.getString(cursor.getColumnIndex("appName"));
            LogUtil2.info("AppDownLoadInfoDataBaseHelper", "query appDownLoadInfoBean: " + appDownLoadInfoBean);
        }
        cursor.close();
        synchronized (this) {
            if (openCount.decrementAndGet() == 0) {
                database.close();
            }
        }
        // Null when no row matches the package.
        return appDownLoadInfoBean;
    }


    /**
     * 按列名和值删除记录
     */
    public boolean delete(String key, String value) {
        LogUtil2.debug("AppDownLoadInfoDataBaseHelper", "delete :  key:" + key + " value:" + value);
        SQLiteDatabase database;
        synchronized (this) {
            openCount.incrementAndGet();
            database = getWritableDatabase();
        }
        // key is concatenated into the where clause as a column name, so it must name a real
        // column of the table; only value is bound as an argument.
        int count = database.delete("app_downloadinfo_tb", key + " = ?", new String[]{value});
        LogUtil2.debug("AppDownLoadInfoDataBaseHelper", "delete : count = " + count + " key:" + key + " value:" + value);
        synchronized (this) {
            if (openCount.decrementAndGet() == 0) {
                database.close();
            }
        }
        // True when at least one row was removed.
        return count <= 0 ? false : true;
    }


}
