/*
 * Installs a downloaded game through PlatSdk.install5 and wraps that call with attribute loading,
 * bookkeeping and reporting. execute4 reads the package, base APK path and install path from the
 * inherited installBean and fetches server game attributes for them. The same request and response
 * feed the pre-install handlers (icon preload, download-type handling, extra-bean pre-store) and,
 * after a positive result code, the post-install ones (extra-bean apply, type handlers, app-info
 * fill). A repair record is added before installing and setupDataDir calls
 * RepairInstallManager.delForInstall after success. On failure it reports the error and deletes
 * the APK files.
 */
package com.galtenor.kxqp.install;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.AppEntry;
import com.galtenor.kxqp.CacheItem;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.bean.RepairBean;
import com.galtenor.kxqp.gs.storage.RepairInstallManager;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.handler.DownTypeHandler;
import com.galtenor.kxqp.gs.game.handler.GameAttrsHandler;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.InstallGuideHelper;
import com.galtenor.kxqp.gs.multi.down.store.FreeInstallInfo;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameBeanUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.interceptor.Response2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticWrapper;
import com.galtenor.kxqp.util.AppInfoUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.split.SplitApkHelper;

import java.util.ArrayList;
import java.util.List;

public class GameInstallDelegate extends InstallDelegate{

    public GameInstallDelegate(Context context) {
        super(context);
    }

