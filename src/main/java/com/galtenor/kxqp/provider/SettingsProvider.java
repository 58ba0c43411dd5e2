/*
 * Exposes the settings table of SettingsDatabaseHelper through a ContentProvider. URIs with the
 * path gsettings/settings under a registered authority match code 1, and query, insert, update and
 * delete run the matching SQLite call on that table. Any other URI gets null or 0. The matcher is
 * static, so the package-prefixed authority added in onCreate joins the fixed one registered in
 * the static block.
 */
package com.galtenor.kxqp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galtenor.kxqp.gs.util.LogUtil2;

public class SettingsProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(":SettingsProvider", "gsettings/settings", 1);
    }

    private SettingsDatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        LogUtil2.init();
        databaseHelper = new SettingsDatabaseHelper(getContext());
        // For example, with package name p, the authority p:SettingsProvider with path
        // gsettings/settings matches code 1.
        uriMatcher.addURI(getContext().getPackageName() + ":SettingsProvider", "gsettings/settings", 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.v("SettingsProvider", "query: " + uri);
        Cursor cursor = null;
        try {
            final int mode = uriMatcher.match(uri);
            switch (mode) {
                case 1:
                    // Grouping and having are passed as null. The open cursor is returned to the
                    // caller, who must close it.
                    cursor = databaseHelper.getReadableDatabase().query("settings", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null when the URI does not match or the query threw.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the input uri rather than the new row's uri; returns null when nothing matched or
        // the insert failed.
        Log.v("SettingsProvider", "insert: " + uri);
        Uri result = null;
        try {
            switch (uriMatcher.match(uri)) {
                case 1:
                    if (databaseHelper.getWritableDatabase().insert("settings", null, values) != -1) {
                        result = uri;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.v("SettingsProvider", "delete: " + uri);
        int result = 0;
        // Unlike the other operations, delete does not catch database exceptions, so they reach
        // the caller. A null selection deletes every row of settings, as SQLiteDatabase.delete
        // defines.
        switch (uriMatcher.match(uri)) {
            case 1:
                result = databaseHelper.getWritableDatabase().delete("settings", selection, selectionArgs);
                break;
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.v("SettingsProvider", "update: " + uri);
        int result = 0;
        try {
            switch (uriMatcher.match(uri)) {
                case 1:
                    // Returns the number of rows changed, or 0 when the URI does not match or the
                    // update threw.
                    result = databaseHelper.getWritableDatabase().update("settings", values, selection, selectionArgs);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
