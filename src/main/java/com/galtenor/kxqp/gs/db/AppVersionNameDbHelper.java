/*
 * Stores one version name and version code per package in a single-table SQLite database and reads
 * them back as AppVersionBean objects. A shared instance comes from getInstance. insertOrUpdate
 * and query are synchronized on it, and each counts itself in openCounter while it uses the
 * database, closing it only when the count returns to zero. insertOrUpdate first reads the
 * existing row to decide between inserting and updating.
 */
package com.galtenor.kxqp.gs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.concurrent.atomic.AtomicInteger;

public class AppVersionNameDbHelper extends SQLiteOpenHelper {
    /**
     * Built once from the application context by getInstance, using double-checked locking.
     */
    private static AppVersionNameDbHelper instance=null;
    private AppVersionNameDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public static AppVersionNameDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppVersionNameDbHelper.class) {
                if (instance == null) {
                    instance = new AppVersionNameDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Version 1 with an empty onUpgrade, so any schema change here needs matching upgrade steps
     * there.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "app_versionname_database.db";
    public static final String TABLE_NAME = "app_versionname_tb";
    public static final String COLUMN_NAME_PACKAGE = "package_name";
    public static final String COLUMN_NAME_VERSIONNAME = "version_name";
    public static final String COLUMN_NAME_VERSIONCODE = "version_code";
    /**
     * Number of calls currently using the database; since both users are synchronized methods, it
     * only moves between 0 and 1 here.
     */
    private  AtomicInteger openCounter = new AtomicInteger();

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            LogUtil2.d("AppVersionNameDataBaseHeleper", "onCreate: " + TABLE_NAME);
            // package_name as the primary key keeps one row per package, which the single-row
            // lookup in insertOrUpdate relies on.
            String createTableSQL = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME + " ( "
                    + COLUMN_NAME_PACKAGE + " TEXT primary key,"
                    + COLUMN_NAME_VERSIONNAME + " TEXT, "
                    + COLUMN_NAME_VERSIONCODE + " INTEGER)";
            sqLiteDatabase.execSQL(createTableSQL);
        } catch (Exception e) {
            LogUtil2.e("AppVersionNameDataBaseHeleper", "onCreate Exception=" + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public synchronized void insertOrUpdate(AppVersionBean appVersionBean) {
        LogUtil2.d("AppVersionNameDataBaseHeleper", "insertToDB  enter ");
        ProxyDelayService.logLong("AppVersionNameDataBaseHeleper", "insertToDB appVersionBean :" + appVersionBean);
        openCounter.incrementAndGet();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Looks up the stored row first so the method can choose between an update and an insert.
        Cursor cursor = sqLiteDatabase.query(AppVersionNameDbHelper.TABLE_NAME, null, COLUMN_NAME_PACKAGE +
                "=?", new String[]{appVersionBean.pkgName}, null, null, null);
        boolean next=cursor.moveToNext();
        LogUtil2.i("AppVersionNameDataBaseHeleper", "insertToDB next: "+next);
        LogUtil2.i("AppVersionNameDataBaseHeleper", "insertToDB ---- insert ----: " + cursor.getCount());
        if(next){
            AppVersionBean bean=new AppVersionBean();
            bean.pkgName=appVersionBean.pkgName;
            bean.versionName=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VERSIONNAME));
            bean.versionCode=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VERSIONCODE));
            // An existing row is rewritten only when its stored code differs from the incoming one
            // and is above 0. Example: stored 5 and incoming 6 updates both fields; stored 6 and
            // incoming 6 changes nothing; stored 0 and incoming 6 also leaves the row as it is.
            if(bean.versionCode!=appVersionBean.versionCode&&bean.versionCode>0){
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_NAME_VERSIONNAME, appVersionBean.versionName);
                cv.put(COLUMN_NAME_VERSIONCODE, appVersionBean.versionCode);
                sqLiteDatabase.update(TABLE_NAME, cv, COLUMN_NAME_PACKAGE+"=?", new String[]{appVersionBean.pkgName});
            }
        }else{
            // There is no row for this package yet, so one is inserted with all three fields.
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME_PACKAGE, appVersionBean.pkgName);
            cv.put(COLUMN_NAME_VERSIONNAME, appVersionBean.versionName);
            cv.put(COLUMN_NAME_VERSIONCODE, appVersionBean.versionCode);
            sqLiteDatabase.insert(TABLE_NAME, null, cv);
        }
        cursor.close();
        // Closes the database once no call is counted as using it.
        if (openCounter.decrementAndGet() == 0) {
            sqLiteDatabase.close();
        }
    }


    public synchronized AppVersionBean query(String packageName) {
        LogUtil2.d("AppVersionNameDataBaseHeleper", "query  enter ");
        openCounter.incrementAndGet();
        AppVersionBean appVersionBean=null;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query(AppVersionNameDbHelper.TABLE_NAME, null, COLUMN_NAME_PACKAGE +
                "=?", new String[]{packageName}, null, null, null);
        // Returns null when the package has no row.
        if(cursor.moveToNext()){
            appVersionBean=new AppVersionBean();
            appVersionBean.pkgName=packageName;
            appVersionBean.versionName=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VERSIONNAME));
            appVersionBean.versionCode=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VERSIONCODE));
            LogUtil2.i("AppVersionNameDataBaseHeleper", "query appVersionBean: " + appVersionBean);
        }
        cursor.close();
        if (openCounter.decrementAndGet() == 0) {
            sqLiteDatabase.close();
        }
        return appVersionBean;
    }

}
