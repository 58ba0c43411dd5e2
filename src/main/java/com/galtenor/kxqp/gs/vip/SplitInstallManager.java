/*
 * Tracks packages whose install is still pending as a split APK directory, and decides whether an
 * app's files may be exported. A singleton keeps a package-to-path map plus an insertion-ordered
 * key list. Static helpers check the device (API level, manufacturer list, one model string) and
 * start a service-based install on that model. They also gate export of directory-based apps with
 * toasts or a notice dialog. checkExportableWithNotice chains these checks: split support, then a
 * pending split for the package, then the notice from showMiuiInstallNotice.
 */
package com.galtenor.kxqp.gs.vip;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SplitInstallManager {

    /**
     * Entries are compared with equals against the lowercased Build.MANUFACTURER, so they must be
     * lowercase. A listed manufacturer turns off split install support.
     */
    public static List<String> manufacturers;
    static {
        manufacturers = new ArrayList<>();
        manufacturers.add("meizu");
    }
    /**
     * Maps package name to its split path; putting the same package again replaces the path.
     */
    private Map<String, String> pendingSplits = new ConcurrentHashMap<>();
    /**
     * Keeps packages in the order they were put, so firstKey returns the oldest. A package put
     * twice appears twice here but once in pendingSplits, and splitCount reads the map, so it
     * counts distinct packages.
     */
    private List<String> pendingKeys = new CopyOnWriteArrayList<>();

    private static volatile SplitInstallManager instance;

    private SplitInstallManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static SplitInstallManager getInstance() {
        if (instance == null) {
            synchronized (SplitInstallManager.class) {
                if (instance == null) {
                    instance = new SplitInstallManager();
                }
            }
        }
        return instance;
    }

    public void putSplit(String packageName, String path) {
        // An empty package or path is ignored, so neither collection ever holds an empty key.
        if (StringUtils.isEmpty(packageName) || StringUtils.isEmpty(path)) {
            return;
        }
        pendingSplits.put(packageName, path);
        pendingKeys.add(packageName);
    }

    public boolean containsSplit(String packageName) {
        return pendingSplits.containsKey(packageName);
    }

    public String getSplit(String packageName) {
        return pendingSplits.get(packageName);
    }

    public void removeSplit(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        pendingSplits.remove(packageName);
        // List.remove(Object) drops only the first occurrence, so it repeats while the key remains.
        while (pendingKeys.contains(packageName)) {
            pendingKeys.remove(packageName);
        }
    }

    /**
     * Returns an empty string, not null, when nothing is pending; firstSplit turns that case into
     * null.
     */
    public String firstKey() {
        if (pendingKeys.size() == 0) {
            return "";
        }
        return pendingKeys.get(0);
    }

    public String firstSplit() {
        String key = firstKey();
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        return pendingSplits.get(key);
    }

    public int splitCount() {
        return pendingSplits.size();
    }

    public static boolean isMeizuDevice() {
        String mf = Build.MANUFACTURER;
        if (StringUtils.isEmpty(mf)) {
            return false;
        }
        // Lowercasing first means an all-caps manufacturer string still matches its lowercase list
        // entry.
        mf = mf.toLowerCase();
        for (String ms : manufacturers) {
            if (mf.equals(ms)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNx541jPhone() {
        String model = Build.MODEL;
        LogUtil2.d("InstallSplitManger", "isNx541jPhone model:" + model);
        if (StringUtils.isEmpty(model)) {
            return false;
        }
        // The comparison is exact and case-sensitive.
        return model.equals("NX541J");
    }

    /**
     * Does nothing unless the device model matches that string, a context exists and the package
     * name is non-empty.
     */
    public static void triggerSplitInstall(Context appContext, String packageName) {
        if (!isNx541jPhone() || appContext == null
                || StringUtils.isEmpty(packageName)) {
            return;
        }

        LogUtil2.d("InstallSplitManger", "nx541jAction pkg:" + packageName);

        // An explicit component in this app's own package receives the action. The extras mark the
        // install as successful for the given package.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.galtenor.kxqp.gs.service.CustomIntentService"));
        intent.setAction("com.mibelor.gspace.export.split.apk.and.install.action");
        intent.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        intent.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
        // Any exception from startService is swallowed, so callers get no sign of whether the
        // service started.
        try {
            appContext.startService(intent);
            LogUtil2.d("InstallSplitManger", "nx541jAction 1 pkg:" + packageName);
        } catch (Exception e) {
        }
    }

    public static boolean showMiuiInstallNotice(Context context, String pkg,
                                                boolean show) {
        // The flag defaults to true, so the notice stays possible until a shown dialog stores
        // false. After that the method returns false and blocks nothing until the flag is set back
        // to true.
        boolean isSplitInstall = SharedPrefsHelper.open(context, "sp_total_info")
                .getBoolean("sp_key_close_miui_notice", true);
        if (!isSplitInstall) {
            return false;
        }
        // The dialog is built on the main thread, but the method returns true as soon as the flag
        // allows, whether or not show is true. So callers see a refusal even when show is false
        // and no dialog appears.
        if (show) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    // Whether developer options are enabled picks the message, the right-hand
                    // button label, the dialog name for the report, and whether confirming opens
                    // the development settings.
                    boolean developerOn = Settings.Secure.getInt(context.getContentResolver(),
                            Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
                    // API level 32 or higher selects the above_android13 message variants.
                    String noticeString = developerOn
                            ? (Build.VERSION.SDK_INT >= 32 ?
                            ResourceUtil2.getString(context, "app_installing_miui_forbid_notice_above_android13_with_enabled_developer_debug")
                            : ResourceUtil2.getString(context, "app_installing_miui_forbid_notice_with_enabled_developer_debug"))
                            : (Build.VERSION.SDK_INT >= 32 ?
                            ResourceUtil2.getString(context, "app_installing_miui_forbid_notice_above_android13_with_disabled_developer_debug")
                            : ResourceUtil2.getString(context, "app_installing_miui_forbid_notice_with_disabled_developer_debug"));
                    String cancelString = developerOn
                            ? ResourceUtil2.getString(context, "go_to_close")
                            : ResourceUtil2.getString(context, "exit_dialog_yes");

                    BiEventDialogShow dialogShow = new BiEventDialogShow();
                    dialogShow.current_page = "启动页";
                    dialogShow.dialog_name = developerOn ? "未关闭MIUI但已开启开发者模式"
                            : "未关闭MIUI且未开启开发者模式";
                    dialogShow.game_packagename = pkg;
                    // The game item is added to reports only when the repository knows the
                    // package; the event's package name is set either way.
                    GaltenorAppInfo appInfo = null;
                    if (!StringUtils.isEmpty(pkg)) {
                        appInfo = AppRepository.getInstance(context)
                                .getAppByPackage(pkg);
                        if (appInfo != null) {
                            dialogShow.set__items("game", appInfo.appPackageName);
                        }
                    }

                    GaltenorAppInfo finalAppInfo = appInfo;
                    Dialog dialog = DialogUtil2.createConfirmDialog(
                            context,
                            noticeString,
                            false,
                            ResourceUtil2.getString(context,
                                    "exit_dialog_no"),
                            cancelString,
                            new DialogUtil2.ConfirmCallback() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                    dialog.dismiss();
                                    BiEventClick event = new BiEventClick();
                                    event.dialog_name = dialogShow.dialog_name;
                                    event.button_name = ResourceUtil2.getString(context,
                                            "exit_dialog_no");
                                    event.game_packagename = pkg;
                                    if (finalAppInfo != null) {
                                        event.set__items("game", finalAppInfo.appPackageName);
                                    }
                                    BiUploadHelper.getInstance().reportClick(event);
                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    // If the settings screen cannot be opened, the flag is reset
                                    // to true so the notice can appear again, and a failure toast
                                    // is shown. With developer options off, confirming only
                                    // dismisses.
                                    try {
                                        if (developerOn) {
                                            context.startActivity(new Intent(
                                                    Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                        }
                                    } catch (Exception e) {
                                        SharedPrefsHelper.open(context, "sp_total_info")
                                                .putBoolean2("sp_key_close_miui_notice", true);
                                        ToastUtil.showToast(context,
                                                ResourceUtil2.getString(context,
                                                        "app_installing_miui_failure"));
                                    }
                                    dialog.dismiss();
                                    BiEventClick event = new BiEventClick();
                                    event.dialog_name = dialogShow.dialog_name;
                                    event.button_name = cancelString;
                                    event.game_packagename = pkg;
                                    if (finalAppInfo != null) {
                                        event.set__items("game", finalAppInfo.appPackageName);
                                    }
                                    BiUploadHelper.getInstance().reportClick(event);
                                }
                            }, false, null);
                    // Storing false when the dialog is shown, not on a button press, means the
                    // notice counts as seen even if the user leaves without choosing.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            SharedPrefsHelper.open(context, "sp_total_info")
                                    .putBoolean2("sp_key_close_miui_notice", false);

                        }
                    });
                    dialog.show();

                    // The show event is reported right after dialog.show(), in the same
                    // main-thread pass.
                    BiUploadHelper.getInstance().reportDialogShow(dialogShow);
                }
            });

        }
        return true;
    }

    public static boolean hasSplit(String packageName) {
        SplitInstallManager manager = SplitInstallManager.getInstance();
        // A null package returns false instead of reaching the map, since ConcurrentHashMap
        // rejects null keys.
        if (packageName != null &&
                manager.containsSplit(packageName)) {
            LogUtil2.d("InstallSplitManger", "splitHas pkg: " + packageName);
            return true;
        }
        return false;
    }

    /**
     * 检查是否存在分包以及是否支持导出
     *
     * @return true 支持导出， false 不支持导出
     */
    public static boolean isExportable(Context context, String packageName) {
        boolean isExport = true;

        // Plugin packages skip the lookup and are always exportable.
        if (PluginUtil.isPluginPackage(packageName)) {
            return isExport;
        }

        // Unknown apps and lookup failures leave isExport true, so only a resolved directory path
        // on an unsupported device returns false.
        try {
            GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context).findAppInfo(-1, 0, packageName);
            if (galtenorAppInfo != null) {
                String path = GSUtil.getExistingFilePath(galtenorAppInfo.getPath());
                isExport = isPathExportable(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExport;
    }

    /**
     * 检查路径是否支持导出
     *
     * @return true 支持导出， false 不支持导出
     */
    public static boolean isPathExportable(String path) {
        // Only an existing directory can be refused; empty paths, missing paths and regular files
        // all return true. Example: an existing directory returns false on API 19, and true on API
        // 21 with an unlisted manufacturer.
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        File file = new File(path);
        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            return supportsSplitInstall();
        }

        return true;
    }

    /**
     * 导出分包安装前的检查
     */
    public static boolean checkExportable(String packageRealName, String appPath, String name, Context context) {
        return checkExportableWithNotice(packageRealName, appPath, name, context, true);
    }

    /**
     * Non-directory paths pass straight through. For a directory the checks run in order and stop
     * at the first refusal, each with its own toast or dialog. Example: with showNotice false,
     * StreamCopier.isMiui() true and the notice flag still true, it returns false with no dialog,
     * because showMiuiInstallNotice returns true without showing anything.
     */
    public static boolean checkExportableWithNotice(String packageRealName, String appPath, String name, Context context, boolean showNotice) {
        // 兼容检查分包
        if (!StringUtils.isEmpty(appPath) && new File(appPath).isDirectory()) {
            // 如果是文件夹，看是否支持导出
            if (!SplitInstallManager.supportsSplitInstall()) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "split_apk_no_support_export"));
                return false;
            }

            // 存在分包
            if (SplitInstallManager.hasSplit(name)) {
                // The pending split is looked up by name, while the toast shows packageRealName.
                String fmtStr = ResourceUtil2.getString(context, "app_installing_doing_wait");
                ToastUtil.showToast(context, String.format(fmtStr, packageRealName));
                return false;
            }

            // miui
            if (StreamCopier.isMiui() &&
                    SplitInstallManager.showMiuiInstallNotice(context, name, showNotice)) {
                return false;
            }
        }
        return true;
    }

    public static boolean supportsSplitInstall() {
        // Requires API 21 (LOLLIPOP) or above and a manufacturer not in the manufacturers list.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !isMeizuDevice();
    }
}
