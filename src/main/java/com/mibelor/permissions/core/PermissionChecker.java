package com.mibelor.permissions.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限授予状态的检查
 */
public final class PermissionChecker {
    static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    // the callers' entry for "the app's notifications are on", no system permission
    static final String NOTIFICATION_SERVICE = "android.permission.NOTIFICATION_SERVICE";

    private PermissionChecker() {
    }

    /**
     * Permissions granted on a settings screen rather than through the system dialog.
     */
    static boolean isSpecial(String permission) {
        return Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)
                || Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                || MANAGE_EXTERNAL_STORAGE.equals(permission)
                || NOTIFICATION_SERVICE.equals(permission);
    }

    public static boolean isGranted(Context context, String permission) {
        if (!PermissionManager.isRuntimePermissionSupported()) {
            return true;
        }
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || context.getPackageManager().canRequestPackageInstalls();
        }
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        if (MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
        }
        if (NOTIFICATION_SERVICE.equals(permission)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, SinglePermission permission) {
        for (String p : permission.permission) {
            if (!isGranted(context, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the entry can only be granted in the settings screen: a special permission, or
     * one the user refused for good before.
     */
    public static boolean shouldGoSetting(SinglePermission permission) {
        for (String p : permission.permission) {
            if (isSpecial(p) || PermissionUtils.isRecordedPermanentlyDenied(p)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getGranted(List<String> permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        for (int i = 0; i < permissions.size() && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions.get(i));
            }
        }
        return granted;
    }

    public static List<String> getDenied(List<String> permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.size() && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions.get(i));
            }
        }
        return denied;
    }

    /**
     * True when a refused permission will not be asked for again by the system.
     */
    public static boolean isPermanentlyDenied(Activity activity, List<String> denied) {
        for (String p : denied) {
            if (isSpecial(p) || !activity.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getGrantedPermissions(Context context, List<String> permissions) {
        List<String> granted = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(context, p)) {
                granted.add(p);
            }
        }
        return granted;
    }

    public static boolean isAllGranted(Context context, List<SinglePermission> permissions) {
        for (SinglePermission permission : permissions) {
            if (permission != null && permission.permission != null && !isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context context, List<String> permissions) {
        return getGrantedPermissions(context, permissions).size() == permissions.size();
    }
}
