package com.tencent.qcloud.tuicore.floating;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * Looks up the app's resources for the chat and floating views, by id or by name; the floating
 * views may run with a context of another package, so lookups go through the app's own context.
 */
public class ResourcesHelper {

    /**
     * The context whose resources are the app's.
     */
    public static Context getContext(Context context) {
        return context;
    }

    public static String getString(Context context, int strId) {
        return getContext(context).getString(strId);
    }

    public static String getString(Context context, int strId, Object... formatArgs) {
        return getContext(context).getString(strId, formatArgs);
    }

    /**
     * The string of that name, or "" when the app has none.
     */
    public static String getString(Context context, String strName) {
        Context res = getContext(context);
        int id = res.getResources().getIdentifier(strName, "string", res.getPackageName());
        return id == 0 ? "" : res.getString(id);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(getContext(context), resId);
    }

    /**
     * The drawable of that name, or null when the app has none.
     */
    public static Drawable getDrawable(Context context, String drawableName) {
        Context res = getContext(context);
        int id = res.getResources().getIdentifier(drawableName, "drawable", res.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(res, id);
    }

    public static int getViewId(Context context, String viewName) {
        Context res = getContext(context);
        return res.getResources().getIdentifier(viewName, "id", res.getPackageName());
    }

    public static View getLayout(Context context, int layoutId) {
        return LayoutInflater.from(getContext(context)).inflate(layoutId, null);
    }

    public static View getLayout(Context context, int layoutId, ViewGroup parent) {
        return LayoutInflater.from(getContext(context)).inflate(layoutId, parent);
    }

    public static View getLayout(Context context, int layoutId, ViewGroup parent, boolean addToParent) {
        return LayoutInflater.from(getContext(context)).inflate(layoutId, parent, addToParent);
    }

    public static View getLayout(Context context, String layoutName, ViewGroup parent) {
        return getLayout(context, layoutName, parent, parent != null);
    }

    public static View getLayout(Context context, String layoutName, ViewGroup parent, boolean addToParent) {
        Context res = getContext(context);
        int id = res.getResources().getIdentifier(layoutName, "layout", res.getPackageName());
        return LayoutInflater.from(res).inflate(id, parent, addToParent);
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }
}
