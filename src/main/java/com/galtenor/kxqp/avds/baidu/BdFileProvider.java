/*
 * Defers the FileProvider attach until privacy consent, then completes it on first use. attachInfo
 * calls the parent attach only when DataInfo.isAgreePrivacy() is true at that moment. It always
 * stores the context and provider info in static fields. openFile, getType and query each call
 * realAttachInfo before delegating to FileProvider, so the parent attach runs at most once per
 * instance, on whichever call comes first.
 */
package com.galtenor.kxqp.avds.baidu;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.info.DataInfo;

import java.io.FileNotFoundException;

/**
 * Defers FileProvider setup until the user agrees to privacy. Context and ProviderInfo are kept in
 * static fields so the first file access can finish the attach later.
 */
public class BdFileProvider extends FileProvider {

    private static final String TAG = "BdFileProvider";

    /**
     * Static, so they are shared by every instance and hold the values from the most recent
     * attachInfo call. realAttachInfo reads them later.
     */
    private static Context mContext;
    private static ProviderInfo mInfo;

    /**
     * Per instance; once true, realAttachInfo returns at once and the parent attach is never
     * repeated.
     */
    private boolean attachInfo = false;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: ");
        return super.onCreate();
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // 未同意隐私协议时延迟到首次打开文件时再真正attach
        if (DataInfo.isAgreePrivacy()) {
            Log.d(TAG, "attachInfo: super");
            super.attachInfo(context, info);
            attachInfo = true;
        }
        mContext = context;
        mInfo = info;
        Log.d(TAG, "attachInfo: ");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d(TAG, "openFile: " + uri);
        realAttachInfo();
        return super.openFile(uri, mode);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        Log.d(TAG, "openFile: " + uri);
        realAttachInfo();
        return super.openFile(uri, mode, signal);
    }

    @Override
    public String getType(Uri uri) {
        realAttachInfo();
        return super.getType(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        realAttachInfo();
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Synchronized on the instance so two concurrent first accesses cannot both run the parent
     * attach. If the attach throws, the exception is printed and the flag stays false, so the next
     * file access tries again.
     */
    private synchronized void realAttachInfo() {
        Log.d(TAG, "realAttachInfo: " + attachInfo);
        if (attachInfo) {
            return;
        }
        try {
            super.attachInfo(mContext, mInfo);
            attachInfo = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
