/*
 * The one SQLiteOpenHelper for search.db at schema version 1. When the file is first made, it
 * creates the history and recommend tables, each with an autoincrement _id and a name column.
 */
package com.galtenor.kxqp.gs.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchDbHelper extends SQLiteOpenHelper {
    private static SearchDbHelper instance;

    /**
     * One lazily created instance is shared by every caller, GameDao included.
     */
    public static SearchDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SearchDbHelper(context);
        }
        return instance;
    }

    private SearchDbHelper(Context context) {
        super(context, "search.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table history (_id integer primary key autoincrement," +
                "name varchar(20))");
        sqLiteDatabase.execSQL("create table recommend (_id integer primary key autoincrement," +
                "name varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
