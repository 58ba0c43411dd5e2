package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.util.master.GamePluginUtils;

/**
 * Whether the user has switched on the compatibility plug-in (the assistant switch). LaunchViewModel
 * reads the same switch through GamePluginUtils.isConfigEnabled before it offers the assistant.
 */
public class PluginPermissionManager {
    private final Context context;

    private PluginPermissionManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PluginPermissionManager getInstance(Context context) {
        return new PluginPermissionManager(context);
    }

    public boolean isPluginOpened() {
        return GamePluginUtils.isConfigEnabled(context);
    }
}
