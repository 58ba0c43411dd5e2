/*
 * Implements the ArchCompatToolBox contract with checks and prompts for installing apps through an
 * external assistant package. Two methods walk every app stored in AppRepository, build a list of
 * packages judged complete (virtual install present plus an existing APK path), and count plugin
 * indices 0 to 10 against it. The first returns a yes/no answer and may rewrite stored APK paths
 * in the repository. The second returns a state code and fills a caller list with failed packages.
 * Further methods decide whether an app needs the assistant, post a prompt dialog to the main
 * thread, and queue a reinstall through SmtServService. The only shared state is the Context given
 * to the constructor.
 */
package com.galtenor.kxqp.archcompat.compat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.log.AppLogger;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.archcompat.ArchCompatToolBox;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.function.ArchUpdateCompatFixer;
import com.galtenor.kxqp.gs.launch.function.CheckApkCpuFunction;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.GoogleServiceViewModel;
import com.galtenor.kxqp.gs.util.ApiParamBuilder;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:64位ToolBox实现类.
 */
public class CompatToolBox64 implements ArchCompatToolBox {

    /**
     * Used by every method that takes no Context argument; the positive-button handler in
     * showGuideInstallDialog also reads this field instead of the parameter it was given.
     */
    private Context context;

    /**
     * Instantiates a new Google app tool box 64.
     * 构造函数.
     *
     * @param context the context
     */
    public CompatToolBox64(final Context context) {
        Log.d("CompatToolBox64",
                String.format("GoogleAppToolBox64/GoogleAppToolBox64:thread(%s)", Thread.currentThread().getName()));

        this.context = context;
    }

