package com.quick.sdk.slice;

import android.app.Activity;

/**
 * Links a created plugin activity to its plugin and launch request. The theme is resolved once
 * here, so intentInfo.activityInfo must be non-null.
 */
public class PluginActivityRecord {


    private final SliceRequest intentInfo;
    private final PluginPackage plugin;
    private final Activity activity;
    private final int themeResId;

    public PluginPackage getPlugin() {
        return plugin;
    }

    public PluginActivityRecord(PluginPackage plugin, SliceRequest intentInfo, Activity activity) {
        this.intentInfo = intentInfo;
        this.plugin = plugin;
        this.themeResId = plugin.resolveThemeResId(intentInfo.activityInfo);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public SliceRequest getIntentInfo() {
        return intentInfo;
    }

    public String getTargetPackage() {
        return intentInfo.getPackageName();
    }
}
