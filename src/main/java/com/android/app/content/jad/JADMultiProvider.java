/*
 * Registers as a ContentProvider that forwards its query, getType, insert, delete, update,
 * openFile, call and attachInfo work by reflection to a delegate object of the class named in its
 * string constants, loaded through the context's class loader. When the framework calls
 * attachInfo, the super call runs onCreate, which goes through init and invokeOnCreate to build
 * the delegate with ensureInstance and run its onCreate. After that, attachInfo passes the context
 * and ProviderInfo on to the delegate. Each operation checks instance first and, with no delegate,
 * returns null, 0 or the base result, while openFile alone tries again to build a missing
 * delegate.
 */
package com.android.app.content.jad;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.galtenor.kxqp.avds.SkyReflectionUtil;

import java.io.FileNotFoundException;

public class JADMultiProvider extends ContentProvider {
    /**
     * Static, so it is shared by every instance of this class in the process, and the last
     * attachInfo call decides its value; openFile reads it when it attaches a delegate built late.
     */
    private static ProviderInfo providerInfo;

    /**
     * The reflective delegate; it stays null until ensureInstance gets an object back, and every
     * forwarding method branches on it.
     */
    private Object instance;

    @Override
    public boolean onCreate() {
        Log.d("JADMultiProvider", "onCreate: ");
        // The provider reports success exactly as init does, so a delegate whose onCreate yields
        // false or null makes this provider report false.
        return init();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d("JADMultiProvider", "query: ");
        if (instance != null) {
            return (Cursor) SkyReflectionUtil.invokeAllMethod("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", instance, getContext().getClassLoader(), "query", new Class[]{Uri.class, String[].class, String.class, String[].class, String.class},
                    uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.d("JADMultiProvider", "getType: ");
        if (instance != null) {
            return (String) SkyReflectionUtil.invokeAllMethod("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", instance, getContext().getClassLoader(), "getType", new Class[]{Uri.class},
                    uri);
        }
        return null;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Log.d("JADMultiProvider", "attachInfo: ");
        // The framework's ContentProvider.attachInfo runs onCreate, so init may already have
        // filled instance by the check below, while providerInfo is still unset during that
        // onCreate.
        super.attachInfo(context, info);
        providerInfo = info;
        if (info != null) {
            // These checks only log and go on; neither setting stops the attach.
            if (info.exported) {
                Log.e("JADMultiProvider", "Provider must not be exported");

            }
            if (!info.grantUriPermissions) {
                Log.e("JADMultiProvider", "Provider must grant uri permissions");

            }
        }
        // In the usual path the delegate gets attachInfo only after its own onCreate, since init
        // ran inside the super call above.
        if (instance != null) {
            SkyReflectionUtil.invokeAllMethod("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", instance, getContext().getClassLoader(), "attachInfo", new Class[]{Context.class, ProviderInfo.class}, context, info);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("JADMultiProvider", "insert: ");
        if (instance != null) {
            SkyReflectionUtil.invokeAllMethod("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", instance, getContext().getClassLoader(), "insert", new Class[]{Uri.class, ContentValues.class}, uri, values);
        }
        // Whatever the delegate returns is not used, so callers get null here whether or not a
        // delegate exists.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("JADMultiProvider", "delete: ");
        if (instance != null) {
            Object obj = SkyReflectionUtil.invokeAllMethod("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", instance, getContext().getClassLoader(), "delete", new Class[]{Uri.class, String.class, String[].class},
                    uri, selection, selectionArgs);
            // A null result becomes 0; any other value is cast to int, so a delegate returning 3
            // makes this return 3.
            return obj == null ? 0 : (int) obj;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d("JADMultiProvider", "update: ");
        if (instance != null) {
            Object obj = SkyReflectionUtil.invokeAllMethod("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", instance, getContext().getClassLoader(), "update", new Class[]{Uri.class, ContentValues.class, String.class, String[].class},
                    uri, values, selection, selectionArgs);
            return obj == null ? 0 : (int) obj;
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d("JADMultiProvider", "openFile: " + getProviderInfo());
        if (instance == null) {
            // A delegate is only built here if onCreate left none; calling attachInfo then hands
            // it the context and the stored static ProviderInfo.
            ensureInstance();
            if (instance != null) {
                attachInfo(getContext(), getProviderInfo());
            }

        }
        if (instance != null) {
            return (ParcelFileDescriptor) SkyReflectionUtil.invokeAllMethod("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", instance, getContext().getClassLoader(), "openFile", new Class[]{Uri.class, String.class},
                    uri, mode);
        }
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (instance != null) {
            return (Bundle) SkyReflectionUtil.invokeAllMethod("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", instance, getContext().getClassLoader(), "call", new Class[]{String.class, String.class, Bundle.class},
                    method, arg, extras);

        }
        // With no delegate, this falls back to the base ContentProvider call.
        return super.call(method, arg, extras);
    }

    public static ProviderInfo getProviderInfo() {
        Log.d("JADMultiProvider", "getProviderInfo: ");
        return providerInfo;
    }

    private boolean init() {
        Log.d("JADMultiProvider", "init: ");
        ClassLoader classLoader = getContext().getClassLoader();
        // With no class loader, init reports success without a delegate, so every operation
        // afterwards takes its no-delegate branch.
        if (classLoader == null) {
            Log.d("JADMultiProvider", "init: classloader is null " + getContext().getClassLoader());
            return true;
        }
        return invokeOnCreate();
    }

    private boolean invokeOnCreate() {
        // Starts true, so the result stays true when no delegate is built or when an exception is
        // thrown before the delegate's onCreate result is read.
        boolean isSuccess = true;
        try {
            ensureInstance();
            if (instance != null) {
                Object obj = SkyReflectionUtil.invokeAllMethod("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", instance, getContext().getClassLoader(), "onCreate", new Class[0]);
                // Only a non-null true counts as success; for example, a null or false result
                // makes onCreate report false.
                isSuccess = (obj != null && (boolean) obj);
                Log.d("JADMultiProvider", "invokeOnCreate: onCreate=" + isSuccess);
            }
        } catch (Exception e) {
            Log.i("JADMultiProvider", Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    private void ensureInstance() {
        // Builds the delegate at most once; if the call leaves instance null, the next call tries
        // again.
        if (instance == null) {
            instance = SkyReflectionUtil.getNewInstance("com.jd.ad.sdk.dl.cache.multiprocess.JADMultiProvider", getContext().getClassLoader(), new Class[0]);
        }
        Log.d("JADMultiProvider", "getInstance: " + instance);
    }
}
