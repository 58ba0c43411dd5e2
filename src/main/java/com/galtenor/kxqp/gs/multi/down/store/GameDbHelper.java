package com.galtenor.kxqp.gs.multi.down.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database GameDao works on and creates its game_info table: one row per game (pkg),
 * user slot (uid) and record type, with the record's info text.
 */
public class GameDbHelper extends SQLiteOpenHelper {

    public GameDbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE game_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, uid TEXT, type TEXT, info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
