/*
 * Acts as a ContentProvider shell that hands every data operation to a ProxyProviderImpl built
 * when the platform attaches provider info. Subclasses name the class to forward to and choose,
 * through invokeDeclared, which reflective lookup is used. Until attachInfo has run, the delegate
 * is null and each operation returns null or 0, while call falls back to the platform default
 * whenever the delegate yields null.
 */
package com.galtenor.kxqp.support.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public abstract class BaseProxyContentProvider extends ContentProvider{
    /**
     * Taken from the runtime class, so the tag names the concrete subclass rather than this base
     * class.
     */
    protected String TAG =  getClass().getSimpleName();

    /**
     * Created in attachInfo and null until then.
     */
    private ProxyProviderImpl mProxyProviderImpl;

    public abstract String getProxyClassName();
    public abstract boolean invokeDeclared();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Runs after super.attachInfo, so the provider's context and info are already set when the
        // delegate receives them.
        onAttachInfo(context, info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (mProxyProviderImpl == null) return null;
        return mProxyProviderImpl.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (mProxyProviderImpl == null) return null;
        return mProxyProviderImpl.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mProxyProviderImpl == null) return null;
        return mProxyProviderImpl.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (mProxyProviderImpl == null) return 0;
        return mProxyProviderImpl.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (mProxyProviderImpl == null) return 0;
        return mProxyProviderImpl.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (mProxyProviderImpl == null) return null;
        return mProxyProviderImpl.openFile(uri, mode);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;
        if(mProxyProviderImpl != null) {
            bundle = mProxyProviderImpl.call(method, arg, extras);
        }
        // A null result, whether from a missing delegate or from the proxy, falls back to
        // ContentProvider's own call.
        return bundle == null ? super.call(method, arg, extras) : bundle;
    }

    private void onAttachInfo(Context context, ProviderInfo info) {
        // The subclass's getProxyClassName and invokeDeclared are read here once, and TAG is
        // passed on so the delegate's logs name the subclass.
        mProxyProviderImpl = new ProxyProviderImpl(context, getProxyClassName(), invokeDeclared(), TAG);
        mProxyProviderImpl.attach(info);
    }
}