    /**
     * Returns the install5 result code, which run2 in the base class treats as success when above
     * zero. The boolean named debug is true when the repository already holds the package, so it
     * marks an update rather than a first install and drives the report flag, the repair record
     * and the failure cleanup.
     */
    @Override
    protected int execute4() {
        String pkgName = installBean.getPkgName();
        String baseApkPath = installBean.getFilePath();
        String installPath = installBean.getExtraName();
        boolean isSplitApk = installBean.isSplitApk();
        GaltenorAppInfo installedApp = AppRepository.getInstance(context).getAppByPackage(pkgName);
        boolean debug = installedApp != null;
        // When SplitApkHelper.fromServer is set, the report service gets the install path (the
        // bean's extraName) instead of the base APK path; first is the negation of debug, so a new
        // install reports 1 and an update 2.
        if(SplitApkHelper.fromServer) {
            startReportService(installPath, pkgName, context, !debug);
        } else {
            startReportService(baseApkPath, pkgName, context, !debug);
        }
        // Attributes are fetched before installing because this one request and response are used
        // both by the pre-install handlers here and by the post-install handlers on success.
        GameAttrsRequest request = GameAttrsRequest.Factory.create(context, pkgName,
                baseApkPath, installedApp);
        GameAttrsResponse response = GameAttributesHelper.getInstance()
                .getGameAttributes2(context, request);
        preloadIcons(request);
        applyBeans(request, response);
        // The beans produced before install are held so applyExtraBeans can hand the same list
        // back to the handler after a successful install; the list is empty when the request is
        // null-flagged.
        List<AppExtraBean> extraBeans = loadExtraBeans(request, response);
        
        // Records the package, base path and update flag with RepairInstallManager before the
        // install starts.
        RepairInstallManager.addForInstall(context, new RepairBean(
                pkgName,
                baseApkPath,
                false,
                debug
        ).toString());
        LogUtil2.d(tag, "installOrUpdate update = " + debug + ", apkPath: " + installPath
                + " baseApk: " + baseApkPath);
        // isPrivate stays -1 unless B64 is unavailable and the package has a plugin index, in
        // which case 0 is passed as the last install5 argument.
        int isPrivate = -1;
        if(!PluginUtil.isB64Available(context) && PluginUtil.getPluginIndex(pkgName) != -1) {
            isPrivate = 0;
        }
        GSUtil.onBeforeGameInstalled(context, pkgName);
        long startTime = System.currentTimeMillis();
        // The app info is built from the APK itself before installation, so reports and later
        // steps have a full GaltenorAppInfo even for a package not yet in the repository; togp 0
        // and last_install_from_gp 1 are set on it before any report.
        AppEntry appEntry = GSUtil.buildGameFromApkPath(context, pkgName, baseApkPath, VersionManager.getInstance());
        CacheItem cacheItem = AppInfoUtil.toCacheItem(appEntry);
        LogUtil2.d(tag, "gameName" + cacheItem.gameName + "game: " + appEntry.toString()
                + "pkg: " + pkgName + "path: " + baseApkPath);
        cacheItem.isSplitApk = isSplitApk;
        GaltenorAppInfo galtenorAppInfo = AppInfoUtil.toAppInfo(context, cacheItem);
        galtenorAppInfo.setTogp(0);
        galtenorAppInfo.last_install_from_gp = 1;

        String position = debug ? "" : "";
        // Install-start report; its final false sets it apart from the completion reports below,
        // which pass true.
        BiUploadHelper.getInstance().reportGameInstall(galtenorAppInfo, null, null, null,
                null, -1, position, "", null, false);
        // Besides resultCode, the response carries timeDuration, which reportInstallStatistics
        // passes on.
        Response2 response2 = PlatSdk.getInstance().install5(context, installPath, baseApkPath,
                    true, 0, false, isPrivate);
        GSUtil.checkAbiCompatible(context, pkgName);

        int installResultCode = response2.resultCode;
        // A result code above zero is success, matching run2 in the base class; zero or negative
        // goes to the failure branch.
        if(installResultCode > 0) {
            // For registered plugins, a stored speed-profile compile flag for this package is
            // removed once it installs.
            if(PluginUtil.isRegisteredPlugin(pkgName) && SharedPrefsHelper.open(context, "extractInfo")
                    .getBoolean("sp_key_google_service_pkg_compile_speedprofile_" + pkgName, false)) {
                SharedPrefsHelper.open(context, "extractInfo").remove("sp_key_google_service_pkg_compile_speedprofile_" + pkgName);
            }
            // Post-install work runs in this order: attribute beans first, then the type handlers,
            // then removal of any recorded free-install copy, then the GSUtil hook.
            applyExtraBeans(request, response, extraBeans);
            reportRequestType(request);
            FreeInstallInfo.uninstallIfRecorded(context, pkgName, "");
            GSUtil.onGameInstalled(context, pkgName);
            boolean hasConfigSplit = PluginUtil.isRegisteredPlugin(pkgName);
            // The preference list keyed by package name decides whether the game is started right
            // after install; with no stored entry the default is whether the package is a
            // registered plugin, so plugins start and others don't.
            Boolean unPreStartGame = Boolean.valueOf(SharedPrefsHelper.open(context, "SP_UNPRESTART_GAME_LIST").getBoolean(pkgName, hasConfigSplit));
            if(unPreStartGame) {
                PlatSdk.getInstance().startApp(context, baseApkPath, pkgName);
            }
            GamePluginUtils.updateInstallPath(context, galtenorAppInfo);
            // Server fields are filled in before the app goes into the version config, so
            // addPkgToCfg sees them.
            fillAppInfoFromResponse(galtenorAppInfo, request, response);
            // com.google.ar.core is installed but not added to the version config.
            if(!"com.google.ar.core".equals(pkgName)) {
                VersionManager.getInstance().addPkgToCfg(galtenorAppInfo, 0, false);
            }
            setupDataDir(pkgName);
            if(GameAttributesHelper.getInstance().isAccelerate2(context, pkgName)) {
                StatisticsManager2.getInstance().recordAccelerate(context, pkgName);
            }
            StatisticsManager2.getInstance().recordInstall(context, pkgName, true);
            // Removes the previous APK for this package, using the path of the freshly built info.
            PathUtil.removeOldApk(context, pkgName, galtenorAppInfo.getPath());
            AppController.markForUpdate(context, pkgName);
            AppController.confirmGpDownload(context, pkgName);
            sendInstallBroadcast(pkgName, baseApkPath, galtenorAppInfo);
            reportInstallStatistics(installResultCode, galtenorAppInfo, startTime, response2.timeDuration);
            //安装成功上报
            BiUploadHelper.getInstance().reportGameInstall(galtenorAppInfo, null, "", null,
                    null, -1, position, "", null, true);
            // Install counts skip web packages; the oversea report also requires a package that is
            // neither preinstalled nor a registered plugin, with appOrGame 0, oversea set and
            // isWhite 1.
            if(!PluginUtil.isWebPackage(galtenorAppInfo.getAppPackageName())){
                BiUploadHelper.getInstance().reportInstallCount(context, galtenorAppInfo.getAppPackageName());
                if(!PluginUtil.isPreinstalledPackage(galtenorAppInfo.getAppPackageName())
                        && !PluginUtil.isRegisteredPlugin(galtenorAppInfo.getAppPackageName())){
                    //仅用于上报海外游戏安装
                    if(galtenorAppInfo.getAppOrGame() == 0
                            && galtenorAppInfo.isAppOversea()
                            && galtenorAppInfo.isWhite == 1){
                        BiUploadHelper.getInstance().reportOverseaInstall(context, galtenorAppInfo.getAppPackageName());
                    }
                }
            }
            //注意这里的excellianceAppInfo不同
            GaltenorAppInfo appByPackage = AppRepository.getInstance(context).getAppByPackage(pkgName);
            if(appByPackage != null){
                // The time is passed in seconds (milliseconds divided by 1000), and the updated
                // record is written back through the repository.
                appByPackage.setInstallTimeIfNoneBefore(System.currentTimeMillis() / 1000);
                AppRepository.getInstance(context).updateApp(appByPackage);
            }
        } else {
            // Joins code and text, for example -3 becomes "-3:" followed by InstallResult's
            // message for -3.
            String errorMsg = installResultCode + ":" + InstallResult.getErrorMessage(context,installResultCode);
            BiUploadHelper.getInstance().reportGameInstall(galtenorAppInfo, null, "", null,
                    null, -1, position, "", errorMsg, true);

            // BI parameters are updated on the stored record only when the repository holds the
            // package.
            GaltenorAppInfo appByPackage = AppRepository.getInstance(context).getAppByPackage(pkgName);
            if(appByPackage != null){
                InstallHelper.updateBiParams(context,appByPackage,request,response,true);
            }
            // Statistic 107 carries both paths and the failing result code.
            StatisticWrapper.getInstance().reportStatistics(context, 107, pkgName, installPath,
                    baseApkPath, "", installResultCode);
            cleanupAfterFailure(pkgName, baseApkPath, installPath, debug);
        }
        // The install guide check runs after both the success and failure branches.
        InstallGuideHelper.getInstance().checkGameInstallGuide(context, pkgName);
        return installResultCode;
    }


