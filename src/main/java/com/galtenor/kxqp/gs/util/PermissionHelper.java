/*
 * Groups permission-related checks and a permission prompt. It decides from stored preference
 * flags whether to ask for notification permission, and setNotificationPermissionGranted writes
 * one of those flags. It tests whether the installed-apps permission is a runtime permission,
 * first through PackageManager and then through a secure setting. showPermissionDialog turns a
 * list of PermissionItem into dialog entries and wires the confirm and dismiss callbacks. The
 * remaining methods combine channel, app, device and user-app-count checks.
 */
package com.galtenor.kxqp.gs.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.permissions.core.PermissionRequest;
import com.galtenor.kxqp.gs.bean.PermissionBean;
import com.galtenor.kxqp.gs.dialog.PermissionDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.ui.feedback.ShowFeedbackResultDialog;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * 获取是否通知权限弹框显示
     * @param context 上下文
     * @param inToolsSpace 是否在工具空间位置弹框
     * @return boolean
     */
    public static boolean shouldShowPermissionDialog(Context context, boolean inToolsSpace){
        boolean notificationEnabled = ShowFeedbackResultDialog.NotificationPermissionChecker.of(context).isEnabled();
        boolean requestedGranted = SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_is_notification_permission_request_granted", false);
        String specialGame = SharedPrefsHelper.open(context, "last_app_and_count").getString("sp_key_last_Launched_game_pkg_not_special", "");
        // The launched flag counts only when the stored last-launched package is not the one named
        // here.
        boolean hasGameLaunched = SharedPrefsHelper.open(context, "last_app_and_count").getBoolean("sp_key_has_Launched_game", false) && !TextUtils.equals(specialGame, "com.hotplaygames.gt");
        // All four conditions are required. Example: in the tools space, never recorded as
        // granted, notifications off and a game launched gives true; if any one fails, it gives
        // false.
        return inToolsSpace && !requestedGranted && !notificationEnabled && hasGameLaunched;
    }

    /**
     * 设置通知栏权限已授予
     * @param context 上下文
     */
    public static void setNotificationPermissionGranted(Context context){
        SharedPrefsHelper.open(context, "sp_config").putBoolean("sp_key_is_notification_permission_request_granted", true);
    }


    public static boolean isInstalledAppsPermissionEnabled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PermissionInfo pi = pm.getPermissionInfo("com.android.permission.GET_INSTALLED_APPS", 0);
            // A non-null PermissionInfo returns at once; the secure-setting fallback is used only
            // when the lookup throws or returns null.
            if (pi != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 getProtection gives the base protection level directly. Older
                    // versions mask protectionLevel with PROTECTION_MASK_BASE so that added flag
                    // bits do not break the comparison.
                    return pi.getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
                } else {
                    return (pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Only a stored value of exactly 1 counts; a missing setting returns false.
            return (Settings.Secure.getInt(context.getContentResolver(), "oem_installed_apps_runtime_permission_enable") == 1);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否有使用权限
     *
     * @param context 上下文
     * @return true 有，false 没有
     */
    public static boolean hasInstalledAppsPermission(Context context) {
        return PermissionRequest.hasPermissions(context, "com.android.permission.GET_INSTALLED_APPS");
    }

    /**
     * 判断是否需要第三方域名
     * @param mContext    上下文
     * @param app         app 信息
     * @return true:需要，false:不需要
     */
    public static boolean isThirdDomainRequired(Context mContext, GaltenorAppInfo app) {
        // Both conditions must hold: the channel check must be false and hasThirdDomin must equal
        // 1.
        boolean isThirdDomainRequired = !VivoChannelHelper.isControl2(mContext) && app.hasThirdDomin == 1;
        return isThirdDomainRequired;
    }

    /**
     * 显示权限弹框
     *
     * @param context          上下文
     * @param confirmCallback  确定点击回调
     * @param permissionMap    权限列表
     * @param onDismissCallback dismiss回调
     */
    public static void showPermissionDialog(Context context, final Runnable confirmCallback, final List<PermissionItem> permissionMap, final Runnable onDismissCallback) {
        // A non-Activity context or a finishing Activity returns without showing anything or
        // running either callback.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "switcher");
        String switcher = sp.getString("switcher", "false");
        boolean permissionGranted = Boolean.parseBoolean(switcher);

        List<PermissionBean> pList = new ArrayList<>();
        String title = "";
        // Null items are skipped. Every other item becomes one PermissionBean, keeping the list
        // order.
        for (PermissionItem item : permissionMap) {
            if (item == null) {
                continue;
            }

            // The first non-empty item title becomes the dialog title; later titles are ignored.
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(item.title)) {
                title = item.title;
            }
            PermissionBean permissionBean = new PermissionBean();
            permissionBean.name = item.name;
            permissionBean.content = item.content;
            permissionBean.multiLine = item.multiLine;
            permissionBean.key = item.key;
            permissionBean.grant = item.grant;
            pList.add(permissionBean);
        }

        final PermissionDialog dialog = new PermissionDialog(context, pList, null);
        dialog.setListener(new PermissionDialog.OnPermissionConfirmListener() {
            @Override
            public void onConfirm(java.util.List<PermissionBean> list) {
                if (confirmCallback != null) {
                    confirmCallback.run();
                }

                BiEventClick clickEvent = new BiEventClick();
                clickEvent.dialog_name = "";
                clickEvent.button_name = "";
                BiUploadHelper.getInstance().reportClick(clickEvent);

                // The dismiss listener is cleared before dismissing, so onDismissCallback runs
                // only for other dismissals, not after confirm.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        });
        dialog.setDialogTitle(title);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }
        });
        // The show event is reported only after show is called, so early returns above report
        // nothing.
        dialog.show();

        BiEventDialogShow showEvent = new BiEventDialogShow();
        showEvent.dialog_name = "";
        BiUploadHelper.getInstance().reportDialogShow(showEvent);
    }

    /**
     * vivo 设备并且用户app个数大于20
     *
     * @param context 上下文
     * @return true 满足，false 不满足
     */
    public static boolean isUserAppCountExceeded(Context context) {
        // Only devices for which DeviceUtil.isVivo returns true are checked; all others return
        // false without counting apps.
        if (DeviceUtil.isVivo()) {
            return hasEnoughUserApps(context);
        }
        return false;
    }

    /**
     * 用户安装app个数大于 20
     *
     * @param context 上下文
     * @return ture 达到，false 没达到
     */
    public static boolean hasEnoughUserApps(Context context) {
        //预加载用户app个数
        PackageManagerHelper.getInstance(context).preLoadPackage(true);
        // The preload call runs first so the count reflects the loaded package list. The result
        // must be strictly greater than 20: 21 gives true, 20 gives false.
        int userAppCount = PackageManagerHelper.getInstance(context).getUserAppCount();
        return userAppCount > 20;
    }

    /**
     * Plain holder whose fields are copied one by one into a PermissionBean; title is used only to
     * pick the dialog title.
     */
    public static class PermissionItem {
        public String title;
        public String name;
        public String content;
        public boolean multiLine = false;
        public String key;
        public boolean grant;
    }
}
