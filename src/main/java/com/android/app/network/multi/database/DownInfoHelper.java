/*
 * Opens a version-1 SQLite database with a single table that maps a local file path to its
 * download url and a serialized info string. Path is the primary key, so each path holds at most
 * one row. The table is created on first open through CREATE_SQL.
 */
package com.android.app.network.multi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownInfoHelper extends SQLiteOpenHelper {
    public static final String TB_NAME = "downinfo";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_INFO = "info";

    /**
     * 创建数据库结构
     * */
    public static final String CREATE_SQL = String.format("CREATE TABLE IF NOT EXISTS " + TB_NAME + "(%s , %s , %s)",
            String.format("%s text primary key ", COLUMN_PATH),
            String.format("%s text not null", COLUMN_URL),
            String.format("%s text not null", COLUMN_INFO));

    /**
     * The version passed here is 1; only a database opened with a higher version than the one
     * stored reaches onUpgrade.
     */
    public DownInfoHelper(Context context, String dbName) {
        // 第二个参数是数据库名, 第三个参数是 CursorFactory
        super(context, dbName, null, 1);
    }

    /**
     * 首次创建数据库时建表
     * */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run without failing when the table is already there.
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= newVersion && oldVersion < 1) {
            db.beginTransaction();
            try {
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }
}
