/*
 * Keeps a per-package SQLite table of area lists, a check type, permissions and a limit-free
 * value, and reads rows back as AppAreaBean objects. One helper instance is shared through
 * getInstance. query, queryAll and delete each open the database under a lock, raise a shared open
 * counter, do their work, and close the database only when the counter drops back to zero, so a
 * call that finishes early does not close it under another. Stored area and permission strings are
 * turned into bean fields by AppStartAppAreaDbUtil.
 */
package com.galtenor.kxqp.gs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用来存储 App 的 中转区域信息、限免时间
 */
@Deprecated
public class AppStartAreaDbHelper extends SQLiteOpenHelper {
    /**
     * Lazily created singleton; getInstance builds it from the application context, so the helper
     * does not keep an Activity alive.
     */
    private static AppStartAreaDbHelper instance = null;
    private AppStartAreaDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public static AppStartAreaDbHelper getInstance(Context context) {
        // Double-checked creation: the outer check skips locking once the helper exists, and the
        // inner check inside the lock stops two threads from both constructing one.
        if (instance == null) {
            synchronized (AppStartAreaDbHelper.class) {
                if (instance == null) {
                    instance = new AppStartAreaDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for databases created at a lower version,
     * while onCreate already builds the version 3 schema.
     */
    private static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "app_start_areas_database.db";
    public static final String TABLE_NAME = "app_start_areas_tb";
    public static final String COLUMN_NAME_PACKAGE = "package_name";
    public static final String COLUMN_NAME_AREAS = "areas";
    public static final String COLUMN_NAME_AREAS_ALL = "areas_all";
    public static final String COLUMN_NAME_CHECK = "check_type";
    public static final String COLUMN_NAME_PERMISSION = "permissions";
    public static final String COLUMN_NAME_LIMIT_FREE = "limit_free";
    /**
     * Number of calls currently using the database; the last one to finish closes it.
     */
    private  AtomicInteger openCounter = new AtomicInteger();

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            LogUtil2.d("AppStartAppAreaDataBaseHelper", "onCreate: " + TABLE_NAME);
            // Creates all six columns at once, so a fresh install at version 3 never runs the
            // ALTER steps in onUpgrade.
            String createTableSQL = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME + " ( "
                    + COLUMN_NAME_PACKAGE + " TEXT primary key,"
                    + COLUMN_NAME_AREAS + " TEXT, "
                    + COLUMN_NAME_AREAS_ALL + " TEXT, "
                    + COLUMN_NAME_CHECK + " integer, "
                    + COLUMN_NAME_PERMISSION + " TEXT,"
                    + COLUMN_NAME_LIMIT_FREE + " integer)";
            sqLiteDatabase.execSQL(createTableSQL);
        } catch (Exception e) {
            LogUtil2.e("AppStartAppAreaDataBaseHelper", "onCreate Exception=" + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int currentVersion) {
        LogUtil2.d("AppStartAppAreaDataBaseHelper", "onUpgrade  enter oldVersion:" + oldVersion
                + " currentVersion:" + currentVersion);
        // Returns without changes when the stored version is newer than this code's version.
        if (oldVersion > currentVersion) {
            return;
        }
        // Case 1 has no break, so it falls into case 2 and each step from the stored version up is
        // applied in order: from 1, the permissions column and then limit_free are added; from 2,
        // only limit_free is added.
        if (oldVersion < 3) {
            switch (oldVersion) {
                case 1:
                    LogUtil2.d("AppStartAppAreaDataBaseHelper", "onUpgrade  1 enter ");
                    addPermissionColumn(sqLiteDatabase);
                case 2:
                    addLimitFreeColumn(sqLiteDatabase);
                    break;
            }
        }
    }


    /**
     * 查询 包关联的区域信息
     */

    public AppAreaBean query(String packageName) {
        LogUtil2.d("AppStartAppAreaDataBaseHelper", "query  enter ");
        AppAreaBean appAreaBean = null;
        SQLiteDatabase sqLiteDatabase;
        // Counting and opening happen under the same lock used for closing, so a close by another
        // finishing call cannot slip in between them.
        synchronized (this) {
            openCounter.incrementAndGet();
            sqLiteDatabase = getWritableDatabase();
        }
        // package_name is the primary key, so at most one row matches; with none, the method
        // returns null.
        Cursor cursor = sqLiteDatabase.query(AppStartAreaDbHelper.TABLE_NAME, null, COLUMN_NAME_PACKAGE +
                "=?", new String[]{packageName}, null, null, null);
        if (cursor.moveToNext()) {
            appAreaBean = new AppAreaBean();
            appAreaBean.pkg = packageName;
            appAreaBean.areas = AppStartAppAreaDbUtil.parseAreas(cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_AREAS)));
            appAreaBean.areas_all = AppStartAppAreaDbUtil.parseAreas(cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_AREAS_ALL)));
            appAreaBean.limitFree = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LIMIT_FREE));
            appAreaBean.check = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CHECK));
            appAreaBean.permission_list = AppStartAppAreaDbUtil.parsePermissionInfos(cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_PERMISSION)));
            LogUtil2.i("AppStartAppAreaDataBaseHelper", "query appAreaBean: " + appAreaBean);
        }
        cursor.close();
        // Closes the database only when no other call is still counted as using it.
        synchronized (this) {
            if (openCounter.decrementAndGet() == 0) {
                sqLiteDatabase.close();
            }
        }
        return appAreaBean;
    }

    /**
     * 获取全部的 包与地域的关联信息
     */
    public List<AppAreaBean> queryAll(){
        List<AppAreaBean> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase;
        synchronized (this) {
            openCounter.incrementAndGet();
            sqLiteDatabase = getWritableDatabase();
        }
        // Reads every row; an empty table gives an empty list, never null.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME, null);
        if(cursor != null){
            while(cursor.moveToNext()){
                AppAreaBean appAreaBean = new AppAreaBean();
                // Unlike query, the package name here is read from the row itself.
                appAreaBean.pkg = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PACKAGE));
                appAreaBean.areas = AppStartAppAreaDbUtil.parseAreas(cursor.getString(
                        cursor.getColumnIndex(COLUMN_NAME_AREAS)));
                appAreaBean.areas_all = AppStartAppAreaDbUtil.parseAreas(cursor.getString(
                        cursor.getColumnIndex(COLUMN_NAME_AREAS_ALL)));
                appAreaBean.limitFree = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LIMIT_FREE));
                appAreaBean.check = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CHECK));
                appAreaBean.permission_list = AppStartAppAreaDbUtil.parsePermissionInfos(cursor.getString(
                        cursor.getColumnIndex(COLUMN_NAME_PERMISSION)));
                LogUtil2.i("AppStartAppAreaDataBaseHelper", "queryAll/appAreaBean: " + appAreaBean);
                list.add(appAreaBean);
            }
            cursor.close();
        }

        synchronized (this) {
            if (openCounter.decrementAndGet() == 0) {
                sqLiteDatabase.close();
            }
        }

        return list;
    }

    /**
     * 删除所有的包与区域的关联
     *
     */
    public void delete() {
        SQLiteDatabase sqLiteDatabase;
        synchronized (this) {
            openCounter.incrementAndGet();
            sqLiteDatabase = getWritableDatabase();
        }
        // Removes all rows but keeps the table and its schema.
        sqLiteDatabase.execSQL("delete from " + TABLE_NAME);
        synchronized (this) {
            if (openCounter.decrementAndGet() == 0) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 第二版型本增加了 permission 字段
     */
    private void addPermissionColumn(SQLiteDatabase sqLiteDatabase){
        LogUtil2.d("AppStartAppAreaDataBaseHelper", "addPermissionTableV1  enter ");
        // Adds the permissions column to a version 1 table; it is run only from onUpgrade, inside
        // the transaction SQLiteOpenHelper opens for it.
        String addPermissionColumnSQL = "ALTER TABLE "
                + TABLE_NAME + " "
                + "ADD  "
                + COLUMN_NAME_PERMISSION + " TEXT";
        sqLiteDatabase.execSQL(addPermissionColumnSQL);
    }

    /**
     * 第三版型本增加了 limitFree 字段
     */
    private void addLimitFreeColumn(SQLiteDatabase sqLiteDatabase){
        LogUtil2.d("AppStartAppAreaDataBaseHelper", "upgradeToV3 ");
        // Adds limit_free; rows that already exist hold null there until they are rewritten.
        String addLimitFreeColumnSQL = "ALTER TABLE "
                + TABLE_NAME + " "
                + "ADD "
                + COLUMN_NAME_LIMIT_FREE + " integer";
        sqLiteDatabase.execSQL(addLimitFreeColumnSQL);
    }

}
