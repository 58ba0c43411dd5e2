/*
 * Finds views by id resource name, resolved against the package name taken from the context of the
 * first getInstance call.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.view.View;

public class ViewFinder {
    private String packageName;

    private static ViewFinder instance;

    public static ViewFinder getInstance(Context context) {
        if (instance == null) {
            synchronized (ViewFinder.class) {
                if (instance == null) {
                    instance = new ViewFinder(context);
                }
            }
        }
        return instance;
    }

    private ViewFinder(Context context) {
        this.packageName = context.getPackageName();
    }

    public View findViewByName(String name, View view) {
        // Looks up name as an "id" resource of packageName through the view's own resources, then
        // searches for that id under view.
        return view == null ? null : view.findViewById(view.getContext().getResources().getIdentifier(name, "id", packageName));
    }

    public View findViewAndSetTag(View root, String name, int tag) {
        if (root == null) {
            return null;
        }
        View view = findViewByName(name, root);
        if (view != null) {
            // The int is boxed and replaces any earlier tag.
            view.setTag(tag);
        }
        return view;
    }

    public View findViewWithTag(View root, String name, int tag) {
        // Same as findViewAndSetTag: it locates the view by name and sets the tag, rather than
        // searching by tag.
        return findViewAndSetTag(root, name, tag);
    }
}
