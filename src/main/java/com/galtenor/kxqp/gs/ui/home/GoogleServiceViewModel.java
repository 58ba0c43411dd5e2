package com.galtenor.kxqp.gs.ui.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.CacheItem;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.install.InstallResult;
import com.galtenor.kxqp.interceptor.Response2;
import com.galtenor.kxqp.gs.bean.InstallInfo;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.storage.RepairInstallManager;
import com.galtenor.kxqp.gs.download.GoogleAppInfo;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.function.ArchUpdateCompatFixer;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DeviceInfoBean;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.LogcatHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.model.GoogleAppDownloadInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppInfoUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives the check, download and install of the 11 Google plugin packages at plugin indexes 0–10.
 * Most work is posted to one background HandlerThread, and the UI observes snapshots through
 * stateLiveData.
 */
public class GoogleServiceViewModel extends ViewModel {

    private Context appContext;
    private Handler workHandler;

    /**
     * -1 = idle, 1 = install flow, 0 = update flow. It selects state 4 or 9 when a download
     * finishes and the filter in getUnFinishInstallList.
     */
    private int updateMode = -1;

    /**
     * Install queue: the head is the item being installed, and finishGoogleServiceInstallWork
     * removes it.
     */
    List<InstallInfo> waitForInstallList = new ArrayList<InstallInfo>();
    List<GoogleAppInfo> pluginList = new ArrayList<GoogleAppInfo>();
    private MutableLiveData<PluginState> stateLiveData = new MutableLiveData<>();
    private int needDownloadCount;
    private int installedCount;

    private DownManager downloadManager;
    private PluginState pluginState;
    private List<String> pendingPackageNames;
    /**
     * Shared by all plugins for progress-report throttling.
     */
    private long lastProgressTime = 0;

    /**
     * 检查是否正在执行
     */
    private boolean checkInProgress = false;

    /**
     * 失败的安装
     */
    private AtomicInteger failedInstallCount = new AtomicInteger(0);