    /**
     * Is all google app complete boolean.
     * 实现：安装完成 + 校验路径正确性.
     *
     * @return the boolean
     */
    @Override
    public boolean isGoogleFrameworkInstalled() {
        final Context context = this.context;
        // Every stored app is visited, not only plugins, but only the plugin package names looked
        // up below affect the result.
        List<GaltenorAppInfo> list = AppRepository.getInstance(context).getAllApps();
        // Holds package names already judged complete; the contains check below makes later
        // repository entries with the same package name skip the install checks.
        List<String> completeList = new ArrayList<>();

        GameLibManager gameLibManager = GameLibManager.getInstance();
        for (GaltenorAppInfo appInfo : list) {
            String libName = appInfo.getAppPackageName();
            String apkPath = appInfo.getPath();
            String gameType = appInfo.getGameType();

            AppLogger.d("CompatToolBox64", String.format("CompatToolBox64/isAllGoogleAppComplete:thread(%s) libName(%s) apkPath(%s) " +
                    "gameType(%s)", Thread.currentThread().getName(), libName, apkPath, gameType));
            if (!completeList.contains(libName) && !TextUtils.isEmpty(apkPath)) {
                boolean gameInstalled = false;
                // Queries the package under user id 0 with no flags; a non-null result is the
                // first sign of installation.
                PackageInfo info = gameLibManager.getPackageInfo(0, libName, 0);

                if (info != null) {
                    gameInstalled = true;
                }

                Log.d("CompatToolBox64", String.format("CompatToolBox64/isAllGoogleAppComplete:thread(%s) libName(%s) apkPath(%s)",
                        Thread.currentThread().getName(), libName, apkPath));

                if (!gameInstalled) {
                    // With no package info, a package whose auto-update is running still counts as
                    // installed, though realPath then stays null and no path correction happens.
                    gameInstalled = PluginUtil.isVendingAutoUpdating(libName, context);
                }

                String realPath = null;

                if (info != null && info.applicationInfo != null) {
                    LogUtil2.d("CompatToolBox64", "isAllGoogleAppComplete packageInfo.applicationInfo.sourceDir: " + info.applicationInfo.sourceDir
                            + ", publicSourceDir = " + info.applicationInfo.publicSourceDir + ", apkPath = " + apkPath);
                    realPath = info.applicationInfo.sourceDir;

                    // When the stored APK path lies inside the host package's storage but
                    // sourceDir starts with /data/data, that prefix is swapped for the directory
                    // above the host's data directory. For example, if getFilesDir() is
                    // /data/user/0/host/files, the replacement prefix is /data/user/0.
                    if (!TextUtils.isEmpty(realPath) && realPath.startsWith("/data/data")
                            && apkPath.contains(context.getPackageName())
                            && !apkPath.startsWith("/data/data")) {
                        realPath = realPath.replace("/data/data", context.getFilesDir().getParentFile().getParent());
                    }

                    //如果目录已存在，需要先进行路径校验和纠正
                    if (!TextUtils.isEmpty(realPath)
                            && !TextUtils.isEmpty(apkPath)
                            && realPath.contains(context.getPackageName())
                            && apkPath.contains(context.getPackageName())
                            && !realPath.contains(apkPath)) {

                        // Correction runs only when both paths belong to the host package and
                        // realPath does not already contain the stored path; the APK files beside
                        // realPath are then counted.
                        File file = new File(realPath);
                        if (file.exists() && file.isFile()) {
                            File parent = file.getParentFile();
                            if (parent.isDirectory()) {
                                File[] apkFiles = parent.listFiles();
                                if (apkFiles != null && apkFiles.length > 0) {
                                    int apkCount = 0;
                                    for (File t : apkFiles) {
                                        String tName = t != null ? t.getName() : null;
                                        if (tName != null && tName.endsWith(".apk")) {
                                            apkCount += 1;
                                        }
                                    }
                                    Log.d("CompatToolBox64", String.format("CompatToolBox64/isAllGoogleAppComplete:thread(%s) need correct path libName(%s) apkCount(%s), parent(%s)",
                                            Thread.currentThread().getName(), libName, apkCount, parent.getAbsolutePath()));

                                    // One APK makes the stored path the file itself; several, for
                                    // example three split APKs, make it the parent directory; zero
                                    // leaves the stored path alone.
                                    if (apkCount == 1) {
                                        apkPath = realPath;
                                    } else if (apkCount > 1) {
                                        apkPath = parent.getAbsolutePath();
                                    }

                                    //纠正路径
                                    if (apkCount > 0) {
                                        // Saves the corrected path so later calls and other
                                        // readers of the repository see it.
                                        appInfo.setPath(apkPath);
                                        AppRepository.getInstance(context).updateApp(appInfo);
                                    }
                                }
                            }
                        }
                    }
                }

                // Existence is checked against the path as possibly corrected above, so a fixed
                // entry can pass on this same call.
                boolean apkExist = new File(apkPath).exists();
                Log.d("CompatToolBox64", String.format("CompatToolBox64/isAllGoogleAppComplete:thread(%s) libName(%s) gameInstalled(%s) apkExist(%s)",
                        Thread.currentThread().getName(), libName, gameInstalled, apkExist));
                if (apkExist && gameInstalled) {
                    completeList.add(libName);
                }
            }

            // Entries whose gameType is "5" are rechecked even when skipped above, and a failed
            // validity check removes the package even if an earlier entry added it.
            if (TextUtils.equals(gameType, "5")) {
                if (!GSUtil.isInstallValid(context, libName)) {
                    completeList.remove(libName);
                }
            }
        }

        int completeCount = 0;
        // Plugin indices 0 to 10 are checked by package name. Three are counted as done without
        // looking: index 4 on API 26 or higher, index 5 on API 29 or higher, and index 9 on any
        // device model other than the one compared here.
        for (int i = 0; i < 11; i++) {
            if ((Build.VERSION.SDK_INT >= 26 && i == 4)
                    || (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9") && i == 9)
                    || (Build.VERSION.SDK_INT >= 29 && i == 5)) {
                //这些情况下跳过的插件视为已完成
                completeCount++;
            } else if (completeList.contains(PluginUtil.getPluginPackage(i))) {
                completeCount++;
            } else {
                // Logs each plugin package that is neither skipped nor complete, to show which one
                // blocks the result.
                Log.d("CompatToolBox64", "allPluginComplete: lose " + PluginUtil.getPluginPackage(i));
            }
        }

        Log.d("CompatToolBox64", String.format("CompatToolBox64/isAllGoogleAppComplete:thread(%s) complete count(%s)",
                Thread.currentThread().getName(), completeCount));
        // True only when all eleven indices were counted; one missing plugin gives 10 and false.
        return completeCount == 11;
    }

    /**
     * Gets all google app state.
     * 获取全部GMS的安装状态信息
     *
     * @param errorList the error list [out]存在问题的GMS包名
     * @return the all google app state
     */
    @Override
    public GoogleServiceViewModel.GoogleAppInstallState checkGooglePackageState(List<String> errorList) {
        final Context context = this.context;
        List<GaltenorAppInfo> list = AppRepository.getInstance(context).getAllApps();
        List<String> completeList = new ArrayList<>();
        int errCount = 0;
        GameLibManager gameLibManager = GameLibManager.getInstance();

        // Unlike isGoogleFrameworkInstalled, only plugin packages are examined here, and no stored
        // path is corrected.
        for (GaltenorAppInfo appInfo : list) {
            String libName = appInfo.getAppPackageName();
            String apkPath = appInfo.getPath();
            String gameType = appInfo.getGameType();
            if (PluginUtil.isPluginPackage(libName)) {
                AppLogger.d("CompatToolBox64",
                        String.format("GoogleAppToolBox64/getAllGoogleAppState:thread(%s) packageName(%s) apkPath(%s) gameType(%s)",
                                Thread.currentThread().getName(), libName, apkPath, gameType));
                if (!completeList.contains(libName) && !TextUtils.isEmpty(apkPath)) {
                    // Counts the package as present in the virtual environment if either the
                    // direct check or the assume check for user 0 succeeds.
                    boolean isInstalledInVM = PluginUtil.isGameInstalled(gameLibManager, libName, 0)
                            || PluginUtil.assumeGameInstalled(context, libName, 0);

                    // An entry whose gameType field equals "7" is treated as not installed in the
                    // database, whatever the other checks say.
                    boolean isInstalledInDb = !String.valueOf(7).equals(appInfo.gameType);

                    Log.d("CompatToolBox64",
                            String.format("GoogleAppToolBox64/getAllGoogleAppState:thread(%s) packageName(%s) isInstalledInVM(%s) " +
                                    "isInstalledInDb(%s)", Thread.currentThread().getName(), libName, isInstalledInVM, isInstalledInDb));
                    if (isInstalledInDb && new File(apkPath).exists() && isInstalledInVM) {
                        completeList.add(libName);
                    }
                }
                // A gameType "5" entry that fails the validity check is removed from the complete
                // list, counted as an error and added to the caller's list, so errorList must be a
                // non-null, mutable list. Repeated entries for one package are each counted.
                if (TextUtils.equals(gameType, "5") && !GSUtil.isInstallValid(context, libName)) {
                    {//安装失败
                        completeList.remove(libName);
                        errCount++;
                        errorList.add(libName);
                    }
                }
            }
        }

        int completeCount = 0;
        // Same skip rule as isGoogleFrameworkInstalled, but missing plugins are not logged.
        for (int i = 0; i < 11; i++) {
            if ((Build.VERSION.SDK_INT >= 26 && i == 4)
                    || (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9") && i == 9)
                    || (Build.VERSION.SDK_INT >= 29 && i == 5)) {
                //这些情况下跳过的插件视为已完成
                completeCount++;
            } else if (completeList.contains(PluginUtil.getPluginPackage(i))) {
                completeCount++;
            }
        }
        Log.d("CompatToolBox64",
                String.format("GoogleAppToolBox64/getAllGoogleAppState:thread(%s) install all completed count(%s)",
                        Thread.currentThread().getName(), completeCount));
        // State 1 when all eleven count as complete; state 5 when failures make up exactly the
        // rest, for example 9 complete and 2 failed; otherwise state 4, for example 9 complete and
        // 1 failed.
        if (completeCount == 11) {
            return new GoogleServiceViewModel.GoogleAppInstallState(1, completeCount);
        }
        if (errCount + completeCount == 11) {
            return new GoogleServiceViewModel.GoogleAppInstallState(5, completeCount);
        }
        return new GoogleServiceViewModel.GoogleAppInstallState(4, completeCount);
    }

    /**
     * Need download assistant app boolean.
     *
     * @param installType 安装的类型
     * @return the boolean
     */
    @Override
    public boolean needsAssistantInstall(final Context context, int installType, String apkPath, String pkg) {
        // This flag reflects GamePluginUtils.isConfigEnabled, not whether the app itself is
        // installed; when it is true the method always returns false.
        boolean installed = GamePluginUtils.isConfigEnabled(context);
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(pkg);
        Log.d("CompatToolBox64",
                String.format("CompatToolBox64/needDownloadAssistantApp:thread(%s) appExtraBean(%s)",
                        Thread.currentThread().getName(), appExtraBean));

        boolean needToInstallInAssistant = appExtraBean != null && appExtraBean.getServerControlInstallPosition() == 1;

        boolean isInAssistant = GamePluginUtils.isInstallPositionExternal(context, pkg, 0);
        // Any one reason is enough: server-controlled install position 1, installType 1, or the
        // package already placed externally. For example, installType 1 with the config disabled
        // gives true.
        needToInstallInAssistant = needToInstallInAssistant || installType == 1 || isInAssistant;

        return needToInstallInAssistant && !installed;
    }

    /**
     * Show guide install 64 assistant app confirm dialog.
     * 是否显示提示安装加速器的弹框.
     * 需要的时候为true，内部会展示对应的UI操作; 不需要的时候为false，内部通过回调触发检查
     */
    @Override
    public boolean showGuideInstallDialog(final Context context, Bundle bundle,
                                                                final MainHelper.AssistantStateCallback callback,
                                                                CheckApkCpuFunction.ChooseListener chooseListener) {
        // Reads the keys "pkg", "path", "cpu" (default 0) and "page" (default empty) from the
        // caller's bundle.
        String libName = bundle.getString("pkg");
        String apkPath = bundle.getString("path");
        int cpu = bundle.getInt("cpu", 0);
        String currentPage = bundle.getString("page", "");
        Log.d("CompatToolBox64",
                String.format("CompatToolBox64/showGuideInstallCompatArchAssistantAppDialog:thread(%s) libName(%s) path(%s) cpu(%s)",
                        Thread.currentThread().getName(), libName, apkPath, cpu));

        final String pkg = libName;
        // Same config flag as in needsAssistantInstall; it decides between showing the dialog and
        // asking for assistant permission.
        boolean installed = GamePluginUtils.isConfigEnabled(context);
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(pkg);
        final GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        Log.d("CompatToolBox64",
                String.format("CompatToolBox64/showGuideInstallCompatArchAssistantAppDialog:thread(%s) appExtraBean(%s)",
                        Thread.currentThread().getName(), appExtraBean));

        boolean needToInstallInAssistant = appExtraBean != null && appExtraBean.getServerControlInstallPosition() == 1;

        //判断是否真的要安装，是否真的是32位
        boolean is32Bit = false;
        if (!TextUtils.isEmpty(apkPath)) {
            // The architecture check runs only when a path is given; an empty path instead forces
            // the assistant route in the condition below.
            is32Bit = PlatSdkHelper.is32Bit(context, apkPath);
        }
        //vending不按32位处理
        if ("com.android.vending".equals(libName)) {
            Log.d("CompatToolBox64",
                    String.format("CompatToolBox64/showGuideInstallCompatArchAssistantAppDialog:thread(%s) think com.android.vending is not only 32 bit",
                            Thread.currentThread().getName()));
            // The package compared by name above is never treated as 32-bit only, so its APK
            // architecture alone cannot send it to the assistant.
            if (is32Bit) {
                is32Bit = false;
            }
        }
        boolean isInAssistant = GamePluginUtils.isInstallPositionExternal(context, pkg, 0);
        Log.d("CompatToolBox64",
                String.format("CompatToolBox64/showGuideInstallCompatArchAssistantAppDialog:thread(%s) is32Bit(%s) isInAssistant(%s)",
                        Thread.currentThread().getName(), is32Bit, isInAssistant));
        // Unlike needsAssistantInstall, cpu 1, an empty APK path and a 32-bit APK also require the
        // assistant.
        needToInstallInAssistant = needToInstallInAssistant || cpu == 1 || StringUtils.isEmpty(apkPath) || is32Bit || isInAssistant;

        boolean show = needToInstallInAssistant && !installed;
        // show needs the config flag off and this needs it on, so at most one of the two can be
        // true for a call.
        boolean needAssistancePermission = needToInstallInAssistant && installed && (!PlatSdkHelper.isAssistantAvailable(context));
        boolean device64Supported = ArchCompatManager.getInstance(context).is64Bit();
        Log.d("CompatToolBox64",
                String.format("CompatToolBox64/showGuideInstallCompatArchAssistantAppDialog:thread(%s) show(%s) needAssistancePermission(%s) installed(%s)" +
                                " needToInstallInAssistant(%s) device64Supported(%s)", Thread.currentThread().getName(),
                        show, needAssistancePermission, installed, needToInstallInAssistant, device64Supported));


        // Final copies let the anonymous Runnable capture these values.
        final boolean finalShow = show;
        final boolean finalnNeedToInstallInAssistant = needToInstallInAssistant;
        final boolean finalNeedAssistancePermission = needAssistancePermission;
        // The dialog work is posted to the main thread, so this method returns before the dialog
        // is shown or any listener is called.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built even when it will not be shown, because the same instance is
                // used for the visibility and text steps below.
                RegionSelectDialog dialog = new RegionSelectDialog(context, R.style.theme_dialog_no_title2, "dialog_cpu_not_support");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (chooseListener != null) {
                            // Cancelling reports choice 0, the same value sent when the context
                            // cannot host a dialog.
                            chooseListener.onChoose(0);
                        }
                    }
                });

