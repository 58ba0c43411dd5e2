/*
 * Stands in as the manifest's file provider and passes each content request by reflection to a
 * lazily created instance of the ad SDK's own provider class, held in `provider`. Because the
 * static `context` and `providerInfo` are stored by attachInfo, attachInfo must run before
 * anything that builds the delegate. The base attachInfo, which sets getContext() and runs
 * onCreate, runs at once only if the user has agreed to privacy terms. Otherwise it is deferred
 * until ensureProvider builds the delegate, which happens in onCreate or on the first openFile.
 * Until a delegate exists, the query and write methods return null or 0.
 */
package com.galtenor.kxqp.avds.jrttnew;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.galtenor.kxqp.avds.SkyReflectionUtil;
import com.galtenor.kxqp.info.DataInfo;

import java.io.FileNotFoundException;

public class JrttNewFileProvider extends FileProvider {
    private static final String TAG = "JrttNewFileProvider";
    /**
     * The SDK provider instance; it stays null until ensureProvider runs, and every forwarding
     * method checks it first.
     */
    private Object provider;
    /**
     * Static, so the values stored by attachInfo are still there when ensureProvider later replays
     * the base attachInfo.
     */
    private static ProviderInfo providerInfo;
    private static Context context;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: ");
        // Returns true whenever no delegate is built or its onCreate throws, so a missing SDK
        // class does not fail provider startup.
        return initProvider();
    }


    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Log.d(TAG, "query: ");
        Cursor result = null;
        if(provider != null) {
            // Reflective forward; the cast expects the delegate's query to return a Cursor or
            // null.
            result = (Cursor) SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.TTFileProvider",
                    provider,
                    getContext().getClassLoader(),
                    "query",
                    new Class[] {Uri.class, String[].class, String.class, String[].class, String.class},
                    uri, projection, selection, selectionArgs, sortOrder);
        }
        return result;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        Log.d(TAG, "getType: ");
        if(provider != null) {
            return (String) SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.TTFileProvider",
                    provider,
                    getContext().getClassLoader(),
                    "getType",
                    new Class[]{Uri.class},
                    uri);
        }
        return null;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Log.d(TAG, "attachInfo: " + info + ", " + provider + ", " + context);
        // Saved before anything else, because ensureProvider reads these statics and may run long
        // after this call.
        this.context = context;
        this.providerInfo = info;
        // Without agreement, the base attachInfo is skipped, so getContext() stays unset and
        // onCreate is not run from here; it runs later from ensureProvider.
        if(DataInfo.isAgreePrivacy()) {
            Log.d(TAG, "attachInfo: super");
            super.attachInfo(context, info);
        }

        // These checks only log; unlike a throw, they never stop the attach.
        if (info != null) {
            if (info.exported) {
                Log.e(TAG, "Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                Log.e(TAG, "Provider must grant uri permissions");
            }
        }

        // Reached with a delegate only if the base call above already created it through onCreate;
        // the delegate then gets the same context and info.
        if(provider != null) {
            SkyReflectionUtil.invokeAllMethod("com.bytedance.sdk.openadsdk.TTFileProvider",
                    provider,
                    getContext().getClassLoader(),
                    "attachInfo",
                    new Class[] {Context.class, ProviderInfo.class},
                    context, info);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Log.d(TAG, "insert: ");
        // Any Uri the delegate returns is discarded; the method's result is null in both branches.
        if(provider != null) {
            SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.TTFileProvider",
                    provider,
                    getContext().getClassLoader(),
                    "insert",
                    new Class[] {Uri.class, ContentValues.class},
                    uri, values);
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Log.d(TAG, "delete: ");
        int result =  0;
        if(provider != null) {
            // The result is unboxed from Integer, so the delegate must return a non-null count.
            result =(Integer)SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.TTFileProvider",
                    provider,
                    getContext().getClassLoader(),
                    "delete",
                    new Class[] {Uri.class, String.class, String[].class},
                    uri, selection, selectionArgs);

        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        Log.d(TAG, "update: ");
        int result =  0;
        if(provider != null) {
            result = (Integer)SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.TTFileProvider",
                    provider,
                    getContext().getClassLoader(),
                    "update",
                    new Class[] {Uri.class, ContentValues.class, String.class, String[].class},
                    uri, values, selection, selectionArgs);
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Log.d(TAG, "openFile: ");
        // Builds the delegate on demand, so a file request still works when onCreate skipped
        // creation, for example while the privacy gate held back the base attach.
        ensureProvider();
        ParcelFileDescriptor parcelFileDescriptor = null;
        if(provider != null) {
            parcelFileDescriptor =  (ParcelFileDescriptor) SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.TTFileProvider",
                    provider,
                    getContext().getClassLoader(),
                    "openFile",
                    new Class[] {Uri.class, String.class},
                    uri, mode);
        }
        return parcelFileDescriptor;

    }


    /*init*/
    private boolean initProvider() {
        Log.d(TAG, "init: ");
        // With no class loader, startup reports success and leaves the delegate to be created
        // later by openFile.
        if(getContext().getClassLoader() == null) {
            Log.d(TAG, "init: classloader is null " + getContext().getClassLoader());
            return true;
        }
        return invokeOnCreate();
    }


    private boolean invokeOnCreate() {
        // Defaults to true and keeps that value when there is no delegate or the reflective call
        // throws, which is only logged.
        boolean result = true;
        try {
            ensureProvider();
            if(provider != null) {
                result = (Boolean)SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.TTFileProvider",
                        provider,
                        getContext().getClassLoader(),
                        "onCreate",
                        new Class[] {});
                Log.d(TAG, "invokeOnCreate: onCreate=" + result);
            }
        } catch (Exception e) {
            Log.i(TAG,  Log.getStackTraceString(e));
        }
        return result;
    }

    private void ensureProvider() {
        // `provider` is assigned before the base attachInfo runs, so the nested onCreate it
        // triggers finds a delegate and does not build a second one.
        if(provider == null) {
            // Uses the static `context`, not getContext(), because this may run before the base
            // attach has set the provider's own context; attachInfo must therefore have stored it
            // first.
            provider = SkyReflectionUtil.getNewInstance("com.bytedance.sdk.openadsdk.TTFileProvider",
                    context.getClassLoader(),
                    new Class[] {});
            try {
                Log.d(TAG, "getInstance: attachInfo " + context + ", " + providerInfo);
                // Replays the attach deferred by the privacy gate, which sets getContext() and
                // runs onCreate; a failure is logged and the delegate is kept.
                super.attachInfo(context, providerInfo);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getInstance: has exception = " + e.getMessage());
            }
        }
        Log.d(TAG, "getInstance: " + provider);
    }
}
