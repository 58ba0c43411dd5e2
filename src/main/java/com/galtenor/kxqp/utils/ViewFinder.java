/*
 * Keeps one lazily created shared instance and finds child views by resource name. Each name is
 * resolved to an id with ResourceUtil2.getId against the parent view's context, and the view found
 * can be given an int tag.
 */
package com.galtenor.kxqp.utils;

import android.content.Context;
import android.view.View;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class ViewFinder {
    private static volatile ViewFinder instance = null;
    private String packageName;

    private ViewFinder(Context context) {
        packageName = context.getPackageName();
    }

    public static ViewFinder getInstance(Context context) {
        // Double-checked locking on the volatile field creates the instance once, and later calls
        // ignore their context. The application context is preferred so no activity is retained.
        if (instance == null) {
            synchronized (ViewFinder.class) {
                if (instance == null) {
                    final Context applicationContext = context.getApplicationContext();
                    instance = new ViewFinder(applicationContext != null ? applicationContext : context);
                }
            }
        }
        return instance;
    }

    public View findViewByName(String name, View parent) {
        View view = null;
        if (parent != null) {
            view = parent.findViewById(ResourceUtil2.getId(parent.getContext(), name));
        }
        return view;
    }

    public View findAndTagView(View parent, String viewName, int tag) {
        if (parent == null) {
            return null;
        }
        View view = findViewByName(viewName, parent);
        if (view != null) {
            view.setTag(tag);
        }

        return view;
    }
}
