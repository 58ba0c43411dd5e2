/*
 * Opens download_game.db at schema version 2 and creates or migrates the download_pro_2 table that
 * DownloadDatabase reads and writes. A new install gets the table from onCreate. A version 1
 * database is moved to the new table in one transaction by copying rows out of download_pro and
 * then dropping it.
 */
package com.galtenor.kxqp.gs.multi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper{
    private static final String DB_NAME = "download_game.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     */
    private static final int DB_VERSION = 2;

    public DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order must stay as it is, because DownloadDatabase.query reads downloadinfo
        // by its index, 3.
        db.execSQL("create table download_pro_2(" +
                "id integer primary key autoincrement, " +
                "libname varchar(80), " +
                "type INTEGER NOT NULL, " +
                "downloadinfo varchar(500))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Returns without changes when the stored version is newer than this code's version.
        if(oldVersion > newVersion){
            return;
        }

        if (oldVersion < 2) {
            // The whole migration runs in one transaction. If migrateFromV1 throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the new table, the
            // copies and the drop; the exception is logged and not rethrown.
            db.beginTransaction();
            try {
                // Only version 1 has migration steps; any other version below 2, such as 0, passes
                // through with no change.
                switch (oldVersion) {
                    case 1:
                        migrateFromV1(db);
                        break;
                    default:
                        break;
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Copies libname and downloadinfo from the old table into download_pro_2 with type 0, then
     * drops the old table.
     */
    private void migrateFromV1(SQLiteDatabase sqLiteDatabase) {
        //创建新表，将原来的 libname和downloadinfo 开放给新表。
        sqLiteDatabase.execSQL("create table download_pro_2(" +
                "id integer primary key autoincrement, " +
                "libname varchar(80), " +
                "type INTEGER NOT NULL, " +
                "downloadinfo varchar(500))");

        // Rows of the old table are read by position: column 1 as libname and column 2 as
        // downloadinfo.
        Cursor cursor = sqLiteDatabase.query("download_pro",null,null,null,null,null,null);
        while (cursor.moveToNext()){
            String libname = cursor.getString(1);
            String downloadinfo = cursor.getString(2);
            ContentValues values = new ContentValues();
            values.put("libname",libname);
            values.put("downloadinfo",downloadinfo);
            // The new schema declares type NOT NULL, so every copied row needs an explicit value.
            values.put("type",0);
            sqLiteDatabase.insert("download_pro_2",null,values);
        }
        sqLiteDatabase.execSQL("drop table download_pro");
        cursor.close();
    }
}
