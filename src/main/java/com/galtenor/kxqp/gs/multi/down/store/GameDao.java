/*
 * Stores GameInfo2 rows in the game_info table of game.db, keyed by the pkg, uid and type triple,
 * with a free-form info string for each row. A single lazily created instance owns the helper.
 * update is an upsert built on query, and hasRecord reuses query with RowCallback to both test
 * existence and load the stored info back into a FreeInstallInfo. query closes the cursor after
 * its callback returns.
 */
package com.galtenor.kxqp.gs.multi.down.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.network.multi.database.DownloadDao.CursorCallback;

public class GameDao {
    private static GameDao instance;
    private GameDbHelper dbHelper;

    private GameDao(Context context) {
        dbHelper = new GameDbHelper(context.getApplicationContext(), "game.db");
    }

    /**
     * The first caller's context creates the instance and later contexts are ignored; only its
     * application context is kept.
     */
    public static GameDao getInstance(Context context) {
        if (instance == null) {
            instance = new GameDao(context);
        }
        return instance;
    }

    /**
     * Works as an upsert: it finds the row for pkg, uid and type through query, then rewrites info
     * and type when a row exists or inserts pkg, uid, type and info when none does.
     */
    public void update(GameInfo2 gameInfo) {
        query(gameInfo, new CursorCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String currentModeWhereCluse =
                        String.format("%s=? AND  %s=? AND  %s=?", "pkg", "uid", "type");
                String[] currentModeWhereArgs = {gameInfo.pkg, gameInfo.uid, gameInfo.getType()};
                // Only whether at least one row exists matters here.
                boolean exits = cursor.moveToNext();
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("info", gameInfo.getInfo());
                values.put("type", gameInfo.getType());
                if (exits) {
                    int update = db.update("game_info", values,
                            currentModeWhereCluse,
                            currentModeWhereArgs);
                    Log.d("GameDao", "update: " + update);
                } else {
                    values.put("pkg", gameInfo.pkg);
                    values.put("uid", gameInfo.uid);
                    db.insert("game_info", null, values);
                }
            }
        });
    }

    public void delete(GameInfo2 gameInfo) {
        String selection =
                String.format("%s=? AND  %s=? AND  %s=?", "pkg", "uid", "type");
        String[] selectionArgs = {gameInfo.pkg, gameInfo.uid, gameInfo.getType()};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("game_info", selection, selectionArgs);
    }

    /**
     * The callback receives the cursor before its first row and must not keep it, because the
     * cursor is closed as soon as the callback returns.
     */
    public void query(GameInfo2 gameInfo, CursorCallback callback) {
        String[] columns = null;
        String currentModeWhereCluse =
                String.format("%s=? AND  %s=? AND  %s=?", "pkg", "uid", "type");
        String[] currentModeWhereArgs =
                {gameInfo.pkg, gameInfo.uid, gameInfo.getType()};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("game_info", columns, currentModeWhereCluse,
                currentModeWhereArgs, null, null, null);
        callback.onCursor(cursor);
        cursor.close();
    }

    /**
     * The SQL filter already matches the key, and onRow checks it again. On a match, it copies the
     * row's info into installInfo and parses it, so the caller's object is filled as well as the
     * result being returned.
     */
    public boolean hasRecord(FreeInstallInfo installInfo) {
        RowCallback rowCallback = new RowCallback() {
            @Override
            protected void onRow(String pkg, String uid, String type, String info) {
                if (TextUtils.equals(pkg, installInfo.pkg)
                        && TextUtils.equals(uid, installInfo.uid)
                        && TextUtils.equals(type, installInfo.getType())) {
                    //将info json存入installInfo对象
                    installInfo.setInfo(info);
                    //解析出对应的字段
                    installInfo.parseInfo();
                    found = true;
                }
            }
        };
        query(installInfo, rowCallback);
        return rowCallback.found;
    }

    /**
     * This is an inner class, not a static one, so it can only be created through a GameDao
     * instance. found is a package-visible flag that subclasses set from onRow.
     */
    public abstract class RowCallback implements CursorCallback {
        //是否找到
        boolean found = false;

        @Override
        public void onCursor(Cursor cursor) {
            int columnNamePkg = -1;
            int columnNameUid = -1;
            int columnNameType = -1;
            int columnNameInfo = -1;
            // Column indexes are looked up once, on the first row, and reused for the rest. An
            // empty cursor never calls onRow.
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    if (columnNamePkg == -1) {
                        columnNamePkg = cursor.getColumnIndex("pkg");
                        columnNameUid = cursor.getColumnIndex("uid");
                        columnNameType = cursor.getColumnIndex("type");
                        columnNameInfo = cursor.getColumnIndex("info");
                    }
                    String pkg = cursor.getString(columnNamePkg);
                    String uid = cursor.getString(columnNameUid);
                    String type = cursor.getString(columnNameType);
                    String info = cursor.getString(columnNameInfo);
                    onRow(pkg, uid, type, info);
                    cursor.moveToNext();
                }
            }
        }

        protected abstract void onRow(String pkg, String uid, String type, String info);
    }
}
