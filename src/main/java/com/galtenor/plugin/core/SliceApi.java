package com.galtenor.plugin.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What a loaded plug-in package offers to the plug-in's own activities: its package, context and
 * package manager, a context with the plug-in's resources, and the host intent that starts one of
 * its activities.
 */
public interface SliceApi {
    PackageInfo getPackageInfo();

    Context getContext();

    PackageManager getPackageManager();

    Intent requestSliceIntent(Intent raw);

    Context newContext(Context callingContext, int themeResId);
}
