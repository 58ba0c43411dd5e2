/*
 * Helpers that find views by id name and set their image, text, color, visibility and click
 * listener, skipping null views and logging those skips with the caller's tag, except for
 * visibility. The click helpers store a string tag, and optionally a data object, on the view
 * under two keys taken from the "onClick" and "data" id resources on first use and cached in
 * static fields. getOnClickTagKey and getDataTagKey expose these keys for reading the tags back,
 * and they return 0 until a click helper has resolved them.
 */
package com.android.app.util.resource;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {
    /**
     * Zero means not yet resolved; once set, a key stays the same for the rest of the process,
     * whatever view or context comes later.
     */
    private static int onClickTagKey;
    private static int dataTagKey;

    public static int getOnClickTagKey() {
        return ViewUtils.onClickTagKey;
    }

    public static <T extends View> T findView(String viewName, View rootView) {
        if (rootView != null) {
            return rootView.findViewById(ResourceUtil2.getId(rootView.getContext(), viewName));
        } else {
            return null;
        }
    }

    /** The view of the given id name in the activity's content, or null. */
    public static <T extends View> T findView(String viewName, android.app.Activity activity) {
        if (activity != null) {
            return activity.findViewById(ResourceUtil2.getId(activity, viewName));
        } else {
            return null;
        }
    }

    public static void setImageSrc(ImageView imgView, Drawable drawable, String tag) {
        if (imgView != null) {
            imgView.setImageDrawable(drawable);
        } else {
            Log.e("ViewUtils", "setImageSrc: imageView==null:" + tag);
        }
    }

    public static void setTextColor(TextView textView, int color, String tag) {
        if (textView != null) {
            textView.setTextColor(color);
        } else {
            Log.e("ViewUtils", "setTextColor: view==null:" + tag);
        }
    }

    public static void setText(TextView textView, String text, String tag) {
        if (textView != null) {
            textView.setText(((CharSequence) text));
        } else {
            Log.e("ViewUtils", "setText: view==null:" + tag);
        }
    }

    public static void setOnClick(View view, View.OnClickListener listener, String tag) {
        if (view != null) {
            ViewUtils.initOnClickTagKey(view);
            // The key is resolved first because View.setTag(int, Object) rejects 0 and other keys
            // that are not application id resources.
            view.setTag(ViewUtils.onClickTagKey, tag);
            view.setOnClickListener(listener);
        } else {
            Log.e("ViewUtils", "setOnclick: view==null:" + tag);
        }
    }

    public static void setOnClickWithTag(View view, View.OnClickListener listener, String tag, Object obj) {
        if (view != null) {
            ViewUtils.initOnClickTagKey(view);
            ViewUtils.initDataTagKey(view);
            view.setTag(ViewUtils.onClickTagKey, tag);
            // The data object uses its own key, so it sits beside the string tag instead of
            // replacing it.
            view.setTag(ViewUtils.dataTagKey, obj);
            view.setOnClickListener(listener);
        } else {
            Log.e("ViewUtils", "setOnclick: view==null:" + tag);
        }
    }

    // resolves the "data" id once, with a fixed fallback key when the resource is missing
    private static void initDataTagKey(View rootView) {
        // Only the first call reads resources; the two fallback values differ, so the tag and data
        // object never share a key.
        if (ViewUtils.dataTagKey == 0) {
            ViewUtils.dataTagKey = ResourceUtil2.getId(rootView.getContext(), "data");
            if (ViewUtils.dataTagKey == 0) {
                ViewUtils.dataTagKey = 33554436;
            }
        }
    }

    // resolves the "onClick" id once, with a fixed fallback key when the resource is missing
    private static void initOnClickTagKey(View rootView) {
        if (ViewUtils.onClickTagKey == 0) {
            ViewUtils.onClickTagKey = ResourceUtil2.getId(rootView.getContext(), "onClick");
            if (ViewUtils.onClickTagKey == 0) {
                ViewUtils.onClickTagKey = 33554435;
            }
        }
    }

    public static int getDataTagKey() {
        return ViewUtils.dataTagKey;
    }

    public static void setVisibility(View targetView, int visibility) {
        if (targetView != null) {
            // Unlike the other setters, a null view is ignored without logging.
            targetView.setVisibility(visibility);
        }
    }
}