                dialog.setCallback(new BaseDialog.DialogCallback() {
                    @Override
                    public void onPositive(int which, Message msg, int flag) {
                        // The click is reported and the dialog dismissed before any install state
                        // is recorded.
                        BiUploadHelper.getInstance().
                                reportIoClick(context.getApplicationContext(), null, null, "弹框页",
                                        "32位辅包安装弹框", "下载32位辅包", pkg);

                        dialog.dismiss();

                        //埋点 点击事件
                        BiEventClick clickEvent = new BiEventClick();
                        clickEvent.current_page = currentPage;
                        clickEvent.button_name = "下载按钮";
                        clickEvent.dialog_name = "32位辅包下载弹窗";
                        BiUploadHelper.getInstance().reportClick(clickEvent);

                        // Install records are kept only when the assistant config is off and the
                        // device supports 64-bit; on API 30 or higher the game package is also
                        // stored under a preference key.
                        if (!installed && device64Supported) {
                            if (Build.VERSION.SDK_INT >= 30) {
                                SharedPrefsHelper.open(context, "sp_config").putString3("sp_key_game_pkg_to_download_assistant_pkg", pkg);
                            }

                            if (callback != null) {
                                callback.onAssistantChanged();
                            }

                            // Statistics and the start flag use the toolbox's own context, not the
                            // dialog's.
                            Context context1 = CompatToolBox64.this.context;
                            if (!TextUtils.isEmpty(libName)) {
                                StatisticsManager2.getInstance().recordInstall(context1, 1, libName);
                                GSUtil.saveStartGameFlag(context1, libName, 1);
                            }
                        }

                        if (chooseListener != null) {
                            // The positive button always reports choice 1, whether or not the
                            // records above were written.
                            chooseListener.onChoose(1);
                        }
                    }

                    @Override
                    public void onNegative(int which, Message msg, int flag) {
                        if (chooseListener != null) {
                            // The negative button reports choice 2.
                            chooseListener.onChoose(2);
                        }
                    }
                });

