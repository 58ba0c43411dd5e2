/*
 * Creates the gsettings.db database at version 1 with one settings table and seeds a single row
 * whose ab_test is 0. default_type autoincrements, so in the new table that row gets 1. onUpgrade
 * does nothing.
 */
package com.galtenor.kxqp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDatabaseHelper extends SQLiteOpenHelper {

    public SettingsDatabaseHelper(Context context) {
        super(context, "gsettings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS settings (default_type integer primary key autoincrement," +
                "ab_test int not null," + "pkg text)");
        db.execSQL("insert into settings(ab_test) values(0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
