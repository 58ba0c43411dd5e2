/*
 * Wraps an Activity, a Fragment or a plain Context in an IContextProvider, which
 * LoginRequest.Builder uses to start activities and read a context without knowing the host type.
 * Each wrapper forwards to the object it captured; they differ in where results go and where the
 * context comes from.
 */
package io.github.prototypez.service.account.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * 上下文提供者工厂类
 * 用于创建适当的IContextProvider实现
 */
public class ContextProviderFactory {
    private static final String TAG = "ContextProviderFactory";
    
    /**
     * 创建基于Activity的上下文提供者
     */
    public static IContextProvider createProvider(final Activity activity) {
        // Results from startActivityForResult return to this activity's onActivityResult, and the
        // activity itself is the context.
        return new IContextProvider() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void startActivity(Intent intent) {
                activity.startActivity(intent);
            }

            @Override
            public Context getContext() {
                return activity;
            }
        };
    }

    /**
     * 创建基于Fragment的上下文提供者
     */
    public static IContextProvider createProvider(final Fragment fragment) {
        // Results are routed to the fragment's onActivityResult; getContext is read on each call
        // and is null while the fragment is not attached.
        return new IContextProvider() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }

            @Override
            public void startActivity(Intent intent) {
                fragment.startActivity(intent);
            }

            @Override
            public Context getContext() {
                return fragment.getContext();
            }
        };
    }

    /**
     * 创建基于Context的上下文提供者
     */
    public static IContextProvider createProvider(final Context context) {
        return new IContextProvider() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                // A non-Activity context has no result channel, so the request is dropped without
                // starting anything.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void startActivity(Intent intent) {
                // Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on the
                // intent; this wrapper does not add it.
                context.startActivity(intent);
            }

            @Override
            public Context getContext() {
                return context;
            }
        };
    }
}