                String bit32Name = ResourceUtil2.getString(context, "bit32");

                // The dialog is touched only when it is not already showing and the context is a
                // non-finishing Activity; otherwise a listener receives 0.
                if (!dialog.isShowing()
                        && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    if (finalShow) {
                        dialog.show();
                        //埋点 显示事件
                        BiEventDialogShow showEvent = new BiEventDialogShow();
                        showEvent.current_page = currentPage;
                        showEvent.dialog_name = "32位辅包下载弹窗";
                        showEvent.game_packagename = pkg;
                        if (appInfo != null) {
                            showEvent.set__items("game", appInfo.appPackageName);
                        }
                        BiEventUploader.getInstance().uploadDialogShowEvent(showEvent);

                        // The theme highlight is applied right after showing, before the message
                        // text is set below.
                        if (ThemeColors.isThemeEnabled(context)) {
                            dialog.setMessage(ThemeColors.highlight);
                            dialog.setSubText(ThemeColors.highlight);
                        }
                    } else if (chooseListener != null) {
                        // Since needAssistancePermission already requires
                        // needToInstallInAssistant, this reports 1 exactly when assistant
                        // permission is needed, else 2.
                        if (finalnNeedToInstallInAssistant && finalNeedAssistancePermission) {
                            chooseListener.onChoose(1);
                        } else {
                            chooseListener.onChoose(2);
                        }
                    }

                    String message = null;
                    String nagetive = null;
                    String positive = null;
                    // With the assistant config on, message and both button texts stay null.
                    // Without it, a 64-bit device gets a download prompt with a hidden checkbox
                    // and no positive text; other devices get an unsupported-architecture message
                    // with confirm and start buttons.
                    if (!installed) {
                        if (device64Supported) {
                            message = String.format(ResourceUtil2.getString(context, "depend_on_system_tip"), bit32Name, bit32Name);
                            nagetive = ResourceUtil2.getString(context, "state_download");
                            dialog.setCheckBoxVisible(false);
                        } else {
                            message = context.getString(R.string.prompt_cpu_architecture_not_support);
                            nagetive = ResourceUtil2.getString(context, "confirm");
                            positive = ResourceUtil2.getString(context, "start_game");
                        }
                    }
                    // The positive button text is kept only when a listener exists to receive the
                    // choice.
                    positive = (chooseListener != null) ? positive : null;

                    dialog.setMessage(message);
                    dialog.updateDownloadButtons(true, nagetive, positive);
                } else if (chooseListener != null) {
                    chooseListener.onChoose(0);
                }

