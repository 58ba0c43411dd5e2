/*
 * Stores search history and recommended names as rows in the history and recommend tables of
 * SearchDbHelper's database. Every public method is synchronized on the one shared instance, and
 * each one fetches the writable database itself. addHistory caps history at ten names by deleting
 * the oldest row before it inserts. query returns rows newest first by reversing their insertion
 * order.
 */
package com.galtenor.kxqp.gs.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameDao {

    private static GameDao instance;
    private static SearchDbHelper dbHelper;

    public GameDao(Context context) {
        dbHelper = SearchDbHelper.getInstance(context);
    }

    public static GameDao getInstance(Context context) {
        if (instance == null) {
            instance = new GameDao(context);
        }
        return instance;
    }

    private synchronized boolean saveHistory(List<String> names) {
        return insertNames("history", names);
    }


    /**
     * Null or blank names return false; the name is trimmed before it is compared and stored.
     * Example: with history [c,b,a] newest first and name "b", b is deleted and inserted again,
     * giving [b,c,a]. With ten distinct entries and a new name, the oldest entry, which is last in
     * the list, is deleted first.
     */
    public synchronized boolean addHistory(String name) {
        if (name == null || TextUtils.isEmpty(name.trim())) {
            return false;
        }
        name = name.trim();
        List<String> history = getHistory();
        for (String s : history) {
            LogUtil2.i("GameDao", "addHistory: ----- s: " + s);
        }
        List<String> temp = new ArrayList<>();
        temp.add(name);
        if (!history.contains(name)) {
            if (history.size() == 10) {
                deleteName("history", history.get(history.size() - 1));
            }
        } else {
            deleteName("history", name);
        }
        return saveHistory(temp);
    }

    /**
     * Walks every row and keeps the name from the last row the cursor visits; column 1 is name and
     * column 0 is _id. An empty table gives "".
     */
    public synchronized String getLatestHistory() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String cursorName = "";
        Cursor cursor = db.query("history", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            cursorName = cursor.getString(1);
        }
        cursor.close();
        db.close();

        return cursorName;
    }

    public synchronized boolean saveRecommend(List<String> names) {
        return insertNames("recommend", names);
    }

    /**
     * Inserts each name as its own row with no transaction. It returns false if any insert returns
     * -1, but the rows that did go in stay. Null or empty input also gives false.
     */
    public synchronized boolean insertNames(String table, List<String> names) {
        if (names == null || names.size() == 0) {
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean reset = true;
        ContentValues values;
        for (String name : names) {
            values = new ContentValues();
            values.put("name", name);
            long id = db.insert(table, null, values);
            if (id == -1) {
                reset = false;
            }
        }
        db.close();
        return reset;
    }

    public synchronized List<String> getHistory() {
        return query("history");
    }

    /**
     * Collects column 1 (name) in cursor order, then reverses it so the row inserted last comes
     * first.
     */
    public synchronized List<String> query(String table) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<String> data = new ArrayList<>();
        Cursor cursor = db.query(table, null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(1);
            data.add(name);
        }
        cursor.close();
        db.close();
        Collections.reverse(data);
        return data;
    }

    public synchronized void clearRecommend() {
        clearTable("recommend");
    }

    public synchronized void clearHistory() {
        clearTable("history");
    }

    public synchronized void clearTable(String table) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, null, null);
    }

    /**
     * Removes every row whose name matches exactly and returns how many were removed.
     */
    public synchronized int deleteName(String table, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(table, "name=?", new String[]{name});
    }
}