    /**
     * Must be called before any other method; workHandler, downloadManager and pluginState stay
     * null until then.
     */
    public void initialize(Context context) {
        this.appContext = context.getApplicationContext();
        HandlerThread handlerThread = new HandlerThread("GoogleServiceViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.workHandler = new Handler(handlerThread.getLooper());
        this.downloadManager = DownManager.getInstance(appContext);
        this.pluginState = new PluginState();
        this.pluginState.prepareEnvironment = GSUtil.isPrepareEnvironmentResult(appContext, true);
    }

    public LiveData<PluginState> getStateLiveData() {
        return stateLiveData;
    }

    /**
     * Exceptions from startService, such as background-start restrictions on newer Android, are
     * caught and logged.
     */
    private void sendStatWithContext(Context context, int type, String string) {
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", type);
            intent.putExtra("sk1", string);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendStat(int type, String string) {
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", type);
            intent.putExtra("sk1", string);
            appContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendStatWithPosition(int type, String string, int position) {
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", type);
            intent.putExtra("pk2", position);
            intent.putExtra("sk1", string);
            appContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hops through ThreadPool.serial onto workHandler, so the check runs on the worker thread.
     * Without network, state 8 is sent only when some plugin is missing, but the toast always
     * shows.
     */
    public void getGoogleServiceInfo() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/getGoogleServiceInfo:thread(%s)", Thread.currentThread().getName()));
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean networkState = NetworkStateUtils.isNetworkAvailable(appContext);
                        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/getPluginDownInfo run:thread(%s) networkState(%s)",
                                Thread.currentThread().getName(), networkState));
                        if (networkState) {
                            PlatSdkHelper.checkAssistantAvailable(appContext, true);
                            checkRemoteInfo(appContext);
                        } else {
                            if (!PluginUtil.isAllPluginInstalled(appContext)) {
                                handleGooglePluginInfo(appContext, 8);
                            }
                            ToastUtil.show(appContext, ResourceUtil2.getString(appContext, "net_unusable"), 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only one check runs at a time; checkInProgress is cleared by the handle/reset paths. ret
     * codes: 0 = download info received, 2 = nothing to do, 4 = request failed, 8 = no network.
     * The loop stops at the first local plugin needing an update, so needUpdate means at least one
     * does.
     */
    private void checkRemoteInfo(Context context) {
        if (checkInProgress) {
            return;
        }
        // Each run starts a fresh failure counter, so failures from an earlier run don't count
        // toward the total of 11 in checkAllInstalled.
        failedInstallCount = new AtomicInteger(0);
        checkInProgress = true;
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/getRemoteInfo:thread(%s)", Thread.currentThread().getName()));

        boolean needUpdate = false;

        String[] pkgList = PluginUtil.getLocalPluginPackages();
        for (String pkg : pkgList) {
            GaltenorAppInfo galtenorAppInfo = GSUtil.getAppInfo(pkg, context);
            String path = null;
            if (galtenorAppInfo != null) {
                path = galtenorAppInfo.getPath();
            }
            needUpdate = PluginUtil.needUpdate(pkg, path, context, false);
            LogUtil2.d("GoogleServiceViewModel", "GoogleServiceViewModel/getRemoteInfo run: " + galtenorAppInfo + " path: " + path + " needUpdate: " + needUpdate);
            if (needUpdate) {
                break;
            }
        }
        boolean allPluginComplete = ArchCompatManager.getInstance(context).isCompatPrimary();
        boolean needFixGoogleApp = ArchUpdateCompatFixer.needFixGoogleApp(context);
        if (needFixGoogleApp) {
            clearGoogleAppInDatabase(context);
        }
        // Starts at 4, so a null result from requestDownloadInfo is reported as a network error.
        int ret = 4;
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/getRemoteInfo run:thread(%s) needUpdate(%s) allPluginComplete(%s) needFixGoogleApp(%s)", Thread.currentThread().getName(), needUpdate, allPluginComplete, needFixGoogleApp));


        if (needUpdate || !allPluginComplete || needFixGoogleApp) {
            if (NetworkStateUtils.isNetworkAvailable(context)) {
                // New list objects replace the old ones. A PluginState already sent still refers
                // to the previous lists.
                waitForInstallList = new ArrayList<InstallInfo>();
                pluginList = new ArrayList<GoogleAppInfo>();

                int[] retNums = new int[2];
                // wasInstall[i] is 1 when the package at plugin index i is not installed; the
                // array covers indices 0 to 10.
                int[] wasInstall = new int[11];
                for (int downloadType = 0; downloadType < 11; downloadType++) {
                    String packageName = PluginUtil.getPackageName(downloadType);
                    InstallInfo installInfo = new InstallInfo(packageName, downloadType);
                    GoogleAppInfo pluginBean = new GoogleAppInfo(packageName, downloadType);

                    pluginBean.installInfo = installInfo;
                    pluginList.add(pluginBean);

                    if (!PluginUtil.isGameInstalledByName(packageName)) {
                        wasInstall[downloadType] = 1;
                    } else {
                        wasInstall[downloadType] = 0;
                    }
                    Log.d("GoogleServiceViewModel", "GoogleServiceViewModel/getRemoteInfo run: Wait state: " + wasInstall[downloadType] + " pkg: " + PluginUtil.getPackageName(downloadType));
                }
                GoogleAppDownloadInfo result = GSUtil.requestDownloadInfo(wasInstall, context);

                BiUploadHelper.getInstance().reportClickSimple(null, null, null, "调用登录套件下载api", null);
                Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/getRemoteInfo run:thread(%s) result(%s)", Thread.currentThread().getName(), result));
                if (result != null) {
                    fillDownloadInfo(result, pluginList, wasInstall);
                    PluginUtil.classifyPlugins(context, pluginList, waitForInstallList, wasInstall, retNums);

                    Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/getRemoteInfo:thread(%s) beanList(%s) mWaitForInstallList(%s) installedNum(%s) downloadNum(%s)", Thread.currentThread().getName(), pluginList.size(), waitForInstallList.size(), retNums[0], retNums[1]));
                    PluginUtil.updatePluginStates(context, pluginList);
                    this.installedCount = retNums[0];
                    this.needDownloadCount = retNums[1];
                    applyVirtualDeviceInfo(context, result.virtualInfo);
                    ret = 0;
                }
            } else {
                ret = 8;
            }
        } else {
            checkGmsWork();
            ret = 2;
        }
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/getRemoteInfo:thread(%s) ret(%s)", Thread.currentThread().getName(), ret));

        boolean update = false;
        // Central control forces ret to 2 even after a successful fetch. That path skips
        // downloading and the stat below.
        if (PluginUtil.isCentralControlEnabled()) {
            if (PluginUtil.isCentralControlled(context)) {
                update = true;
            }
        }
        if (update) {
            ret = 2;
        }
        handleGooglePluginInfo(appContext, ret);

        // The stat is sent only for ret 0 or 4.
        if (ret != 2 && ret != 8) {
            sendPluginDownloadInfo(context);
        }
    }

    /**
     * Sets game type "7" on every Google package record in one transaction and writes them back
     * with insertApps.
     */
    private void markGameTypeForGoogleApps(Context context) {
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
                List<GaltenorAppInfo> needHandle = new ArrayList<>();
                for (GaltenorAppInfo google : allApps) {
                    if (PluginUtil.isGoogleCorePackage(google.getAppPackageName())) {
                        google.setGameType(String.valueOf(7));
                        needHandle.add(google);
                    }
                }
                AppRepository.getInstance(context).insertApps(needHandle);
            }
        });
    }

    /**
     * Removes the records of all 11 plugin packages in one transaction.
     */
    private void clearGoogleAppInDatabase(Context context) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/clearGoogleAppInDatabase:thread(%s)", Thread.currentThread().getName()));
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 11; i++) {
                    String pkg = PluginUtil.getPackageName(i);
                    AppRepository.getInstance(context).removeApp(pkg);
                }
            }
        });
    }

    /**
     * Repairs gms only when it is found not working. On a .b64 path the provider is asked. result
     * starts true, so no client, an unknown code or a RemoteException all count as working; only
     * result_code 0 forces a reinstall. Otherwise the PluginInfo file under gameplugins decides.
     */
    private void checkGmsWork() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/checkGmsWork:thread(%s)", Thread.currentThread().getName()));
        GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(appContext).getAppByPackage("com.google.android.gms");
        if (galtenorAppInfo != null) {
            boolean gmsWork;
            boolean isB64;
            String path = galtenorAppInfo.getPath();
            if (path.contains(".b64")) {
                boolean result = true;
                Context appContext = this.appContext;
                String packageName = ArchCompatManager.getInstance(appContext).getProcessPackageName();
                ContentProviderClient contentProviderClient = PlatSdkHelper.getFileProviderClient(appContext, packageName);
                // ContentProviderClient.call exists from API 17.
                if (contentProviderClient != null && Build.VERSION.SDK_INT >= 17) {
                    try {
                        Bundle bundle = contentProviderClient.call("check_app_data_lib_exist", "com.google.android.gms", null);
                        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/checkGmsWork:thread(%s) result(%s)", Thread.currentThread().getName(), bundle));
                        if (bundle != null) {
                            int resultCode = bundle.getInt("result_code", -1);
                            if (resultCode == 1) {
                                result = true;
                            } else if (resultCode == 0) {
                                result = false;
                            }
                        }
                    } catch (RemoteException e) {
                        result = true;
                        e.printStackTrace();
                    }
                }
                gmsWork = result;
                isB64 = true;
            } else {
                String gmsInstalledPath = PathUtil.getDataDir(appContext) + "/gameplugins/com.google.android.gms";
                final File gmsInstalledPersist = new File(gmsInstalledPath + "/PluginInfo");
                gmsWork = gmsInstalledPersist.exists();
                isB64 = false;
            }
            if (gmsWork) {
                return;
            }

            Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/checkGmsWork:thread(%s) reinstall gms apkPath(%s)",
                    Thread.currentThread().getName(), path));

            ToastUtil.show(appContext, "正在修复GMS", 1);
            int paramInt2 = isB64 ? 327682 : 65538;
            int result = GameLibManager.getInstance().installPlugin(0, path, paramInt2);
            InstallResult installResult = new InstallResult(appContext);
            installResult.handle("com.google.android.gms", path, result);
            // The success toast is shown only for result 1.
            if (result == 1) {
                ToastUtil.show(appContext, "GMS修复成功", 0);
            }
        }
    }

    /**
     * 发送统计信息
     */
    private void sendPluginDownloadInfo(Context context) {
        try {
            Boolean[] pluginInfo = PluginUtil.getPluginDownInfo(context);
            if (pluginInfo != null && pluginInfo.length > 0) {
                StringBuilder pluginInfoBuff = new StringBuilder();
                int length = pluginInfo.length;
                pluginInfoBuff.append("[");
                for (int i = 0; i < length; i++) {
                    Boolean boolValue = pluginInfo[i];
                    pluginInfoBuff.append(boolValue ? "1" : "0");
                    if (i == length - 1) {
                        pluginInfoBuff.append("]");
                    } else {
                        pluginInfoBuff.append("&");
                    }

                }
                String pluginInfoStr = pluginInfoBuff.toString();
                LogUtil2.d("GoogleServiceViewModel", "getPluginDownInfo: " + pluginInfoStr);
                sendStatWithContext(context, 105, pluginInfoStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored only when brand, device and model are all non-empty; name may be empty.
     */
    private void applyVirtualDeviceInfo(Context context, GoogleAppDownloadInfo.VirtualInfoData virtualInfoData) {
        if(virtualInfoData != null) {
            String virtualBrand = virtualInfoData.virtualBrand;
            String virtualDevice = virtualInfoData.virtualDevice;
            String virtualModel = virtualInfoData.virtualModel;
            String virtualName = virtualInfoData.virtualName;
            DeviceInfoBean deviceInfoBean = new DeviceInfoBean("","","","", virtualBrand, virtualDevice, virtualModel, virtualName);
            if (!StringUtils.isEmpty(deviceInfoBean.brand) && !StringUtils.isEmpty(deviceInfoBean.device) &&
                    !StringUtils.isEmpty(deviceInfoBean.model)) {
                SharedPrefsHelper helper = SharedPrefsHelper.getInstance(context, "sp_fake_device_info");
                helper.putString("sp_key_n_brand", deviceInfoBean.brand);
                helper.putString("sp_key_n_device", deviceInfoBean.device);
                helper.putString("sp_key_n_model", deviceInfoBean.model);
                helper.putString("sp_key_n_name", deviceInfoBean.name);
            }
        }
    }

    /**
     * Bits are tested in the order 2, 4, 8, so a value with several bits set takes the first
     * matching branch. ret 0 falls through to the plugin-list checks. Every branch clears
     * checkInProgress except the download-start branch, where it stays set until
     * checkAllInstalled, a network branch or a reset clears it.
     */
    private void handleGooglePluginInfo(Context context, int ret) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/handleGooglePluginInfo:thread(%s) ret(%s)", Thread.currentThread().getName(), ret));
        if ((ret & 2) == 2) {
            checkInProgress = false;
            GSUtil.setPrepareEnvironment(appContext,false);
            updateMode = -1;
            pluginState.checkState = 1;
            sendState(pluginState);
        } else if ((ret & 4) == 4) {
            checkInProgress = false;
            updateMode = 1;
            GSUtil.setPrepareEnvironment(appContext,true);
            pluginState.checkState = 0;
            sendState(pluginState);
            ToastUtil.show(context, ResourceUtil2.getString(appContext, "net_work_error"), 0);
        } else if ((ret & 8) == 8) {
            checkInProgress = false;
            updateMode = 1;
            GSUtil.setPrepareEnvironment(appContext,true);
            pluginState.checkState = 0;
            sendState(pluginState);
            ToastUtil.show(context, ResourceUtil2.getString(appContext, "net_unusable"), 0);
        } else if (pluginList != null && pluginList.size() == 11) {
            if (installedCount < 11) {
                // Start downloading
                LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/handleGooglePluginInfo:thread(%s) DOWNLOAD_START", Thread.currentThread().getName()));
                GSUtil.setPrepareEnvironment(appContext,true);
                pluginState.checkState = 3;
                sendState(pluginState);

                traceGoogleAppLogStart();
                startPrepareEnvironment();
            } else {
                checkInProgress = false;
                updateMode = -1;
                GSUtil.setPrepareEnvironment(appContext,false);
                pluginState.checkState = 1;
                sendState(pluginState);
            }
        } else {
            checkInProgress = false;
            pluginState.checkState = 0;
            GSUtil.setPrepareEnvironment(appContext,true);
            sendState(pluginState);
            updateMode = 1;
            ToastUtil.show(context, ResourceUtil2.getString(appContext, "net_work_error"), 0);
        }
    }

    /**
     * Posts a copy so later changes to pluginState on the worker thread cannot alter a value
     * already queued for the main thread. The copy is shallow: pluginList and pluginBean are still
     * the shared objects. setValue must run on the main thread, so the call goes through
     * ThreadPool.mainThread.
     */
    private void sendState(PluginState stateBean) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/sendState:thread(%s) state(%s), mContext(%s)", Thread.currentThread().getName(), stateBean, appContext));
        PluginState copyBean = new PluginState(stateBean);
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                stateLiveData.setValue(copyBean);
            }
        });
    }

    /**
     * 启动准备环境工作
     */
    private void startPrepareEnvironment() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/startPrepareEnvironment:thread(%s)", Thread.currentThread().getName()));
        pluginState.pluginList = pluginList;
        List<String> list = PluginUtil.getNativePlugins(appContext);
        if (list != null && list.size() > 0) {
            for (String pluginPkg : list) {
                LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/startPrepareEnvironment:thread(%s) pkg(%s)", Thread.currentThread().getName(), pluginPkg));
                InstallInfo installInfo = new InstallInfo();
                installInfo.isExternal = false;
                installInfo.installType = 2;
                installInfo.setPackageName(pluginPkg);
                if (waitForInstallList.size() > 0) {
                    waitForInstallList.add(1, installInfo);
                } else {
                    waitForInstallList.add(0, installInfo);
                }
            }
        }

        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/startPrepareEnvironment:thread(%s) mNeedDownloadNum(%s) mWaitForInstallList(%s)", Thread.currentThread().getName(), needDownloadCount, waitForInstallList.size()));

        // Downloads and the install of entries already in the queue can both start here.
        // Downloaded items join the queue later through downloadStateChangeInternal.
        if (needDownloadCount > 0) {
            updateMode = 1;
            downloadGoogleService();
        }
        if (waitForInstallList != null && waitForInstallList.size() > 0) {
            installGoogleService();
        }
    }

    /**
     * 下载谷歌插件
     */
    private void downloadGoogleService() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/downloadGoogleService:thread(%s)", Thread.currentThread().getName()));
        //先准备好更新的模式
        updateMode = 1;
        if (NetworkStateUtils.isWifiConnected(appContext)) {
            pluginState.prepareEnvironment = true;
            GSUtil.setPrepareEnvironment(appContext,true);
            pluginState.checkState = 2;
            sendState(pluginState);
            downloadGmsPlugin(pluginList);
        } else if (NetworkStateUtils.isMobileConnected(appContext)) {
            checkInProgress = false;
            pluginState.checkState = 16;
            sendState(pluginState);
        } else {
            checkInProgress = false;
            updateMode = -1;
            ToastUtil.show(appContext, appContext.getString(R.string.net_unusable), 0);
        }
    }


    /**
     * Only entries in state 1 or 7 are queued. Each one's database record gets game type 7 first.
     * A file already at savePath is deleted so the download starts from an empty target.
     */
    private void downloadGmsPlugin(List<GoogleAppInfo> list) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/downloadGmsPlugin:thread(%s) pluginList(%s)",
                Thread.currentThread().getName(), list.size()));
        if (list != null && list.size() > 0) {
            List<DownBean> downLoadList = new ArrayList<DownBean>();
            for (GoogleAppInfo pluginInfo : list) {
                if (pluginInfo.downloadState != 1 && pluginInfo.downloadState != 7) {
                    continue;
                }

                GaltenorAppInfo appInfo = AppRepository.getInstance(appContext).getAppByPackage(pluginInfo.packageName);
                if (appInfo != null) {
                    AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            GaltenorAppInfo google = AppRepository.getInstance(appContext).getAppByPackage(pluginInfo.packageName);
                            google.gameType = String.valueOf(7);
                            AppRepository.getInstance(appContext).updateApp(google);
                        }
                    });
                }

                DownBean downBean = toDownBean(pluginInfo);
                if (!TextUtils.isEmpty(downBean.filePath)){
                    File sdcardFileApk = new File(downBean.filePath);
                    if(sdcardFileApk.exists()){
                        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/downloadGmsPlugin:thread(%s) downloadFile(%s) exist(%s)",
                                Thread.currentThread().getName(), sdcardFileApk.getAbsolutePath(), sdcardFileApk.exists()));
                        sdcardFileApk.delete();
                    }
                }
                Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/downloadGmsPlugin:thread(%s) downBean(%s)", Thread.currentThread().getName(), downBean));
                downLoadList.add(downBean);
            }

            Log.e("GoogleServiceViewModel", "CHECK_DOWNLOAD downloadGmsPlugin downLoadList08");
            downloadManager.checkDownloads(downLoadList);
        }
    }

    /**
     * name is packageName plus b64Suffix, the key the download manager map is looked up by in
     * downloadAllPlugin and cancelPluginDownload.
     */
    private DownBean toDownBean(GoogleAppInfo pluginInfo) {
        DownBean downBean = new DownBean();
        downBean.downloadUrl = pluginInfo.downloadUrl;
        downBean.downloadUrl2 = pluginInfo.downloadUrl2;
        downBean.name = pluginInfo.packageName + pluginInfo.b64Suffix;
        downBean.packageName = pluginInfo.packageName;
        downBean.index = pluginInfo.index;
        downBean.type = pluginInfo.style;
        downBean.versionCode = pluginInfo.versioncode;
        downBean.filePath = pluginInfo.savePath;
        downBean.size = pluginInfo.size;
        downBean.md5 = pluginInfo.md5;
        downBean.threadNum = pluginInfo.threadNum;
        downBean.startPos = pluginInfo.startPos;
        downBean.endPos = pluginInfo.endPos;
        return downBean;
    }

    public void downloadStateChange(final int index, final int state) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/downloadStateChange:thread(%s), index(%s), state(%s)", Thread.currentThread().getName(), index, state));
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadStateChangeInternal(index, state);
            }
        });
    }

    /**
     * Indexes past the end of pluginList are ignored. Only state 1 is acted on. The entry becomes
     * 4 in install mode (updateMode 1) or 9 in update mode (updateMode 0).
     */
    private void downloadStateChangeInternal(int index, int state) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/downloadStateChangeInternal:thread(%s), index(%s), state(%s)", Thread.currentThread().getName(), index, state));
        if (pluginList == null || pluginList.size() <= index) {
            Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/downloadStateChangeInternal:invalid thread(%s), index(%s), state(%s)", Thread.currentThread().getName(), index, state));
            return;
        }
        GoogleAppInfo pluginBean = pluginList.get(index);
        Log.d("GoogleServiceViewModel", "GoogleServiceViewModel/downloadStateChangeInternal: index: " + index + " state: " + state + " pluginBean: " + pluginBean);
        if (state == 1) {

            try {
                int paramNetType;
                if (NetworkStateUtils.isWifiConnected(appContext)) {
                    paramNetType = 1;
                } else if (NetworkStateUtils.isMobileConnected(appContext)) {
                    paramNetType = 2;
                } else {
                    paramNetType = 3;
                }
                // Net type passed as position: 1 = Wi-Fi, 2 = mobile, 3 = neither.
                sendStatWithPosition(67,
                        pluginBean.packageName, paramNetType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (updateMode == 1) {
                pluginBean.downloadState = 4;
            } else if (updateMode == 0) {
                pluginBean.downloadState = 9;
            }
            pluginState.checkState = 7;
            pluginState.pluginBean = pluginBean;
            sendState(pluginState);

            InstallInfo stateBean = pluginBean.installInfo;
            // The added flag and the contains check keep a repeated callback from queueing the
            // same item twice. installGoogleService installs the queue head, which is not
            // necessarily this item.
            boolean hasSameBean = pluginBean.added;
            if (waitForInstallList.contains(stateBean) || hasSameBean) {
                Log.d("GoogleServiceViewModel", "GoogleServiceViewModel/downloadStateChangeInternal: final already added or in mWaitForInstallList.size : " + waitForInstallList.size() + " added: " + hasSameBean + ", bean = " + stateBean + " pluginBean: " + pluginBean);
            } else {
                Log.d("GoogleServiceViewModel", "GoogleServiceViewModel/downloadStateChangeInternal: final to add to mWaitForInstallList.size : " + waitForInstallList.size() + " added: " + hasSameBean + ", bean = " + stateBean + " pluginBean: " + pluginBean);
                pluginBean.added = true;
                waitForInstallList.add(stateBean);
                installGoogleService();
            }
        }
    }

    /**
     * Installs only the head of the queue. The next install is started from
     * finishGoogleServiceInstallWork, so installs run one at a time. The entry stays in the queue
     * until that method removes it.
     */
    private void installGoogleService() {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s)", Thread.currentThread().getName()));
        if (waitForInstallList == null || waitForInstallList.size() == 0) {
            Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:waiting empty return thread(%s)", Thread.currentThread().getName()));
            return;
        }
        String apkPath;
        InstallInfo stateBean = waitForInstallList.get(0);
        boolean isExternal = stateBean.isExternal;
        String packageName = stateBean.getPackageName();
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s), packageName(%s), stateBean(%s)", Thread.currentThread().getName(), packageName, stateBean));
        if (isExternal) {
            int index = stateBean.getIndex();
            GoogleAppInfo pluginInfo = pluginList.get(index);
            Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s) pluginBean(%s)", Thread.currentThread().getName(), pluginInfo));
            LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s) packageName(%s) path(%s)", Thread.currentThread().getName(), packageName, pluginInfo.savePath));
            // Type 8 resolves the path through resolveGamePath and falls back to the plugin apk
            // path when it is empty. Type 16 uses the path from the InitialData record, or "" when
            // there is none. savePath is updated so that later steps see the same path.
            if (stateBean.installType == 8) {
                apkPath = resolveGamePath(appContext, packageName);
                if (TextUtils.isEmpty(apkPath)) {
                    apkPath = PathUtil.getPluginPath(appContext, packageName);
                }
                pluginInfo.savePath = apkPath;
            } else if(stateBean.installType == 16) {
                GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(appContext).findAppInfo(-1, 0, packageName);
                if(galtenorAppInfo != null) {
                    apkPath = galtenorAppInfo.getPath();
                } else {
                    apkPath = "";
                }
                pluginInfo.savePath = apkPath;
            } else {
                apkPath = pluginInfo.savePath;
            }
            Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s) packageName(%s) apkPath(%s) exist(%s)", Thread.currentThread().getName(), packageName, apkPath, (!TextUtils.isEmpty(apkPath)) && (new File(apkPath)).exists()));
            addExternalGameToGrid(apkPath, packageName);
        } else {
            addNativeGameToGrid(packageName);
        }
    }

    /**
     * 解析出游戏安装的path路径
     * @param context context
     * @param packageName 包名
     * @return 安装路径
     */
    public String resolveGamePath(Context context, String packageName) {
        String apkPath = PathUtil.getPluginPath(context, packageName);
        PluginUtil.copyAssetJar(context, apkPath, PluginUtil.getJarName(packageName));
        return apkPath;
    }

    /**
     * 当前情境下添加external的游戏到grid中
     *
     * @param apkPath
     * @param apkPgkName
     */
    private void addExternalGameToGrid(String apkPath, String apkPgkName) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/addExternalGameToGrid:thread(%s) apkPgkName(%s) apkPath(%s)", Thread.currentThread().getName(), apkPgkName, apkPath));

        // 获取当前安装包对应的GameInfo
        CacheItem gameDetail = AppInfoUtil.toCacheItem(GSUtil.loadGameInfo(appContext, apkPgkName, apkPath, VersionManager.getInstance()));
        if(TextUtils.equals(apkPgkName, "com.android.providers.downloads")) {
            PackageInfo packageInfo = GameLibManager.getInstance().getPackageInfo(0, apkPgkName, 0);
            if(packageInfo != null) {
                String versionName = packageInfo.versionName;
                if(!TextUtils.isEmpty(versionName) && !versionName.contains("zm")) {
                    PlatSdk.getInstance().resetAppState(appContext, apkPgkName, 0);
                }
            }
        }

        addToGridView(gameDetail, 0, 0);
    }

    /**
     * 当前情境下添加native的游戏到grid中
     *
     * @param apkPgkName
     */
    private void addNativeGameToGrid(String apkPgkName) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/addNativeGameToGrid:thread(%s) packageName(%s)", Thread.currentThread().getName(), apkPgkName));
        CacheItem gameDetail = AppInfoUtil.toCacheItem(GSUtil.loadNativeGameInfo(appContext, VersionManager.getInstance(), apkPgkName));
        addToGridView(gameDetail, 0, 1);
    }

    /**
     * 添加app 到grid 中
     *
     * @param gameDetail
     * @param uid
     * @param plugin
     */
    private void addToGridView(CacheItem gameDetail, int uid, int plugin) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/addToGridView:thread(%s), gameDetail(%s)", Thread.currentThread().getName(), gameDetail));
        VersionManager.getInstance().setContext(appContext);
        if (gameDetail != null) {
            installPackage(gameDetail.packageName, gameDetail.apkPath, plugin, uid);
        }
    }

    /**
     * Ends with state 6 and finishGoogleServiceInstallWork whether or not the install succeeded,
     * which is what advances the queue. An early return on a null appContext leaves the queue
     * unadvanced. plugin 0 takes the external path (install4); any other value takes the native
     * path (install3). A result greater than 0 counts as success.
     */
    private void installPackage(String packageName, String apkPath, int plugin, int uid) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s) packageName(%s) apkPath(%s) plugin(%s) uid(%s)",
                Thread.currentThread().getName(), packageName, apkPath, plugin, uid));
        if(appContext == null) {
            return;
        }
        int installPosition = 0;
        ArchCompatManager compatManager = ArchCompatManager.getInstance(appContext);
        // In the secondary compat mode the install position is -1 instead of 0.
        if (compatManager.isCompatSecondary()) {
            installPosition = -1;
        }
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s) installPosition(%s)", Thread.currentThread().getName(), installPosition));
        boolean successInstall = false;

        int result = -1;
        String model = "1/3:" + packageName;
        if (plugin == 0) {
            sendStat(96, packageName);
            BiUploadHelper.getInstance().reportPluginInstallState(appContext, false, false, null, "三步安装", model, 0);
            LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s) tripleStepInstall(true)", Thread.currentThread().getName()));
            Response2 installResult = PlatSdk.getInstance().install4(appContext, null, apkPath,
                    true, 0, false, installPosition,
                    2097152);
            int result2 = installResult.resultCode;
            Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s) EXTERNAL_PLUGIN pkgName(%s)" +
                            " result(%s), timeDuration(%s), apkPath(%s)",
                    Thread.currentThread().getName(), packageName, result2, installResult.timeDuration, apkPath));
            successInstall = result2 > 0 ? true : false;

            if (successInstall) {
                BiUploadHelper.getInstance().reportPluginInstallState(appContext, true, false, null, "三步安装", model, installResult.timeDuration);
                SharedPrefsHelper helper = SharedPrefsHelper.getInstance(appContext, "extractInfo");
                helper.putBoolean("sp_key_google_service_pkg_compile_speedprofile_" + packageName, true);
                Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s) INSTALL_PKG_AOT_COMPILE_SPEEDPROFILE finish", Thread.currentThread().getName()));
                sendStat(68, packageName);
            } else {
                // failedInstallCount feeds the sum checked in checkAllInstalled against the total
                // of 11.
                failedInstallCount.incrementAndGet();
                StatisticsManager2.getInstance().reportInstallFailed(appContext, packageName);        //安装失败统计
                sendStatWithPosition(75, packageName, result2);

                if (failedInstallCount.get() == 0) {
                    BiUploadHelper.getInstance().reportPluginInstallState(appContext, true, true, String.valueOf(result2) + ":" + apkPath, "三步安装", model, installResult.timeDuration);
                }
            }
            result = result2;
        } else {
            BiUploadHelper.getInstance().reportPluginInstallState(appContext, false, false, null, "三步安装", model, 0);
            Response2 installResult = PlatSdk.getInstance().install3(appContext, apkPath, false, uid, false, installPosition);
            int result2 = installResult.resultCode;
            successInstall = result2 > 0 ? true : false;
            Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/installGoogleService:thread(%s)" +
                            "  pkgName(%s), successInstall(%s), timeDuration(%s), apkPath(%s)",
                    Thread.currentThread().getName(), packageName, successInstall, installResult.timeDuration, apkPath));
            if (!successInstall) {
                failedInstallCount.incrementAndGet();
                PluginUtil.setImportNativeFailed(appContext, packageName, true);
                StatisticsManager2.getInstance().reportInstallFailed(appContext, packageName);        //安装失败统计

                if (failedInstallCount.get() == 0) {
                    BiUploadHelper.getInstance().reportPluginInstallState(appContext, true, true, String.valueOf(result2) + ":" + apkPath, "三步安装", "三步安装", installResult.timeDuration);
                }
            } else {
                BiUploadHelper.getInstance().reportPluginInstallState(appContext, true, false, null, "三步安装", "三步安装", installResult.timeDuration);
            }
            result = result2;
        }

        // After a successful install of the downloads provider, the process of the package at
        // plugin index 8 is killed.
        if (TextUtils.equals(packageName, "com.android.providers.downloads") && successInstall) {
            PlatSdk.getInstance().stopApp(appContext, PluginUtil.getPackageName(8), 0);
        }

        if (successInstall && TextUtils.equals(packageName, "com.exce.wv")) {
            PlatSdk.getInstance().onWebViewInstalled(appContext, packageName, 0);
        }

        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(appContext);
        if (successInstall) {
            if (plugin == 0) {
                CacheItem acr = AppInfoUtil.toCacheItem(GSUtil.loadGameInfo(appContext, packageName, apkPath, versionManager));
                GaltenorAppInfo galtenorAppInfo = AppInfoUtil.toAppInfo(appContext, acr);
                GamePluginUtils.savePluginInfo(appContext, galtenorAppInfo);
                versionManager.addApp(galtenorAppInfo, 0, false);
                PathUtil.savePluginPath(appContext, packageName, galtenorAppInfo.getPath());
            } else {
                CacheItem acr = AppInfoUtil.toCacheItem(GSUtil.loadNativeGameInfo(appContext, versionManager, packageName));
                versionManager.refreshApp(AppInfoUtil.toAppInfo(appContext, acr).getAppPackageName(), 0);
            }

            if (!RepairInstallManager.isRepairInstalled(appContext, packageName)) {
                GSUtil.onGoogleAppInstalled(packageName, appContext);
            }
            boolean vendingOrGms = PluginUtil.isVendingOrGms(packageName);
            LogUtil2.online("GoogleServiceViewModel", "installGoogleService vendingOrGms = " + vendingOrGms + ", pkgName = " + packageName);
            if (vendingOrGms) {
                GameAttributesHelper.getInstance().checkGameAttrs2(appContext, packageName);
            }
        } else {
            // A failed install stops the logcat capture and uploads it.
            traceGoogleAppLogStop(true);
        }
        if (TextUtils.equals(packageName, "com.mibelor.android.vending")) {
            GSUtil.markWebGoogleAvailable(appContext);
            LogUtil2.online("GoogleServiceViewModel", "web google available");
        }

        pluginState.checkState = 6;
        pluginState.packageName = packageName;
        sendState(pluginState);

        finishGoogleServiceInstallWork(result, packageName);
    }

    private void traceGoogleAppLogStart() {
        // 启动log记录
        try {
            LogcatHelper instance = LogcatHelper.getInstance(appContext);
            boolean mkdirSuc = instance.prepareFilesLogDir(appContext);
            Log.d("GoogleServiceViewModel", "traceGoogleAppLogStart: mkdirResult=" + mkdirSuc);
            if(mkdirSuc) {
                instance.start();
            } else {
                ToastUtil.show(appContext, appContext.getString(R.string.log_open_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after 1000 ms on workHandler. true uploads the log; false clears it.
     */
    private void traceGoogleAppLogStop(final boolean needUpload) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/traceGoogleAppLogStop:thread(%s) needUpload(%s)", Thread.currentThread().getName(), needUpload));
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 停止log记录
                try {
                    LogcatHelper.getInstance(appContext).stop();
                    if (needUpload) {
                        LogcatHelper.getInstance(appContext).upload(appContext);
                    } else {
                        LogcatHelper.getInstance(appContext).clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * 更新pluginbean 中的状态
     *
     * @param result
     * @param pkgName
     */
    private void finishGoogleServiceInstallWork(int result, String pkgName) {
        if(waitForInstallList == null) {
            return;
        }
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/finishGoogleServiceInstallWork:thread(%s) installedPkg(%s) installResult(%s), mWaitForInstallList.size(%s)",
                Thread.currentThread().getName(), pkgName, result, waitForInstallList.size()));
        InstallInfo stateBean = null;
        if (waitForInstallList.size() > 0) {
            InstallInfo installInfo = waitForInstallList.get(0);
            if (TextUtils.equals(installInfo.getPackageName(), pkgName) || TextUtils.isEmpty(pkgName)) {
                Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/finishGoogleServiceInstallWork:found thread(%s) installedPkg(%s) installResult(%s), mWaitForInstallList.size(%s)",
                        Thread.currentThread().getName(), pkgName, result, waitForInstallList.size()));
                waitForInstallList.remove(0);
                stateBean = installInfo;
            } else {
                for (Iterator<InstallInfo> it = waitForInstallList.iterator(); it.hasNext(); ) {
                    installInfo = it.next();
                    if (TextUtils.equals(installInfo.getPackageName(), pkgName)) {
                        it.remove();
                        stateBean = installInfo;
                        break;
                    }
                }
                Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/finishGoogleServiceInstallWork:not first installedPkg(%s) installResult(%s), mWaitForInstallList.size(%s), stateBean(%s)",
                        pkgName, result, waitForInstallList.size(), stateBean));
                if (stateBean == null) {
                    Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/finishGoogleServiceInstallWork:not found return now installedPkg(%s) installResult(%s), mWaitForInstallList.size(%s)",
                            pkgName, result, waitForInstallList.size()));
                    if (waitForInstallList.size() > 0) {
                        installGoogleService();
                    }
                    return;
                }
            }
            int index = stateBean.getIndex();
            if (index >= 0) {
                // Find pluginBean
                GoogleAppInfo pluginBean = pluginList.get(index);
                Log.d("GoogleServiceViewModel", "finishGoogleServiceInstallWork pluginBean: " + pluginBean);
                // 更新新app的状态
                if (TextUtils.isEmpty(pluginBean.type)) {
                    pluginBean.downloadState = result > 0 ? 6 : 11;
                    pluginState.checkState = 7;
                    pluginState.pluginBean = pluginBean;
                    sendState(pluginState);
                } else {
                    pluginBean.downloadState = result > 0 ? 10 : 11;
                    pluginState.checkState = 7;
                    pluginState.pluginBean = pluginBean;
                    sendState(pluginState);
                    pluginBean.installInfo.setNeedUpdate(false);
                    // Counts the entries that still need an update. Once none is left, the update
                    // mode ends and state 8 is sent.
                    int update = 0;
                    for (GoogleAppInfo pluginInfo2 : pluginList) {
                        if (pluginInfo2.installInfo.isNeedUpdate()) {
                            update++;
                        }
                    }
                    if (update == 0) {
                        updateMode = -1;
                        pluginState.checkState = 8;
                        sendState(pluginState);
                    }
                }
            }
            LogUtil2.d("GoogleServiceViewModel", "handleMessage stateBean stateBean installResult: " + result + " stateBean: " + stateBean);
            //尝试安装32位
            if (result == -4 && !PluginUtil.isSwitch2B64(appContext)) {
                tryRegressB32(stateBean);
            }

            Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/finishGoogleServiceInstallWork:final thread(%s) mWaitForInstallList(%s)",
                    Thread.currentThread().getName(), waitForInstallList.size()));
            if (waitForInstallList.size() > 0) {
                installGoogleService();
            } else {
                //安装完成，需要检测是否全部安装了
                checkAllInstalled();
            }
        }
    }

    /**
     * Code 1 means everything is installed and ends the run. Code 4 sends state 17 only when
     * finished plus failed equals 11, for example 9 finished + 2 failed. Any other code marks the
     * pending packages with game type 7, drops the queue and downloads, and restarts the full
     * check.
     */
    private void checkAllInstalled() {
        GoogleAppInstallState installState = getGoogleAppInstallState(appContext);
        int result = installState.code;
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/checkAllInstalled:thread(%s) googleAppInstallState(%s)", Thread.currentThread().getName(), installState));
        if (result == 1) {
            checkInProgress = false;
            if (updateMode == 1) {
                StatisticsManager2.getInstance().reportAllInstalled(appContext);
            }
            pluginState.prepareEnvironment = false;
            GSUtil.setPrepareEnvironment(appContext,false);
            pluginState.checkState = 9;
            sendState(pluginState);
            updateMode = -1;

            traceGoogleAppLogStop(false);
        } else if (result == 4) {
            int finishCount = installState.finishCount;
            if (finishCount + failedInstallCount.get() == 11) {
                pluginState.checkState = 17;
                sendState(pluginState);
            }
        } else {
            traceGoogleAppLogStop(true);
            ToastUtil.show(appContext, appContext.getString(R.string.environment_changed_and_reinstall_google_packages), 1);
            if(pendingPackageNames != null) {
                for(String pkg : pendingPackageNames) {
                    AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            GaltenorAppInfo google = AppRepository.getInstance(appContext).getAppByPackage(pkg);
                            google.gameType = String.valueOf(7);
                            AppRepository.getInstance(appContext).updateApp(google);
                        }
                    });
                }
                pendingPackageNames = null;
            }
            waitForInstallList.clear();
            cancelPluginDownload();
            // Cleared before getGoogleServiceInfo so that checkRemoteInfo does not skip the new
            // run.
            checkInProgress = false;
            getGoogleServiceInfo();
        }
    }

    /**
     * The same list instance is handed to checkPackages on every call, and checkAllInstalled reads
     * it afterwards. It is nulled there once handled.
     */
    private GoogleAppInstallState getGoogleAppInstallState(Context context) {
        if(pendingPackageNames == null) {
            pendingPackageNames = new ArrayList<>(11);
        }
        return ArchCompatManager.getInstance(context).checkPackages(pendingPackageNames);
    }

    /**
     * 尝试安装32位
     *
     * @param stateBean
     */
    private void tryRegressB32(InstallInfo stateBean) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/tryRegressB32:thread(%s)", Thread.currentThread().getName()));
        int index = stateBean.getIndex();
        if (index >= 0) {
            if (index < pluginList.size()) {
                GoogleAppInfo pluginBean = pluginList.get(index);
                if (pluginBean != null && !TextUtils.isEmpty(pluginBean.b64Suffix)) {
                    cancelPluginDownload();
                    waitForInstallList.clear();
                    checkInProgress = false;
                    getGoogleServiceInfo();
                    Log.d("GoogleServiceViewModel", "tryRegressB32 success");
                }
            }
        }
    }

    /**
     * Iterates over a copy of the key set, so removeDownload cannot change the set being walked.
     * Only downloads whose package maps to a plugin index are removed.
     */
    private void cancelPluginDownload() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/cancelPluginDownload:thread(%s)", Thread.currentThread().getName()));
        Map<String, DownBean> cloneMap = downloadManager.getDownloadBeanMap();
        Set<String> all = new HashSet<String>(cloneMap.keySet());
        for (String name : all) {
            DownBean downBean = cloneMap.get(name);
            if (downBean != null) {
                int index = PluginUtil.getPluginIndex(downBean.packageName);
                if (index >= 0) {
                    downloadManager.removeDownload(name);
                }
            }
        }
    }

    /**
     * 开始下载
     *
     * @param isUpdate is update
     */
    public void download(final boolean isUpdate) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/download:thread(%s) isUpdate(%s)", Thread.currentThread().getName(), isUpdate));
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                pluginState.isUpdate = isUpdate;
                pluginState.checkState = 5;
                sendState(pluginState);
                downloadGmsPlugin(pluginList);
            }
        });
    }

    private void checkGoogleServiceUpdate(Boolean instance, final List<GoogleAppInfo> serverGoogleAppPluginList,
                                          final ArrayList<VersionBean> localPluginBeanList) {
        checkGoogleServiceUpdateInternal(instance, serverGoogleAppPluginList, localPluginBeanList);
    }

    /**
     * Fewer than 11 server entries ends the check with state 10 and a gms/vending retry. An entry
     * needs an update only when the server version is higher, a URL is present and the local
     * file's md5 differs from the server md5.
     */
    private void checkGoogleServiceUpdateInternal(Boolean instance, final List<GoogleAppInfo> serverGoogleAppPluginList, final ArrayList<VersionBean> localPluginBeanList) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/checkGoogleServiceUpdate:thread(%s)", Thread.currentThread().getName()));
        if (serverGoogleAppPluginList == null || serverGoogleAppPluginList.size() < 11) {
            pluginState.checkState = 10;
            sendState(pluginState);
            retryInstallGmsAndVending();
            return;
        }

        // 需要升级的插件数量
        int needUpdateCount = 0;
        for (Integer index : PluginUtil.getAvailablePluginIndexes()) {
            VersionBean localPluginBean = localPluginBeanList.get(index);
            GoogleAppInfo serverPluginInfoAppPluginBean = serverGoogleAppPluginList.get(index);
            InstallInfo installInfo = serverPluginInfoAppPluginBean.installInfo;
            LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/checkGoogleServiceUpdateInternal:thread(%s) packageName(%s) serverBean(%s) localBean(%s)", Thread.currentThread().getName(), PluginUtil.getPackageName(index), installInfo.getVersioncode(), localPluginBean.getVersioncode()));
            boolean needUpdate = false;
            if (installInfo.getVersioncode() > localPluginBean.getVersioncode() && !TextUtils.isEmpty(installInfo.getDownUrl())) {
                needUpdate = true;
            }
            LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/checkGoogleServiceUpdateInternal:thread(%s) packageName(%s) needUpdate(%s)", Thread.currentThread().getName(), PluginUtil.getPackageName(index), needUpdate));
            if (needUpdate) {
                String fileMd5 = FileUtil.getFileMd5(localPluginBean.getPath());
                LogUtil2.d("GoogleServiceViewModel", "checkUpdateResponse: " + localPluginBean + " needUpdate: "
                        + needUpdate + ", md5 equals = "
                        + TextUtils.equals(fileMd5, installInfo.getMd5()));
                needUpdate = needUpdate && !TextUtils.equals(fileMd5, installInfo.getMd5());
            }
            installInfo.setNeedUpdate(needUpdate);
        }

        pluginState.pluginList = serverGoogleAppPluginList;
        if (serverGoogleAppPluginList.size() > 0) {
            // Indices 4, 5 and 6 are updated as a group. On API 29+, index 5's own flag is dropped
            // first, so it cannot trigger the group by itself. Index 4 is forced only below API
            // 26.
            InstallInfo serviceFrameworkInfo = serverGoogleAppPluginList.get(5).installInfo;
            InstallInfo googleServiceInfo = serverGoogleAppPluginList.get(6).installInfo;
            InstallInfo googleExcelianceInfo = serverGoogleAppPluginList.get(4).installInfo;
            if (Build.VERSION.SDK_INT >= 29) {
                serviceFrameworkInfo.setNeedUpdate(false);
            }
            //如果其中一个需要更新，那么其他两个即使不需要更新，也需要更新。
            if (serviceFrameworkInfo.isNeedUpdate() || googleServiceInfo.isNeedUpdate() || googleExcelianceInfo.isNeedUpdate()) {
                serviceFrameworkInfo.setNeedUpdate(true);
                googleServiceInfo.setNeedUpdate(true);
                if (Build.VERSION.SDK_INT < 26) {
                    googleExcelianceInfo.setNeedUpdate(true);
                }
                if (Build.VERSION.SDK_INT < 29) {
                    serviceFrameworkInfo.setNeedUpdate(true);
                }
            }

            for (int i = 0; i < serverGoogleAppPluginList.size(); i++) {
                InstallInfo stateBean = serverGoogleAppPluginList.get(i).installInfo;
                if (stateBean.isNeedUpdate()) {
                    needUpdateCount++;
                }
            }
        }
        LogUtil2.d("GoogleServiceViewModel", "checkUpdateResponse count:" + needUpdateCount + " instance:" + instance);
        // false only shows state 11 and waits for the UI; true sends state 12 and starts the
        // update at once. No updates in either case falls back to retryInstallGmsAndVending.
        if (!instance) {
            if (needUpdateCount == 0) {
                pluginState.checkState = 10;
                sendState(pluginState);
                LogUtil2.d("GoogleServiceViewModel", "start retryInstallGmsAndVending 2");
                retryInstallGmsAndVending();
            } else {
                traceGoogleAppLogStart();
                initUpdatePluginInfo(serverGoogleAppPluginList);
                pluginState.prepareEnvironment = true;
                GSUtil.setPrepareEnvironment(appContext, pluginState.prepareEnvironment);
                pluginState.checkState = 11;
                sendState(pluginState);
            }
        } else {
            if (needUpdateCount == 0) {
                pluginState.checkState = 10;
                sendState(pluginState);
                LogUtil2.d("GoogleServiceViewModel", "start retryInstallGmsAndVending 3");
                retryInstallGmsAndVending();
                return;
            }
            traceGoogleAppLogStart();
            initUpdatePluginInfo(serverGoogleAppPluginList);
            pluginState.prepareEnvironment = true;
            GSUtil.setPrepareEnvironment(appContext, pluginState.prepareEnvironment);
            pluginState.checkState = 12;
            sendState(pluginState);
            updateGooglePlugin();
        }
    }

    /**
     * Marks all 11 entries as external "update" entries. That type selects the update branch in
     * finishGoogleServiceInstallWork and the mode-0 filter in getUnFinishInstallList. Entries
     * needing an update get 8; the rest get 10.
     */
    private void initUpdatePluginInfo(List<GoogleAppInfo> serverGoogleAppPluginList) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/initUpdatePluginInfo:thread(%s)", Thread.currentThread().getName()));
        for (int i = 0; i < 11; i++) {
            GoogleAppInfo googleAppInfo = serverGoogleAppPluginList.get(i);
            InstallInfo installInfo = googleAppInfo.installInfo;
            String packageName = installInfo.getPackageName();
            installInfo.isExternal = true;
            googleAppInfo.index = i;
            googleAppInfo.packageName = packageName;
            googleAppInfo.currnetPos = 0;
            googleAppInfo.type = "update";
            googleAppInfo.group = PluginUtil.getPluginGroup(i);
            googleAppInfo.nativeOrExternal = true;
            if (installInfo.isNeedUpdate()) {
                PluginUtil.initUpdateInfo(appContext, googleAppInfo);
                googleAppInfo.downloadState = 8;
            } else {
                googleAppInfo.downloadState = 10;
            }
        }
    }

    /**
     * 尝试重试安装vending和gms
     */
    private void retryInstallGmsAndVending() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/retryInstallGmsAndVending:thread(%s)", Thread.currentThread().getName()));
        if (!GameUtil.isVmInitialized() || pluginState.prepareEnvironment) {
            return;
        }
        ArrayList<GaltenorAppInfo> appList = InitialData.getInstance(appContext).getAppInfos();
        if (null != appList && appList.size() > 0) {
            for (GaltenorAppInfo info : appList) {
                if (!StringUtils.isEmpty(info.getAppPackageName()) && (info.getAppPackageName().equals("com.google.android.gms") || info.getAppPackageName().equals("com.android.vending")) && info.getDownloadStatus() != 2 && GameLibManager.getInstance().findInstalledApp(info.getAppPackageName(), 0) == null) {
                    LogUtil2.d("GoogleServiceViewModel", "enter retryInstallGmsAndVending appinfo : " + info);
                    Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
                    intent.setComponent(new ComponentName(appContext.getPackageName(),
                            "com.galtenor.kxqp.SmtServService"));
                    Bundle bundle = new Bundle();
                    bundle.putString("pkg", info.getAppPackageName());
                    bundle.putString("apkPath", info.getPath());
                    bundle.putInt("installType", !TextUtils.isEmpty(info.getGameType()) && TextUtils.isDigitsOnly(info.getGameType()) ? Integer.parseInt(info.getGameType()) : 0);
                    intent.putExtra("bundle", bundle);
                    appContext.startService(intent);
                    LogUtil2.d("GoogleServiceViewModel", "retryInstallGmsAndVending appinfo : " + info);
                }
            }
        }
    }

    /**
     * Collects entries not in 6 or 10. Those the download manager already knows by name are
     * resumed and removed, so checkDownloads only receives downloads it does not have yet.
     */
    public void downloadAllPlugin() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/downloadAllPlugin:thread(%s)", Thread.currentThread().getName()));
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadManager == null) {
                    return;
                }
                if (pluginList == null || pluginList.size() <= 0) {
                    return;
                }

                //收集不是安装完成和下载完成的数据
                List<DownBean> notFinish = new ArrayList<DownBean>();
                for (GoogleAppInfo pluginInfo : pluginList) {
                    if (pluginInfo.downloadState != 6 && pluginInfo.downloadState != 10) {
                        notFinish.add(toDownBean(pluginInfo));
                    }
                }

                for (DownBean downbean : notFinish) {
                    LogUtil2.d("GoogleServiceViewModel", "start downBean1: " + downbean);
                }
                if (notFinish.size() <= 0) {
                    return;
                }
                Set<String> downLoadKeys = downloadManager.getDownloadBeanMap().keySet();
                for (ListIterator<DownBean> iterator = notFinish.listIterator(); iterator.hasNext(); ) {
                    DownBean downBean = iterator.next();
                    String name = downBean.name;
                    LogUtil2.d("GoogleServiceViewModel", "start downBean2: " + downBean);
                    if (downLoadKeys.size() > 0 && downLoadKeys.contains(name)) {
                        downloadManager.resumeDownload(name);
                        iterator.remove();
                    }
                }
                for (DownBean downbean : notFinish) {
                    LogUtil2.d("GoogleServiceViewModel", "start downBean3: " + downbean);
                }
                if (notFinish.size() > 0) {
                    Log.e("GoogleServiceViewModel", "CHECK_DOWNLOAD downloadAllPlugin downLoadList09");
                    downloadManager.checkDownloads(notFinish);
                }
            }
        });
    }

    /**
     * Only entries in state 11 (failed install) are scheduled for redownload.
     */
    public void reDownloadDelay() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/reDownloadDelay:thread(%s)", Thread.currentThread().getName()));
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadManager == null) {
                    return;
                }
                if (pluginList == null || pluginList.size() <= 0) {
                    return;
                }

                List<DownBean> notFinish = new ArrayList<DownBean>();
                for (GoogleAppInfo pluginInfo : pluginList) {
                    if (pluginInfo.downloadState == 11) {
                        notFinish.add(toDownBean(pluginInfo));
                    }
                }

                for (DownBean downbean : notFinish) {
                    LogUtil2.d("GoogleServiceViewModel", "start downBean1: " + downbean);
                }
                if (notFinish.size() <= 0) {
                    return;
                }

                for (DownBean downBean : notFinish) {
                    LogUtil2.d("GoogleServiceViewModel", "delayRedownLoad " + downBean.packageName);
                    downloadManager.restartDownload(downBean);
                }
            }
        });
    }

    /**
     * lastProgressTime is shared by all plugins, so at most one progress report per 60000 ms is
     * sent in total. The first callback reports at once, since the time starts at 0.
     */
    public void onDownloadProgressChange(int index, long size, long currentPosition) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if(pluginList != null && pluginList.size() > index) {
                    GoogleAppInfo innerpluginBean = pluginList.get(index);
                    // 每分钟最多上报一次下载进度
                    if (System.currentTimeMillis() - lastProgressTime > 1000 * 60) {
                        lastProgressTime = System.currentTimeMillis();
                        reportDownloadLog(innerpluginBean, null, null, 85);
                    }
                    innerpluginBean.size = size;
                    innerpluginBean.currnetPos = currentPosition;
                    pluginState.checkState = 13;
                    pluginState.pluginBean = innerpluginBean;
                    sendState(pluginState);
                } else {
                    Log.d("GoogleServiceViewModel", "onDownloadProgressChange: error " + index);
                }
            }
        });
    }

    /**
     * Format is [pkg/versioncode/size/pos/nettype/extra/size/detail]. An empty extraPart1 or size
     * is left out together with its slash, e.g. "[pkg/120/5000/2500/<type>/<detail>]".
     */
    private void reportDownloadLog(GoogleAppInfo innerpluginBean, String extraPart1, String size, int event) {
        StringBuilder downloadInfo = new StringBuilder();
        try {
            downloadInfo.append("[");
            downloadInfo.append(innerpluginBean.packageName);
            downloadInfo.append("/");
            downloadInfo.append(innerpluginBean.versioncode);
            downloadInfo.append("/");
            downloadInfo.append(innerpluginBean.size);
            downloadInfo.append("/");
            downloadInfo.append(innerpluginBean.currnetPos);
            downloadInfo.append("/");
            downloadInfo.append(NetworkStateUtils.getNetworkType(appContext));
            downloadInfo.append("/");
            if(!TextUtils.isEmpty(extraPart1)) {
                downloadInfo.append(extraPart1);
                downloadInfo.append("/");
            }
            if(!TextUtils.isEmpty(size)) {
                downloadInfo.append(size);
                downloadInfo.append("/");
            }
            downloadInfo.append(NetworkStateUtils.getNetworkDetail(appContext));
            downloadInfo.append("]");
            sendStat(event, downloadInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/cancelDownload:thread(%s)", Thread.currentThread().getName()));
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PluginUtil.needReinstall(appContext, pluginList)) {
                    cancelPluginDownload();
                    waitForInstallList.clear();
                    checkInProgress = false;
                    getGoogleServiceInfo();
                } else {
                    Intent intent = new Intent(appContext, SmtServService.class);
                    intent.setAction(appContext.getPackageName() + ".install.native.plugin");
                    appContext.startService(intent);
                }
            }
        });
    }

    /**
     * Runs on the calling thread. Mode 1 lists untyped entries not in 4 or 6. Mode 0 lists typed
     * entries not in 9 or 10. Any other mode returns an empty list.
     */
    public List<Integer> getUnFinishInstallList() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/getUnFinishInstallList:thread(%s)", Thread.currentThread().getName()));
        List<Integer> notFinish = new ArrayList<Integer>();
        if (updateMode == 1) {
            for (GoogleAppInfo pluginInfo : pluginList) {
                LogUtil2.d("GoogleServiceViewModel", "DOWN_CLICK filterUnFinished: " + pluginInfo);
                if (TextUtils.isEmpty(pluginInfo.type)) {
                    if (pluginInfo.downloadState != 4 && pluginInfo.downloadState != 6) {
                        notFinish.add(pluginInfo.index);
                    }
                }
            }
        } else if (updateMode == 0) {
            for (GoogleAppInfo pluginInfo : pluginList) {
                LogUtil2.d("GoogleServiceViewModel", "filterUnFinished: " + pluginInfo);
                if (!TextUtils.isEmpty(pluginInfo.type)) {
                    if (pluginInfo.downloadState != 9 && pluginInfo.downloadState != 10) {
                        notFinish.add(pluginInfo.index);
                    }
                }
            }
        }
        return notFinish;
    }

    /**
     * Pauses only downloads whose package maps to a plugin index.
     */
    public void pauseAllPlugin() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/pauseAllPlugin:thread(%s)", Thread.currentThread().getName()));
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, DownBean> downloadBeanMap = downloadManager.getDownloadBeanMap();
                Set<String> sets = downloadBeanMap.keySet();
                for (String key : sets) {
                    DownBean downBean = downloadBeanMap.get(key);
                    if (downBean != null) {
                        int index = PluginUtil.getPluginIndex(downBean.packageName);
                        if (index >= 0) {
                            downloadManager.pauseDownload(key, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * On Wi-Fi all needed updates download. On mobile, only the vending entry downloads, when it
     * has a size and URL; otherwise state 15 goes to the UI. With no network the update mode is
     * cleared.
     */
    public void updateGooglePlugin() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/updateGooglePlugin:thread(%s)", Thread.currentThread().getName()));
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkStateUtils.isWifiConnected(appContext)) {
                    doUpdate(pluginList);
                } else if (NetworkStateUtils.isMobileConnected(appContext)) {
                    if (touristUpdateDirectly(pluginList)) {
                        // 游客模式直接更新
                        doUpdateTourist(pluginList);
                    } else {
                        pluginState.checkState = 15;
                        sendState(pluginState);
                    }
                } else {
                    updateMode = -1;
                    ToastUtil.show(appContext, ResourceUtil2.getString(appContext, "net_unusable"), 0);
                }
            }
        });
    }

    private void doUpdateTourist(List<GoogleAppInfo> pluginList) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/doUpdateTourist:thread(%s)", Thread.currentThread().getName()));
        if (pluginList == null || pluginList.size() <= 0) {
            return;
        }

        List<GoogleAppInfo> downloadList = new ArrayList<>();
        for (GoogleAppInfo googleAppInfo : pluginList) {
            if (TextUtils.equals(googleAppInfo.packageName, "com.mibelor.android.vending")) {
                downloadList.add(googleAppInfo);
                break;
            }
        }
        pluginState.prepareEnvironment = true;
        GSUtil.setPrepareEnvironment(appContext, pluginState.prepareEnvironment);
        downloadGmsPlugin(downloadList);
    }

    /**
     * Side effect: marks the first qualifying vending entry with state 7, so downloadGmsPlugin
     * will pick it up.
     */
    private boolean touristUpdateDirectly(List<GoogleAppInfo> pluginList) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/touristUpdateDirectly:thread(%s)", Thread.currentThread().getName()));
        boolean tourist = false;
        for (int i = 0; i < pluginList.size(); i++) {
            GoogleAppInfo googleAppInfo = pluginList.get(i);
            boolean checkSize = googleAppInfo.size > 0;
            boolean checkDownloadUrl = !TextUtils.isEmpty(googleAppInfo.downloadUrl);
            boolean checkGpluginOrVending = TextUtils.equals(googleAppInfo.packageName, "com.mibelor.android.vending");
            if (checkSize && checkDownloadUrl && checkGpluginOrVending) {
                googleAppInfo.downloadState = 7;
                tourist = true;
                break;
            }
        }
        return tourist;
    }

    /**
     * Mode 0 makes finished downloads take state 9. download(true) is posted again to workHandler,
     * so it runs after this task returns.
     */
    private void doUpdate(List<GoogleAppInfo> pluginList) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/doUpdate:thread(%s)", Thread.currentThread().getName()));
        if (pluginList == null) {
            return;
        }

        updateMode = 0;
        for (int i = 0; i < pluginList.size(); i++) {
            if (pluginList.get(i).installInfo.isNeedUpdate()) {
                pluginList.get(i).downloadState = 7;
            }
        }
        pluginState.checkState = 14;
        sendState(pluginState);
        download(true);
    }

    /**
     * 再次刷新状态
     *
     * @param context context
     */
    public void resetAssistance(Context context) {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/resetAssistance:thread(%s)", Thread.currentThread().getName()));
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                if (workHandler == null) {
                    return;
                }
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!GameUtil.isVmInitialized()) {
                            PlatSdk.getInstance().initVM((Application) context.getApplicationContext());
                        }
                        boolean switch2B64 = PluginUtil.isSwitch2B64(context);
                        boolean existAssistant = GamePluginUtils.isAssistantInstalled(context);
                        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/resetAssistance run:thread(%s) switch2B64(%s) existAssistant(%s)",
                                Thread.currentThread().getName(), switch2B64, existAssistant));
                        if (switch2B64) {
                            Log.d("GoogleServiceViewModel", "resetAssistance b64");
                        } else if (existAssistant) {
                            Log.d("GoogleServiceViewModel", "resetAssistance return");
                            return;
                        } else {
                            Log.d("GoogleServiceViewModel", "resetAssistance b32");
                        }
                        boolean install = PluginUtil.isAssistantInstalled(context);
                        LogUtil2.d("GoogleServiceViewModel", "GoogleServiceViewModel resetAssistance install: " + install);
                        if (install) {
                            return;
                        }
                        // 重新下载一下
                        LogUtil2.d("GoogleServiceViewModel", "resetAssistance needInstall: ");
                        cancelPluginDownload();
                        waitForInstallList.clear();
                        checkInProgress = false;
                        markGameTypeForGoogleApps(context);
                        getGoogleServiceInfo();
                    }
                });
            }
        });
    }

    /**
     * 安装失败下载
     */
    public void retryDownloadGoogleApps() {
        Log.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/retryDownloadGoogleApps:thread(%s)", Thread.currentThread().getName()));
        cancelPluginDownload();
        waitForInstallList.clear();
        checkInProgress = false;
        getGoogleServiceInfo();
    }

    public int getUpdateMode() {
        return updateMode;
    }
    public List<GoogleAppInfo> getGoogleAppInfoList() {
        return this.pluginList;
    }

    public boolean isPrepareEnvironment() {
        return pluginState.prepareEnvironment;
    }


    public void initAndCheckUpdate() {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/initAndCheckUpdate:thread(%s)",
                Thread.currentThread().getName()));

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper helper = SharedPrefsHelper.getInstance(appContext, "extractInfo");
                boolean envReady = helper.getBoolean("envReady", false);
                long duration = System.currentTimeMillis() - helper.getLong("firstStartTime",
                        Long.valueOf(System.currentTimeMillis()));
                // duration is only logged; envReady is set the first time this runs.
                LogUtil2.d("GoogleServiceViewModel", "envReady: " + envReady
                        + ",time = " + duration);
                if (!envReady) {
                    helper.putBoolean("envReady", true);
                }
                environmentSuccessInit(appContext);
            }
        });
    }

    /**
     * Each block has its own try, so a failure in one step does not skip the later ones.
     */
    private void environmentSuccessInit(Context context) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/environmentSuccessInit:thread(%s)",
                Thread.currentThread().getName()));
        try {
            SharedPrefsHelper helper = SharedPrefsHelper.getInstance(context, "sp_movies_pre_setting");
            long oldVersion = helper.getLong("sp_movies_pre_setting_version",
                    Long.valueOf(0L));
            context.getPackageManager();
            long newVersion = PackageManagerHelper.getInstance(context).getNativePackageInfo(context.getPackageName(), 0).versionCode;
            //升级版本需要重新设置
            if (oldVersion < newVersion) {
                GameLibManager.getInstance().setAppFlag(0, "com.android.vending", 536870912L, false);
                GameLibManager.getInstance().setAppFlag(0, "com.google.android.play.games", 536870912L, false);
                helper.putLong("sp_movies_pre_setting_version", newVersion);
            }

            int downloadFlag = helper.getInt("sp_key_write_dl_flag_for_vending", -1);
            if (downloadFlag > -1) {
                GameLibManager.getInstance().setAppFlag(0, "com.android.vending", 140737488355328L, (downloadFlag != 1));
            }

            // Applied once, then recorded.
            boolean notificationForbidden = helper.getBoolean("sp_notification_forbidden", false);
            if (!Boolean.valueOf(notificationForbidden)) {
                GameLibManager.getInstance().setAppFlag(0, "com.android.vending", 33554432L, false);
                helper.putBoolean("sp_notification_forbidden", true);
            }

            SharedPrefsHelper accountFlag = SharedPrefsHelper.getInstance(context, "sp_pre_account_config");
            String accountStr = accountFlag.getString("sp_pre_account_config", "");
            // The pre-account config is consumed: cleared after it is applied.
            if (!TextUtils.isEmpty(accountStr)) {
                GSUtil.applyPreAccountConfig(context, 0, accountStr);
                accountFlag.putString("sp_pre_account_config", "");
            }

            GSUtil.markWebGoogleAvailable(context);
            boolean youTubechecked = helper.getBoolean("sp_youtobe_forbidden", false);
            // The result of the call is stored, so a failed attempt is repeated on the next run.
            if(!Boolean.valueOf(youTubechecked)) {
                boolean success = GameLibManager.getInstance().setAppFlagWithResult(0, "com.android.vending", 2L, false);
                helper.putBoolean("sp_youtobe_forbidden", success);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Boolean prestart = SharedPrefsHelper.getInstance(context, "sp_google_pre_start").getBoolean("sp_google_pre_start", false);
            Log.d("GoogleServiceViewModel", "pre_start: " + prestart + "\tfalse");
            // checkPluginUpdate runs instantly whatever the stored pre-start flag holds.
            prestart.booleanValue();
            checkPluginUpdate(context, true);
        } catch (Exception e) {
            e.getMessage();
        }

        try {
            List<GaltenorAppInfo> appList = GSUtil.getInstalledApps(context);
            if (appList != null && appList.size() > 0) {
                GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
                for (GaltenorAppInfo info : appList) {
                    if (info != null) {
                        String pkg = info.getAppPackageName();
                        if (!TextUtils.isEmpty(pkg) && !PluginUtil.isPluginPackage(pkg) && !gameTypeHelper.isSpecialGame(pkg, context)) {
                            PlatSdk.getInstance().applyAppConfig(context, pkg, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            GaltenorAppInfo info = GSUtil.getAppInfo("com.google.android.webview", context);
            if (info != null) {
                String path = info.getPath();
                Log.d("GoogleServiceViewModel", "environmentSuccessInit: " + info);
                if (!TextUtils.isEmpty(path)) {
                    PlatSdk.getInstance().onPackageInstalled(path, "com.google.android.webview", context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, records the pre-start, clears the first-time flag and runs a non-instant update
     * check, which reports only state 11. Its caller (DialogHelper) passes the store's channel,
     * then the store's package.
     */
    public void prestartVending(Context context, String channel, String pkg) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/prestartVending:thread(%s)",
                Thread.currentThread().getName()));
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper helper = SharedPrefsHelper.getInstance(context, "sp_google_pre_start");
                boolean success = PlatSdk.getInstance().prestartApp(context, pkg, channel, 0);
                if (success) {
                    helper.putBoolean("sp_google_pre_start", true);
                    SharedPrefsHelper.getInstance(context, "global_config")
                            .putBoolean("sp_key_prestart_google_plugin_first", false);
                    checkPluginUpdate(context, false);
                }
            }
        });
    }

    /**
     * 检查谷歌插件是否需要更新
     *
     * @param context
     * @param instantly
     */
    private void checkPluginUpdate(Context context, boolean instantly) {
        LogUtil2.d("GoogleServiceViewModel", String.format("GoogleServiceViewModel/checkPluginUpdate:thread(%s) instantly(%s)",
                Thread.currentThread().getName(), instantly));
        boolean needSync = true;
        if (PluginUtil.isCentralControlEnabled()) {
            if (PluginUtil.isCentralControlled(context)) {
                needSync = false;
            }
        }
        if (!needSync) {
            return;
        }
        boolean vForPrimary = ArchCompatManager.getInstance(context).isCompatPrimary();
        LogUtil2.d("GoogleServiceViewModel", "checkPluginUpdate: " + vForPrimary);
        if (!vForPrimary) {
            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".check.gms.and.vending.plug.is.install.vm");
            context.sendBroadcast(intent);
            return;
        }

        if (NetworkStateUtils.isNetworkAvailable(context)) {
            int[] willDown = new int[11];
            for (int i = 0; i < willDown.length; i++) {
                willDown[i] = 1;
            }

            GoogleAppDownloadInfo result = GSUtil.requestDownloadInfo(willDown, context);
            if (result != null) {
                List<GoogleAppInfo> pluginBeanData_1 = new ArrayList<>();
                for (int i = 0; i < 11; i++) {
                    String packageName = PluginUtil.getPackageName(i);
                    InstallInfo installInfo = new InstallInfo(packageName, i);
                    GoogleAppInfo pluginBean = new GoogleAppInfo(packageName, i);
                    pluginBean.installInfo = installInfo;
                    pluginBeanData_1.add(pluginBean);
                }
                fillDownloadInfo(result, pluginBeanData_1, null);
                pluginList = pluginBeanData_1;
                ArrayList<VersionBean> localPluginBeanData = GSUtil.getLocalPluginVersions(context);
                applyVirtualDeviceInfo(context, result.virtualInfo);
                checkGoogleServiceUpdate(instantly, pluginBeanData_1, localPluginBeanData);
            }
        }
    }

    /**
     * Matches server entries to beans by package name; when several entries share a name, the last
     * one wins. A null server list leaves the beans untouched. The bean list must hold at least 11
     * items. downUrl2 is the same URL with its host replaced by host2.
     */
    private void fillDownloadInfo(GoogleAppDownloadInfo result, List<GoogleAppInfo> pluginBeanData4PreStart,
                                  int[] wasInstall) {
        List<GoogleAppDownloadInfo.DownloadInfo> infos = result.list;
        if (infos == null) {
            return;
        }
        for (int index = 0; index < 11; index++) {
            GoogleAppInfo appInfo = pluginBeanData4PreStart.get(index);
            InstallInfo installInfo = appInfo.installInfo;
            String packageName = installInfo.getPackageName();
            for (GoogleAppDownloadInfo.DownloadInfo info : infos) {
                if (packageName.equals(info.pkgName)) {
                    installInfo.setDownUrl(info.url);
                    installInfo.setSize(info.size.intValue());
                    installInfo.setVersioncode(info.versionCode.intValue());
                    installInfo.setVesionname(info.versionName);
                    installInfo.setMd5(info.md5);
                    String url = installInfo.getDownUrl();
                    if (!TextUtils.isEmpty(url)) {
                        installInfo.setDownUrl2(StringUtils.replaceHost(url, result.host2));
                    }
                    if(wasInstall != null) {
                        if (TextUtils.equals(packageName,
                                "com.android.providers.downloads")) {
                            if (TextUtils.isEmpty(installInfo.getMd5())) {
                                wasInstall[index] = 0;
                            } else {
                                wasInstall[index] = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Quitting the looper drops pending posts, including a delayed log stop.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if(workHandler != null) {
            if(workHandler.getLooper() != null) {
                workHandler.getLooper().quit();
            }
        }
    }

    /**
     * Snapshot sent to the UI; the copy constructor shares pluginList and pluginBean.
     */
    public static class PluginState {
        public int checkState;
        public List<GoogleAppInfo> pluginList;
        public boolean isUpdate = false;
        public String packageName;
        public GoogleAppInfo pluginBean;
        public boolean prepareEnvironment = true;

        public PluginState() {
        }

        public PluginState(PluginState state) {
            checkState = state.checkState;
            pluginList = state.pluginList;
            isUpdate = state.isUpdate;
            packageName = state.packageName;
            pluginBean = state.pluginBean;
            prepareEnvironment = state.prepareEnvironment;
        }

        @Override
        public String toString() {
            return "State{" +
                    "checkState=" + checkState +
                    ", isUpdate=" + isUpdate +
                    ", packageName='" + packageName + '\'' +
                    ", pluginBean=" + pluginBean +
                    ", prepareEnvironment=" + prepareEnvironment +
                    '}';
        }
    }

    /**
     * 谷歌应用的安装状态
     */
    public static class GoogleAppInstallState {
        int code;
        int finishCount;

        public GoogleAppInstallState(int code, int finishCount) {
            this.code = code;
            this.finishCount = finishCount;
        }

        @Override
        public String toString() {
            return "GoogleAppInstallState{" +
                    "code=" + code +
                    ", finishCount=" + finishCount +
                    '}';
        }
    }
}
