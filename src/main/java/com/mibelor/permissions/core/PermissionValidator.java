package com.mibelor.permissions.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks a request against the app's setup before it is made; used in debuggable builds, where
 * a wrong request should fail loudly instead of being silently refused.
 */
public final class PermissionValidator {
    private PermissionValidator() {
    }

    public static boolean checkActivityStatus(Activity activity, boolean strict) {
        boolean alive = activity != null && !activity.isFinishing() && !activity.isDestroyed();
        if (!alive && strict) {
            throw new IllegalStateException("The activity is finishing or destroyed: " + activity);
        }
        return alive;
    }

    public static boolean checkPermissionArgument(List<String> permissions, boolean strict) {
        boolean valid = permissions != null && !permissions.isEmpty();
        if (!valid && strict) {
            throw new IllegalArgumentException("No permission to request");
        }
        return valid;
    }

    /**
     * Runtime requests only work for apps that target Android 6.0 or later.
     */
    public static void checkContextPermissions(Context context, List<String> permissions) {
        if (PermissionManager.isRuntimePermissionSupported()
                && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            throw new IllegalStateException("targetSdkVersion must be 23 or higher to request " + permissions);
        }
    }

    /**
     * Every requested permission must be declared in the manifest, except the notification entry,
     * which is no manifest permission.
     */
    public static void checkStorePermissions(Context context, List<String> permissions, PermissionStore store) {
        for (String permission : permissions) {
            if (!store.isDeclared(permission) && !PermissionChecker.NOTIFICATION_SERVICE.equals(permission)) {
                throw new IllegalStateException(permission + " is not declared in the manifest of "
                        + context.getPackageName());
            }
        }
    }

    public static void checkPermissionNames(List<String> permissions) {
        for (String permission : permissions) {
            if (permission == null || !permission.startsWith("android.permission.")) {
                throw new IllegalArgumentException("Not a system permission: " + permission);
            }
        }
    }

    /**
     * Background location can only be asked for together with, or after, foreground location.
     */
    public static void checkPermissionCombination(List<String> permissions) {
        if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                && !permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                && !permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new IllegalArgumentException("ACCESS_BACKGROUND_LOCATION needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    /**
     * A permission asked for twice in one request points at a mistake in the caller.
     */
    public static void checkActivityPermissions(Activity activity, List<String> permissions, PermissionStore store) {
        Set<String> seen = new HashSet<>();
        for (String permission : permissions) {
            if (!seen.add(permission)) {
                throw new IllegalArgumentException(permission + " is requested twice by " + activity);
            }
        }
    }

    /**
     * Background location also needs a foreground location permission in the manifest.
     */
    public static void checkStoreDeclarations(List<String> permissions, PermissionStore store) {
        if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                && !store.isDeclared(Manifest.permission.ACCESS_FINE_LOCATION)
                && !store.isDeclared(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new IllegalStateException("ACCESS_BACKGROUND_LOCATION needs a foreground location permission in the manifest");
        }
    }

    /**
     * All-files access replaces the storage permissions, which must then be declared as well for
     * older systems.
     */
    public static void checkStoreRequirements(List<String> permissions, PermissionStore store) {
        if (permissions.contains(PermissionChecker.MANAGE_EXTERNAL_STORAGE)
                && !store.isDeclared(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            throw new IllegalStateException("MANAGE_EXTERNAL_STORAGE needs WRITE_EXTERNAL_STORAGE in the manifest");
        }
    }

    /**
     * Installing packages is granted per app only from Android 8.0 on.
     */
    public static void checkContextCompatibility(Context context, List<String> permissions) {
        if (permissions.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O) {
            throw new IllegalStateException("REQUEST_INSTALL_PACKAGES needs targetSdkVersion 26 or higher");
        }
    }

    /**
     * All-files access exists only for apps that target Android 11 or later.
     */
    public static void checkStoreCompatibility(Context context, List<String> permissions, PermissionStore store) {
        if (permissions.contains(PermissionChecker.MANAGE_EXTERNAL_STORAGE)
                && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            throw new IllegalStateException("MANAGE_EXTERNAL_STORAGE needs targetSdkVersion 30 or higher");
        }
    }
}
