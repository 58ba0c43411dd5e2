package com.android.spush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the message-center items, keyed by category and id, with their read, shown and
 * deleted marks.
 */
public class SPushDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "spush.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "push_item";

    private static volatile SPushDBHelper instance;
    private final Gson gson = new Gson();

    private SPushDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static SPushDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SPushDBHelper.class) {
                if (instance == null) {
                    instance = new SPushDBHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (category TEXT NOT NULL, id INTEGER NOT NULL, create_time INTEGER,"
                + " item TEXT, read INTEGER DEFAULT 0, shown INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                + " PRIMARY KEY (category, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores the item, keeping the read, shown and deleted marks of one already stored.
     */
    public void saveItem(PushItem item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("create_time", item.createTime);
        values.put("item", gson.toJson(item));
        String[] args = {String.valueOf(item.category), String.valueOf(item.id)};
        if (db.update(TABLE, values, "category = ? AND id = ?", args) == 0) {
            values.put("category", String.valueOf(item.category));
            values.put("id", item.id);
            values.put("read", item.read);
            db.insert(TABLE, null, values);
        }
    }

    /**
     * The items not deleted, newest first, with their read mark.
     */
    public List<PushItem> queryNotDeletedItems() {
        List<PushItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"item", "read"}, "deleted = 0",
                null, null, null, "create_time DESC")) {
            while (cursor.moveToNext()) {
                PushItem item = gson.fromJson(cursor.getString(0), PushItem.class);
                if (item != null) {
                    item.read = cursor.getInt(1);
                    items.add(item);
                }
            }
        }
        return items;
    }

    public void setItemRead(String category, long id) {
        mark(category, id, "read");
    }

    public void setItemShown(String category, long id) {
        mark(category, id, "shown");
    }

    public void setItemDeleted(String category, long id) {
        mark(category, id, "deleted");
    }

    /**
     * The largest push id stored, or 0 when none is.
     */
    public long queryMaxId() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(id) FROM " + TABLE, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private void mark(String category, long id, String column) {
        ContentValues values = new ContentValues();
        values.put(column, 1);
        getWritableDatabase().update(TABLE, values, "category = ? AND id = ?",
                new String[]{String.valueOf(category), String.valueOf(id)});
    }
}
