/*
 * Content provider base that sends each provider operation to a ProxyFileHelper built when the
 * provider is attached. Subclasses supply the authority and whether writes are allowed, and
 * attachInfo builds the helper from these and the ProviderInfo. Until the helper exists, query,
 * getType and openFile return null, and delete and update return 0.
 */
package com.galtenor.kxqp.support.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.FileNotFoundException;

public abstract class BaseProxyFileProvider extends FileProvider {
    /**
     * Computed per instance, so each subclass hands its own class name to the helper.
     */
    public String simpleName = getClass().getSimpleName();
    public ProxyFileHelper proxy;
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Runs after super.attachInfo, so FileProvider's own attach work is done before the helper
        // is built from the subclass's authority and writable flag.
        initProxy(context, info);
    }

    public final void initProxy(Context context, ProviderInfo info) {
        proxy = new ProxyFileHelper(context, getAuthority(), isWritable(), simpleName);
        proxy.attachInfo(info);
    }

    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // The helper gets the first chance at the call; FileProvider's own call handles it only
        // when the helper is absent or returns null.
        Bundle result = proxy != null ? proxy.call(method, arg, extras) : null;
        return result != null ? result : super.call(method, arg, extras);
    }


    @Override
    public boolean onCreate() {
        // Only reports success; the setup happens in attachInfo instead.
        return true;
    }

    public abstract String getAuthority();

    public abstract boolean isWritable();

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return proxy == null ? null : proxy.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return proxy == null ? null : proxy.getType(uri);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Any result from the helper is not passed on, so callers always get null from insert.
        if (proxy != null) {
            proxy.insert(uri , values);
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return proxy == null ? 0 : proxy.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return proxy == null ? 0 : proxy.update(uri, values, selection, selectionArgs);
    }


    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // As with query and getType, this answers only through the helper and never falls back to
        // FileProvider's own handling.
        return proxy == null ? null : proxy.openFile(uri, mode);
    }
}
