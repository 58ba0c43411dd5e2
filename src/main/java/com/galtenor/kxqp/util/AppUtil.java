package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.gs.util.GSUtil;

public class AppUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        return GSUtil.isPackageInstalled(context, packageName);
    }

    /**
     * Label and icon of an installed package; null when it is not installed.
     */
    public static AppInfo2 getAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            AppInfo2 appInfo2 = new AppInfo2();
            appInfo2.packageName = packageName;
            appInfo2.label = String.valueOf(pm.getApplicationLabel(info));
            appInfo2.icon = pm.getApplicationIcon(info);
            return appInfo2;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
