/*
 * Combines checks from PluginUtil, GamePluginUtils and PlatSdkHelper into install states and
 * dialog decisions for the compatibility framework. checkGooglePackageState walks every app in
 * AppRepository, sorts plugin packages into installed or missing, and folds the result into state
 * code 1, 2, 3 or 4 together with a count of satisfied plugin slots. showGuideInstallDialog and
 * needsAssistantInstall share one test for whether an app falls on the 64-bit side: server install
 * position 2, cpu 2, a 64-bit APK, or an external install position. The dialog variant also
 * accepts an empty path. reinstallToAssistantApp restarts an install through SmtServService when
 * an app needs the assistant but its path lacks ".b64". The context given to the constructor
 * serves the methods that take none, and the dialog's preference and statistics writes.
 */
package com.galtenor.kxqp.archcompat.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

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
import com.galtenor.kxqp.gs.launch.function.CheckApkCpuFunction;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.GoogleServiceViewModel;
import com.galtenor.kxqp.gs.util.ApiParamBuilder;
import com.galtenor.kxqp.gs.util.GSUtil;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class GoogleArchCompatToolBox implements ArchCompatToolBox {

    /**
     * Read alone by checkGooglePackageState and reinstallToAssistantApp; showGuideInstallDialog
     * uses it for preference and statistics writes beside the context passed to that method.
     */
    private Context context;

    /**
     * Only stores the context and logs the calling thread's name; no state is checked here, so
     * each query reads the plugin state at the time it is called.
     */
    public GoogleArchCompatToolBox(Context context) {
        Log.d("CompatToolBox32", String.format("GoogleAppToolBox32/GoogleAppToolBox32:thread(%s)",
                Thread.currentThread().getName()));
        this.context = context;
    }

    /**
     * Delegates wholly to PluginUtil.isAllPluginComplete on the stored context.
     */
    @Override
    public boolean isGoogleFrameworkInstalled() {
        return PluginUtil.isAllPluginComplete(context);
    }

    /**
     * Same B64 availability call that checkGooglePackageState uses to decide whether legacy
     * plugins must sit on the assistant path.
     */
    @Override
    public boolean isAssistantEnabled() {
        return PluginUtil.isB64Available(context);
    }

    /**
     * missingPkgList must be non-null and mutable, since packages are appended to it as a side
     * result; a package can be appended both by the path check and by the type "5" check. The
     * returned state carries the code and the count of satisfied slots.
     */
    @Override
    public GoogleServiceViewModel.GoogleAppInstallState checkGooglePackageState(List<String> missingPkgList) {
        Context context = this.context;
        List<GaltenorAppInfo> appInfoList = AppRepository.getInstance(context).getAllApps();
        // Holds plugin packages judged present; a package already in it is skipped on later
        // entries, and the type "5" check can remove it again.
        List<String> installedPkgs = new ArrayList<>();
        // missingAppNum counts packages found in the VM but outside the assistant path;
        // removeAppNum counts type "5" packages the device does not report. Both feed the state-3
        // test at the end.
        int missingAppNum = 0, removeAppNum = 0;
        //匹配路径规则
        String pathPattern = PluginUtil.getB64PathMarker(context);
        // The marker is compiled as a regular expression, so its metacharacters take effect and an
        // invalid marker makes Pattern.compile throw PatternSyntaxException; find() below matches
        // it anywhere in the path.
        Pattern pathPatternMatch = Pattern.compile(pathPattern);
        //判断小助手是否安装
        boolean isAssistantInstalled = PluginUtil.isB64Available(context);

        GameLibManager gameLibManager = GameLibManager.getInstance();
        // The assistant state above is read once before the loop, so every package in this scan is
        // judged against the same value.
        for (GaltenorAppInfo appInfo : appInfoList) {
            String packageName = appInfo.getAppPackageName();
            String apkPath = appInfo.getPath();
            String gameType = appInfo.getGameType();

            //筛选出需安装的包信息
            if (PluginUtil.isPluginPackage(packageName)) {
                AppLogger.debug("CompatToolBox32", String.format("GoogleAppToolBox32/checkAllGooglePackageState:" +
                        "thread(%s) packageName(%s) apkPath(%s) gameType(%s)",
                        Thread.currentThread().getName(), packageName, apkPath, gameType));

                // Packages with an empty path never reach the install checks, but still go through
                // the type "5" check below.
                if (!installedPkgs.contains(packageName) && !TextUtils.isEmpty(apkPath)) {
                    //判断包信息是否在 VM 内
                    boolean isInstalledInVM = PluginUtil.isGameInstalled(gameLibManager, packageName, 0)
                            || PluginUtil.assumeGameInstalled(context, packageName, 0);
                    // When both VM lookups fail, PluginUtil.isVendingAutoUpdating can still mark
                    // the package as installed in the VM.
                    if (!isInstalledInVM && PluginUtil.isVendingAutoUpdating(packageName, context)) {
                        isInstalledInVM = true;
                    }
                    //判断包信息是否在 VM 外 (宿主)
                    boolean isInstalledByApp = !String.valueOf(7).equals(appInfo.gameType);
                    Log.d("CompatToolBox32", String.format("GoogleAppToolBox32/checkAllGooglePackageState:" +
                                    "thread(%s) packageName(%s) isInstalledInVM(%s) isInstalledInDb(%s)",
                            Thread.currentThread().getName(), packageName, isInstalledInVM, isInstalledByApp));
                    if (isInstalledByApp && new File(apkPath).exists()) {
                        // A package not found in the VM is counted neither as installed nor as
                        // missing, so it lands in no counter and can keep the total below 11.
                        if (isInstalledInVM) {
                            boolean assistantMustPkg = PluginUtil.isLegacyPlugin(packageName);
                            Log.d("CompatToolBox32", String.format("GoogleAppToolBox32/checkAllGooglePackageState:" +
                                            "thread(%s) packageName(%s) assistantMustPkg(%s) b64(%s)",
                                    Thread.currentThread().getName(), packageName, assistantMustPkg, isAssistantInstalled));
                            // Only legacy plugins, and only while the assistant is present, must
                            // live on the assistant path; in every other case being in the VM is
                            // enough to count as installed.
                            if (isAssistantInstalled && assistantMustPkg) {
                                boolean isUseAssistantInstall = pathPatternMatch.matcher(apkPath).find();
                                Log.d("CompatToolBox32", String.format("GoogleAppToolBox32/checkAllGooglePackageState:" +
                                                "thread(%s) find(%s) apkPath(%s) pathPattern(%s)",
                                        Thread.currentThread().getName(), isUseAssistantInstall, apkPath, pathPattern));
                                // A path containing a match for the marker counts as installed;
                                // any other path is counted once in missingAppNum and appended to
                                // missingPkgList.
                                if (isUseAssistantInstall) {
                                    installedPkgs.add(packageName);
                                } else {
                                    missingAppNum++;
                                    missingPkgList.add(packageName);
                                }
                            } else {
                                installedPkgs.add(packageName);
                            }
                        }
                    }
                }
                // Applies to every plugin package of type "5", whatever the checks above decided.
                // If the device does not report it installed, it is dropped from installedPkgs and
                // counted in removeAppNum, which cancels an earlier installed verdict.
                if (TextUtils.equals(gameType, "5")) {
                    //检查该包是否已安装在设备中
                    if (!GSUtil.isPackageInstalled(context, packageName)) {
                        installedPkgs.remove(packageName);
                        removeAppNum++;
                        missingPkgList.add(packageName);
                    }
                }
            }
        }
        // Counts the slots 0 to 10 that are satisfied. A slot holds either through a device
        // condition or because its package from PluginUtil.getPluginPackage is in installedPkgs.
        int installAllCompletedCount = 0;
        for (int i = 0; i < 11; i++) {
            // Slot 4 is satisfied without a package on SDK 26 and above, slot 9 on any device
            // whose model is not the listed one, and slot 5 on SDK 29 and above. Example: on SDK
            // 30 with another model, slots 4, 5 and 9 count automatically, so the other eight
            // packages decide whether the total reaches 11.
            if (Build.VERSION.SDK_INT >= 26 && i == 4) {
                installAllCompletedCount++;
            } else if (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9") && i == 9) {
                installAllCompletedCount++;
            } else if (Build.VERSION.SDK_INT >= 29 && i == 5) {
                installAllCompletedCount++;
            } else if (installedPkgs.contains(PluginUtil.getPluginPackage(i))) {
                installAllCompletedCount++;
            }

        }

        Log.d("CompatToolBox32", String.format("GoogleAppToolBox32/checkAllGooglePackageState:" +
                        "thread(%s) install all completed count(%s)",
                Thread.currentThread().getName(), installAllCompletedCount));

        //已安装所有安装插件
        if (installAllCompletedCount == 11) {
            // With all 11 slots satisfied, the state is 1 when PlatSdkHelper.isValidTogether holds
            // and 2 otherwise.
            if (PlatSdkHelper.isValidTogether(context)) {
                return new GoogleServiceViewModel.GoogleAppInstallState(1, installAllCompletedCount);
            } else {
                return new GoogleServiceViewModel.GoogleAppInstallState(2, installAllCompletedCount);
            }
        }
        //插件都没安装
        if ((missingAppNum + installAllCompletedCount + removeAppNum) == 11) {
            // State 3 needs missing, satisfied and removed counts to add up to exactly 11, for
            // example 8 satisfied, 2 missing and 1 removed. Any other total, such as 8 satisfied
            // and 1 missing, falls through to state 4.
            return new GoogleServiceViewModel.GoogleAppInstallState(3, installAllCompletedCount);
        }
        //仅安装部分插件
        return new GoogleServiceViewModel.GoogleAppInstallState(4, installAllCompletedCount);
    }

    /**
     * Decides synchronously whether a guide is needed, hands the dialog work to
     * ThreadPool.mainThread and returns; the result never depends on the user's choice or the
     * not-show-again set. finalListener, when non-null, gets 0 for cancel or an already-showing
     * dialog. It gets 1 for the positive button, or when no dialog is needed and the assistant is
     * configured but unavailable. It gets 2 for the negative button, a suppressed dialog or no
     * guide needed.
     */
    @Override
    public boolean showGuideInstallDialog(Context context, Bundle mBundle,
                                          MainHelper.AssistantStateCallback callback,
                                          CheckApkCpuFunction.ChooseListener finalListener) {
        // mBundle must be non-null; pkg and path come back null when absent, and the empty-path
        // test below then treats the app as satisfied.
        String libName = mBundle.getString("pkg");
        String path = mBundle.getString("path");
        mBundle.getInt("key_from_show", 0);
        String currentPage = mBundle.getString("page", "");
        // cpu defaults to 0 when absent, which never meets the cpu == 2 test on its own.
        int cpu = mBundle.getInt("cpu", 0);

        Log.d("CompatToolBox32", String.format("CompatToolBox32/showGuideInstallCompatArchAssistantAppDialog:" +
                "thread(%s) libName(%s) path(%s) cpu(%s)", Thread.currentThread().getName(), libName, path, cpu));
        // Splits the outcome: not configured leads to the install guide, configured leads to the
        // availability broadcast path.
        boolean b64AssistantInstalled = GamePluginUtils.isConfigEnabled(context);
        final boolean isNeedShowBitSupportDialog;
        boolean isAssistantAppInstallConfiguration = false;
        final boolean isActiveShow;
        final boolean needAssistancePermission;

        AppExtraBean extraBean = AppRepository.getInstance(context).getAppExtra(libName);
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(libName);
        boolean isBitComplete = false;
        // Same rule as needsAssistantInstall, except that an empty or null path also counts;
        // thanks to short-circuiting, is64Bit is only called with a non-empty path.
        if (extraBean != null && extraBean.getServerControlInstallPosition() == 2) {
            isBitComplete = true;
        } else if (cpu == 2 || StringUtils.isEmpty(path)
                || PlatSdkHelper.is64Bit(context, path) || GamePluginUtils.isInstallPositionExternal(context, libName, 0)) {
            isBitComplete = true;
        }
        if (isBitComplete && !b64AssistantInstalled) {
            isAssistantAppInstallConfiguration = true;
        }
        // Holds the same value as isAssistantAppInstallConfiguration; the final copy exists
        // because the anonymous Runnable can only read effectively final locals.
        isNeedShowBitSupportDialog = isAssistantAppInstallConfiguration;
        // Requires the assistant to be configured, so it is never true together with
        // isNeedShowBitSupportDialog, which requires the opposite; needAssistancePermission is an
        // identical copy.
        isActiveShow = isBitComplete && b64AssistantInstalled && !PlatSdkHelper.isAssistantAvailable(context);
        needAssistancePermission = isActiveShow;
        // Only the exact string "64" counts as support; it picks between the download guide and
        // the not-supported notice.
        boolean device64Supported = "64".equals(ApiParamBuilder.getArchType(context));
        Log.d("CompatToolBox32", String.format("CompatToolBox32/showGuideInstallCompatArchAssistantAppDialog:" +
                        "thread(%s) show(%s) needAssistancePermission(%s) installed(%s) isInAssistance(%s) device64Supported(%s)",
                Thread.currentThread().getName(), isAssistantAppInstallConfiguration, isActiveShow, b64AssistantInstalled, isBitComplete, device64Supported));
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on each call, with the no-title theme and the
                // dialog_cpu_not_support layout name.
                RegionSelectDialog dialog = new RegionSelectDialog(context,
                        ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "dialog_cpu_not_support");

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Only when the dialog's saved checkbox state is true is libName added to
                        // the stored not-show-again set that the show path consults.
                        boolean isCheck = dialog.saveCheckState();
                        if (isCheck) {
                            BiEventClick eventClickNotShow = new BiEventClick();
                            eventClickNotShow.current_page = "启动页";
                            eventClickNotShow.dialog_name = "设备不支持64位提醒弹窗";

                            // The set is read, extended with libName and written back under the
                            // same key in sp_config; adding a name already present leaves it
                            // unchanged.
                            Set<String> notShowList = SharedPrefsHelper.open(GoogleArchCompatToolBox.this.context, "sp_config")
                                    .getStringSet("sp_key_game_acc_cpu_not_support_not_show_again", new HashSet<>());

                            notShowList.add(libName);
                            SharedPrefsHelper.open(GoogleArchCompatToolBox.this.context, "sp_config")
                                    .putStringSet2("sp_key_game_acc_cpu_not_support_not_show_again", notShowList);
                            eventClickNotShow.button_name = "不再提醒按钮";
                            BiUploadHelper.getInstance().reportClick(eventClickNotShow);
                        }
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel reports choice 0, distinct from the negative button's 2.
                        if (finalListener != null) {
                            finalListener.onChoose(0);
                        }
                    }
                });
                dialog.setCallback(new BaseDialog.DialogCallback() {
                    @Override
                    public void onPositive(int which, Message message, int event) {
                        BiUploadHelper.getInstance().reportIoClick(context.getApplicationContext(), null,
                                null, "弹框页", "64位辅包安装弹框", "下载64位辅包", libName);
                        BiEventClick eventClick;
                        // With the assistant configured or no 64-bit support, the positive button
                        // only reports the click. Otherwise it records the pending package,
                        // notifies the callback and flags the game start. In both cases
                        // finalListener then gets 1.
                        if (b64AssistantInstalled || !device64Supported) {
                            eventClick = new BiEventClick();
                            eventClick.current_page = "启动页";
                            eventClick.dialog_name = "设备不支持64位提醒弹窗";
                            eventClick.button_name = "确定按钮";
                            BiUploadHelper.getInstance().reportClick(eventClick);
                        } else {
                            eventClick = new BiEventClick();
                            eventClick.current_page = currentPage;
                            eventClick.button_name = "下载按钮";
                            eventClick.dialog_name = "64位辅包下载弹窗";

                            BiUploadHelper.getInstance().reportClick(eventClick);
                            //记录等待下载辅助应用的游戏包名
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // The pending package is stored only on Android 11 (R) and above;
                                // on older versions nothing is recorded.
                                SharedPrefsHelper.open(context, "sp_config")
                                        .putString3("sp_key_game_pkg_to_download_assistant_pkg", libName);
                            }
                            if (callback != null) {
                                callback.onAssistantChanged();
                            }
                            // Skipped for a null or empty package name, since both calls key their
                            // records by libName.
                            if (!TextUtils.isEmpty(libName)) {
                                StatisticsManager2.getInstance().recordEvent(GoogleArchCompatToolBox.this.context, 1, libName);
                                GSUtil.saveStartGameFlag(GoogleArchCompatToolBox.this.context, libName, 1);
                            }
                        }

                        if (finalListener != null) {
                            finalListener.onChoose(1);
                        }
                    }

                    @Override
                    public void onNegative(int which, Message message, int event) {
                        // The listener is told 2 before the click report is sent.
                        if (finalListener != null) {
                            finalListener.onChoose(2);
                        }
                        BiEventClick eventClick = new BiEventClick();
                        eventClick.current_page = "启动页";
                        eventClick.dialog_name = "设备不支持64位提醒弹窗";
                        eventClick.button_name = "启动游戏按钮";
                        BiUploadHelper.getInstance().reportClick(eventClick);
                    }

                });

                String message = null, confirmText = null, cancelText = null;

                String bit64Value = ResourceUtil2.getString(context, "bit64");
                // If the dialog is already showing, the listener gets 0, and no message or button
                // texts are set.
                if (!dialog.isShowing()) {
                    if (isNeedShowBitSupportDialog) {
                        try {
                            // The not-show-again set is only honoured on devices without 64-bit
                            // support. A match returns from the Runnable with choice 2, skipping
                            // show, text setup and the broadcast. With a null listener a match is
                            // not acted on and the dialog is shown.
                            if (!device64Supported) {
                                Set<String> notShowList = SharedPrefsHelper.open(GoogleArchCompatToolBox.this.context, "sp_config")
                                        .getStringSet("sp_key_game_acc_cpu_not_support_not_show_again", new HashSet<>());

                                for (String pkg : notShowList) {
                                    if (pkg.equals(libName) && finalListener != null) {
                                        finalListener.onChoose(2);
                                        return;
                                    }
                                }
                            }
                            // BadTokenException, which Android raises when the window token is no
                            // longer valid, is caught and printed, so theme and text setup still
                            // run.
                            dialog.show();
                            // The show event is uploaded only when AppRepository knows the app;
                            // its dialog name follows device64Supported like the message below.
                            if (appInfo != null) {
                                if (!device64Supported) {
                                    BiEventDialogShow eventDialogShow = new BiEventDialogShow();
                                    eventDialogShow.current_page = "启动页";
                                    eventDialogShow.dialog_name = "设备不支持64位提醒弹窗";
                                    eventDialogShow.game_packagename = libName;
                                    eventDialogShow.set__items("game", appInfo.appPackageName);
                                    BiEventUploader.getInstance().uploadDialogShowEvent(eventDialogShow);
                                } else {
                                    BiEventDialogShow eventDialogShow = new BiEventDialogShow();
                                    eventDialogShow.current_page = currentPage;
                                    eventDialogShow.dialog_name = "64位辅包下载弹窗";
                                    eventDialogShow.game_packagename = libName;
                                    eventDialogShow.set__items("game", appInfo.appPackageName);
                                    BiEventUploader.getInstance().uploadDialogShowEvent(eventDialogShow);
                                }
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                        // Theme colors are applied after show, and only when a theme is active.
                        if (ThemeColors.isThemeApplied(context)) {
                            dialog.setPositiveTextColor(ThemeColors.themeColor);
                            dialog.setNegativeTextColor(ThemeColors.themeColor);
                        }
                    } else {
                        // No guide needed: choice 1 only when the assistant is configured but
                        // unavailable, otherwise 2.
                        if (finalListener != null) {
                            if (isActiveShow && needAssistancePermission) {
                                finalListener.onChoose(1);
                            } else {
                                finalListener.onChoose(2);
                            }
                        }
                    }
                    // Texts are only filled while the assistant is not configured; otherwise
                    // message and button texts stay null. The 64-bit template gets bit64Value for
                    // both placeholders. On unsupported devices the checkbox appears, and the
                    // start_game text is set only when a listener exists.
                    if (!b64AssistantInstalled) {
                        if (device64Supported) {
                            dialog.setCheckBoxVisible2(false);
                            String template = ResourceUtil2.getString(context, "depend_on_system_tip");
                            message = String.format(template, bit64Value, bit64Value);
                            cancelText = ResourceUtil2.getString(context, "state_download");
                        } else {
                            dialog.setCheckBoxVisible2(true);
                            message = context.getString(R.string.prompt_cpu_architecture_not_support);
                            cancelText = ResourceUtil2.getString(context, "confirm");
                            if (finalListener != null) {
                                confirmText = ResourceUtil2.getString(context, "start_game");
                            }
                        }
                    }
                    dialog.setMessage(message);
                    dialog.updateDownloadButtons(true, cancelText, confirmText);
                } else {
                    if (finalListener != null) {
                        finalListener.onChoose(0);
                    }
                }
                // Sent only when no guide dialog is needed and the assistant is configured but
                // unavailable.
                if (!isNeedShowBitSupportDialog && needAssistancePermission) {
                    MainHelper.sendCorrelationBroadcast(context);
                }
            }
        });
        // Example: a 64-bit APK with the assistant not configured returns true through the first
        // flag. A 32-bit APK with cpu 0, a non-empty path, no external position and no server
        // position 2 returns false.
        return isAssistantAppInstallConfiguration || needAssistancePermission;
    }

    /**
     * needReinstallApps and its path must be non-null, and appExtra is read without a null check,
     * so GamePluginUtils.getAppExtraBean must return an object for this package and uid.
     */
    @Override
    public void reinstallToAssistantApp(GaltenorAppInfo needReinstallApps) {
        Context context = this.context;
        AppExtraBean appExtra = GamePluginUtils.getAppExtraBean(context, needReinstallApps.getAppPackageName(), needReinstallApps.getUid());
        boolean isInNeedAssistance = false;
        // Any of depend64 == 1, cpu == 2 or server install position 2 marks the app as needing the
        // assistant.
        if (appExtra.getDepend64() == 1) {
            isInNeedAssistance = true;
        }
        //cpu == 2
        if (appExtra.getCpu() == 2 || appExtra.getServerControlInstallPosition() == 2) {
            isInNeedAssistance = true;
        }
        /*
        如果B64不存在该应用串，则重新触发一次该应用安装
         */
        boolean isInAssistantApp = needReinstallApps.getPath().contains(".b64");
        Log.d("CompatToolBox32", String.format("CompatToolBox32/reinstallToAssistantApp:" +
                        "thread(%s) packageName(%s) needReinstall(%s) isInAssistantApp(%s)",
                Thread.currentThread().getName(), needReinstallApps.getAppPackageName(), isInNeedAssistance, isInAssistantApp));
        if (isInNeedAssistance && !isInAssistantApp) {
            // The app is marked not installed first. The service is then started with the install
            // action, carrying package, path and install type in a nested bundle under the key
            // "bundle".
            MainHelper.setNotInstalledState(context, needReinstallApps.getAppPackageName());
            Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
            ComponentName componentName = new ComponentName(context, SmtServService.class);
            intent.setComponent(componentName);
            Bundle bundle = new Bundle();
            bundle.putString("pkg", needReinstallApps.getAppPackageName());
            bundle.putString("apkPath", needReinstallApps.getPath());
            // An empty or non-digit game type maps to 0. A digit string beyond int range throws
            // NumberFormatException.
            bundle.putInt("installType", !TextUtils.isEmpty(needReinstallApps.getGameType())
                    && TextUtils.isDigitsOnly(needReinstallApps.getGameType()) ?
                    Integer.parseInt(needReinstallApps.getGameType()) : 0);
            intent.putExtra("bundle", bundle);
            context.startService(intent);
            Log.d("CompatToolBox32", String.format("CompatToolBox32/reinstallToAssistantApp:" +
                            "thread(%s) reinstall packageName(%s)",
                    Thread.currentThread().getName(), needReinstallApps.getAppPackageName()));
        }
    }

    /**
     * Same 64-bit rule as showGuideInstallDialog without its empty-path case, so an empty apkPath
     * still reaches PlatSdkHelper.is64Bit. Example: cpu 2 with the assistant not configured
     * returns true; the same app after configuration returns false.
     */
    @Override
    public boolean needsAssistantInstall(Context context, int cpu, String apkPath, String pkg) {
        // 辅助应用是否已安装
        boolean assistantInstalled = GamePluginUtils.isConfigEnabled(context);
        AppExtraBean extraBean = AppRepository.getInstance(context).getAppExtra(pkg);
        boolean isBitComplete = false; // 是否达到 64 位 要求
        if (extraBean != null && extraBean.getServerControlInstallPosition() == 2) { // 服务器控制安装位置
            isBitComplete = true;
        } else if (cpu == 2
                || PlatSdkHelper.is64Bit(context, apkPath)
                || GamePluginUtils.isInstallPositionExternal(context, pkg, 0)
        ) {
            isBitComplete = true;
        }
        // 未安装辅助应用, 且符合 64 位要求
        return isBitComplete && !assistantInstalled;
    }
}
