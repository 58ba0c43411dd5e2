package com.galtenor.kxqp.gs.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

/**
 * The storage permission a download needs: checks, the explanation shown before asking, and the
 * way to the app's settings once it was refused for good.
 */
public class PermissionUtil {

    private static final String SP_NAME = "sp_permission_guide";
    private static final String KEY_PENDING = "sp_key_storage_request_pending";

    /**
     * Told whether the rationale should be shown before the system request. Callers override
     * one of the names; each default passes the call on to the next.
     */
    public abstract static class PermissionCallback {
        public void onRequest(boolean rationale) {
            onRequestPermission(rationale);
        }

        public void onRequestPermission(boolean rationale) {
            onResult(rationale);
        }

        public void onResult(boolean rationale) {
            onPermissionResult(rationale);
        }

        public void onPermissionResult(boolean rationale) {
        }

        public void requestPermissions(boolean rationale) {
            onRequest(rationale);
        }

        public void showTip(boolean rationale) {
            onRequest(rationale);
        }
    }

    // ---- checks ----

    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * With needManage on Android 11 and later, all-files access is needed as well.
     */
    public static boolean hasStoragePermission(Context context, boolean needManage) {
        if (needManage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return hasStoragePermission(context);
    }

    public static boolean hasPermission(Context context, boolean needManage) {
        return hasStoragePermission(context, needManage);
    }

    public static boolean hasPermissions(Context context) {
        return hasStoragePermission(context);
    }

    public static boolean isGranted(Context context) {
        return hasStoragePermission(context);
    }

    public static boolean checkStoragePermission(Context context) {
        return hasStoragePermission(context);
    }

    public static boolean checkStoragePermission(Context context, boolean hasThirdLink) {
        return hasStoragePermission(context);
    }

    /**
     * A game with OBB files needs all-files access on Android 11 and later.
     */
    public static boolean isManageStorageRequired(Context context, GaltenorAppInfo appInfo) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && appInfo != null && GSUtil.hasObbFiles(context, appInfo);
    }

    public static boolean shouldRequestManageStorage(Context context, boolean needManage) {
        return needManage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager();
    }

    /**
     * Whether the system would show its rationale, i.e. the user refused once but not for good.
     */
    public static boolean shouldShowRationale(Context context) {
        return context instanceof Activity && ActivityCompat.shouldShowRequestPermissionRationale(
                (Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean shouldShowRationale(Context context, boolean defaultValue) {
        return context instanceof Activity ? shouldShowRationale(context) : defaultValue;
    }

    public static boolean getRequiredPermissions(Context context, boolean hasThirdLink) {
        return shouldShowRationale(context);
    }

    public static boolean getPermissions(Context context, boolean hasThirdLink) {
        return shouldShowRationale(context);
    }

    public static boolean getTip(Context context, boolean hasThirdLink) {
        return shouldShowRationale(context);
    }

    /**
     * No rationale left to show: the request goes straight to the system (or its settings).
     */
    public static boolean shouldForceRequest(Context context, boolean defaultValue) {
        return !shouldShowRationale(context, !defaultValue);
    }

    // ---- requests ----

    /**
     * Runs the request at once, or first explains why storage is needed when rationale is set.
     */
    public static void requestWithGuide(Context context, final Runnable request, boolean rationale) {
        if (request == null) {
            return;
        }
        SharedPrefsHelper.open(context, SP_NAME).putBoolean2(KEY_PENDING, true);
        if (!rationale || !(context instanceof Activity)) {
            request.run();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.zm_permission_storage)
                .setMessage(R.string.permission_external_storage_content_on)
                .setNegativeButton(R.string.exit_dialog_no, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.run();
                    }
                })
                .show();
    }

    public static void requestStoragePermission(Context context, Runnable request, boolean rationale) {
        requestWithGuide(context, request, rationale);
    }

    public static void requestPermission(Context context, Runnable request, boolean forceRequest) {
        requestWithGuide(context, request, !forceRequest);
    }

    public static void showPermissionDialog(Context context, Runnable request, boolean showGuide) {
        requestWithGuide(context, request, showGuide);
    }

    public static void showPermissionGuide(Context context, Runnable request, boolean rationale) {
        requestWithGuide(context, request, rationale);
    }

    public static void showStoragePermissionDialog(Context context, Runnable request) {
        requestWithGuide(context, request, true);
    }

    // ---- refused for good ----

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Explains that storage was refused and offers the app's settings page.
     */
    public static void showPermissionDeniedDialog(final Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.zm_permission_storage)
                .setMessage(R.string.please_open_storage_permission)
                .setNegativeButton(R.string.exit_dialog_no, null)
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(context);
                    }
                })
                .show();
    }

    public static void showDeniedGuide(Context context) {
        showPermissionDeniedDialog(context);
    }

    public static void showPermissionSettingDialog(Context context) {
        showPermissionDeniedDialog(context);
    }

    // ---- the pending request ----

    public static void clearPendingRequest(Context context) {
        SharedPrefsHelper.open(context, SP_NAME).putBoolean2(KEY_PENDING, false);
    }

    public static void handleGranted(Context context) {
        clearPendingRequest(context);
    }

    public static void onManageStorageGranted(Context context) {
        clearPendingRequest(context);
    }
}
