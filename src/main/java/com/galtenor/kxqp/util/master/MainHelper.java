/*
 * Tracks whether the assistant app is installed and usable across launches and reacts when that
 * changes, alongside helpers that update app records, show guidance and error dialogs, and run a
 * one-time file permission pass. checkAssistantAppChange reads the state stored on the last run (0
 * to 3), compares it with fresh installed and available checks, and runs the side effects for that
 * transition. These effects can be a plugin reset, the callback, reinstallApp, launchAssistantApp,
 * a BI report, a correlation broadcast or resetWhenRemoveAssistance. It then saves the new state.
 * The static boolean flags are per process and act as once-only guards; resetWhenRemoveAssistance
 * clears some of them so prompts can appear again. installedApps is written through the
 * synchronized putAppInfo and removeAppInfo.
 */
package com.galtenor.kxqp.util.master;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.background_resident.GuidelineDialogUtil;
import com.galtenor.kxqp.background_resident.phone.AppLabelHelper;
import com.galtenor.kxqp.background_resident.phone.DeviceProfile;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.function.CheckApkCpuFunction;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainHelper {

    /** key_assistant_app_state的几种可能值*/
    private static final String KEY_ASSISTANT_APP_STATE = "key_assistant_app_state";
    /**
     * Name of the private preferences file that holds the single int under
     * KEY_ASSISTANT_APP_STATE; the value is one of the four STATE_ constants below.
     */
    private static final String STATE_ASSISTANCE = "name_assistant_app_state";
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_ASSISTANT_APP_NOT_INSTALLED = 1;
    private static final int STATE_ASSISTANT_APP_INSTALLED_NOT_AVALIABLE = 2;
    private static final int STATE_ASSISTANT_AVALIABLE = 3;
    private static final String KEY_STATE_CHANGE = "sp_key_need_report_assistant_storage_permission_status";
    private static final String KEY_STATE_CHANGE2 = "sp_key_need_report_assistant_install_unknown_source_app_permission_status";
    /**
     * Makes launchAssistantApp start the assistant at most once per process; only
     * resetWhenRemoveAssistance sets it back to false.
     */
    private static boolean hasLaunchedAssistant;
    private static boolean assistantStateRestored = false;
    /**
     * Per-process guard so show64OwnStartDialog opens its dialog at most once even if the stored
     * flag has not been written yet.
     */
    private static boolean show64OwnStartDialogShown = false;
    /**
     * True from dialog.show() in showGpRetrievalErrorProp until that dialog's dismiss listener
     * runs, or until resetWhenRemoveAssistance clears it; it blocks a second copy of the dialog.
     */
    private static boolean gpErrorDialogShowing = false;
    private static boolean updatePermissionDone = false;

    /**
     * Keyed by package name; reinstallApp adds apps being prepared for the assistant, except those
     * whose download status is 2.
     */
    public static Map<String, GaltenorAppInfo> installedApps = new HashMap<>();

    public static synchronized void putAppInfo(String packageName, GaltenorAppInfo appInfo) {
        installedApps.put(packageName, appInfo);
    }

    public static synchronized void removeAppInfo(String packageName) {
        installedApps.remove(packageName);
    }

    public interface AssistantStateCallback {
        void onAssistantChanged();
    }

    /**
     * Transition table: the stored state plus the two fresh checks give the new state. For
     * example, stored 1 (not installed) and now available leads to a plugin reset, the callback,
     * reinstallApp and launchAssistantApp, and state 3 is saved. Stored 3 with the assistant now
     * gone leads to state 1 and resetWhenRemoveAssistance. Each move into state 2 also sends the
     * correlation broadcast with needIgnore true.
     */
    public static void checkAssistantAppChange(Context context, AssistantStateCallback assistantStateCallback) {
        LogUtil2.d("MainHelper", String.format("MainHelper/checkAssistantAppChange:thread(%s)",
                Thread.currentThread().getName()));
        final boolean curAssistantAppInstalled = AssistantAppManager.getInstance(context).isAssistantReady();
        final boolean curAssistantAppAvaliable = PlatSdkHelper.checkAssistantAvailable(context, true);
        //state:0-默认，1-小助手未安装，2-小助手安装了但不可用，3-小助手可用
        SharedPreferences sharedPreferences = context.getSharedPreferences(STATE_ASSISTANCE, Context.MODE_PRIVATE);
        // On first run nothing is stored, so STATE_DEFAULT is read and the switch only classifies
        // the assistant, without the reinstall or launch steps.
        final int stateLastTime = sharedPreferences.getInt(KEY_ASSISTANT_APP_STATE, STATE_DEFAULT);
        Log.d("MainHelper", String.format("MainHelper/checkAssistantAppChange:thread(%s) isAssistantAppInstalled(%s) isAssistantAppAvaliable(%s) lastAssistantAppState(%s)"
                , Thread.currentThread().getName(), curAssistantAppInstalled, curAssistantAppAvaliable, stateLastTime));
        // Starts at the stored value so that cases where nothing changed write back the same
        // state.
        int finalAssistantAppState = stateLastTime;
        final String pkgStorageAndLn = "com.android.vending";
        switch (stateLastTime) {
            case STATE_DEFAULT:
                LogUtil2.d("MainHelper", String.format("MainHelper/checkAssistantAppChange:thread(%s) STATE_DEFAULT", Thread.currentThread().getName()));
                if (!curAssistantAppInstalled) {
                    //小助手未安装
                    finalAssistantAppState = STATE_ASSISTANT_APP_NOT_INSTALLED;
                } else {
                    if (!curAssistantAppAvaliable) {
                        //小助手资源丢失需要重新恢复
                        finalAssistantAppState = STATE_ASSISTANT_APP_INSTALLED_NOT_AVALIABLE;
                        sendCorrelationBroadcastWithIgnore(context, true);
                    } else {
                        finalAssistantAppState = STATE_ASSISTANT_AVALIABLE;
                    }
                }
                break;
            case STATE_ASSISTANT_APP_NOT_INSTALLED:
                LogUtil2.d("MainHelper", String.format("MainHelper/checkAssistantAppChange:thread(%s) STATE_ASSISTANT_APP_NOT_INSTALLED", Thread.currentThread().getName()));
                // In state 1, an assistant that is neither available nor installed leaves the
                // state at 1 with no side effects.
                if (!curAssistantAppAvaliable) {
                    if (curAssistantAppInstalled) {
                        finalAssistantAppState = STATE_ASSISTANT_APP_INSTALLED_NOT_AVALIABLE;
                        sendCorrelationBroadcastWithIgnore(context, true);
                    }
                } else {
                    // The plugin reset comes first, then the callback, then reinstallApp, which
                    // re-prepares apps for the assistant.
                    PlatSdkHelper.resetPluginInAssistant(context);
                    assistantStateCallback.onAssistantChanged();
                    reinstallApp(context);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        final String gamePkgInstalledBefore = SharedPrefsHelper.open(context,
                                        "sp_config")
                                .getString("sp_key_game_pkg_to_download_assistant_pkg", null);
                        LogUtil2.d("MainHelper", String.format("MainHelper/checkAssistantAppChange:thread(%s) STATE_ASSISTANT_APP_NOT_INSTALLED, gamePkg(%s)",
                                Thread.currentThread().getName(), gamePkgInstalledBefore));

                        // Runs only if a game package was recorded under
                        // sp_key_game_pkg_to_download_assistant_pkg. It sets both
                        // permission-report flags, sends one dialog-show BI event for that game,
                        // then removes the key so the event is not reported again for it.
                        if (!TextUtils.isEmpty(gamePkgInstalledBefore)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                //标记需要上报小助手存储权限状态
                                SharedPrefsHelper.open(context,
                                                "sp_config")
                                        .putBoolean2(KEY_STATE_CHANGE, true);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                //标记需要上报小助手安装未知来源应用权限状态
                                SharedPrefsHelper.open(context,
                                                "sp_config")
                                        .putBoolean2(KEY_STATE_CHANGE2, true);
                            }
                            String arch = "(64位辅包)";
                            if (ArchCompatManager.getInstance(context).is64Bit()) {
                                arch = "(32位辅包)";
                            }
                            BiEventDialogShow dialogShow = new BiEventDialogShow();
                            dialogShow.current_page = "启动页";
                            dialogShow.dialog_type = "弹窗";
                            dialogShow.dialog_name = "安装未知来源应用权限(obb)弹窗" + arch;
                            dialogShow.game_packagename = gamePkgInstalledBefore;
                            // The "game" item is added only when the repository still has an app
                            // for the recorded package.
                            final GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(gamePkgInstalledBefore);
                            if (app != null) {
                                dialogShow.set__items("game", app.appPackageName);
                            }
                            BiUploadHelper.getInstance().reportDialogShowEvent(dialogShow);
                            SharedPrefsHelper.open(context,
                                            "sp_config")
                                    .remove("sp_key_game_pkg_to_download_assistant_pkg");
                        }
                    }
                    //启动小助手
                    launchAssistantApp(context);
                    // State 3 is saved even when launchAssistantApp could not find a launch intent
                    // or was skipped by hasLaunchedAssistant.
                    finalAssistantAppState = STATE_ASSISTANT_AVALIABLE;
                }
                break;
            case STATE_ASSISTANT_APP_INSTALLED_NOT_AVALIABLE:
                LogUtil2.d("MainHelper", String.format("MainHelper/checkAssistantAppChange:thread(%s) STATE_ASSISTANT_APP_INSTALLED_NOT_AVALIABLE", Thread.currentThread().getName()));
                // In state 2, losing the install moves back to state 1; still installed but
                // unavailable stays at 2 and sends no broadcast again.
                if (!curAssistantAppAvaliable) {
                    if (!curAssistantAppInstalled) {
                        finalAssistantAppState = STATE_ASSISTANT_APP_NOT_INSTALLED;
                    }
                } else {
                    // Same recovery sequence as the state-1 branch: reset, callback, reinstall,
                    // one-time BI report, launch, then state 3.
                    PlatSdkHelper.resetPluginInAssistant(context);
                    assistantStateCallback.onAssistantChanged();
                    reinstallApp(context);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        final String gamePkgInstalledBefore = SharedPrefsHelper.open(context,
                                        "sp_config")
                                .getString("sp_key_game_pkg_to_download_assistant_pkg", null);
                        LogUtil2.d("MainHelper", String.format("MainHelper/checkAssistantAppChange:thread(%s) STATE_ASSISTANT_APP_INSTALLED_NOT_AVALIABLE, gamePkg(%s)",
                                Thread.currentThread().getName(), gamePkgInstalledBefore));

                        if (!TextUtils.isEmpty(gamePkgInstalledBefore)) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                //标记需要上报小助手存储权限状态
                                SharedPrefsHelper.open(context,
                                                "sp_config")
                                        .putBoolean2(KEY_STATE_CHANGE, true);
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                //标记需要上报小助手安装未知来源应用权限状态
                                SharedPrefsHelper.open(context,
                                                "sp_config")
                                        .putBoolean2(KEY_STATE_CHANGE2, true);
                            }

                            String arch = "(64位辅包)";
                            if (ArchCompatManager.getInstance(context).is64Bit()) {
                                arch = "(32位辅包)";
                            }
                            BiEventDialogShow dialogShow = new BiEventDialogShow();
                            dialogShow.current_page = "启动页";
                            dialogShow.dialog_type = "弹窗";
                            dialogShow.dialog_name = "安装未知来源应用权限(obb)弹窗" + arch;
                            dialogShow.game_packagename = gamePkgInstalledBefore;
                            final GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(gamePkgInstalledBefore);
                            if (app != null) {
                                dialogShow.set__items("game", app.appPackageName);
                            }
                            BiUploadHelper.getInstance().reportDialogShowEvent(dialogShow);
                            SharedPrefsHelper.open(context,
                                            "sp_config")
                                    .remove("sp_key_game_pkg_to_download_assistant_pkg");
                        }
                    }
                    //启动小助手
                    launchAssistantApp(context);
                    finalAssistantAppState = STATE_ASSISTANT_AVALIABLE;
                }
                break;

            case STATE_ASSISTANT_AVALIABLE:
                LogUtil2.d("MainHelper", String.format("MainHelper/checkAssistantAppChange:thread(%s) STATE_ASSISTANT_AVALIABLE", Thread.currentThread().getName()));
                // Availability lost: if the assistant is still installed the state becomes 2 with
                // a broadcast; otherwise it becomes 1 and the removal cleanup runs.
                if (!curAssistantAppAvaliable) {
                    if (curAssistantAppInstalled) {
                        finalAssistantAppState = STATE_ASSISTANT_APP_INSTALLED_NOT_AVALIABLE;
                        sendCorrelationBroadcastWithIgnore(context, true);
                    } else {
                        finalAssistantAppState = STATE_ASSISTANT_APP_NOT_INSTALLED;
                        assistantStateCallback.onAssistantChanged();
                        resetWhenRemoveAssistance(context);
                        // The package named in pkgStorageAndLn has its data cleared only if that
                        // package is installed and not every plugin is installed.
                        if (PlatSdk.getInstance().getPackageInfo(pkgStorageAndLn, 0) != null && !PluginUtil.isAllPluginInstalled(context)) {
                            Log.d("MainHelper", "checkAssistance: clean " + pkgStorageAndLn);
                            GameLibManager.getInstance().clearAppData(0, pkgStorageAndLn, "*CURRENT*");
                        }
                    }
                } else {
                    // Still available: each available plugin's package is checked, and the first
                    // invalid one fires the callback once and ends the loop; the state stays 3.
                    List<Integer> pluginIndexes = PluginUtil.getAvailablePluginIndexes();
                    for (int index : pluginIndexes) {
                        String pkg = PluginUtil.getPluginPackage(index);
                        boolean pass = GamePluginUtils.isValidInstalledApp(context,
                                pkg, 0);
                        if (!pass) {
                            Log.d("MainHelper", "MainHelper/checkAssistance: not valid installed" + pkg);
                            assistantStateCallback.onAssistantChanged();
                            break;
                        }
                    }
                }
                break;
        }
        Log.d("MainHelper", String.format("MainHelper/checkAssistantAppChange:thread(%s) current assistant app state(%s)"
                , Thread.currentThread().getName(), finalAssistantAppState));

        //根据首选项更新文件保存assistantState
        sharedPreferences.edit().putInt(KEY_ASSISTANT_APP_STATE, finalAssistantAppState).apply();
    }

    /**
     * 尝试启动小助手（只启动一次）
     */
    private static void launchAssistantApp(Context context) {
        // Any exception, such as a missing activity, is logged and swallowed, so
        // checkAssistantAppChange continues and still saves its state.
        try {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(GamePluginUtils.getReplacementPackageName(context));
            Log.d("MainHelper", "checkAssistance: " + intent);
            // The flag is set before startActivity, so a start that throws is not tried again in
            // this process.
            if (!hasLaunchedAssistant && intent != null) {
                hasLaunchedAssistant = true;
                intent.setAction(".action.plta64");
                intent.putExtra("lauch", false);
                context.startActivity(intent);
            }
        } catch (Exception exception) {
            Log.e("MainHelper", "checkAssistance: " + exception);
        }
    }

    /**
     * Goes through every stored app. Apps that need the assistant's CPU install position or were
     * migrated, and that are not already a plugin, are prepared through ArchCompatManager. An
     * exception for one app is printed and the loop moves on to the next.
     */
    static void reinstallApp(Context context) {
        Log.d("MainHelper", String.format("MainHelper/reinstallApp:thread(%s)",
                Thread.currentThread().getName()));
        List<GaltenorAppInfo> appInfos  = AppRepository.getInstance(context).getAllApps();
        if (appInfos != null) {
            for (GaltenorAppInfo app : appInfos) {
                boolean isNeedInstallToAssistantApp = GamePluginUtils.isCpuInstallPosition(context, app.getAppPackageName());
                boolean isMigratedFrom64 = GamePluginUtils.isMigratedApp(context, app.getAppPackageName(), app.getUid());
                Log.d("MainHelper", String.format("MainHelper/checkAssistance run:thread(%s) " +
                                "packageName(%s) isNeedInstallToAssistantApp(%s) isMigratedFrom64(%s)",
                        Thread.currentThread().getName(), app.getAppPackageName(),
                        isNeedInstallToAssistantApp, isMigratedFrom64));
                if (isNeedInstallToAssistantApp
                        || isMigratedFrom64) {
                    try {
                        // An index of -1 means the package has no plugin slot yet; apps that
                        // already have one are skipped.
                        if (PluginUtil.getPluginIndex(app.getAppPackageName()) == -1) {
                            int downloadStatus = app.getDownloadStatus();
                            // Apps with download status 2 are still prepared; they are only left
                            // out of installedApps.
                            if (downloadStatus != 2) {
                                MainHelper.putAppInfo(app.getAppPackageName(), app);
                            }
                            installToAssistant(context, app);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void installToAssistant(Context context, GaltenorAppInfo appInfo) {
        ArchCompatManager.getInstance(context).prepareApp(appInfo);
    }

    /**
     * Inside one database transaction, sets gameType to "7" and clears downloadForUpdate; an
     * unknown package is a silent no-op.
     */
    public static void setNotInstalledState(Context context, final String packageName) {
        Log.d("MainHelper", String.format("MainHelper/setNotInstalledState:thread(%s) packageName(%s)"
                , Thread.currentThread().getName(), packageName));
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(packageName);
                if (app != null) {
                    app.gameType = String.valueOf(7);
                    app.downloadForUpdate = false;
                    AppRepository.getInstance(context).updateApp(app);
                }
            }
        });
    }

    public static void setInstalledState(Context context, final String packageName,
            final boolean standby, boolean installResult) {
        Log.d("MainHelper", "setInstalledState packageName : " + packageName + "standby: " + standby + " installResult : " + installResult);
        // A failed install changes nothing in the database.
        if (!installResult) {
            return;
        }
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(packageName);
                // standby true gives gameType "1", false gives "5"; the update is written only
                // when the stored value differs, so repeated calls cause no extra writes.
                String newType = String.valueOf(standby ? 1 : 5);
                if (app != null && !newType.equals(app.gameType)) {
                    app.gameType = newType;
                    AppRepository.getInstance(context).updateApp(app);
                }
            }
        });
    }

    /**
     * 小助手被移除后重置相关提示状态
     */
    private static void resetWhenRemoveAssistance(Context context) {
        LogUtil2.d("MainHelper", String.format("MainHelper/resetWhenRemoveAssistance:thread(%s)", Thread.currentThread().getName()));
        // Called when the assistant has gone from available to uninstalled; app states are
        // refreshed first, then the prompt flags are re-armed.
        GamePluginUtils.refreshAppStates(context, true);
        SharedPrefsHelper extractInfo = SharedPrefsHelper.open(context, "extractInfo");
        // The flag defaults to true when missing, so the write happens only when it is explicitly
        // false.
        boolean needPropErrorBanner = extractInfo.getBoolean("need_prop_err_banner", true);
        if (!needPropErrorBanner) {
            extractInfo.putBoolean2("need_prop_err_banner", true);
        }
        boolean needPropErrorCheck = extractInfo.getBoolean("need_prop_err_banner_check", true);
        if (!needPropErrorCheck) {
            extractInfo.putBoolean2("need_prop_err_banner_check", true);
        }
        // Setting this key back to true lets showGpRetrievalErrorProp show its prompt again.
        extractInfo.putBoolean2("need_prop_retried_error", true);
        // Clearing both process flags lets the retrieval-error dialog and the one-time assistant
        // launch happen again after a reinstall.
        gpErrorDialogShowing = false;
        hasLaunchedAssistant = false;
        SharedPrefsHelper permissionGuide = SharedPrefsHelper.open(context, "sp_permission_guide");
        // Resets the ignore and shown markers so the assistant guidance prompt can be offered
        // again.
        permissionGuide.putBoolean2("ignore_assistance_prop", false);
        SharedPrefsHelper totalInfo = SharedPrefsHelper.open(context, "sp_total_info");
        totalInfo.putBoolean2("showed_asistance_prop", false);
    }

    /**
     * 发送需要重新关联的广播
     */
    public static void sendCorrelationBroadcast(Context context) {
        // Sends needIgnore as false; checkAssistantAppChange uses the WithIgnore variant with
        // true.
        sendCorrelationBroadcastWithIgnore(context, false);
    }
    public static void sendCorrelationBroadcastWithIgnore(Context context, boolean isIgnore) {
        // The action is the app's own package name plus ".action.need.correlation", so it is
        // unique per app; needIgnore is the only extra.
        Intent intent = new Intent(context.getPackageName() + ".action.need.correlation");
        intent.putExtra("needIgnore", isIgnore);
        context.sendBroadcast(intent);
    }

    /**
     * 检测是否需要处理一些状态
     */
    public static void checkOnStart(Context context, AssistantStateCallback
            assistantStateCallback) {
        // The state check runs only when GameUtil.isGameRunning() returns true; the two low-GMS
        // steps below run on every call.
        if (GameUtil.isGameRunning()) {
            checkAssistantAppChange(context, assistantStateCallback);
        }
        PlatSdkHelperOfLowGms.checkConnect(context);
        PlatSdkHelperOfLowGms.installPendingApps(context);
    }

    public static boolean handleHomeIntent(Context context, Bundle savedInstanceState, AssistantStateCallback assistantStateCallback) {
        return handleHomeIntent(context, savedInstanceState, assistantStateCallback,
                null);
    }

    public static boolean handleHomeIntent(Context context, Bundle savedInstanceState,
            AssistantStateCallback assistantStateCallback, CheckApkCpuFunction.ChooseListener listener) {
        // Decides nothing itself; ArchCompatManager.launchCompat gives the boolean result, and
        // listener may be null through the three-argument overload.
        return ArchCompatManager.getInstance(context)
                .launchCompat(context, savedInstanceState, assistantStateCallback, listener);
    }

    /**
     * Shows the startup assistance dialog once overall and once per process, and only while the
     * assistant is available. need_prop_64_own_start is set to false right after the dialog is
     * scheduled, before it actually appears on screen.
     */
    public static void show64OwnStartDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        SharedPrefsHelper
                sph = SharedPrefsHelper.open(activity, "extractInfo");
        Log.d("MainHelper", "show64OwnStartDialog: "
                + sph.getBoolean("need_prop_64_own_start", true) + "\t" + show64OwnStartDialogShown
                + "\t" + PlatSdkHelper.isAssistantAvailable(activity));
        if (sph.getBoolean("need_prop_64_own_start", true)
                && !show64OwnStartDialogShown
                && PlatSdkHelper.isAssistantAvailable(activity)) {
            show64OwnStartDialogShown = true;
            Log.d("MainHelper", "show64OwnStartDialog: ");
            if (activity instanceof FragmentActivity) {
                showAssistanceDialog(activity, true);
                sph.putBoolean2("need_prop_64_own_start", false);
            }
        }
    }

    /**
     * The device profile is looked up on an IO thread, then the dialog is shown on the main
     * thread. At startup it uses showGuidelineDialog with type 4 unless the user ignored the
     * prompt; otherwise showGuideline is called directly.
     */
    public static void showAssistanceDialog(FragmentActivity activity, boolean isStartUp) {
        if (activity != null) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    DeviceProfile profile = DeviceProfile.getProfile(AppLabelHelper.getProfileKey(activity));
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isStartUp) {
                                SharedPrefsHelper sph = SharedPrefsHelper.open(activity, "sp_permission_guide");
                                boolean ignored = sph.getBoolean("ignore_assistance_prop", false);
                                if (!ignored) {
                                    GuidelineDialogUtil.showGuidelineDialog(activity, profile,
                                            4, true, null);
                                }
                            } else {
                                GuidelineDialogUtil.showGuideline(activity, profile,
                                        4);
                            }
                        }
                    });
                }
            });
        }
    }

    public static boolean tryShowAssistanceDialog(FragmentActivity activity, boolean ignored) {
        // All four conditions must hold, otherwise the result is false. Unlike
        // showAssistanceDialog, the profile lookup and the dialog both run on the caller's thread.
        if (GamePluginUtils.isConfigEnabled(activity)
                && PlatSdkHelper.isAssistantAvailable(activity)
                && !GuidelineDialogUtil.isPermissionPropShown(activity,
                2)
                && activity instanceof FragmentActivity) {
            DeviceProfile profile = DeviceProfile.getProfile(AppLabelHelper.getProfileKey(activity));
            // ignored false calls showGuideline for type 2; ignored true shows the dialog form
            // only if type 2 has not already been ignored. The result is whatever the chosen call
            // returns.
            if (!ignored) {
                return GuidelineDialogUtil.showGuideline(activity, profile,
                        2);
            } else if (!GuidelineDialogUtil.isPermissionPropIgnored(activity, 2)) {
                return GuidelineDialogUtil.showGuidelineDialog(activity, profile,
                        2, true, null);
            }
        }
        return false;
    }

    /**
     * Runs once in total (need_update_permission) and once per process (updatePermissionDone).
     * Files get setCanReadOfFile. Directories also become world-executable, and their direct
     * children get world read and write; deeper levels are not touched.
     */
    public static void updatePermission(Context context) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "extractInfo");
        // The stored flag is false once a full pass has finished, so later calls do nothing.
        if (!sharedPrefsHelper.getBoolean("need_update_permission", true)) {
            //结束了
        } else if (!updatePermissionDone) {
            // Set before the loop, so if the pass throws, another call in the same process skips
            // it; the stored flag stays true and a new process runs it again.
            updatePermissionDone = true;
            ArrayList<GaltenorAppInfo> infos = InitialData.getInstance(context).getAppInfos();
            if (infos != null) {
                for (GaltenorAppInfo info : infos) {
                    // getPath may name a file or a directory; a null or missing path skips that
                    // app.
                    String filesDir = info.getPath();
                    LogUtil2.d("MainHelper", "updatePermission " + filesDir);
                    if (filesDir != null) {
                        File file = new File(filesDir);
                        if (file.exists()) {
                            if (file.isFile()) {
                                PlatSdkHelper.setCanReadOfFile(file);
                            } else if (file.isDirectory()) {
                                PlatSdkHelper.setCanReadOfFile(file);
                                file.setExecutable(true, false);
                                File[] files = file.listFiles();
                                if (files != null)  {
                                    for (File f : files) {
                                        f.setReadable(true, false);
                                        f.setWritable(true, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only after every app has been handled, which ends the pass for all later
            // launches.
            sharedPrefsHelper.putBoolean2("need_update_permission", false);
        }
    }

    /**
     * Shows the retrieval-error notice only when the plugin config is enabled, the user has not
     * acknowledged it, no copy is on screen, and at least one account exists. The dialog is built
     * and shown on the main thread.
     */
    public static void showGpRetrievalErrorProp(Context context) {
        LogUtil2.d("MainHelper", String.format("MainHelper/showGpRetrievalErrorProp:thread(%s)", Thread.currentThread().getName()));
        SharedPrefsHelper extractInfo = SharedPrefsHelper.open(context, "extractInfo");
        boolean pluginEnabled = GamePluginUtils.isConfigEnabled(context);
        // The stored value defaults to true, meaning not acknowledged yet; only the right button
        // sets it to false.
        boolean gpErrorPopupHasShown = !extractInfo.getBoolean("need_prop_retried_error", true);
        if (pluginEnabled && !gpErrorPopupHasShown && !gpErrorDialogShowing) {
            List<AccountItem> accounts = GSUtil.getAllAccounts();
            if (accounts != null && accounts.size() > 0) {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = CustomNoticeDialogUtil.createNoticeDialog(context,
                                context.getString(R.string.retrieve_error_prop), true,
                                "",
                                SwipeResourceUtil.getString(context,
                                        "i_know"),
                                new CustomNoticeDialogUtil.DialogClickListener() {
                                    @Override
                                    public void onLeftClick(Dialog dialog) {
                                    }

                                    @Override
                                    public void onRightClick(Dialog dialog) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        // Only this button makes the acknowledgement permanent;
                                        // closing the dialog any other way lets it show again on a
                                        // later call.
                                        extractInfo.putBoolean2("need_prop_retried_error", false);
                                    }
                                });
                        // If creation fails, nothing is shown and gpErrorDialogShowing stays
                        // false.
                        if (dialog == null) {
                            return;
                        }
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                gpErrorDialogShowing = false;
                            }
                        });
                        if (!dialog.isShowing()) {
                            dialog.show();
                            gpErrorDialogShowing = true;
                        }
                    }
                });
            }
        }
    }
}
