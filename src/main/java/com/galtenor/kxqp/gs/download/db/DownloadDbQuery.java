package com.galtenor.kxqp.gs.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.google.gson.Gson;

import java.lang.reflect.Field;

/**
 * The local store of the download records of apps (YAppInfo: APK, delta, OBB and split parts),
 * one row per app id in the "yapp" table of yapp.db, the record kept as JSON. Records are looked
 * up by "appId" or "pkgName"; the query names the callers use all read the same row.
 */
public class DownloadDbQuery {
    private static final DownloadDbQuery INSTANCE = new DownloadDbQuery();
    private static final String TABLE = "yapp";

    private final Gson gson = new Gson();
    private SQLiteOpenHelper helper;

    public static DownloadDbQuery getInstance() {
        return INSTANCE;
    }

    private synchronized SQLiteDatabase database(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "yapp.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (appId TEXT PRIMARY KEY, pkgName TEXT, info TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** The record whose field ("appId" or "pkgName") has this value, or null. */
    public YAppInfo query(Context context, String field, String value) {
        if (!"appId".equals(field) && !"pkgName".equals(field) || value == null) {
            return null;
        }
        try (Cursor cursor = database(context).query(TABLE, new String[]{"info"}, field + " = ?",
                new String[]{value}, null, null, null, "1")) {
            if (cursor.moveToFirst()) {
                return gson.fromJson(cursor.getString(0), YAppInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public YAppInfo queryByField(Context context, String field, String value) {
        return query(context, field, value);
    }

    public YAppInfo queryBy(Context context, String field, String value) {
        return query(context, field, value);
    }

    public YAppInfo queryItem(Context context, String field, String value) {
        return query(context, field, value);
    }

    public YAppInfo queryYAppInfo(Context context, String field, String value) {
        return query(context, field, value);
    }

    public YAppInfo queryAppInfo(Context context, String field, String value) {
        return query(context, field, value);
    }

    /** Sets one text field of the app's record; false when there is no such record or field. */
    public boolean updateField(Context context, String appId, String fieldName, String value) {
        YAppInfo info = query(context, "appId", appId);
        if (info == null) {
            return false;
        }
        try {
            Field field = YAppInfo.class.getField(fieldName);
            if (field.getType() != String.class) {
                return false;
            }
            field.set(info, value);
            ContentValues values = new ContentValues();
            values.put("info", gson.toJson(info));
            return database(context).update(TABLE, values, "appId = ?", new String[]{appId}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
