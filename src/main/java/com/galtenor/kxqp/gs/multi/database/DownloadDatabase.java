/*
 * Stores one download-info string and one integer type per library name in the download_pro_2
 * table, through a single process-wide instance that opens the database with DownloadDbHelper.
 * Callers write with update, which inserts or overwrites, read the string back with query, and
 * remove it with delete. All three methods match rows on libname alone.
 */
package com.galtenor.kxqp.gs.multi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;

public class DownloadDatabase {
    /**
     * Volatile so that a thread passing the unsynchronized first null check in getInstance sees a
     * fully built instance.
     */
    private static volatile DownloadDatabase instance;
    private DownloadDbHelper helper;

    private DownloadDatabase(Context context){
        // The application context is kept so the singleton never holds the activity or service
        // that first asked for it.
        helper = new DownloadDbHelper(context.getApplicationContext());
    }

    /**
     * Double-checked locking: only the first call builds the instance, and the context passed on
     * later calls is ignored.
     */
    public static DownloadDatabase getInstance(Context context){
        if (instance == null){
            synchronized (DownloadDatabase.class){
                if (instance == null){
                    instance = new DownloadDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Works as an upsert keyed on libname: a query for the name decides between rewriting the
     * existing row and adding a new one.
     */
    public void update(String libName,int type, String value){
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
            cursor = sqLiteDatabase.query("download_pro_2"
                  , null, "libname=?"
                  , new String[]{libName},null,null,null);
            // True when at least one row has this libname; the update below then rewrites every
            // such row with all three values.
            boolean exist = cursor.moveToNext();
            ContentValues values = new ContentValues();
            values.put("libname", libName);
            values.put("type", type);
            values.put("downloadinfo", value);
            if(exist){
                cursor.getCount();
                sqLiteDatabase.update("download_pro_2"
                        , values
                        , "libname=?"
                        , new String[]{libName});
            }else{
                // No id is put in the values, so the autoincrement primary key assigns it.
                sqLiteDatabase.insert("download_pro_2"
                        ,null
                        ,values);
            }
            cursor.close();
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Removes every row with this libname; a name with no rows is not an error. Only disk I/O
     * errors are caught.
     */
    public void delete(String libName){
        try {
            SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
            sqLiteDatabase.delete("download_pro_2"
                    , "libname=?"
                    , new String[]{libName});
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  根据lib搜索
     */
    public String query(String libName){
        // Opened before the try, so a failure while opening the database reaches the caller
        // instead of returning null.
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query("download_pro_2"
                    , null
                    , "libname=?"
                    , new String[]{libName}, null, null, null);
            // Only the first matching row is read. Index 3 is downloadinfo under the column order
            // id, libname, type, downloadinfo set in DownloadDbHelper.
            while(cursor.moveToNext()){
                return  cursor.getString(3);
            }
            return null;
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }
}
