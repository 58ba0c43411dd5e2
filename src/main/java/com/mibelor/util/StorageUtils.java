/*
 * Answers storage-permission questions from the device API level and the app's target SDK. The
 * target SDK is read once from PackageManager and cached. The class can also open the system
 * screen where the user grants all-files access.
 */
package com.mibelor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

public class StorageUtils {

    /**
     * -1 means the value has not been read yet. Because the guard checks > 0, a failed read leaves
     * -1, so it is retried on the next call, and every at-least check returns false until then.
     */
    private static int cachedTargetSdk = -1;

    public static int getTargetSdk(Context context) {
        if (cachedTargetSdk > 0) return cachedTargetSdk;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            cachedTargetSdk = applicationInfo.targetSdkVersion;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cachedTargetSdk;
    }

    public static boolean isTargetSdkAtLeast(Context context, int sdk) {
        return getTargetSdk(context) >= sdk;
    }

    public static boolean isSdkAndTargetAtLeast(Context context, int sdk) {
        // Both conditions must hold. For example, a device on R with target 29 gives false when
        // sdk is R.
        return Build.VERSION.SDK_INT >= sdk && getTargetSdk(context) >= sdk;
    }

    public static boolean needsAllFilesAccess(Context context) {
        // All-files access applies only when both the device and the target are R or later.
        // Otherwise the method returns false without querying Environment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && isTargetSdkAtLeast(context, Build.VERSION_CODES.R)) {
            return !Environment.isExternalStorageManager();
        } else {
            return false;
        }
    }

    public static boolean openAllFilesAccessSettings(Context context, String pkgName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String targetPkg = pkgName;
            // A null or empty package falls back to the caller's own package. The method returns
            // true once startActivity is called, and false below R without doing anything.
            if (targetPkg == null || targetPkg.length() <= 0) {
                targetPkg = context.getPackageName();
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + targetPkg));
            context.startActivity(intent);
            return true;
        }
        return false;
    }

}