                if (!show && finalNeedAssistancePermission) {
                    // When no dialog is meant to show but assistant permission is needed, a
                    // correlation broadcast is sent instead.
                    MainHelper.sendCorrelationBroadcast(context);
                }
            }
        });

        // Based on the values computed before posting, so it can be true even when the posted code
        // finds no usable Activity and shows nothing.
        return show || needAssistancePermission;
    }

    /* 重装受影响的应用
     */
    @Override
    public void reinstallToAssistantApp(GaltenorAppInfo appInfo) {
        // 需要修复就跳过
        if (ArchUpdateCompatFixer.needFix(context, appInfo.getAppPackageName())) {
            // Apps that ArchUpdateCompatFixer reports as needing a fix are left to that fixer, and
            // nothing is reinstalled here.
            Log.d("CompatToolBox64",
                    String.format("CompatToolBox64/reinstallToAssistantApp:thread(%s) reinstall delegate by ArchUpdateCompat",
                            Thread.currentThread().getName()));
            return;
        }
        // 不需要修复就走reinstall逻辑
        Context context = this.context;
        AppExtraBean extraBean = GamePluginUtils.getAppExtraBean(context, appInfo.getAppPackageName(), appInfo.getUid());
        // cpu 1 always needs the assistant; cpu 0 needs it only when the server position is 1; any
        // other cpu value, such as 2, never does.
        boolean isNeedToAssistant = extraBean.getCpu() == 1 || (extraBean.getCpu() == 0 && extraBean.getServerControlInstallPosition() == 1);
        // A stored path containing ".b32" counts as already installed in the assistant, so no
        // reinstall is queued.
        boolean isInAssistantApp = appInfo.getPath().contains(".b32");
        Log.d("CompatToolBox64",
                String.format("CompatToolBox64/reinstallToAssistantApp:thread(%s) packageName(%s) needReinstall(%s) isInAssistantApp(%s)",
                        Thread.currentThread().getName(), appInfo.getAppPackageName(), isNeedToAssistant, isInAssistantApp));
        if (isNeedToAssistant && !isInAssistantApp) {
            // The package is marked not installed before the service request is sent.
            MainHelper.setNotInstalledState(context, appInfo.getAppPackageName());

            // SmtServService receives the package name, APK path and install type inside a nested
            // bundle under the extra "bundle".
            Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
            ComponentName componentName = new ComponentName(context, SmtServService.class);
            intent.setComponent(componentName);

            Bundle bundle = new Bundle();
            bundle.putString("pkg", appInfo.getAppPackageName());
            bundle.putString("apkPath", appInfo.getPath());
            // A gameType that is empty or not all digits sends install type 0.
            int installType = !TextUtils.isEmpty(appInfo.getGameType()) && TextUtils.isDigitsOnly(appInfo.getGameType()) ? Integer.parseInt(appInfo.getGameType()) : 0;
            bundle.putInt("installType", installType);
            intent.putExtra("bundle", bundle);
            // Only starts the service; the method returns without waiting for the install to
            // happen.
            context.startService(intent);

            Log.d("CompatToolBox64",
                    String.format("CompatToolBox64/reinstallToAssistantApp:thread(%s) reinstall packageName(%s)",
                            Thread.currentThread().getName(), appInfo.getAppPackageName()));
        }
    }

    /**
     * Is supported boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean isAssistantEnabled() {
        // Always true for this implementation.
        return true;
    }
}
