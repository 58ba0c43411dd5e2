/*
 * Coordinates the work a launcher screen does around opening a game: compliance and tips dialogs
 * before launch, download-button clicks, proxy and region selection before start, app version
 * checks with update dialogs, and real-name submission. init binds the instance to one activity,
 * starts a background HandlerThread and registers a listener on an attached fragment; later calls
 * rely on that state, and onCleared releases it, disposes tracked Rx subscriptions and quits the
 * worker looper. Proxy work runs on the worker thread or the io pool, publishes a ProxyUiEvent
 * through LiveDataBus, may defer that publish to the acceleration completion callback, and
 * releases waiters through a CountDownLatch kept in LatchCache.
 */
package com.galtenor.kxqp.gs.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.LastAllProxyInfo;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.InstallResultcallBack;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.content.AppVersionRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.LegalAlertDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.UpdateProgressDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.guide.GuideHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.function.CheckApkCpuFunction;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.acl.ProxyUiEvent;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.ProxyIpInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.RegionSelectInterceptor;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.ApkInstallUtil;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DefaultGameHelper;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.TimestampFlag;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The activity reference is set only in init, and init returns early once it is set, so the
 * instance keeps serving the first activity that called init.
 */
public class LaunchViewModel extends ViewModel {
    private static final String TAG = "LaunchViewModel";
    /**
     * Bound to the main looper; its pending callbacks are removed in onCleared.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Handler on the LaunchWorkThread created in init. It is null until init runs, and once
     * onCleared quits its looper, anything posted to it is not run.
     */
    private Handler workHandler;
    /**
     * The activity passed to init; almost every method uses it as Context or dialog owner, so they
     * must be called after init.
     */
    private Activity activity;
    /**
     * Application context taken in init, used for toasts, preference reads and checks that need no
     * window.
     */
    private Context appContext;
    /** 管理页面各个状态并知道更新 */
    private final LaunchSettings proxyState = new LaunchSettings();

    /**
     * Fragment attached to the activity in init; onCleared removes dispatchListener from it, so
     * the two must stay paired.
     */
    private DispatchFragment dispatchFragment;
    /**
     * Shares proxyState with this class, so values written through setSelectedProxy and
     * setRegionId are visible to it.
     */
    private RoomNameChecker dispatchListener;

    /**
     * Guarded by synchronizing on the set itself, because addDisposable is public and can be
     * reached from other threads while onCleared iterates it.
     */
    private final Set<Disposable> disposables = new HashSet<>();
    /**
     * The single launch or compliance dialog; both show methods dismiss a visible one before
     * replacing the field, so only one of them is on screen from this view model.
     */
    private LegalAlertDialog launchDialog;
    /**
     * Dismissed and set to null by checkForceUpdateDialog once the installed version catches up
     * with the saved one.
     */
    private Dialog updateDialog;

    /**
     * A second call returns at once because activity is already set, so the worker thread,
     * fragment listener and helper are created only once per instance.
     */
    public void init(FragmentActivity appCompatActivity) {
        if (activity != null) {
            return;
        }
        activity = appCompatActivity;
        // Kept separately so callers that need no window do not have to reach through the
        // activity.
        appContext  = appCompatActivity.getApplicationContext();

        // The thread must be started before getLooper is read; HandlerThread.getLooper returns
        // null for a thread that is not alive.
        HandlerThread handlerThread = new HandlerThread("LaunchWorkThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        // The listener receives proxyState before it is added to the fragment, so it never runs
        // with the state unset.
        dispatchFragment = DispatchFragment.attach(appCompatActivity);
        dispatchListener = new RoomNameChecker();
        dispatchListener.setLaunchSettings(proxyState);
        dispatchFragment.addListener(dispatchListener);
        // Created with the activity; destroyed in onCleared and null before init.
        masterManager = new UpdateAssistanceHelper(activity);

        // The shared state starts disabled for each new binding.
        proxyState.setEnabled(false);
    }

    private UpdateAssistanceHelper masterManager;

    /**
     * Returns null when init has not run.
     */
    public UpdateAssistanceHelper getMasterManager() {
        return masterManager;
    }

    /**
     * The name is stored as proxyState's shared text and read back by getSelectedProxy.
     */
    public void setSelectedProxy(String name) {
        proxyState.setSharedText(name);
    }

    public String getSelectedProxy() {
        return proxyState.getSharedText();
    }

    /**
     * The region id is kept in proxyState's shared time field, where the dispatch listener can
     * read it.
     */
    public void setRegionId(long regionId) {
        proxyState.setSharedTime(regionId);
    }

    /**
     * Builds a new weak reference on every call; it holds null when init has not run.
     */
    public WeakReference<Activity> getContext() {
        return new WeakReference(activity);
    }

    /**
     * Everything added here is disposed in onCleared, so long-running subscriptions added through
     * this method stop when the view model is cleared.
     */
    public void addDisposable(Disposable disposable) {
        synchronized (disposables) {
            disposables.add(disposable);
        }
    }

    /**
     * Shows a full-screen dialog built from the layout named dialog_export_tips. The only action
     * wired is btn_confirm, which closes the dialog first and then calls the listener with the
     * clicked view and a null dialog, so the listener must not rely on its dialog argument.
     */
    private void showExportTipsDialog(CustomDialog.OnDialogButtonClickListener listener) {
        BaseLayoutDialog baseLayoutDialog = new BaseLayoutDialog(activity) {
            @Override
            protected void onContentReady(View contentView) {
                View btnConfirm = TextViewUtils.findView("btn_confirm", contentView);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the click to Tracker before the dialog's own handling.
                        Tracker.onClick(v);
                        dismiss();
                        listener.onClick4(v, null);
                    }
                });
            }

            @Override
            protected int getDialogWidth(WindowManager wm) {
                // Both width and height use MATCH_PARENT, so the layout covers the whole window.
                return WindowManager.LayoutParams.MATCH_PARENT;
            }

            @Override
            protected int getDialogHeight(WindowManager wm) {
                return WindowManager.LayoutParams.MATCH_PARENT;
            }