    /**
     * Copies server attributes onto the app info only when it has no BI params yet, the request
     * isn't null-flagged and the response is a non-null bean. For each response entry whose pkg
     * equals the app's package, isLy and game_tag are overwritten, while datafinder_game_id,
     * appUpdateTime and serverVc are set only while still empty or zero; with two matching
     * entries, the first carrying a value fills those fields and the last decides isLy and
     * game_tag.
     */
    private void fillAppInfoFromResponse(GaltenorAppInfo info, GameAttrsRequest request, GameAttrsResponse response) {
        if (!info.biParamsHas()
                && !request.isNull()
                && GameBeanUtil.isNotNullBean(response)) {
            for (GameAttrsResponse.PkgsBean pkg : response.getPkgs()) {
                if (pkg != null && TextUtils.equals(info.getAppPackageName(), pkg.getPkg())) {
                    if (TextUtils.isEmpty(info.datafinder_game_id)) {
                        info.datafinder_game_id = pkg.getDatafinder_game_id();
                    }
                    info.isLy = pkg.getBusinessType();
                    info.game_tag = pkg.getGameTag();
                    if (TextUtils.isEmpty(info.appUpdateTime)) {
                        info.appUpdateTime = pkg.getAppUpdateTime();
                    }
                    if (info.serverVc == 0) {
                        info.serverVc = pkg.getApk_update_version();
                    }
                }
            }
        }
    }

    /**
     * Collects the app info of every package in the request, skipping entries without one, and
     * hands the list to RequestBean.checkAppFromServer; a null-flagged request sends nothing.
     */
    private void preloadIcons(GameAttrsRequest request) {
        if (request.isNull()) {
            return;
        }
        List<GaltenorAppInfo> icons = new ArrayList<>();
        for (GameAttrsRequest.PackageInfo packageInfo : request.getPackageInfos()) {
            if (packageInfo.getAppInfo() == null) {
                continue;
            }
            icons.add(packageInfo.getAppInfo());
        }
        RequestBean.checkAppFromServer(context, icons);
    }

    /**
     * The type handlers run in this chained order, and only when the request's checkType is true.
     */
    private void reportRequestType(GameAttrsRequest request) {
        if (!request.checkType()) {
            return;
        }
        GameTypeHelper.getInstance()
                .handleMainTypeAsync(context)
                .handleExtType(context)
                .handleTransmitVmType(context)
                .handleClearVmType(context);
    }

    private List<AppExtraBean> loadExtraBeans(GameAttrsRequest request, GameAttrsResponse response) {
        List<AppExtraBean> extraBeans = new ArrayList<>();
        if (!request.isNull()) {
            extraBeans = new GameAttrsHandler(context).handlePreStoreMemory2(request, response);
        }
        return extraBeans;
    }

