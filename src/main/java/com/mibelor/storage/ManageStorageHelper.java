package com.mibelor.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * All-files access (Android 11 and later): whether this app still lacks it, and the settings
 * screen where the user grants it to a package.
 */
public final class ManageStorageHelper {

    private ManageStorageHelper() {
    }

    public static boolean needRequestPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager();
    }

    /**
     * Opens the all-files access screen of the given package; false below Android 11, where there
     * is nothing to grant. A missing settings screen throws, as startActivity does.
     */
    public static boolean requestPermission(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
