/*
 * Works as a launch-chain step that checks an installed game before it starts, and otherwise sends
 * the user to installing or downloading it. A request already marked as CPU-checked passes through
 * unchanged. For an installed game that needs the 64-bit check, a guide-install dialog is shown
 * through the view model with two listeners, and the chain waits for one of them. The first
 * listener runs ordered checks: missing APK, assistant version, local reinstall, assistant update
 * and 32-bit only. Each check may show UI and end the chain with onComplete, and only a request
 * that passes all of them gets onNext. For a game that is not installed, the step shows an
 * "installing" toast or starts a download, then ends the chain. It also provides the not-installed
 * dialog and the local re-import used by those checks.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.community.helper.ReviseAppStatusHelper;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.dialog.UninstallDialog;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.launch.interceptor.VirtualDisplayInterceptor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.helper.SwitchStateHolder;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.install.InstallHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;

public class CheckApkCpuFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {

    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request2) throws Exception {
        return createObservable(request2);
    }

    public ObservableSource<Interceptor2.Request2> createObservable(Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                Log.d("CheckAPkCpu", "CheckAPkCpu/subscribe(),thread=" + Thread.currentThread() + ",request=" + request);
                // Requests already checked skip all dialogs, so a resumed chain does not ask
                // again.
                if (request.hasCheckedCpu()) {
                    observer.onNext(request);
                    return;
                }
                GaltenorAppInfo appInfo = request.getAppInfo();
                LaunchViewModel viewModel = request.getViewModel();
                Activity activity = request.getActivity();
                // The else-if below repeats isInstalled(), but that is always false once this
                // branch is skipped, so only the hasBeenInstalled-and-not-compliant case can
                // satisfy its first part.
                if (appInfo.isInstalled()) {
                    //是否需要检测64位
                    boolean needCheck64Bit = !GameTypeHelper.getInstance().isVipFlag128(appInfo.getAppPackageName(), activity);
                    // The check runs only when VIP flag 128 is not set and the A/B helper allows
                    // the run type.
                    needCheck64Bit = AbTestCnHelper.INSTANCE.isRunTypeAllowed(GameTypeHelper.getOrCreateGameType(appInfo.getAppPackageName())) && needCheck64Bit;
                    if (needCheck64Bit) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pkg", appInfo.getAppPackageName());
                        bundle.putString("path", appInfo.getPath());
                        bundle.putInt("key_from_show", 1);
                        AppExtraBean appExtra = GamePluginUtils.getAppExtraBean(activity, appInfo.getAppPackageName(), appInfo.getUid());
                        // The "cpu" key becomes 2 when depend64 is 1 or when cpu is already 2;
                        // with depend64 0 and cpu 1 the bundle has no "cpu" key at all.
                        if (appExtra.getDepend64() == 1) {
                            //32位,优先走64位
                            bundle.putInt("cpu", 2);
                        }
                        if (appExtra.getCpu() == 2) {
                            //理论上最高位64位，即2
                            bundle.putInt("cpu", appExtra.getCpu());
                        }
                        if (!StringUtils.isEmpty(appInfo.fromPage)) {
                            bundle.putString("page", appInfo.fromPage);
                        }
                        // The source returns right after this call, so the chain ends or continues
                        // only through one of these two listeners. The shown code does not say
                        // which listener the view model calls in which case.
                        viewModel.showGuideInstallDialog(bundle, new ChooseListener() {
                            @Override
                            public void onChoose(int choose) {
                                // Choices 0 and 1 end the launch after a choice report, which
                                // always carries 1 whichever of the two was picked.
                                if (choose == 0 || choose == 1) {
                                    StatisticsManager2.getInstance().reportChoice(activity, 1, appInfo.getAppPackageName());
                                    Log.d("CheckAPkCpu", "CheckAPkCpu/subscribe(),onChoose choose = " + choose);
                                    observer.onComplete();
                                    return;
                                }
                                // An empty path leaves apkExist true, so such an app is never
                                // treated as having a missing APK.
                                boolean apkExist = true;
                                if (!TextUtils.isEmpty(appInfo.getPath())) {
                                    File file = new File(appInfo.getPath());
                                    apkExist = PlatSdkHelper.existApk(activity, file);
                                }
                                boolean needUpdateAssist = PlatSdkHelper.isPathInAssistantNewEnough(activity, appInfo.getPath());
                                if (!apkExist && needUpdateAssist) {
                                    Log.d("CheckAPkCpu", "CheckAPkCpu/subscribe(),onChoose apkExist = " + apkExist + ", needUpdateAssist = " + needUpdateAssist);
                                    // This marks the package for CheckAppAttrsFunction, which
                                    // re-requests game attributes on the next launch and then
                                    // clears the mark.
                                    GameAttributesHelper.setNeedRequestPkg(appInfo.getAppPackageName());
                                    viewModel.checkNewVersion(true, true, true);
                                    observer.onComplete();
                                    return;
                                }
                                if (!apkExist && !needUpdateAssist) {
                                    try {
                                        // A failure here is only logged, and the checks continue
                                        // with the unchanged appInfo.
                                        ReviseAppStatusHelper.updateAppInfoIfNeed(activity, appInfo);
                                    } catch (Exception e) {
                                        Log.d("CheckAPkCpu", "failed in reviseReInstalledApkInfoIfNeed : " + e.getMessage());
                                    }
                                }
                                // When the local database says the app needs installing and the
                                // assistant needs no update, the app is re-imported from the
                                // device. If that is not possible the not-installed dialog is
                                // shown on the main thread, and the launch ends either way.
                                boolean localDbInstalled = InstallHelper.needsInstall(activity, appInfo);
                                if (localDbInstalled && !needUpdateAssist) {
                                    Log.d("CheckAPkCpu", "CheckAPkCpu/subscribe(),notInstallAppNotice appInfo getPath = " + appInfo.getPath());
                                    boolean installing = installFromLocalApp(activity, appInfo);
                                    Log.d("CheckAPkCpu", "CheckAPkCpu/subscribe(),notInstallAppNotice installing = " + installing);
                                    if (!installing) {
                                        ThreadPool.mainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //检测64位时确认需要下载
                                                showNotInstalledDialog(activity, appInfo);
                                            }
                                        });
                                    }
                                    observer.onComplete();
                                    return;
                                }
                                //选择更新助手
                                UpdateAssistanceHelper assistantHelper = viewModel.getMasterManager();
                                // An assistant update prompt ends this launch, but only for an APK
                                // that exists and supports 64-bit.
                                if (apkExist && PlatSdkHelper.isSupport64Bit(activity, appInfo.getPath())
                                        && assistantHelper != null && assistantHelper.showUpdateIfNeeded()) {
                                    Log.d("CheckAPkCpu", "CheckAPkCpu/subscribe(),updateAssistanceHelper appInfo getPath = " + appInfo.getPath());
                                    observer.onComplete();
                                    return;
                                }
                                //仅32位时，需要提示32位无法运行原因
                                if (apkExist && appExtra.getCpu() == 2 && !PlatSdkHelper.isSupport64Bit(activity, appInfo.getPath())) {
                                    int dialogStyle = R.style.theme_dialog_no_title2;
                                    ThreadPool.mainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UninstallDialog uninstallDialog = new UninstallDialog(activity, dialogStyle);
                                            uninstallDialog.setCallback(new BaseDialog.DialogCallback() {
                                                @Override
                                                public void onPositive(int extend, Message msg, int what) {
                                                    // Confirming posts the app on the
                                                    // "event_home_uninstall_app" bus; any uninstall is
                                                    // left to whatever observes that event.
                                                    LiveDataBus.getInstance().with("event_home_uninstall_app", GaltenorAppInfo.class).setValue(appInfo);
                                                }

                                                @Override
                                                public void onNegative(int extend, Message msg, int what) {

                                                }
                                            });
                                            if (!uninstallDialog.isShowing()) {
                                                uninstallDialog.show();
                                                uninstallDialog.setSecondaryVisible(false);
                                                String msg = SwipeResourceUtil.getString(activity, "dele32");
                                                uninstallDialog.setType(9);
                                                uninstallDialog.setMessage(msg);
                                            }
                                        }
                                    });
                                    observer.onComplete();
                                    return;
                                }
                                // Reached only after every check above passed.
                                observer.onNext(request);
                            }
                        }, new ChooseListener() {
                            @Override
                            public void onChoose(int choose) {
                                // Same 0/1 rule as the first listener, but with no report and no
                                // further checks.
                                if (choose == 0 || choose == 1) {
                                    observer.onComplete();
                                } else {
                                    observer.onNext(request);
                                }
                            }
                        }, appInfo);
                        return;
                    } else {
                        observer.onNext(request);
                    }
                } else if ((appInfo.isInstalled() || (appInfo.hasBeenInstalled() && !appInfo.isAppCompliant())) &&
                        ((appInfo.getDownloadStatus() != 11 && appInfo.getDownloadStatus() != 2 && appInfo.getDownloadStatus() != 4)
                                || (appInfo.isAppOversea() && !DownButtonHandler.getInstance().isDownNow(appInfo.buttonStatus)))
                        && !request.isShowDownOutside()) {
                    // 未完整安装 && 下载错误，提示安装中
                    // 未完整安装 && 正在下载，提示安装中
                    if (appInfo.downloadForUpdate) {
                        //更新不提示安装中
                        observer.onNext(request);
                        return;
                    }
                    ToastUtil.showToast(activity, R.string.gs_installing, Toast.LENGTH_LONG);
                    observer.onComplete();
                } else {
                    //没安装，走下载流程
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            viewModel.handleDownloadClick(appInfo);
                        }
                    });
                    observer.onComplete();
                }
            }
        };
    }

    /**
     * 提示游戏未安装
     */
    public static void showNotInstalledDialog(Context context, GaltenorAppInfo appInfo) {
        // A null context or an empty package name shows nothing.
        if (context == null) return;
        if (TextUtils.isEmpty(appInfo.getAppPackageName())) return;
        // A null path, or one that does not contain the process package name, gets the legal alert
        // dialog instead of the region-select dialog.
        if (appInfo.getPath() == null || (!appInfo.getPath().contains(ArchCompatManager.getInstance(context).getProcessPackageName()))) {
            VirtualDisplayInterceptor.showLegalAlertDialog(context, appInfo);

        } else {
            int systheme = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
            RegionSelectDialog regionSelectDialog =
                    new RegionSelectDialog(context, systheme, "add_native_game_new");
            // A one-element array so the positive callback can set 1, letting the dismiss listener
            // skip its "tapped outside" report after a confirm.
            int[] callMarketTimes = new int[]{0};
            regionSelectDialog.setCallback(new BaseDialog.DialogCallback() {
                @Override
                public void onPositive(int extend, Message msg, int what) {
                    // The app is also removed from the repository on dismiss, so it is removed
                    // whether or not the user confirms.
                    AppRepository.getInstance(context).removeApp(appInfo.appPackageName);
                    if (SwitchConfig.getInstance(context).loadNotShUser()) {
                        // Opens the detail page only when SwitchConfig's loadNotShUser returns
                        // true.
                        AppDetailActivity.start(context, appInfo.appPackageName, "");
                    }
                    callMarketTimes[0] = 1;
                    BiEventClick event = new BiEventClick();
                    event.current_page = "启动页";
                    event.dialog_name = "无游戏数据弹窗";
                    event.button_name = "弹窗确定（进入下一步）";
                    event.game_packagename = appInfo.appPackageName;
                    BiUploadHelper.getInstance().reportClick(event);
                }

                @Override
                public void onNegative(int extend, Message msg, int what) {

                }
            });
            regionSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppRepository.getInstance(context).removeApp(appInfo.appPackageName);
                    if (callMarketTimes[0] != 1) {
                        BiEventClick event = new BiEventClick();
                        event.current_page = "启动页";
                        event.dialog_name = "无游戏数据弹窗";
                        event.button_name = "点弹窗周边";
                        event.game_packagename = appInfo.appPackageName;
                        BiUploadHelper.getInstance().reportClick(event);
                    }
                }
            });
            regionSelectDialog.setCanceledOnTouchOutside(true);
            if (!regionSelectDialog.isShowing()) {
                Bundle data = new Bundle();
                data.putString("gameLib", appInfo.getAppPackageName());
                Message msg = new Message();
                // The result message carries what 22 and the package under "gameLib", matching the
                // dialog type set next.
                msg.what = 22;
                msg.obj = data;
                regionSelectDialog.setResultMessage(msg);
                regionSelectDialog.setType(22);
                String positiveText = ResourceUtil2.getString(context, "dialog_sure");
                String secondMsg = ResourceUtil2.getString(context, "please_download_import_game");
                String message = context.getString(R.string.not_install_app_notice);
                // Subtext, message and the download button are set after show(), and the
                // dialog-show event is reported only when this block runs.
                regionSelectDialog.show();
                regionSelectDialog.setSubText(secondMsg);
                regionSelectDialog.setMessage(message);
                regionSelectDialog.updateDownloadButtons(true, positiveText, "");
                BiEventDialogShow event = new BiEventDialogShow();
                event.current_page = "启动页";
                event.dialog_type = "弹窗";
                event.dialog_name = "无游戏数据弹窗";
                event.game_packagename = appInfo.appPackageName;
                BiUploadHelper.getInstance().reportDialogShow(event);
            }
        }
    }

    /**
     * Re-imports a game that is still installed on the device and returns true. It returns false
     * when the package is not on the device or any step throws, and the caller then shows the
     * not-installed dialog.
     */
    private boolean installFromLocalApp(Context context, GaltenorAppInfo appInfo) {
        try {
            if (PackageManagerHelper.getInstance(context).isAppInstalled(appInfo.getAppPackageName())) {
                // A broadcast on the action "<own package>.import.libname" carries the package to
                // import.
                Intent intent = new Intent(context.getPackageName() + ".import.libname");
                intent.putExtra("importLib", appInfo.getAppPackageName());
                context.sendBroadcast(intent);
                // Clearing the package from the shown keys lets SwitchStateHolder show its prompt
                // again after the re-import.
                SwitchStateHolder.INSTANCE.getShownKeys().remove(appInfo.getAppPackageName());
                HashMap<String, Boolean> copyApk = ImportParams.createCopyApkMap(context, appInfo.getAppPackageName(), false);
                // SmtServService gets the addApps action with import parameters: position 1, start
                // the app when done, and the copy-APK map built above.
                Intent smtService = new Intent("com.galtenor.kxqp.action.addApps");
                smtService.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                ImportParams params = new ImportParams();
                params.setPkgs(appInfo.getAppPackageName());
                params.setPosition(1);
                params.setStartApp(true);
                params.setCopyApkMap(copyApk);
                smtService.putExtra("importParams", params);
                context.startService(smtService);
                ToastUtil.showToast(context, context.getString(R.string.repairing));
                return true;
            }
        } catch (Exception e) {
            Log.e("CheckAPkCpu", "installFromLocalApp/ex:" + e);
        }
        return false;
    }


    /**
     * Dialog callbacks in the view model report the user's choice through this interface; both
     * this step and AutoImportWxFunction treat 0 and 1, or anything but 2, as ending the launch.
     */
    public interface ChooseListener {
        void onChoose(int choose);
    }
}