    /**
     * Pairs with loadExtraBeans: it receives the list handlePreStoreMemory2 produced before
     * install, together with the same request and response.
     */
    private void applyExtraBeans(GameAttrsRequest request, GameAttrsResponse response, List<AppExtraBean> extraBeans) {
        new GameAttrsHandler(context).handleAfterStoreMemory2(request, response, extraBeans);
    }

    /**
     * Download-type handling needs both a request that isn't null-flagged and checkType true.
     */
    private void applyBeans(GameAttrsRequest request, GameAttrsResponse response) {
        if (request.isNull()) {
            return;
        }
        if (!request.checkType()) {
            return;
        }

        new DownTypeHandler(context).handle2(request, response);
    }

    /**
     * Registered plugins get no install-done notification, but the broadcast is always sent. The
     * action is the host's own package name plus VersionManager.installActionSuffix, so receivers
     * must register that exact string; installSuccess is true because this runs only on the
     * success branch.
     */
    private void sendInstallBroadcast(String pkgName, String baseApkPath,
            GaltenorAppInfo galtenorAppInfo ) {
        if(!PluginUtil.isRegisteredPlugin(pkgName)) {
            NotificationHelper.getInstance().showInstallDoneNotification(context, galtenorAppInfo);
        }
        String action = context.getPackageName() + VersionManager.installActionSuffix;
        Intent installBroadCast = new Intent(action);
        installBroadCast.putExtra("installingPackageName", pkgName);
        installBroadCast.putExtra("apkPath", baseApkPath);
        installBroadCast.putExtra("", false);
        installBroadCast.putExtra("installSuccess", true);
        context.sendBroadcast(installBroadCast);
    }

    /**
     * If RepairInstallManager.delForInstall returns true, the package data switch is skipped;
     * otherwise GSUtil.switchPackageData runs.
     */
    private void setupDataDir(String pkgName) {
        if (RepairInstallManager.delForInstall(context, pkgName)) {
            return;
        }
        GSUtil.switchPackageData(pkgName, context);
    }

    /**
     * For a new install (debug false) the old-APK removal uses the base APK path before both files
     * are deleted; for an update the files are deleted first, then the old APK is removed at the
     * path stored in the installed app info, when that info and path exist.
     */
    private void cleanupAfterFailure(String pkgName, String baseApkPath, String installPath, boolean debug) {
        if (!debug) {
            PathUtil.removeOldApk(context, pkgName, baseApkPath);
            FileUtil.deleteFile(baseApkPath);
            FileUtil.deleteFile(installPath);
        } else {
            FileUtil.deleteFile(baseApkPath);
            FileUtil.deleteFile(installPath);
            GaltenorAppInfo info = GSUtil.getAppInfo(pkgName, context);
            if (info != null) {
                String path = info.getPath();
                if (!TextUtils.isEmpty(path)) {
                    PathUtil.removeOldApk(context, pkgName, path);
                }
            }
        }
    }

    /**
     * Starts the host's CustomIntentService by explicit component with the report action; first is
     * sent as 1 or 2. Any exception from startService, such as a refused background start, is
     * swallowed so reporting never stops the install.
     */
    private void startReportService(String path, String pkgName, Context context, boolean first) {
        Intent intent = new Intent();
        String gameStatistics = context.getPackageName();
        ComponentName componentName = new ComponentName(gameStatistics, "com.galtenor.kxqp.gs.service.CustomIntentService");
        intent.setComponent(componentName);
        intent.setAction(gameStatistics + ".report.google.play.install.game.info");
        intent.putExtra("apkPath", path);
        intent.putExtra("libName", pkgName);
        intent.putExtra("first", first ? 1 : 2);
        try {
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Registered plugins are not reported. The last argument receives install5's timeDuration, and
     * success is again a result code above zero.
     */
    private void reportInstallStatistics(int installResultCode, GaltenorAppInfo galtenorAppInfo, long startTime, long endTime) {
        if(!PluginUtil.isRegisteredPlugin(galtenorAppInfo.getAppPackageName())) {
            getInstallPathOrEmpty(installBean);
            BiUploadHelper.getInstance().reportAppInstallFinish(galtenorAppInfo, installResultCode > 0, "", startTime, endTime, installBean.isSplitApk(), "");
        }
    }
}
