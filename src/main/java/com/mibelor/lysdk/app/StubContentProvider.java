package com.mibelor.lysdk.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.engine.StubRequest;
import com.mibelor.lysdk.indulgence.SessionManager;

/**
 * Where a signed-in game reports its play time (the "reportUri" of
 * {@link com.mibelor.lysdk.data.UserStateParam}): call(uri, "report", null, extras) with the
 * game's request extras and "playTime" (ms played since its last report) runs the anti-addiction
 * check of that user and game ({@link SessionManager}) and answers its message and level.
 */
public class StubContentProvider extends ContentProvider {
    public static final String METHOD_REPORT = "report";

    private final SessionManager sessionManager = new SessionManager();

    public static String getReportUri() {
        return "content://" + LYSdk.getApplication().getPackageName() + ".lysdk.report";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (!METHOD_REPORT.equals(method) || extras == null) {
            return null;
        }
        StubRequest request = new StubRequest(extras);
        return sessionManager.getSession(request, extras.getLong("playTime", 0L)).toBundle();
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
