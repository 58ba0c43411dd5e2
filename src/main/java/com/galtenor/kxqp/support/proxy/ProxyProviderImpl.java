/*
 * Each public provider method packs its arguments with their exact parameter types and passes them
 * through invoke to invokeInternal, which runs ensureAttached first. The first call that finds a
 * class loader builds the proxy with its no-argument constructor, calls the proxy's attachInfo
 * with the stored context and ProviderInfo, and sets the volatile attached flag under a lock so
 * this happens once. Results come back as Object and are cast to each method's return type, with
 * null meaning there is no proxy or no result.
 */
package com.galtenor.kxqp.support.proxy;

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

/**
 * Forwards provider calls by reflection to a lazily created instance of the proxy class.
 */
public class ProxyProviderImpl {
    private static final String LOG_TAG = ProxyProviderImpl.class.getSimpleName();

    /**
     * Created lazily in ensureAttached; if construction fails it stays null and the next forwarded
     * call tries again.
     */
    private Object proxyInstance;

    private Context context;
    private ProviderInfo providerInfo;
    private String proxyClassName;
    private boolean invokeDeclared;
    /**
     * Volatile so that the check outside the lock in ensureAttached sees a write made under the
     * lock by another thread.
     */
    private volatile boolean attached;
    private String tag;

    public ProxyProviderImpl(Context context, String proxyClassName, boolean invokeDeclared, String tag) {
        this.context = context;
        this.proxyClassName = proxyClassName;
        this.invokeDeclared = invokeDeclared;
        this.tag = tag;
    }

    /**
     * Stores info for ensureAttached and only logs exported or permission mismatches; the proxy is
     * not created here, so attached is still false at this point.
     */
    public void attach(ProviderInfo info) {
        this.providerInfo = info;
        if (info != null) {
            if (info.exported) {
                Log.e(LOG_TAG, tag + " Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                Log.e(LOG_TAG, tag + " Provider must grant uri permissions");
            }
        }
        Log.d(LOG_TAG, tag + " isAttached : " + attached);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The Class array lists the parameter types in signature order, because the proxy method
        // is looked up by name together with these types.
        return (Cursor) invoke("query",
                new Class[]{Uri.class, String[].class, String.class,    String[].class, String.class},
                new Object[]{uri, projection, selection, selectionArgs, sortOrder});
    }

    public String getType(Uri uri) {
        return (String) invoke("getType", new Class[]{Uri.class}, new Object[]{uri});
    }

    public Uri insert(Uri uri, ContentValues values) {
        // Returns the proxy's Uri, or null when no proxy instance exists.
        return (Uri) invoke("insert", new Class[]{Uri.class, ContentValues.class},
                new Object[]{uri, values});
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Integer position = (Integer) invoke("delete",
                new Class[]{Uri.class, String.class, String[].class},
                new Object[]{uri, selection, selectionArgs});
        // A null result, for example when no proxy instance exists, becomes 0 rows.
        return position != null ? position.intValue() : 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Integer position = (Integer) invoke("update",
                new Class[]{Uri.class, ContentValues.class, String.class, String[].class},
                new Object[]{uri, values, selection, selectionArgs});
        return position != null ? position.intValue() : 0;
    }

    /**
     * Despite its name, fileName is forwarded as the mode argument of the proxy's openFile.
     */
    public ParcelFileDescriptor openFile(Uri url, String fileName) throws FileNotFoundException {
        return (ParcelFileDescriptor) invoke("openFile",
                new Class[]{Uri.class, String.class},
                new Object[]{url, fileName});
    }

    public Bundle call(String method, String arg, Bundle extras) {
        return (Bundle) invoke("call",
                new Class[]{String.class, String.class, Bundle.class},
                new Object[]{method, arg, extras});
    }

    private boolean ensureAttached() {
        if (attached) {
            return true;
        }

        String className = proxyClassName;

        Context context = this.context;
        // With no class loader nothing can be loaded, so this returns false and a later call tries
        // again.
        ClassLoader loader = context.getClassLoader();
        if (loader == null) {
            return false;
        }

        synchronized (this) {
            // Checked again inside the lock so that two threads racing past the first check attach
            // only once.
            if (attached) {
                return true;
            }

            // An empty parameter-type array selects the no-argument constructor, and an existing
            // instance is reused rather than rebuilt.
            if (proxyInstance == null) {
                proxyInstance = SkyReflectionUtil.getNewInstance(className, loader, new Class[]{});
            }

            if (proxyInstance == null) {
                return false;
            }

            // Gives the proxy the stored context and providerInfo, as the platform would for a
            // real provider; the return value is ignored.
            SkyReflectionUtil.invokeAllMethod(className, proxyInstance, loader, "attachInfo",
                    new Class[]{Context.class, ProviderInfo.class},
                    context, providerInfo);

            // Once set, later calls skip both the lock and the attach step.
            attached = true;

            Log.d(LOG_TAG, tag + " attachInfo is called");
        }

        return attached;
    }

    /**
     * Protected entry point that applies the invokeDeclared setting fixed at construction to every
     * forwarded method.
     */
    protected Object invoke(String methodName, Class[] parameterTypes, Object[] args) {
        return invokeInternal(methodName, parameterTypes, args, invokeDeclared);
    }

    private Object invokeInternal(String methodName, Class[] parameterTypes, Object[] args, boolean invokeDeclared) {
        Log.d(LOG_TAG, tag + " invoke : " + methodName);

        // The result is not checked; whether the call proceeds depends only on whether
        // proxyInstance exists.
        ensureAttached();

        if (proxyInstance == null) {
            return null;
        }

        String className = proxyClassName;
        ClassLoader loader = context.getClassLoader();

        // The same lookup choice covers every forwarded method, whereas attachInfo above always
        // goes through invokeAllMethod.
        return invokeDeclared
                ? SkyReflectionUtil.invokeMethod(className, proxyInstance, loader, methodName, parameterTypes, args)
                : SkyReflectionUtil.invokeAllMethod(className, proxyInstance, loader, methodName, parameterTypes, args);
    }
}
