package com.galtenor.kxqp.ui;

import android.graphics.drawable.Drawable;

/**
 * One running app of the task manager's list: its space (user id), package, label, icon and the
 * memory it holds in MB.
 */
public class RunningAppInfo {
    private int userId;
    private String packageName;
    private String appName;
    private Drawable icon;
    private float memory;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public float getMemory() {
        return memory;
    }

    public void setMemory(float memory) {
        this.memory = memory;
    }
}
