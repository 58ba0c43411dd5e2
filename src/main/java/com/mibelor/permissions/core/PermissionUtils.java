package com.mibelor.permissions.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 权限申请的工具方法
 */
public final class PermissionUtils {
    /**
     * Permissions the user refused with "don't ask again"; they can then only be granted in
     * the settings screen.
     */
    private static final Set<String> permanentlyDenied = new HashSet<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private PermissionUtils() {
    }

    public static List<String> asList(String... permissions) {
        List<String> list = new ArrayList<>();
        if (permissions != null) {
            list.addAll(Arrays.asList(permissions));
        }
        return list;
    }

    /**
     * Keeps the screen in its current orientation while the system dialog is up.
     */
    public static void lockOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The settings screen where the given permissions are granted: the special screens for
     * install, overlay, all-files access and notifications, else the app's details page.
     */
    public static Intent getSettingIntent(Context context, List<String> permissions) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = null;
        if (permissions != null && permissions.size() == 1) {
            String permission = permissions.get(0);
            if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
            } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            } else if (PermissionChecker.MANAGE_EXTERNAL_STORAGE.equals(permission)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
            } else if (PermissionChecker.NOTIFICATION_SERVICE.equals(permission)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            }
        }
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        return intent;
    }

    /**
     * Notes which refused permissions the system will no longer ask for.
     */
    public static void recordPermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permanentlyDenied.remove(permissions[i]);
            } else if (PermissionChecker.isSpecial(permissions[i])
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !activity.shouldShowRequestPermissionRationale(permissions[i]))) {
                permanentlyDenied.add(permissions[i]);
            }
        }
    }

    static boolean isRecordedPermanentlyDenied(String permission) {
        return permanentlyDenied.contains(permission);
    }

    /**
     * Runs the check a moment after returning from the settings screen, once the system has
     * applied the change.
     */
    public static void postCheck(List<String> permissions, Runnable check) {
        handler.postDelayed(check, 300);
    }

    public static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static PermissionStore getPermissionStore(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return new PermissionStore(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return new PermissionStore(null);
        }
    }

    /**
     * The argument checks run in debuggable builds only.
     */
    public static boolean isCheckEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