            @Override
            public String getLayoutName() {
                return "dialog_export_tips";
            }
        };
        // The transparent background is applied to the window after show, so the full-screen
        // layout is drawn without the default dialog background.
        baseLayoutDialog.show();
        baseLayoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0/*Color.TRANSPARENT*/));
    }
    /**
     * 展示启动app合规弹框
     *
     * @param info
     */
    public void showAppLaunchDialog(GaltenorAppInfo info, int dialogType, boolean isHideOwner) {
        // Chooses between launching at once, the export tips dialog and the LegalAlertDialog. A
        // direct launch needs the package to be allowed to open or exempt, and neither root state
        // nor a hidden owner. With export tips enabled, root state or a hidden owner shows the
        // tips dialog, whose confirm installs natively. In every other case the LegalAlertDialog
        // is built, wired and shown.
        Activity currentActivity = activity;
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        String pkgName = info.getAppPackageName();
        // Allowed to open per GameTypeHelper for this package; combined with the exempt check into
        // allow.
        boolean isDirectLaunch = gameTypeHelper.isAllowOpen(pkgName, appContext);
        boolean isFindGamePlugin = LegalAlertDialog.isExemptPackage(pkgName);
        boolean allow = isDirectLaunch || isFindGamePlugin;
        // Root state is dialogType 5 or any type with bit 0x10 set. Example: 17 gives 17 & 16 =
        // 16, so it counts; 6 gives 6 & 16 = 0 and is not 5, so it does not.
        boolean isRootState = dialogType == 5 || (dialogType & 0x10) == 16;
        if (allow && !isRootState && !isHideOwner) {
            Interceptor2.Request2 request = new Interceptor2.Request2.Builder()
                    .setViewModel(this)
                    .setAppInfo(info)
                    .build();
            // The request carries only this view model and the app info; launchWithStepB on the
            // activity's data model starts the launch.
            ActivityDataModel.getFromActivity(currentActivity).launchWithStepB(request);
        } else {
            // When allow is false but neither root state nor a hidden owner holds, this test fails
            // and the flow falls to the LegalAlertDialog branch with the caller's type.
            if (AppConfig.isExportTipsEnabled(currentActivity) && (isRootState || isHideOwner)){
                CustomDialog.OnDialogButtonClickListener btnClick = new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        installToNative(info);
                    }
                };
                showExportTipsDialog(btnClick);
            }else{
                // Any visible dialog is dismissed before the field is replaced, so it cannot be
                // left orphaned on screen.
                if (launchDialog != null && launchDialog.isShowing()) {
                    launchDialog.dismiss();
                }
                // A hidden owner without root state forces type 16; in root state the caller's
                // type is kept, so dialogType 5 stays 5.
                int finalDialogType = dialogType;
                if (!isRootState && isHideOwner) {
                    finalDialogType = 16;
                }
                launchDialog = new LegalAlertDialog(currentActivity, R.style.theme_dialog_no_title2, info, finalDialogType);
                // In root or hidden-owner mode the positive action installs the owner info
                // natively and reports the click. Otherwise every action except 4 launches, using
                // the app info held by the dialog rather than the captured info; action 6 also
                // reports the no-recheck click. launchDialog is read from the field at click time.
                launchDialog.setPositiveListener((action, ownerInfo) -> {
                    if (isRootState || isHideOwner) {
                        installToNative(ownerInfo);
                        BiUploadHelper.getInstance().reportClickWithAppInfo(null, null, "弹框页", "反外挂弹框", "反外挂", info);
                    } else if (action != 4) {
                        Interceptor2.Request2 request = new Interceptor2.Request2.Builder()
                                .setViewModel(this)
                                .setAppInfo(launchDialog.getAppInfo())
                                .build();
                        ActivityDataModel.getFromActivity(currentActivity).launchWithStepB(request);
                        if (action == 6) {
                            BiUploadHelper.getInstance().reportClickWithAppInfo(null, null, "弹框页", "重新检测合规性弹框", "不检测", info);
                        }
                    }

                });
                // Only type 6 gets a recheck action: it shows a loading dialog and calls
                // loadGameAttributes, which hides it and launches once attributes are pulled.
                if (dialogType == 6) {
                    launchDialog.setRecheckListener((action, ownerInfo) -> {
                        LoadingDialog loadingDialog = new LoadingDialog(currentActivity);
                        loadingDialog.showWithMessage(ResourceUtil2.getString(currentActivity, "requesting"));
                        loadGameAttributes(info, loadingDialog);
                        BiUploadHelper.getInstance().reportClickWithAppInfo(null, null, "弹框页", "重新检测合规性弹框", "重新检测", info);
                    });
                }
                // Type 16 while the package is still installing shows a wait toast and returns
                // before show; the new dialog stays in launchDialog without being displayed.
                if (finalDialogType == 16
                        && ApkInstallUtil.isInstalling(info.getAppPackageName())) {
                    ToastUtil.show(appContext,
                            String.format(ResourceUtil2.getString(appContext, "app_installing_doing_wait"), info.appName),
                            Toast.LENGTH_SHORT);
                    return;
                }

                // Shows only on a live activity and when the dialog is not already visible. The
                // reports follow show: statistics event 4 plus a dialog-show report for final type
                // 16, else a recheck dialog report for original type 6.
                if (!launchDialog.isShowing() && currentActivity != null && !currentActivity.isFinishing()) {
                    // updateInfo is applied with the final type, which may differ from the type
                    // given to the constructor only in value already passed there; the dialog is
                    // refreshed right before it appears.
                    launchDialog.updateInfo(info, finalDialogType);
                    launchDialog.show();
                    if (finalDialogType == 16) {
                        StatisticsManager2.getInstance().reportPackageEvent(appContext, 4, info.getAppPackageName());
                        BiUploadHelper.getInstance().reportDialogShow("反外挂弹框");
                    } else if (dialogType == 6) {
                        BiUploadHelper.getInstance().reportDialogShow("重新检测合规性弹框");
                    }
                }
            }
        }
    }

    /**
     * 展示游戏安全信息加载框
     *
     * @param callback 点击事件回调
     */
    public void showLegalAlertDialog(GaltenorAppInfo info, int dialogType, DialogUtil.Callback callback) {
        // Runs callback.onAction either at once or after the user confirms the LegalAlertDialog.
        // The immediate path is taken when start-page tips are allowed for the package or it is
        // exempt, when the dialog reports itself showing, or when the activity is null or
        // finishing. The dialog is built, and any visible one dismissed, even when the immediate
        // path is taken.
        Activity currentActivity = activity;
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        //检测设置里是否允许显示游戏安全信息弹窗
        String pkgName = info.getAppPackageName();
        boolean allow = gameTypeHelper.isStartPageTipsAllowed(pkgName, appContext)
                || LegalAlertDialog.isExemptPackage(pkgName);
        Log.d(TAG, "showLegalAlertDialog allow " + allow);
        if (launchDialog != null && launchDialog.isShowing()) {
            launchDialog.dismiss();
        }
        launchDialog = new LegalAlertDialog(currentActivity, R.style.theme_dialog_no_title2, info, dialogType);
        // If the close-notice checkbox is ticked on confirm, the package is marked as allowed, so
        // the next call for it takes the immediate path and skips the dialog.
        launchDialog.setPositiveListener((action, ownerInfo) -> {
            //判断"是否允许显示"检测框被勾选，是，则更新相应状态
            CheckBox cb = launchDialog.getCloseNoticeCheckBox();
            if (cb != null && cb.isChecked()) {
                gameTypeHelper.setStartPageTipsAllowed(pkgName, currentActivity, true);
            }
            // The callback runs on confirm whether or not the checkbox was ticked.
            callback.onAction();
        });
        if (allow || launchDialog.isShowing() || currentActivity == null || currentActivity.isFinishing()) {
            callback.onAction();
        } else {
            // The dialog is refreshed with the info and type before it is shown; the callback then
            // waits for the positive action.
            launchDialog.updateInfo(info, dialogType);
            launchDialog.show();
        }
    }

    /**
     * Pulls the attributes on an io thread, hides the loading dialog on the main thread, then
     * launches with a request that sets only the view model and app info. Errors are logged and
     * hide the loading dialog.
     * The subscription is tracked for onCleared.
     */
    public void loadGameAttributes(GaltenorAppInfo info, LoadingDialog loadingDialog) {
        Disposable disposable = Observable.just(info)
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<GaltenorAppInfo>() {
                    @Override
                    public void accept(GaltenorAppInfo appInfo) throws Exception {
                        // pullGameType runs synchronously on the io thread, so the loading dialog
                        // is hidden only after it returns; an exception here goes to the error
                        // consumer, which hides the dialog as well.
                        GameTypeHelper.getInstance().pullGameType(activity, GameAttrsRequest.Factory.create(activity, appInfo.getAppPackageName()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<GaltenorAppInfo>() {
                    @Override
                    public void accept(GaltenorAppInfo appInfo) throws Exception {
                        loadingDialog.hide();
                    }
                })
                .subscribe(new Consumer<GaltenorAppInfo>() {
                    @Override
                    public void accept(GaltenorAppInfo info) throws Exception {
                        // Unlike the dialog paths, this one calls launch rather than
                        // launchWithStepB; the activity comes from the request and the launch is
                        // skipped when it is null.
                        Interceptor2.Request2 request = new Interceptor2.Request2.Builder()
                                .setViewModel(LaunchViewModel.this)
                                .setAppInfo(info)
                                .build();
                        Activity currentActivity = request.getActivity();
                        if (currentActivity != null) {
                            ActivityDataModel.getFromActivity(currentActivity).launch(request);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only logged; no launch happens on error.
                        Log.e(TAG, "accept: ex = [ " + throwable + "]");
                        loadingDialog.hide();
                    }
                });
        // Tracked so onCleared disposes it; once disposed, neither the hide nor the launch runs.
        addDisposable(disposable);
    }

    /**
     * Runs on the io pool. Installation is attempted only when SplitInstallManager.checkExportable
     * accepts the name, path and package; otherwise nothing happens and nothing is reported to the
     * user here.
     */
    private void installToNative(GaltenorAppInfo info) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String path = info.getPath();
                String appPackageName = info.getAppPackageName();
                LogUtil2.d(TAG, "install to native: " + path + " appPackageName: " + appPackageName);
                boolean supportSplitInstall = SplitInstallManager.checkExportable(info.getAppName(), path, appPackageName, activity);
                if (supportSplitInstall) {
                    LogUtil2.d(TAG, "1 need split apk install");
                    ApkInstallUtil.installApp(activity, path, appPackageName, info.getAppName(), new InstallResultcallBack() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                // After a successful install the pending-import record for the
                                // package is refreshed with false; a failed install changes
                                // nothing.
                                GameTypeHelper.getInstance().refreshWaitForImportPkg(appContext, appPackageName, path, false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Dispatches on the download status number held by the app info. Statuses 4 and 2 toggle the
     * download through DownManager and report a resume or a pause; 11 and 12 show the obb
     * generating and obb error toasts; 0 starts a new download; 9 shows the already-downloaded
     * toast with the app name; any other value shows the installing toast.
     */
    public void handleDownloadClick(GaltenorAppInfo info) {
        final int status = info.getDownloadStatus();
        Log.e(TAG, "downloadStatus: " + status);
        if (status == 4) {
            DownManager.getInstance(activity).changeDownloadStatus(info);
            // A registered plugin returns after the status change, so only the reporting is
            // skipped for it.
            if (PluginUtil.isRegisteredPlugin(info.getAppPackageName())) return;
            BiUploadHelper.getInstance().onAppResume(activity.getApplicationContext(), info);
        } else if (status == 2) {
            DownManager.getInstance(activity).changeDownloadStatus(info);
            if (PluginUtil.isRegisteredPlugin(info.getAppPackageName())) return;
            BiUploadHelper.getInstance().onAppDownloadPause(activity.getApplicationContext(), info);
        } else if (status == 11) {
            Toast.makeText(activity, SwipeResourceUtil.getString(activity, "generating_obb"), Toast.LENGTH_SHORT).show();
        } else if (status == 12) {
            Toast.makeText(activity, SwipeResourceUtil.getString(activity, "generating_obb_error"), Toast.LENGTH_SHORT).show();
        } else if (status == 0) {
            StatisticsManager2.getInstance().reportEvent(activity, 41000, 2, "点击Icon");
            DefaultGameHelper.getInstance(activity).syncWithDefaultList(info);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    StatisticsManager2.getInstance().reportEvent(activity, 41000, 3, "点击下载");
                    AppController.prepareDownload(activity, info, "defaultGame", 0);
                }
            };
            ThirdPartyInterceptor plwInterceptor = new ThirdPartyInterceptor(activity, info, runnable);
            // The interceptor is run at once on the calling thread.
            plwInterceptor.run();
        } else if (status == 9) {
            ToastUtil.show(activity, ResourceUtil2.getString(activity, "tourist_play_already_down") + ":" + info.getAppName());
        } else {
            // Reached for every status not matched above.
            Toast.makeText(activity, ResourceUtil2.getString(activity, "installing_now"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Teardown order: the listener is detached so the fragment stops calling into this instance,
     * the helper is destroyed, every tracked subscription is disposed under the set's lock, then
     * both handler queues are cleared and the worker looper quit. The disposables set itself is
     * not emptied.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d(TAG, String.format("LaunchViewModel/onCleared:thread(%s)", Thread.currentThread().getName()));
        dispatchFragment.removeListener(dispatchListener);
        dispatchListener = null;
        if (masterManager != null) {
            masterManager.destroy();
        }
        synchronized (disposables){
            for (Disposable disposable : disposables) {
                disposable.dispose();
            }
        }
        mainHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        // After quit, runnables posted to workHandler by any method are not run.
        workHandler.getLooper().quit();
    }

    /**
     * Writes the launched game's info back to the app database on the io pool (the per-app
     * acceleration start, which chooses no proxy here).
     */
    public void updateAppInfo(GaltenorAppInfo info) {
        if (activity == null || info == null) {
            return;
        }
        // The io task captures the application context rather than the activity.
        final Context context = activity.getApplicationContext();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                AppRepository.getInstance(context).updateApp(info);
            }
        });
    }

    /**
     * Returns early without init, when the sp_disconnectioin flag in sp_total_info is on, when no
     * current city is set, or when the package is launchable. Otherwise it derives a state code:
     * for attribute-enabled packages it is the status stored for the city's id in ProxyConfig, 0
     * when missing; for others it is 2. Code 1 goes to the worker thread to check servers first;
     * any other code publishes immediately.
     */
    public void selectProxyBeforeStart(GaltenorAppInfo info) {
        final String pkgName = info.getAppPackageName();
        LogUtil2.e(TAG, "selectProxyBeforeStart appPackageName:" + pkgName);
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        //一键加速关闭时不切换代理
        boolean boolValue = Boolean.valueOf(SharedPrefsHelper.open(context, "sp_total_info")
                .getBoolean("sp_disconnectioin", false));
        if (boolValue) {
            return;
        }

        // A null city skips every later step, including the binding record.
        CityBean cityBean = GSUtil.getCurrentCityBean(context);

        if (cityBean != null) {
            if (GameTypeHelper.getInstance().isLaunchable(context, info.getAppPackageName())) {
                return;
            }
            int stateCode;
            if (GameTypeHelper.getInstance().isAttributeEnabled(context, pkgName)) {
                if (ProxyConfig.getInstance().getStatuses() != null && cityBean.getId() != null) {
                    // Example: statuses holding 1 for the current city's id give state 1 and the
                    // worker path; a missing key, a null map or a null city id give 0.
                    Integer integer = (Integer) ProxyConfig.getInstance().getStatuses().get(cityBean.getId());
                    stateCode = integer != null ? integer : 0;
                } else {
                    stateCode = 0;
                }
            } else {
                stateCode = 2;
            }

            LogUtil2.d(TAG, "selectProxyBeforeStart" + " appPackageName:" + pkgName + ", stateCode = " + stateCode);

            final int finalStateCode1 = stateCode;
            // The non-1 path runs on the calling thread. The event's toast is turned off when
            // apkFrom is 2. The runnable posts the event and records the proxy binding; it is
            // deferred to AccelerateManager's completion callback only when acceleration is
            // enabled and needed for this app, otherwise run at once.
            if (stateCode != 1) {
                ProxyUiEvent event = new ProxyUiEvent()
                        .select(context, finalStateCode1)
                        .setRegion(cityBean)
                        .setToast(true);
                if (info.apkFrom == 2) {
                    event.setToast(false);
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        LiveDataBus.getInstance().with(ProxyUiEvent.eventKey, ProxyUiEvent.class).postValue(event);
                        bindProxyAndApp(context, info.appPackageName);
                    }
                };
                if (AppConfig.isAccelerateEnabled(context)) {
                    if (AccelerateManager.needAccelerate(context, info)) {
                        AccelerateManager.getInstance().setCompletionCallback(runnable);
                    } else {
                        runnable.run();
                    }
                } else {
                    runnable.run();
                }
            } else {
                //正在检测服务器
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A latch is stored in LatchCache under the package only when no
                        // acceleration info exists, and counted down at the very end, after the
                        // event is posted or deferred, so code waiting on it resumes only after
                        // this selection. With acceleration info the latch is created but never
                        // published.
                        boolean hasAccelerateInfo = AccelerateManager.getInstance().hasAccelerateInfo(context, pkgName);
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        if (!hasAccelerateInfo) {
                            LatchCache.getInstance(activity).putLatch(pkgName, countDownLatch);
                        }

                        //切换到上次使用的代理区域
                        LastAllProxyInfo lastAllProxyInfo = loadLastAllProxyInfo(pkgName, activity);
                        //子线程，检测服务器后更新代理
                        LogUtil2.d(TAG, "selectProxyBeforeStart appPackageName:" + pkgName + " lastAllProxyInfo:" + lastAllProxyInfo);
                        // When the last game region cannot be loaded, loadLastAllProxyInfo leaves
                        // mGameReginBean null, no switch is attempted and only the event is
                        // published.
                        if (lastAllProxyInfo.mGameReginBean != null) {
                            boolean switchToDefault = false;
                            String id = null;
                            //如果用的是体验会员区域，并且当前不是会员，则切换到当前区域
                            if (lastAllProxyInfo.mGameReginBean.isTempUseVip == ReginBean.IS_TEMP_USE_VIP
                                    && !UserInfoHelper.getInstance().isVip(activity)) {
                                switchToDefault = true;
                                id =  cityBean.getId();
                                LogUtil2.d(TAG, "selectProxyBeforeStart appPackageName:" + pkgName + " commonArea:" + id);
                            }
                            if (switchToDefault) {
                                // Trial-VIP fallback: a region marked as temporary VIP for a user
                                // who is not VIP is switched to the current city id for both game
                                // and special areas, with availability checking on.
                                Request2 request = new Request2.RequestBuilder2()
                                        .setContext(activity)
                                        .setPkgName(pkgName)
                                        .gameCityId(id)
                                        .specialCityId(id)
                                        .switchGame(true)
                                        .switchSpecial(true)
                                        .switchLogin(true)
                                        .switchDownload(true)
                                        .saveGame(true)
                                        .saveSpecial(true)
                                        .checkAvailable(true)
                                        .loginArea(lastAllProxyInfo.dAreaBean)
                                        .downloadArea(lastAllProxyInfo.downloadAreaBean)
                                        .build();
                                long startSwitchTime = System.currentTimeMillis();
                                // The ip:port is read before switching so the end report can carry
                                // the endpoint that was replaced.
                                String ipAndPort = SharedPrefsHelper.open(activity, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
                                BiUploadHelper.getInstance().reportSwitchNode(activity,
                                        "是", "发起切换", null, null, 0, null, null, null,
                                        info != null ? info.appPackageName : null,
                                        null);
                                Response2 response = ProxyConfigHelper.getInstance(activity).switchProxyWithTakeProxyWithCheck(request);
                                // A null response skips only the end report; the start report has
                                // already been sent.
                                if (response != null) {
                                    SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(response.getGameConfigBean(), info, response.getState());
                                    BiUploadHelper.getInstance().reportSwitchNode(activity,
                                            "是", "结束切换", switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                                            (int) (System.currentTimeMillis() - startSwitchTime), switchProxyInfo.nodeId,
                                            switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, ipAndPort);
                                }
                            } else {
                                // Normal path: rebuilds the last game, special, login and download
                                // areas without forcing, then ProxyIpInterceptor checks the
                                // servers and returns the checked request.
                                Request2 request = new Request2.RequestBuilder2()
                                        .setContext(activity)
                                        .setPkgName(pkgName)
                                        .gameCityId(lastAllProxyInfo.cityGame)
                                        .specialCityId(lastAllProxyInfo.citySpecial)
                                        .specialRegion(lastAllProxyInfo.mSpecialReginBean)
                                        .specialLoginArea(lastAllProxyInfo.specialLoginAreaBean)
                                        .specialDownloadArea(lastAllProxyInfo.specialDownloadAreaBean)
                                        .gameRegion(lastAllProxyInfo.mGameReginBean)
                                        .forceGame(false)
                                        .forceSpecial(false)
                                        .switchGame(true)
                                        .switchSpecial(true)
                                        .switchLogin(true)
                                        .switchDownload(true)
                                        .saveGame(true)
                                        .saveSpecial(true)
                                        .checkAvailable(true)
                                        .loginArea(lastAllProxyInfo.dAreaBean)
                                        .downloadArea(lastAllProxyInfo.downloadAreaBean)
                                        .build();
                                Request2 response = new ProxyIpInterceptor().checkProxyServer(request);

                                boolean gameProxyRunning = true;
                                // Only with root is the running game proxy checked against the
                                // package and the last region's ip and port; without root the
                                // value stays true and cannot trigger a switch.
                                if (ProcessManager.rootEnabled) {
                                    gameProxyRunning = ProcessManager.isGameProxyRunning(activity, "11081", pkgName, lastAllProxyInfo.mGameReginBean != null ? lastAllProxyInfo.mGameReginBean.ip : null, lastAllProxyInfo.mGameReginBean != null ? lastAllProxyInfo.mGameReginBean.port : null, null, null, true, "");
                                }
                                LogUtil2.d(TAG, "selectProxyBeforeStart appPackageName:" + pkgName + " gameProxyRunning:" + gameProxyRunning + ", ipAvailableChange = " + response.isIpAvailableChange());
                                // Switches when the checked request reports an ip availability
                                // change, or with root when the proxy is not running. Example: no
                                // change, root on and proxy running means no switch and no
                                // reports.
                                if (response.isIpAvailableChange() || (ProcessManager.rootEnabled && !gameProxyRunning)) {
                                    long startSwitchTime = System.currentTimeMillis();
                                    String ipAndPort = SharedPrefsHelper.open(activity, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
                                    BiUploadHelper.getInstance().reportSwitchNode(activity,
                                            "是", "发起切换", null, null, 0, null, null, null,
                                            info != null ? info.appPackageName : null,
                                            null);
                                    int state = ProxyConfigHelper.getInstance(activity).switchProxyWithTakeProxy(response);
                                    // Success details come from the last game region together with
                                    // the returned state, and go into the end report with the
                                    // elapsed milliseconds.
                                    SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(lastAllProxyInfo.mGameReginBean, info, state);
                                    BiUploadHelper.getInstance().reportSwitchNode(activity,
                                            "是", "结束切换", switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                                            (int) (System.currentTimeMillis() - startSwitchTime), switchProxyInfo.nodeId,
                                            switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, ipAndPort);
                                }
                            }
                        }

                        // Same event and binding runnable as the immediate path; here acceleration
                        // enabled and needed are tested in one condition.
                        ProxyUiEvent event = new ProxyUiEvent()
                                .select(context, finalStateCode1)
                                .setRegion(cityBean)
                                .setToast(true);
                        if (info.apkFrom == 2) {
                            event.setToast(false);
                        }
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                LiveDataBus.getInstance().with(ProxyUiEvent.eventKey, ProxyUiEvent.class).postValue(event);
                                bindProxyAndApp(context, info.appPackageName);
                            }
                        };
                        if (AppConfig.isAccelerateEnabled(context) && AccelerateManager.needAccelerate(context, info)) {
                            AccelerateManager.getInstance().setCompletionCallback(runnable);
                        } else {
                            runnable.run();
                        }
                        if (!hasAccelerateInfo) {
                            // Released whether the runnable ran or was deferred.
                            countDownLatch.countDown();
                        }
                    }
                });
            }
        }
    }

    /**
     * Records, in the last_app_bind_proxy preferences, which endpoint the package was started
     * with: the current endpoint under the package name and the gp endpoint under the package name
     * plus "_gp". Each is written only if non-empty and split by ":" gives exactly two parts:
     * "host:443" is stored, while "host" or a value with more colons is skipped, leaving any
     * earlier binding in place.
     */
    private void bindProxyAndApp(Context context, String pkg) {
        String ipAndPort = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id")
                .getString("sp_key_config_vpn_ip_and_port", "");

        if (!TextUtils.isEmpty(ipAndPort)) {
            String[] ipAndPortArray = ipAndPort.split(":");
            if (ipAndPortArray.length == 2) {
                SharedPrefsHelper.open(context, "last_app_bind_proxy")
                        .putString3(pkg, ipAndPort);
                LogUtil2.d(TAG, "bindProxyAndAppNoSwitchProxy bind app and proxy: "
                        + pkg + " " + ipAndPort);
            }
        }

        String ipAndPortForGp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id")
                .getString("sp_key_config_vpn_id_and_port_for_gp", "");
        if (!TextUtils.isEmpty(ipAndPortForGp)) {
            String[] ipAndPortArray = ipAndPortForGp.split(":");
            if (ipAndPortArray.length == 2) {
                SharedPrefsHelper.open(context, "last_app_bind_proxy")
                        .putString3(pkg + "_gp", ipAndPortForGp);
                LogUtil2.d(TAG, "bindProxyAndAppNoSwitchProxy bind app and proxy: "
                        + pkg + " " + ipAndPortForGp);
            }
        }
    }

    /**
     * By default it follows the auto-connect setting from GSUtil; with the new game acceleration
     * flag on, it is true only when AccNodeStore has a selected city for the package. The switch
     * is posted to the worker thread only when that holds and GameTypeHelper does not treat the
     * package's main type as valid; otherwise nothing is done.
     */
    public void selectOptimalProxyBeforeStart(final GaltenorAppInfo info) {
        if (activity == null) {
            return;
        }
        Boolean autoConnectOptimalProxy = GSUtil.isAutoConnectOptimalProxy(activity);
        if (AbTestConfig.isNewGameAcc()) {
            autoConnectOptimalProxy = AccNodeStore.instance.getSelectedCity(info.getAppPackageName()) != null;
        }
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        int mainType = gameTypeHelper.getMainType(info.getAppPackageName());
        LogUtil2.d(TAG, "NEW_GAME_ACC" + " selectOptimalProxyBeforeStart autoConnectOptimal: " + autoConnectOptimalProxy);
        // autoConnectOptimalProxy is a Boolean unboxed in this condition.
        if (autoConnectOptimalProxy && !gameTypeHelper.isValidMainType(mainType)) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    switchOptimalProxy3(info.getAppPackageName());
                }
            });
        }
    }

    /**
     * Picks one of four strategies from two facts: whether acceleration info already exists for
     * the package, and whether the new game acceleration flag is on. Info and flag:
     * switchProxyResumeV2; info only: switchOptimalProxyResume2; flag only: switchProxyV2;
     * neither: switchOptimalProxyAllProcess. Runs on the worker thread.
     */
    private void switchOptimalProxy3(final String pkg) {
        LogUtil2.d(TAG, "switchOptimalProxy appPackageName:" + pkg);
        if (activity == null) {
            return;
        }
        if (AccelerateManager.getInstance().hasAccelerateInfo(activity, pkg)) {
            if (AbTestConfig.isNewGameAcc()) {
                switchProxyResumeV2(pkg);
            } else {
                switchOptimalProxyResume2(pkg);
            }
        } else {
            if (AbTestConfig.isNewGameAcc()) {
                switchProxyV2(pkg);
            } else {
                switchOptimalProxyAllProcess(pkg);
            }
        }
    }

    /**
     * Under the new scheme, resuming only re-applies the game proxy; it registers no latch and
     * publishes no event here.
     */
    private void switchProxyResumeV2(String pkg) {
        Log.d(TAG,"NEW_GAME_ACC" + " switchProxyResumeV2  pkg = " + pkg);
        ProxyConfigHelper.accGameProxy(activity, pkg, true, false);
    }

    /**
     * First-time path for the new scheme: registers a latch, applies the game proxy, then adjusts
     * the returned state before publishing. Both returns count the latch down.
     */
    private void switchProxyV2(String pkg) {
        Log.d(TAG,"NEW_GAME_ACC"+" switchProxyV2  pkg = " + pkg);
        boolean connectRequired = true;
        CountDownLatch countDownLatch = new CountDownLatch(1);
        LatchCache.getInstance(activity).putLatch(pkg, countDownLatch);
        InterceptorChain.Response2 response = ProxyConfigHelper.accGameProxy(activity, pkg, true, false);
        int state = response.getState();
        LogUtil2.d(TAG,"NEW_GAME_ACC"+" switchOptimalProxy:state" + response.getState());
        boolean flag64 = GameTypeHelper.getInstance().isFlag64(pkg, activity);
        // true ^ flag64 equals !flag64, so the toast is shown unless the package is flagged 64.
        boolean showToast = true ^ flag64;
        // Overrides apply in order, so later ones win: an excluded package becomes 1 with no
        // toast, no network becomes -3 with a toast, and a package without enabled attributes
        // becomes 2 unless it is launchable, which returns without publishing. Example: an
        // excluded package while offline ends as -3 with the toast shown.
        if (ProxyDelayService.excludedPackages.contains(pkg)) {
            showToast = false;
            state = 1;
        }
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            showToast = true;
            state = -3;
        }
        if (!GameTypeHelper.getInstance().isAttributeEnabled(activity, pkg)) {
            if (GameTypeHelper.getInstance().isLaunchable(activity, pkg)) {
                GSUtil.resetGoogleAccountIfNone();
                countDownLatch.countDown();
                return;
            }
            state = 2;
        }
        CityBean cityBean;
        // The region is the selected city from AccNodeStore when GameAttributesHelper says the
        // package accelerates, else a no-connection node.
        if (GameAttributesHelper.getInstance().isAccelerate2(activity, pkg)) {
            cityBean = AccNodeStore.instance.getSelectedCity(pkg);
        } else {
            cityBean = CityBean.buildNoConnectionNode(activity);
        }
        ProxyUiEvent event = new ProxyUiEvent();
        // connectRequired is true unless the state is 2 or -3.
        event.select(activity, state)
                .setRegion(cityBean)
                .setToast(showToast)
                .setPkgName(pkg)
                .setConnectRequired(!((state == 2) || (state == -3)) ? connectRequired : false);
        // Read from the repository; when null the event is still posted, and when apkFrom is 2 it
        // is not posted at all.
        GaltenorAppInfo appInfo = AppRepository.getInstance(activity).getAppByPackage(pkg);

        java.lang.Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (appInfo != null) {
                    LogUtil2.d(TAG, String.format("NEW_GAME_ACC/switchProxyV2:thread(%s)  pkg = %s,apkFrom = %d",
                            Thread.currentThread(), appInfo.getAppPackageName(), appInfo.apkFrom));
                    if (appInfo.apkFrom != 2) {
                        LiveDataBus.getInstance().with(ProxyUiEvent.eventKey, ProxyUiEvent.class).postValue(event);
                    }
                } else {
                    LiveDataBus.getInstance().with(ProxyUiEvent.eventKey, ProxyUiEvent.class).postValue(event);
                }
            }
        };

        // needAccelerate decides whether to defer; the latch is released right after in either
        // case, so a waiter can resume before a deferred event is posted.
        if (AccelerateManager.needAccelerate(appContext, appInfo)) {
            AccelerateManager.getInstance().setCompletionCallback(runnable);
        } else {
            runnable.run();
        }
        GSUtil.resetGoogleAccountIfNone();
        countDownLatch.countDown();
    }

    /**
     * Resume path for the old scheme, shaped like the worker branch of selectProxyBeforeStart but
     * using RegionSelectInterceptor, without the root check, and publishing no event. With no
     * loadable last game region it does nothing.
     */
    private void switchOptimalProxyResume2(String pkg) {
        LogUtil2.d(TAG, "switchOptimalProxyResume appPackageName:" + pkg);
        LastAllProxyInfo lastAllProxyInfo = loadLastAllProxyInfo(pkg, activity);
        LogUtil2.d(TAG, "switchOptimalProxyResume appPackageName:" + pkg + " lastAllProxyInfo:" + lastAllProxyInfo);
        if (lastAllProxyInfo.mGameReginBean != null) {
            boolean switchToDefault = false;
            String id = null;
            if (lastAllProxyInfo.mGameReginBean.isTempUseVip == ReginBean.IS_TEMP_USE_VIP
                    && !UserInfoHelper.getInstance().isVip(activity)) {
                switchToDefault = true;
                // The common area for a trial VIP region comes from GSUtil.getCommonAreaFromVip;
                // if it is empty the trial region is kept and the normal path runs instead.
                id = GSUtil.getCommonAreaFromVip(lastAllProxyInfo.mGameReginBean.id);
                LogUtil2.d(TAG, "switchOptimalProxyResume appPackageName:" + pkg + " commonArea:" + id);
                if (TextUtils.isEmpty(id)) {
                    switchToDefault = false;
                }
            }
            if (switchToDefault) {
                Request2 request = new Request2.RequestBuilder2()
                        .setContext(activity)
                        .setPkgName(pkg)
                        .gameCityId(id)
                        .specialCityId(id)
                        .switchGame(true)
                        .switchSpecial(true)
                        .switchLogin(true)
                        .switchDownload(true)
                        .saveGame(true)
                        .saveSpecial(true)
                        .checkAvailable(true)
                        .loginArea(lastAllProxyInfo.dAreaBean)
                        .downloadArea(lastAllProxyInfo.downloadAreaBean)
                        .build();
                long startSwitchTime = System.currentTimeMillis();
                String ipAndPort = SharedPrefsHelper.open(activity, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
                // App info is read only for the reports' package field; a null app gives a null
                // package there.
                GaltenorAppInfo appInfo = AppRepository.getInstance(activity).getAppByPackage(pkg);
                BiUploadHelper.getInstance().reportSwitchNode(activity,
                        "是", "发起切换", null, null, 0, null, null, null,
                        appInfo != null ? appInfo.appPackageName : null,
                        null);

                // A null response skips only the end report.
                Response2 response = ProxyConfigHelper.getInstance(activity).switchOptimalProxyResumeWithCheck(request);

                if (response != null) {
                    SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(response.getGameConfigBean(), appInfo, response.getState());
                    BiUploadHelper.getInstance().reportSwitchNode(activity,
                            "是", "结束切换", switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                            (int) (System.currentTimeMillis() - startSwitchTime), switchProxyInfo.nodeId,
                            switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, ipAndPort);
                }
            } else {
                Request2 request = new Request2.RequestBuilder2()
                        .setContext(activity)
                        .setPkgName(pkg)
                        .gameCityId(lastAllProxyInfo.cityGame)
                        .specialCityId(lastAllProxyInfo.citySpecial)
                        .specialRegion(lastAllProxyInfo.mSpecialReginBean)
                        .specialLoginArea(lastAllProxyInfo.specialLoginAreaBean)
                        .specialDownloadArea(lastAllProxyInfo.specialDownloadAreaBean)
                        .gameRegion(lastAllProxyInfo.mGameReginBean)
                        .forceGame(false)
                        .forceSpecial(false)
                        .switchGame(true)
                        .switchSpecial(true)
                        .switchLogin(true)
                        .switchDownload(true)
                        .saveGame(true)
                        .saveSpecial(true)
                        .checkAvailable(true)
                        .loginArea(lastAllProxyInfo.dAreaBean)
                        .downloadArea(lastAllProxyInfo.downloadAreaBean)
                        .build();
                // The switch and both reports happen only when the region check reports an ip
                // availability change.
                Request2 response = new RegionSelectInterceptor().checkProxyServer(request);
                if (response.isIpAvailableChange()) {
                    long startSwitchTime = System.currentTimeMillis();
                    String ipAndPort = SharedPrefsHelper.open(activity, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
                    GaltenorAppInfo appInfo = AppRepository.getInstance(activity).getAppByPackage(pkg);
                    BiUploadHelper.getInstance().reportSwitchNode(activity,
                            "是", "发起切换", null, null, 0, null, null, null,
                            appInfo != null ? appInfo.appPackageName : null,
                            null);

                    Response2 response2 = ProxyConfigHelper.getInstance(activity).switchOptimalProxyResume(response);
                    if (response2 != null) {
                        SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(response2.getGameConfigBean(), appInfo,response2.getState());
                        BiUploadHelper.getInstance().reportSwitchNode(activity,
                                "是", "结束切换", switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                                (int) (System.currentTimeMillis() - startSwitchTime), switchProxyInfo.nodeId,
                                switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, ipAndPort);
                    }
                }
            }
        }
    }

    /**
     * First-time path for the old scheme: registers a latch, loads the package's login and
     * download areas from its extra record when present, switches to the optimal proxy with
     * reports before and after, maps the chosen region back to a configured city, and publishes
     * like switchProxyV2.
     */
    private void switchOptimalProxyAllProcess(String pkg) {
        LogUtil2.d(TAG, "switchOptimalProxyAllProcess appPackageName:" + pkg);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        LatchCache.getInstance(activity).putLatch(pkg, countDownLatch);
        //优选代理
        AppExtraBean appExtra = AppRepository.getInstance(activity).getAppExtra(pkg);
        LoginAreaBean dAreaBean = null;
        DownloadAreaBean downloadAreaBean = null;
        if (appExtra != null) {
            dAreaBean = JsonUtil.parseLoginAreaBean(appExtra.getDArea());
            downloadAreaBean = JsonUtil.parseDownloadAreaBean(appExtra.getXArea());
        }
        long startSwitchTime = System.currentTimeMillis();
        String ipAndPort = SharedPrefsHelper.open(activity, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
        GaltenorAppInfo appInfo = AppRepository.getInstance(activity).getAppByPackage(pkg);
        BiUploadHelper.getInstance().reportSwitchNode(activity,
                "是", "发起切换", null, null, 0, null, null, null,
                appInfo != null ? appInfo.appPackageName : null,
                null);
        // The returned response is used without a null check, so switchOptimalProxy must return a
        // response for the rest to run.
        Response2 response = ProxyConfigHelper.getInstance(activity).switchOptimalProxy(
                pkg, true, dAreaBean, downloadAreaBean, false);
        ReginBean reginBean = response.getGameConfigBean();
        SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(reginBean, appInfo, response.getState());
        BiUploadHelper.getInstance().reportSwitchNode(activity,
                "是", "结束切换", switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                (int) (System.currentTimeMillis() - startSwitchTime), switchProxyInfo.nodeId,
                switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, ipAndPort);

        // The city defaults to GSUtil.getRegionBean and is replaced by the configured city whose
        // id equals the chosen region's id. Example: region id x2 with cities x1 and x2 selects
        // the second; no region or no match keeps the default.
        CityBean cityBean;
        String configStringCity = SharedPrefsHelper.open(activity, "sp_city_config").getString("sp_city_config", "");
        List<CityBean> allCityList = JsonUtil.parseCityBeans(configStringCity, true);
        cityBean = GSUtil.getRegionBean(activity);
        if (reginBean != null) {
            if (!ListUtil.isEmpty(allCityList)) {
                for (CityBean city : allCityList) {
                    if (TextUtils.equals(city.getId(), reginBean.id)) {
                        cityBean = city;
                        break;
                    }
                }
            }
        }

        // Same overrides as switchProxyV2: excluded becomes 1 without toast, offline becomes -3
        // with toast, disabled attributes return early when launchable, else 2. No package name is
        // set on this event.
        int state = response.getState();
        LogUtil2.d(TAG, "switchOptimalProxy:state" + response.getState());
        boolean flag64 = GameTypeHelper.getInstance().isFlag64(pkg, activity);
        boolean showToast = !flag64;
        if (ProxyDelayService.excludedPackages.contains(pkg)) {
            showToast = false;
            state = 1;
        }
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            showToast = true;
            state = -3;
        }
        if (!GameTypeHelper.getInstance().isAttributeEnabled(activity, pkg)) {
            if (GameTypeHelper.getInstance().isLaunchable(activity, pkg)) {
                GSUtil.resetGoogleAccountIfNone();
                countDownLatch.countDown();
                return;
            }
            state = 2;
        }
        ProxyUiEvent event = new ProxyUiEvent();
        event.select(activity, state)
                .setRegion(cityBean)
                .setToast(showToast)
                .setConnectRequired(state != 2 && state != -3);
        GaltenorAppInfo latestAppInfo = AppRepository.getInstance(activity).getAppByPackage(pkg);
        java.lang.Runnable runnable = new java.lang.Runnable() {
            @Override
            public void run() {
                if (latestAppInfo != null) {
                    LogUtil2.d(TAG, String.format("MainFragment/switchOptimalProxy:thread(%s)  pkg = %s,apkFrom = %d",
                            Thread.currentThread(), latestAppInfo.getAppPackageName(), latestAppInfo.apkFrom));
                    if (latestAppInfo.apkFrom != 2) {
                        LiveDataBus.getInstance().with(ProxyUiEvent.eventKey, ProxyUiEvent.class).postValue(event);
                    }
                } else {
                    LiveDataBus.getInstance().with(ProxyUiEvent.eventKey, ProxyUiEvent.class).postValue(event);
                }
            }
        };

        // Deferred or run at once, the latch is released right after.
        if (AccelerateManager.needAccelerate(appContext, latestAppInfo)) {
            AccelerateManager.getInstance().setCompletionCallback(runnable);
        } else {
            runnable.run();
        }
        GSUtil.resetGoogleAccountIfNone();
        countDownLatch.countDown();
    }

    /**
     * Always returns a non-null LastAllProxyInfo with gamePkg set. Fields are filled step by step
     * and the method stops at the first missing piece, so a null mGameReginBean means no usable
     * last game region. The game region needs ip, port, key and pwd; the special region and
     * special login and download areas are each added only when complete.
     */
    public static LastAllProxyInfo loadLastAllProxyInfo(String gamePkg, Context context) {
        LastAllProxyInfo lastAllProxyInfo = new LastAllProxyInfo();
        lastAllProxyInfo.gamePkg = gamePkg;

        //切换到上次使用的代理区域
        String configStringCity = SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", "");
        List<CityBean> allCityList = JsonUtil.parseCityBeans(configStringCity, true);
        allCityList = JsonUtil.filterCityList(context, allCityList);
        // The filtered city list is indexed by the saved previous region index; with 3 cities and
        // index 3 the bare object is returned.
        int position = GSUtil.getPreVpnRegionIndex(context);
        if (allCityList == null || allCityList.size() <= position) {
            return lastAllProxyInfo;
        }
        CityBean lastCityBean = allCityList.get(position);
        if (lastCityBean == null) {
            return lastAllProxyInfo;
        }

        // The saved game region JSON must have ip, port, key and pwd all non-empty; one empty
        // field returns before the login and download areas are read.
        SharedPrefsHelper preVpnConfig = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        ReginBean reginBean = JsonUtil.parseReginBean(preVpnConfig.getString("sp_key_config_vpn_game_all_info", ""));
        //判断之前使用的普通区域是否准备就绪
        if (reginBean == null
                || TextUtils.isEmpty(reginBean.ip)
                || TextUtils.isEmpty(reginBean.port)
                || TextUtils.isEmpty(reginBean.key)
                || TextUtils.isEmpty(reginBean.pwd)) {
            return lastAllProxyInfo;
        }
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(gamePkg);
        // Login and download areas come from the app's extra record when one exists; parse results
        // are stored as returned, possibly null.
        if (appExtraBean != null) {
            LoginAreaBean loginAreaBean = JsonUtil.parseLoginAreaBean(appExtraBean.getDArea());
            DownloadAreaBean downloadAreaBean = JsonUtil.parseDownloadAreaBean(appExtraBean.getXArea());
            lastAllProxyInfo.dAreaBean = loginAreaBean;
            lastAllProxyInfo.downloadAreaBean = downloadAreaBean;
        }

        String cityGame = lastCityBean.getId();
        lastAllProxyInfo.mGameReginBean = reginBean;
        lastAllProxyInfo.cityGame = cityGame;

        // citySpecial is read before the special region is checked but stored only when that
        // region is complete, so an incomplete one leaves both fields null.
        String citySpecial = GSUtil.getPreSpecialAreaId(context);
        //专属区域检测
        //判断之前使用的专属区域是否准备就绪
        reginBean = JsonUtil.parseReginBean(preVpnConfig.getString("sp_key_config_vpn_special_all_info", ""));
        if (reginBean != null
                && !TextUtils.isEmpty(reginBean.ip)
                && !TextUtils.isEmpty(reginBean.port)
                && !TextUtils.isEmpty(reginBean.key)
                && !TextUtils.isEmpty(reginBean.pwd)) {
            lastAllProxyInfo.mSpecialReginBean = reginBean;
            lastAllProxyInfo.citySpecial = citySpecial;
        }

        LoginAreaBean loginAreaBean = JsonUtil.parseLoginAreaBean(preVpnConfig.getString("sp_key_config_vpn_special_all_info_login", ""));
        // Special login and download areas each need their common part with ip, port, key and up;
        // an incomplete one is left null without affecting the game region.
        if (loginAreaBean != null && loginAreaBean.common != null
                && !TextUtils.isEmpty(loginAreaBean.common.ip)
                && !TextUtils.isEmpty(loginAreaBean.common.port)
                && !TextUtils.isEmpty(loginAreaBean.common.key)
                && !TextUtils.isEmpty(loginAreaBean.common.up)) {
            lastAllProxyInfo.specialLoginAreaBean = loginAreaBean;
        }

        DownloadAreaBean downloadAreaBean = JsonUtil.parseDownloadAreaBean(preVpnConfig.getString("sp_key_config_vpn_special_all_info_download", ""));
        if (downloadAreaBean != null && downloadAreaBean.common != null
                && !TextUtils.isEmpty(downloadAreaBean.common.ip)
                && !TextUtils.isEmpty(downloadAreaBean.common.port)
                && !TextUtils.isEmpty(downloadAreaBean.common.key)
                && !TextUtils.isEmpty(downloadAreaBean.common.up)) {
            lastAllProxyInfo.specialDownloadAreaBean = downloadAreaBean;
        }

        return lastAllProxyInfo;
    }

    /**
     * Starts an update install from apkUrl and, when the returned flag is enabled, shows the
     * progress dialog for the assistant process package or this app's package. An empty url
     * returns before installing; installUpdateWithResult runs before the activity check, so a null
     * or finishing activity still starts the install but shows no dialog.
     */
    public void updateApk2(String apkUrl, boolean isAssistant) {
        LogUtil2.i(TAG, "LaunchViewModel/updateApk() called with: thread = 【" + Thread.currentThread() + "】, url = 【" + apkUrl + "】");

        if (StringUtils.isEmpty(apkUrl)) {
            return;
        }

        TimestampFlag flag = ApkInstallUtil.installUpdateWithResult(activity, apkUrl, isAssistant);
        boolean canShow = false;
        // canShow ends true only for a live activity with flag.enabled; every other combination
        // returns without a dialog.
        if (!(activity == null || activity.isFinishing())) {
            if (!flag.enabled) {
                return;
            }
            canShow = true;
        }

        if (!canShow) {
            return;
        }
        // The dismiss listener is empty, so closing the dialog triggers nothing here.
        UpdateProgressDialog dialog = UpdateProgressDialog.newInstance(
                isAssistant ?
                        ArchCompatManager.getInstance(activity).getProcessPackageName() : activity.getPackageName())
                .setDismissListener(new UpdateProgressDialog.DismissListener() {
                    @Override
                    public void onDismissed(boolean positive) {
                    }
                });
        dialog.show();
    }

    /**
     * Dismisses the force-update dialog once the accelerator's version code reaches the saved
     * version for the replacement package. Example: installed 120 and saved 118 dismisses and
     * clears it; installed 0 keeps it. Any exception is printed and the dialog kept.
     */
    public void checkForceUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            try {
                int versionCode = ApkVersionInfo.getInstance(activity).getVersionCode(true); //获取游戏加速器版本
                int version = UpdateAssistanceHelper.getSavedVersion(activity,
                        GamePluginUtils.getReplacementPackageName(activity),
                        versionCode);
                Log.d(TAG, "onResume: forceUdateDialogOfAssistance " + versionCode + "\t" + version);
                //升级了，则隐藏
                if (versionCode > 0 && versionCode >= version) {
                    updateDialog.dismiss();
                    updateDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same check without forcing an update.
     */
    public void checkNewVersion(boolean isAssistant, boolean waiting) {
        checkNewVersion(isAssistant, waiting, false);
    }

    /**
     * Fetches version info on io; a null bundle completes without emitting. forceUpdateVersion
     * marks the bundle with showDialog "3" and the force flag; otherwise, for the assistant, a
     * missing assistant package is recorded for attribute requests. When waiting is false the
     * takeWhile drops the bundle, so only the fetch and its side effects happen. Delivered bundles
     * reach handleVersionResult2 through GuideHelper.runWhenReady.
     */
    public void checkNewVersion(boolean isAssistant, boolean waiting, boolean forceUpdateVersion) {
        Log.d(TAG, String.format("LaunchViewModel/checkNewVersion:thread(%s) isAassistant(%s) forceTake(%s)", Thread.currentThread().getName(), String.valueOf(isAssistant), String.valueOf(waiting)));
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Bundle>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                        //首先到服务器检测新版本
                        AppVersionRepository repository = new AppVersionRepository(activity);
                        Bundle bundle = repository.fetchNewVersion(isAssistant);
                        if (bundle != null) {
                            if (forceUpdateVersion) {
                                bundle.putString("showDialog", "3");
                                bundle.putBoolean("forceUpdateAssistForGame", true);
                            } else if (isAssistant) {
                                String movablePkg = PlatSdkHelper.findMissingAssistantApp(activity);
                                if (!TextUtils.isEmpty(movablePkg)) {
                                    GameAttributesHelper.setNeedRequestPkg(movablePkg);
                                }
                            }
                            emitter.onNext(bundle);
                        }
                        // Completion follows whether or not a bundle was emitted.
                        emitter.onComplete();
                    }
                })
                .takeWhile(new Predicate<Bundle>() {
                    @Override
                    public boolean test(Bundle bundle) throws Exception {
                        // A constant per call: true passes the one bundle, false ends the stream
                        // before the consumer.
                        return waiting;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Bundle>() {
                    @Override
                    public void accept(final Bundle bundle) throws Exception {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                handleVersionResult2(bundle);
                            }
                        };
                        //如果正在显示引导页，则缓存，然后等待
                        GuideHelper.getInstance().runWhenReady(activity, runnable);
                    }
                }, new ErrorConsumer());
        addDisposable(disposable);
    }

    /**
     * On the worker thread: skipped once has_need_show is false (default true). It fetches the
     * version and continues only if has_saved_before is true, then queues handling through
     * GuideHelper and clears has_need_show. If has_saved_before is false the flag stays set, so
     * the check repeats on the next resume.
     */
    public void showNewVersionOnResume() {
        Runnable runnableActual = new Runnable() {
            @Override
            public void run() {
                //是否需要触发弹窗
                SharedPrefsHelper sp = SharedPrefsHelper.open(activity, "sp_new_version_info");
                Boolean hasNeedShow = sp.getBoolean("has_need_show", true);
                Log.d(TAG, "showNewVersionOnResume: hasNeedShow = " + hasNeedShow);
                if (!hasNeedShow) {
                    return;
                }
                //首先到服务器检测新版本
                AppVersionRepository repository = new AppVersionRepository(activity);
                // The fetch runs before has_saved_before is read.
                final Bundle bundle = repository.fetchNewVersion(false);
                //是否保存了新版本
                Boolean hasSave = sp.getBoolean("has_saved_before", false);
                Log.d(TAG, "showNewVersionOnResume: hasSaved = " + hasSave);
                if (!hasSave) {
                    return;
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        handleVersionResult2(bundle);
                    }
                };
                GuideHelper.getInstance().runWhenReady(activity, runnable);
                //只需展示一次
                sp.putBoolean2("has_need_show", false);
            }
        };
        workHandler.post(runnableActual);
    }


    /**
     * For b64 == 1 with the assistant not ready it goes straight to updateApk2 with isAssistant
     * true. Otherwise the repository turns the bundle into a Message on io; a what of -1 ends the
     * stream with nothing shown, and any other message is dispatched on the main thread with a
     * callback that launches the chosen app.
     */
    private void handleVersionResult2(Bundle bundle) {
        LogUtil2.i(TAG, "LaunchViewModel/handleVersionResult() called with: thread = 【" + Thread.currentThread() + "】, bundle = 【" + bundle + "】");
        if (bundle == null) {
            return;
        }
        short b64 = bundle.getShort("b64", (short) 0);

        if (b64 == 1 && !AssistantAppManager.getInstance(activity).isAssistantReady()) {
            String apkUrl = bundle.getString("apkUrl");
            // b64 is already known to be 1 here, so isAssistant is always true on this path.
            boolean isAssistant = (bundle.getShort("b64") == 1);
            updateApk2(apkUrl, isAssistant);
            return;
        }

        Disposable disposable = Observable.just(bundle)
                .observeOn(Schedulers.io())
                .map(new Function<Bundle, Message>() {
                    @Override
                    public Message apply(Bundle bundle) throws Exception {
                        //在子线程处理版本升级返回
                        AppVersionRepository repository = new AppVersionRepository(activity);
                        // Runs on io because the repository may do blocking work; errors go to
                        // ErrorConsumer.
                        return repository.handleVersionResponse(bundle);
                    }
                })
                .takeWhile(new Predicate<Message>() {
                    @Override
                    public boolean test(Message message) throws Exception {
                        return message.what != -1;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Message>() {
                    @Override
                    public void accept(Message message) throws Exception {
                        VersionDialogCallback.Callback mCallback = new VersionDialogCallback.Callback<GaltenorAppInfo>() {

                            @Override
                            public void call(GaltenorAppInfo cpt) {
                                Interceptor2.Request2 request = new Interceptor2.Request2.Builder()
                                        .setViewModel(LaunchViewModel.this)
                                        .setAppInfo(cpt)
                                        .build();
                                Activity currentActivity = request.getActivity();
                                if (currentActivity != null) {
                                    ActivityDataModel.getFromActivity(currentActivity).launch(request);
                                }
                            }
                        };

                        // A null activity drops the message.
                        if (activity != null) {
                            ActivityDataModel.getFromActivity(activity)
                                    .dispatchMessage(message, new VersionDialogCallback(LaunchViewModel.this, mCallback));
                        }
                    }
                }, new ErrorConsumer());
        addDisposable(disposable);
    }

    /**
     * Returns MainHelper.handleHomeIntent's result; when the assistant changes, a waited assistant
     * version check is started.
     */
    public boolean showMasterDialog(Bundle bundle, CheckApkCpuFunction.ChooseListener listener) {
        return MainHelper.handleHomeIntent(activity, bundle, new MainHelper.AssistantStateCallback() {
            @Override
            public void onAssistantChanged() {
                checkNewVersion(true, true);
            }
        }, listener);
    }

    /**
     * With 32-bit enabled it behaves as showMasterDialog. Otherwise it returns false and answers
     * through chooseListener: when a move is needed and the accelerator switch is on it auto-moves
     * and reports 2; when needed and the switch is off it shows the install dialog and reports 0
     * on dismiss or failure; when not needed it reports 2. A null appBean reports nothing.
     */
    public boolean showGuideInstallDialog(Bundle bundle, CheckApkCpuFunction.ChooseListener listener, CheckApkCpuFunction.ChooseListener chooseListener, GaltenorAppInfo appBean) {
        if (SwitchConfig.getInstance(activity).is32BitEnabled()) {
            return MainHelper.handleHomeIntent(activity, bundle, new MainHelper.AssistantStateCallback() {
                @Override
                public void onAssistantChanged() {
                    checkNewVersion(true, true);
                }
            }, listener);
        } else {
            //游戏加速器总开关
            final boolean isGameAcceleratorSwitchEnabled = GamePluginUtils.isConfigEnabled(activity);
            //游戏是否配置了强制移动到加速器的属性
            boolean forceMoveToAssistant = false;
            if (appBean != null) {
                AppExtraBean extraBean = AppRepository.getInstance(activity)
                        .getAppExtra(appBean.appPackageName);
                Log.d(TAG, String.format("showGuideInstallB64DialogCheckSwitch/showGuideInstallCompatArchAssistantAppDialog:thread(%s) appExtraBean(%s)",
                        Thread.currentThread().getName(), extraBean));
                // A server install position of 1 forces the move to the assistant.
                if (extraBean != null && extraBean.getServerControlInstallPosition() == 1) {
                    forceMoveToAssistant = true;
                }
                boolean is32Bit = false;
                if (!TextUtils.isEmpty(appBean.path)) {
                    is32Bit = ApkUtil.is32Bit(appBean.path);
                }
                // This package name is never treated as 32-bit, whatever ApkUtil reports.
                if ("com.android.vending".equals(appBean.appPackageName)) {
                    Log.d(TAG, String.format("showGuideInstallB64DialogCheckSwitch/showGuideInstallCompatArchAssistantAppDialog:thread(%s) think com.android.vending is not only 32 bit", Thread.currentThread().getName()));
                    is32Bit = false;
                }

                AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(activity, appBean.getAppPackageName(), appBean.getUid());
                // dependOn64 is 2 when getDepend64 is 1, replaced by the cpu value when that is 2,
                // and 0 otherwise.
                int dependOn64 = appExtraBean.getDepend64() == 1 ? 2 : 0;
                if (appExtraBean.getCpu() == 2) {
                    dependOn64 = appExtraBean.getCpu();
                }
                boolean mayMoveToAssistant = GamePluginUtils.isInstallPositionExternal(activity, appBean.path, 0);

                Log.d(TAG, String.format("showGuideInstallB64DialogCheckSwitch/showGuideInstallCompatArchAssistantAppDialog:thread(%s) is32Bit(%s) isInAssistant(%s)",
                        Thread.currentThread().getName(), is32Bit, mayMoveToAssistant));
                boolean needMove = false;
                // A move is needed for a forced position, an empty path, a 32-bit apk or an
                // external install position; any one suffices.
                if (forceMoveToAssistant || dependOn64 == 1 || StringUtils.isEmpty(appBean.path)
                        || is32Bit || mayMoveToAssistant) {
                    needMove = true;
                }
                boolean showToInstallDialog = needMove && !isGameAcceleratorSwitchEnabled;
                boolean mayAutoMoveToAssistant = (needMove && isGameAcceleratorSwitchEnabled);
                if (mayAutoMoveToAssistant) {
                    PlatSdkHelper.autoMoveToAssistant(activity);
                }

                ArchCompatManager.getInstance(activity).is64Bit();
                Log.i(TAG, "showGuideInstallB64DialogCheckSwitch: context name is " + activity.getClass().getSimpleName());
                // The cast needs a FragmentActivity; any exception while showing is printed and
                // reported as choice 0, as a dismiss would be.
                if (showToInstallDialog) {
                    try {
                        DialogUtil.showInstallAssistantDialog((FragmentActivity) activity, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (chooseListener != null) {
                                    chooseListener.onChoose(0);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (chooseListener != null) {
                            chooseListener.onChoose(0);
                        }
                    }
                } else {
                    if (chooseListener != null) {
                        chooseListener.onChoose(2);
                    }
                }
            }
            return false;
        }
    }

    /**
     * 服务请求实名认证
     *
     * @param name
     * @param idNumber
     * @param runnable 请求成功回调
     */
    public void requestRealNameAuth(String name, String idNumber, Runnable runnable) {
        //子线程执行网络请求
        Runnable runnableCommit = new Runnable() {
            // Runs on the worker thread. Code 0 stores the values encrypted under USER_ keys when
            // isRealNameVerified holds and under DEVICE_ keys otherwise, with isAdult -1 when the
            // response has no data, then refreshes the dialogs, runs runnable on this worker
            // thread and posts real_name_state_change. A non-zero code reports failure with the
            // server message or a generic toast. A null response reports failure with code
            // Integer.MAX_VALUE. Exceptions are printed, so runnable does not run on error.
            @Override
            public void run() {
                try {
                    UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
                    ResponseData idResponse = GSUtil.verifyRealName(name, idNumber);
                    Log.e(TAG, "USER_VERIFY requestForRealNameAuthentication run: response:" + idResponse);
                    if (idResponse != null) {
                        int verifyCode = idResponse.code;
                        String verifyMsg = idResponse.msg;
                        int isAdult = -1;
                        if (idResponse.data != null) {
                            isAdult = ((RealNameInfo) idResponse.data).isAdult();
                        }
                        if (verifyCode == 0) {
                            // The key set is chosen by the current verification state, not by
                            // anything in the response.
                            if (userInfoHelper.isRealNameVerified(activity)) {
                                SharedPreferences preferences = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                                UserInfoHelper userInfo = UserInfoHelper.getInstance();
                                userInfo.putEncryptedInt(preferences, "USER_REAL_NAME_VERIFY", 1);
                                userInfo.putEncryptedString(preferences, "USER_REAL_NAME", name);
                                userInfo.putEncryptedString(preferences, "USER_ID_NUMBER", idNumber);
                                userInfo.putEncryptedInt(preferences, "USER_IS_ADULT", isAdult);
                            } else {
                                SharedPreferences preferences = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                                UserInfoHelper userInfo = UserInfoHelper.getInstance();
                                userInfo.putEncryptedInt(preferences, "DEVICE_ID_VERIFY", 1);
                                userInfo.putEncryptedString(preferences, "DEVICE_REAL_NAME", name);
                                userInfo.putEncryptedString(preferences, "DEVICE_ID_NUMBER", idNumber);
                                userInfo.putEncryptedInt(preferences, "DEVICE_IS_ADULT", isAdult);
                            }

                            //更新实名认证信息后，需即时刷新所有实名认证弹窗
                            RealNameAuthenticationDialogUtil.getInstance().sendRefreshBroadcast(activity);

                            runnable.run();
                            RxBus.getInstance().post("real_name_state_change");
                        } else {
                            // The failure handler gets the server's message and code before any
                            // toast is chosen.
                            RealNameAuthenticationDialogUtil.getInstance().onCommitFailed(activity, verifyMsg, verifyCode);
                            if (StringUtils.isEmpty(verifyMsg)) {
                                RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(activity,
                                        "启动页");
                            } else {
                                RealNameAuthenticationDialogUtil.getInstance().showToast(activity,
                                        "启动页", verifyMsg);
                            }
                        }
                    } else {
                        //提交失败
                        RealNameAuthenticationDialogUtil.getInstance().onCommitFailed(activity, "", Integer.MAX_VALUE);
                        RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(activity,
                                "启动页");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Posted to the worker thread, so it is not run once onCleared has quit the looper.
        workHandler.post(runnableCommit);
    }
}
