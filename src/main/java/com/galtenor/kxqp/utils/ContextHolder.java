/*
 * Wraps one Context, given at construction, and forwards each call to it with the same arguments
 * and result. A subclass can therefore use the package name, services, broadcasts, resources and
 * preferences as its own methods.
 */
package com.galtenor.kxqp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class ContextHolder {
    /**
     * Held for the object's lifetime and used by every method, so a null context makes each call
     * throw NullPointerException.
     */
    private Context context;
    public ContextHolder(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public ComponentName startService(Intent intent) {
        return context.startService(intent);
    }

    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    public Object getSystemService(String name) {
        return context.getSystemService(name);
    }

    public final String getString(int resId) {
        return context.getString(resId);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
