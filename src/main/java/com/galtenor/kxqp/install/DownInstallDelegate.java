/*
 * Installs the package described by the inherited installBean. It fetches server attributes, sends
 * BI reports, runs PlatSdk.install6, and on a positive result code saves the app record, may also
 * start a native install, and stores resource download info. execute4 runs every step in order;
 * the private helpers each handle one step and share installBean, context and tag from
 * InstallDelegate. The four lifecycle overrides add no logic and only forward to the callback
 * built in the constructor.
 */
package com.galtenor.kxqp.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.CacheItem;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.ResourcesDownloadInfo;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.data.PendingToggleSet;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.bean.InstallResultcallBack;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.db.AppVersionNameDbUtil;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.handler.DownTypeHandler;
import com.galtenor.kxqp.gs.game.handler.GameAttrsHandler;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.InstallMarkHelper;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.helper.YkyTrackingHelper;
import com.galtenor.kxqp.gs.resources.GameResources;
import com.galtenor.kxqp.gs.ui.add.GameImportStarter;
import com.galtenor.kxqp.gs.util.ApkInstallUtil;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameBeanUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.interceptor.Response2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.repository.InfoRepository;
import com.galtenor.kxqp.sdk.StatisticWrapper;
import com.zero.support.core.api.ApiManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 安装（有请求下载过程）
 */
public class DownInstallDelegate extends InstallDelegate {

  /**
   * Set once in the constructor to an InstallActionHandler on the same context; the lifecycle
   * overrides forward every event to it.
   */
  private InstallClient.InstallCallback installer;

  public DownInstallDelegate(Context context) {
    super(context);
    installer = new InstallActionHandler(context);
  }

  /**
   * Returns the install6 result code, where a positive value means success, or 0 when
   * RollBackManager takes over after a successful install. Attribute fetch and the first reports
   * run before the install, success or failure handling runs after it, and the final reports run
   * for both outcomes.
   */
  @Override
  public int execute4() {
    Log.d(tag, "DownInstallDelegate/execute() called with: thread = 【" + Thread.currentThread() + "】, installBean = 【" + installBean);
    //游戏跳转类型的页面进行上报
    reportInstallType();

    markStartTime();

    GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(installBean.getPkgName());
    // True when the repository already held a record for this package before this run; only the
    // update-download report uses it.
    boolean reinstall = app != null;
    GaltenorAppInfo appInfo = buildAppInfo();
    BiUploadHelper.getInstance().reportAppUpdateDownload(appInfo, reinstall, installBean.isSplitApk(), getInstallPathOrEmpty(installBean));
    if (appInfo.getYkyRecommendInfo() != null) {
      YkyTrackingHelper.INSTANCE.reportTracking(appInfo.getYkyRecommendInfo(), 3);
    }

    // An SD-card import is treated as a copy even when the bean's copy flag is false, so it
    // changes how the attribute request is built.
    boolean copyApk = installBean.isCopyApk() || installBean.getSourceType() == GameImportStarter.SOURCE_SD;

    // This request and response pair is reused after the install by fillAttrsFromResponse,
    // applyAppExtras, refreshAttrsCache and updateBiParams, so both must exist before install6
    // runs.
    GameAttrsRequest gameAttrsRequest = GameAttrsRequest.Factory.create(context, copyApk, installBean.getPkgName(), installBean.getApkPath(context), appInfo, installBean.getSourceType());
    GameAttrsResponse gameAttrsResponse = GameAttributesHelper.getInstance().getGameAttributes2(context, gameAttrsRequest);

    // 缓存游戏图标
    cacheAppIcons(gameAttrsRequest);
    reportGameAttrs(gameAttrsRequest, gameAttrsResponse);

    // The extras are loaded before the install but applied only on success, by applyAppExtras in
    // the success branch.
    List<AppExtraBean> appExtraBeans = loadAppExtras(gameAttrsRequest, gameAttrsResponse);


    //以上均为安装前的数据处理

    int beforeInstallHasPackage = 0; // 记录安装前是否已经安装

    // Checked before the install; when the package is already present, installMode is replaced
    // further down whatever the position branch chose.
    if (PlatSdk.getInstance().getPackageInfo(context,installBean.getPkgName(),0) != null) {
      beforeInstallHasPackage = 1;
    }

    String installSituation = "";
    if (installBean.isSplitApk()) {
      installSituation = "";
    } else {
      installSituation = "";
    }

    String importType = null;
    String modelName = null;
    String secondaryModelName = null;
    String installMode = "";
    // Stays -1 when the bean has no BI upload info; the install reports then get -1 as the
    // position.
    int position = -1;
    if (installBean.getBiAppUploadInfo() != null) {
      position = installBean.getBiAppUploadInfo().fromPageAreaPosition;
      modelName = installBean.getBiAppUploadInfo().fromPage;
      secondaryModelName = installBean.getBiAppUploadInfo().fromPageArea;
    }

    // The bean position picks the report labels. For position 2, resolveInstallPaths supplies
    // importType at index 0 and installSituation at index 1; scene type 22 then replaces
    // importType and scene type 21 replaces installMode.
    if (installBean.getPosition() == 3){
      importType = "";
      modelName = "";
      secondaryModelName = "\u542f\u52a8\u9875_\u542f\u52a8\u680f_\u6e38\u620f\u63a8\u8350";
      installMode = "";
    }else if (installBean.getPosition() == 1){
      importType = "";
      installMode = "";
    }else if (installBean.getPosition() == 2) {
      String[] strings = resolveInstallPaths(installBean);
      importType = strings[0];
      installSituation = strings[1];
      if (installBean.getSceneType() == 22) {
        importType = "";
      }
      if (installBean.getSceneType() == 21) {
        installMode = "";
      }
    } else {
      installMode = "";
    }

    if (beforeInstallHasPackage == 1) {
      installMode = "";
    }

    // Pre-install report with an empty state and final flag false; the call after the install
    // sends the same labels again with the state, the fail reason and true.
    BiUploadHelper.getInstance().reportGameInstall(appInfo, installSituation, importType, modelName, secondaryModelName, position, installMode, "", null, false);

    // The result code, apkPath and timeDuration from Response2 are all used below: apkPath becomes
    // the stored path, and timeDuration goes into the bean for the finish report.
    Response2 response2 = PlatSdk.getInstance().install6(context, installBean.getApkDir(context), installBean.getApkPath(context), true, 0, false);
    int result = response2.resultCode;

    Log.d(tag, String.format("DownInstallDelegate/execute:thread(%s) result(%s)", Thread.currentThread().getName(), result));

    // The install mark is cleared for every outcome, before the result is checked.
    InstallMarkHelper.getInstance().clearMark(installBean.getPkgName());
    // Only positive codes count as success; zero and negative codes take the failure branch.
    if (result > 0) {
      // Runs before saveAppInfo writes the new record, so setPackageDataDirConfig2 still sees the
      // stored downloadForUpdate value from the earlier record.
      setPackageDataDirConfig2(installBean.getPkgName());
      appInfo.setPath(response2.apkPath);
      // Milliseconds divided by 1000 gives seconds.
      appInfo.setInstallTimeIfNoneBefore(System.currentTimeMillis() / 1000);
      appInfo.setWhenInstalledOpVc(GameUtil.getApkVersionCode(context));
      fillAttrsFromResponse(appInfo, gameAttrsRequest, gameAttrsResponse);
      //apk安装成功
      boolean roll = RollBackManager.getInstance().handleRollBackAfterInstall(appInfo.getAppPackageName(), result);
      if (roll) {
          return 0;
      }
      // Must come before the resource lookup below, which reads the record back from the
      // repository; for a new package, no record would exist without this save.
      saveAppInfo(appInfo);
      importLoginSdk();

      //替换插件apk（如果是插件apk）
      boolean isPlugin = PluginUtil.getPluginIndex(installBean.getPkgName()) != -1;
      if (isPlugin) {
        PathUtil.removeOldApk(context, installBean.getPkgName(), appInfo.getPath());
      }
      handleLocalInstall(appInfo);

      applyAppExtras(gameAttrsRequest, gameAttrsResponse, appExtraBeans);

      /*刷新游戏类型缓存*/
      refreshAttrsCache(gameAttrsRequest);

      // Errors here are caught and only logged, so they cannot turn a finished install into a
      // failure. A missing record makes appInfoNew null, and the resulting NullPointerException is
      // caught the same way. The record is re-read so that only resourcesDownload changes on top
      // of the saved data.
      try {
        ResponseData info = GameResources.fetchResourcesInfo(context, appInfo.getAppPackageName());
        if (info != null && info.code == 1) {
          ResourcesDownloadInfo downloadInfo = (ResourcesDownloadInfo) info.data;
          if (downloadInfo != null && downloadInfo.size > 0) {
            GaltenorAppInfo appInfoNew = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
            LogUtil2.i(tag, "DownInstallDelegate/install() call end: thread = 【" + Thread.currentThread() + ", appInfoNew = " + appInfoNew);
            appInfoNew.resourcesDownload = ApiManager2.getGson().toJson(downloadInfo);
            LogUtil2.i(tag, "DownInstallDelegate/install() resourcesDownload = " + appInfoNew.resourcesDownload);
            AppRepository.getInstance(context).updateApp(appInfoNew);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        LogUtil2.i(tag, "DownInstallDelegate/install() call end: thread = 【" + Thread.currentThread() + "】, getAppResourcesInfo exception");
      }

    } else {
      // Failure path: the BI params are refreshed with the flag true, an SD-only broadcast is
      // sent, and statistic event 107 is reported with the result code.
      InstallHelper.updateBiParams(context, appInfo, gameAttrsRequest, gameAttrsResponse, true);
        /*安装失败*/
      sendInstallFailBroadcast(installBean.getPkgName());
      //游戏安装失败
      StatisticWrapper.getInstance().reportStatistics(context, 107, installBean.getPkgName(), null, installBean.getFilePath(), "tourist", result);
    }
    LogUtil2.d(tag,"DownInstallDelegate/execute() installBean getPosition = "+installBean.getPosition()+", getChildrenPosition = "+installBean.getSceneType()+", installBean = "+installBean);
        /*游戏导入结束*/
    if (installBean.getPosition() == 2) {
      InfoRepository.getInstance(context).onImportFinished(appInfo.getAppPackageName());
    }

    String failReason = null;
    String installState;
    if (result > 0) {
      installState = "";
    } else {
      // For a result of -3, failReason is "-3:" followed by the message InstallResult returns for
      // that code; on success it stays null.
      failReason = result + ":" + InstallResult.getErrorMessage(context, result);
      installState = "";
    }
    LogUtil2.d(tag,"DownInstallDelegate/execute() install result = "+result+", installSituation = "+installState+", failureReason = "+failReason);
    BiUploadHelper.getInstance().reportGameInstall(appInfo, installSituation, importType, modelName, secondaryModelName, position, installMode, installState, failReason, true);

    // The import labels chosen before the install are written into the stored extra record, if
    // there is one.
    AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(appInfo.getAppPackageName());
    if (appExtraBean != null) {
      appExtraBean.setImportType(importType);
      appExtraBean.setGamePropertyType(installSituation);
      AppRepository.getInstance(context).saveAppExtra(appExtraBean);
    }
    // Must be set before reportInstallFailure, which reads the duration back through
    // getInstallTimeDuration.
    installBean.setInstallTimeDuration(response2.timeDuration);
    reportInstallFailure(context, result, appInfo, installBean);
    // The install count is reported for every non-web package. The overseas report also needs a
    // package that is neither preinstalled nor a registered plugin, with getAppOrGame 0,
    // isAppOversea true and isWhite 1.
    if (!PluginUtil.isWebPackage(appInfo.getAppPackageName())) {
      BiUploadHelper.getInstance().reportInstallCount(context,appInfo.getAppPackageName());
      if (!PluginUtil.isPreinstalledPackage(appInfo.getAppPackageName())
              && !PluginUtil.isRegisteredPlugin(appInfo.getAppPackageName())) {
        if (appInfo.getAppOrGame() == 0) {
          if (appInfo.isAppOversea() && appInfo.isWhite == 1) {
            BiUploadHelper.getInstance().reportOverseaInstall(context,appInfo.getAppPackageName());
          }
        }
      }
    }
    return result;
  }

  /**
   * 用服务端返回的数据补全应用信息
   */
  private void fillAttrsFromResponse(GaltenorAppInfo app, GameAttrsRequest request, GameAttrsResponse response) {
    // Skipped when the app already has BI params, the request is null, or the response is
    // unusable. For each entry whose pkg matches, isLy and game_tag are always overwritten, so the
    // last match wins. The id, update time and serverVc are filled only while still empty or 0, so
    // the first match with a value keeps it.
    if (!app.biParamsHas() && !request.isNull() && GameBeanUtil.isNotNullBean(response)) {
      List<GameAttrsResponse.PkgsBean> pkgs = response.getPkgs();
      for (GameAttrsResponse.PkgsBean pkg : pkgs) {
        if (pkg == null) {
          continue;
        }
        if (TextUtils.equals(app.getAppPackageName(), pkg.getPkg())) {
          //服务端游戏id
          if (TextUtils.isEmpty(app.datafinder_game_id)){
            app.datafinder_game_id = pkg.getDatafinder_game_id();
          }
          app.isLy = pkg.getBusinessType();
          //服务端游戏标签
          app.game_tag = pkg.getGameTag();
          //服务端数据, 当前版本的更新时间
          if (TextUtils.isEmpty(app.appUpdateTime)) {
            app.appUpdateTime = pkg.getAppUpdateTime();
          }
          //服务端数据，当前版本的VC
          if (app.serverVc == 0) {
            app.serverVc = pkg.getApk_update_version();
          }
        }
      }
    }
  }


  /**
   * 缓存游戏图标
   */
  private void cacheAppIcons(GameAttrsRequest request) {
    // Gathers the non-null app infos from the request and passes them to
    // RequestBean.checkAppFromServer; a null request does nothing.
    if (request.isNull()) {
      return;
    }
    List<GaltenorAppInfo> apps = new ArrayList<>();
    List<GameAttrsRequest.PackageInfo> infoList = request.getPackageInfos();
    for (GameAttrsRequest.PackageInfo info : infoList) {
      if (info.getAppInfo() == null) {
        continue;
      }
      apps.add(info.getAppInfo());
    }
    RequestBean.checkAppFromServer(context, apps);
  }

  private List<AppExtraBean> loadAppExtras(GameAttrsRequest request, GameAttrsResponse gameAttrsResponse) {
    // Starts as an empty list, which is returned unchanged when the request is null.
    List<AppExtraBean> appExtraBeans = new ArrayList<>();
    if (!request.isNull()) {
      GameAttrsHandler gameAttrsHandler = new GameAttrsHandler(context);
      appExtraBeans = gameAttrsHandler.handlePreStoreMemory2(request, gameAttrsResponse);
    }
    return appExtraBeans;
  }

  private void applyAppExtras(GameAttrsRequest request, GameAttrsResponse gameAttrsResponse, List<AppExtraBean> appExtraBeans) {
    // No null-request check here, unlike the loading step; the handler gets the request and list
    // as they are.
    GameAttrsHandler gameAttrsHandler = new GameAttrsHandler(context);
    gameAttrsHandler.handleAfterStoreMemory2(request, gameAttrsResponse, appExtraBeans);
  }

  private void reportGameAttrs(GameAttrsRequest gameAttrsRequest, GameAttrsResponse gameAttrsResponse) {
    // Runs only for a non-null request whose checkType is true.
    if (!gameAttrsRequest.isNull()  && gameAttrsRequest.checkType()) {
      DownTypeHandler typeHandler = new DownTypeHandler(context);
      typeHandler.handle2(gameAttrsRequest, gameAttrsResponse);
    }
  }

  /**
   * 安装完成后刷新游戏的各种类型
   */
  private void refreshAttrsCache(GameAttrsRequest request) {
    // Requests failing checkType skip the refresh. Otherwise each call returns the helper, so the
    // main, ext, transmit and clear refreshes run in that order.
    if (!request.checkType()) {
      return;
    }
    GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
    gameTypeHelper.handleMainTypeAsync(context).handleExtType(context).handleTransmitVmType(context).handleClearVmType(context);
  }

  @Override
  protected void onBeforeInstall() {
    installer.onStart(installBean);
  }

  @Override
  protected void onFailed(int result) {
    installer.onFailure2(installBean, result);
  }

  @Override
  protected void onSuccess() {
    installer.onSuccess2(installBean);
  }

  @Override
  protected void onAfterInstall(int result) {
    installer.onResult(installBean, result);
  }

  /**
   * Decides whether the installed APK should also be installed natively.
   */
  private void handleLocalInstall(GaltenorAppInfo appInfo) {
    Log.d(tag, String.format("DownInstallDelegate/handleInstallLocal:thread(%s)", Thread.currentThread().getName()));
    boolean isNativeVpnRoute = false;
    // The native VPN route is considered only when AppConfig.isFlagZ is true. Because && binds
    // tighter than ||, the excluded-package test counts only together with the Google core
    // packages check.
    if (AppConfig.isFlagZ(context)) {
      GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
      isNativeVpnRoute = gameTypeHelper.isVipFlag128(appInfo.getAppPackageName(), context)
              || gameTypeHelper.isMainType7(appInfo.getAppPackageName(), context)
              || GSUtil.isPackageExcluded(context, appInfo.getAppPackageName()) && PluginUtil.isGoogleCorePackagesEnabled(context);
    }

    boolean isGroupTypeFgo = GameTypeHelper.getInstance().isOriginMainInGroup(appInfo.getAppPackageName());

    // Copy imports stop here unless they take the native VPN route or belong to the origin group.
    if (installBean.isCopyApk() && !isNativeVpnRoute && !isGroupTypeFgo) {
      return;
    }
    boolean isStoreLocal = GameTypeHelper.getInstance().isFlag8192(installBean.getPkgName())
            || appInfo.market_install_local == 1;
    boolean isRecommend = GameTypeHelper.getInstance().isFlag262144(installBean.getPkgName());
    Log.d(tag, String.format("DownInstallDelegate/handleInstallLocal:thread(%s) nativeVpn(%s) marketTypeLocal(%s) recommendType(%s) isFgoType(%s)",
            Thread.currentThread().getName(), isNativeVpnRoute, isStoreLocal, isRecommend, isGroupTypeFgo));
    // globalSeeting sets bit 2 for the group case and bit 4 for the VPN route; both together give
    // 6. isGroupTypeFgo is passed on as force.
    if (isStoreLocal || isRecommend || isNativeVpnRoute || isGroupTypeFgo) {
      int globalSeeting = 0;
      if (isGroupTypeFgo) {
        globalSeeting = globalSeeting | 2;
      }
      if (isNativeVpnRoute) {
        globalSeeting = globalSeeting | 4;
      }
      installLocal(installBean.getPkgName(), appInfo.appName,
              appInfo.getPath(), appInfo.getVersionCode(), appInfo, isGroupTypeFgo, globalSeeting);
    }
  }

  /**
   * Any exception from the login SDK import is logged and swallowed, so the rest of the success
   * path still runs.
   */
  private void importLoginSdk() {
    try {
      CacheItem cacheItem = new CacheItem();
      cacheItem.setPkgName(installBean.getPkgName());
      cacheItem.setFilePath(installBean.getFilePath());
      GameUtil.getIntance().checkAndImportLoginSdk(context, cacheItem, 0);
    } catch (Exception e) {
      Log.e(tag, "tryCheckAndImportLoginSdk/ex: " + e);
      e.printStackTrace();
    }
  }

  private void reportInstallType() {
    // Position 2 reports install source 2, positions 4 and 5 report source 1, and every other
    // position reports nothing.
    switch (installBean.getPosition()) {
      case 2:
        StatisticsManager2.getInstance().reportInstallSource(context, installBean.getPkgName(), 2);
        break;
      case 4:
      case 5:
        StatisticsManager2.getInstance().reportInstallSource(context, installBean.getPkgName(), 1);
        break;
      default:
    }
  }

  /**
   * Reuses the stored record when there is one, otherwise creates one with an icon path. It always
   * sets download status 1, game type "1" and the bean's install path, but overwrites
   * downloadSource only with a non-empty value. The result is not saved here; saveAppInfo does
   * that after a successful install.
   */
  private GaltenorAppInfo buildAppInfo() {
    GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(installBean.getPkgName());
    if (appInfo == null) {
      appInfo = new GaltenorAppInfo(installBean.getPkgName(), 1);
      appInfo.setIconPath(VersionManager.getIconFilePath(context, installBean.getPkgName()));
    }
    YkyTrackingHelper.INSTANCE.attachYkyInfo(context, appInfo);
    appInfo.setDownloadStatus(1);
    appInfo.setGameType(String.valueOf(1));
    appInfo.setPath(installBean.getInstallPath(context));
    if (!TextUtils.isEmpty(installBean.getDownloadSource())) {
      appInfo.downloadSource = installBean.getDownloadSource();
    }
    // The APK's version data is saved to the version-name table and copied onto appInfo; the app
    // name is replaced only when the APK supplies a non-empty one.
    AppVersionBean appVersionBean = appInfo.getAppVersion(context);
    if (appVersionBean != null) {
      AppVersionNameDbUtil.getInstance().insertItem(context, appVersionBean);  //保存版本名称
    }
    if (appVersionBean != null) {
      appInfo.versionName = appVersionBean.versionName;
      appInfo.setVersionCode(appVersionBean.versionCode);

      if(!TextUtils.isEmpty(appVersionBean.appName)){
        appInfo.setAppName(appVersionBean.appName);

      }
    }
    return appInfo;
  }

  /**
   * 安装成功后更新数据库中的应用信息
   */
  private void saveAppInfo(GaltenorAppInfo appInfo) {
    Log.d(tag, String.format("DownInstallDelegate/updateAppInfoToDb:thread(%s) appInfo(%s)", Thread.currentThread().getName(), appInfo));
    GaltenorAppInfo lastInfo = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
    InstallHelper.refreshAppIcon(context, appInfo);
    AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
      @Override
      public void run() {
        LogUtil2.i(tag, "install success lastInfo:" + lastInfo);
        if (lastInfo != null) {
          lastInfo.gameType = appInfo.gameType;
          lastInfo.versionName = appInfo.getVersionName();
          lastInfo.setVersionCode(appInfo.getVersionCode());
          lastInfo.path = appInfo.path;
          lastInfo.appName = appInfo.appName;
          lastInfo.downloadSource = appInfo.downloadSource;
          lastInfo.isStartUpRecommend=false;
          lastInfo.last_install_from_gp=0;
          lastInfo.haveGpConfirmed = false;
          //重装后更新安装时版本号
          lastInfo.setWhenInstalledOpVc(appInfo.getWhenInstalledOpVc());
          AppRepository.getInstance(context).addApp(lastInfo);
          LogUtil2.d(tag, String.format("install run:thread(%s) appInfo(%s)", Thread.currentThread().getName(), lastInfo));
        } else {
          AppRepository.getInstance(context).addApp(appInfo);
          LogUtil2.d(tag, String.format("install run:thread(%s) appInfo(%s)", Thread.currentThread().getName(), appInfo));
        }
      }
    });
  }

  /**
   * Native install of the given APK, with several checks that can stop early.
   */
  public void installLocal(final String pkg, final String name, final String path,
                           final int versionCodeNative, final GaltenorAppInfo appInfo,
                           final boolean force, final int globalSeeting) {
    Log.d(tag, String.format("DownInstallDelegate/installLocal:thread(%s) pkg(%s) appInfo（%s）", Thread.currentThread().getName(), pkg, appInfo));

    // When addCacheAppStatus returns true and the native cache is empty, the cache is filled from
    // the installed-package map before the version lookup.
    boolean sign = SharedPrefsHelper.addCacheAppStatus(context, globalSeeting);
    if (sign && NativeAppRepository.getInstance(context).isCacheEmpty()) {
      Map<String, PackageInfo> packageInfoMap = PackageManagerHelper.getInstance(context).getCachedInstallPackageInfoMap();
      NativeAppRepository.getInstance(context).refreshPackageInfos(packageInfoMap);
    }

    try {
      // With a native copy present, the install goes on only if the new version code is higher, or
      // equal with force, or market_install_local is 1. For example, installed 10, new 10, force
      // false and market 0 returns. With no native copy, or if the lookup throws, it goes on.
      PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(pkg, 0);
      if (packageInfo != null) {
        int versionCode = packageInfo.versionCode;
        LogUtil2.d(tag, "installLocal versionCode:" + versionCode + " versionCodeNative:" + versionCodeNative);
        // The empty branch falls through to the install below; only the else branch returns.
        if ((versionCodeNative > versionCode
                || (versionCodeNative == versionCode
                && force))
                || appInfo.market_install_local == 1) {

        } else {
          return;
        }
      } else {
        LogUtil2.d(tag, "installLocal enter packageInfo == null");
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil2.d(tag, "installLocal fail");
    }

    // The split check uses appInfo.path while the install uses path; the caller passes
    // appInfo.getPath() for both.
    boolean canHandle = (!PathUtil.isSplitApkPath(context, appInfo.path) || (SplitInstallManager.supportsSplitInstall())); //如果是分包且支持分包安装框架，则安装

    if (canHandle) {
      // A forced install at position 11 goes on only if PendingToggleSet.markRemoved(pkg) returns
      // true.
      if (force && isSpecialType(installBean) && !PendingToggleSet.getInstance().markRemoved(pkg)) {
        return;
      }
      ApkInstallUtil.installApp(context, path, pkg, name, new InstallResultcallBack() {
        @Override
        public void onResult(boolean success) {
          // Only a successful forced install refreshes the wait-for-import entry for this package
          // and path.
          if (success && force) {
            GameTypeHelper.getInstance().refreshWaitForImportPkg(context, pkg, path, false);
          }
        }
      });
    }
  }

  /*发送安装失败广播*/
  private void sendInstallFailBroadcast(String pkg) {
    // Sent only for SD-card imports. The action is the app's package name with the suffix
    // appended, and setPackage keeps delivery inside this app.
    if (installBean.getSourceType() != GameImportStarter.SOURCE_SD) {
      return;
    }
    LogUtil2.d(tag, String.format("DownInstallDelegate/sendImpotApkFromSdInstallFailBroadcast:thread(%s) libName(%s)", Thread.currentThread().getName(), pkg));
    Intent intent = new Intent(context.getPackageName() + "action.install.apk.from.sd.fail");
    intent.putExtra("pkg", pkg);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  private void setPackageDataDirConfig2(String pkg) {
    // Empty names and registered plugins are skipped. Package data is switched when there is no
    // record, or the record is not downloadForUpdate.
    if (!StringUtils.isEmpty(pkg)) {
      if (PluginUtil.isRegisteredPlugin(pkg)) {
        return;
      }
      GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
      LogUtil2.d(tag, "DownInstallDelegate/setPackageDataDirConfig() appInfo:" + appInfo);
      if (appInfo == null || !appInfo.downloadForUpdate) {
        GSUtil.switchPackageData(pkg, context);
      }
    }
  }

  /**
   * 标记开始安装时间，毫秒数
   */
  private void markStartTime() {
    // Stored in milliseconds; the finish and download reports read it back from the bean.
    installBean.setStartTime(System.currentTimeMillis());
  }

  /**
   * Runs for both outcomes and passes result > 0 as the success flag; registered plugins are never
   * reported.
   */
  private void reportInstallFailure(Context context, int result, GaltenorAppInfo appInfo, InstallBean installBean) {
    //安装失败 各种原因上报
    if (!PluginUtil.isRegisteredPlugin(appInfo.getAppPackageName())) {
      String message = null;
      // Only these negative codes get a message; any other code, including every positive one,
      // leaves message null.
      if (result == -3) {
        message = context.getString(R.string.file_not_found);
      } else if (result == -8) {
        message = context.getString(R.string.parse_apk_error);
      } else if (result == -7) {
        message = context.getString(R.string.install_fail);
      } else if (result == -5) {
        message = context.getString(R.string.copy_apk_to_assistant_app_fail);
      } else if (result == -4) {
        message = context.getString(R.string.assistant_package_not_avaliable_please_restart_app);
      } else if (result == -2) {
        message = context.getString(R.string.install_fail);
      } else if (result == -9) {
        message = context.getString(R.string.assistant_app_connect_fail);
      } else if (result == -10) {
        message = context.getString(R.string.copy_apk_assistant_to_main_app_fail);
      }
      // Position 9 for one fixed package sends only a download-result report.
      if (installBean.getPosition() == 9
              && TextUtils.equals(appInfo.getAppPackageName(), "com.hotplaygames.gt")) {
        BiUploadHelper.getInstance().reportDownloadResult(appInfo.getAppPackageName(), result > 0, installBean.getStartTime(), "");
      } else {
        // Positions 10, 4 and 5 send an import report; other non-copy installs send an
        // install-finish report, and copies fall through to the import branch.
        if (installBean.getPosition() == 10
                || installBean.getPosition() == 4
                || installBean.getPosition() == 5) {
          //导入页面-本机应用或文件夹导入页面
          String modelName = "";
          String secondaryModelName = null;
          if (installBean.getPosition() == 10) {
            modelName = "";
            secondaryModelName = "";
          }
          BiUploadHelper.getInstance().reportAppImport(appInfo, "\u6587\u4ef6\u5939\u5bfc\u5165\u9875\u9762", installBean.getExtraInfo(), result > 0, modelName, secondaryModelName);

        } else if (!installBean.isCopyApk()) {
          //下载安装
          if (!PluginUtil.isWebPackage(appInfo.getAppPackageName())) {
            String installationMode = getInstallPathOrEmpty(installBean);
            BiUploadHelper.getInstance().reportAppInstallFinish(appInfo, result > 0, message, installBean.getStartTime(), installBean.getInstallTimeDuration(), installBean.isSplitApk(), installationMode);
          }
        } else {
          //弹框导入
          String connAppImportProperties = "";
          String importMode = null;
          String extraInfo = "";
          // Reached by position 2 copies. Scene types 21 and 22 send their import report and
          // return; any other scene falls through to the position checks below, where position 2
          // lands in the final else.
          if (installBean.getPosition() == 2
                  || installBean.getPosition() == 10) {

            String[] strings = resolveInstallPaths(installBean);
            importMode = strings[0];
            connAppImportProperties = strings[1];

            if (installBean.getSceneType() == 21) {
              extraInfo = "";
            } else if (installBean.getSceneType() == 22) {
              importMode = "";
              extraInfo = "";
            }

            if (!PluginUtil.isWebPackage(appInfo.getAppPackageName())) {
              String installationMode = getInstallPathOrEmpty(installBean);
              BiUploadHelper.getInstance().reportAppInstallFinish(appInfo, result > 0, message, installBean.getStartTime(), installBean.getInstallTimeDuration(), installBean.isSplitApk(), installationMode);
            }

            if (installBean.getSceneType() == 22
                    || installBean.getSceneType() == 21) {
              BiUploadHelper.getInstance().reportAppImport(appInfo, extraInfo, installBean.getExtraInfo(), (result > 0), connAppImportProperties, importMode);
              return;
            }
          }

          if (installBean.getPosition() == 1) {
            //导入页-本机导入游戏
            importMode = "\u5bfc\u5165\u9875_\u672c\u673a\u5e94\u7528";
            BiUploadHelper.getInstance().reportAppImport(appInfo, importMode, installBean.getExtraInfo(), (result > 0), connAppImportProperties, "");
          } else if (installBean.getPosition() == 12) {
            extraInfo = "";
            BiUploadHelper.getInstance().reportAppImport(appInfo, extraInfo, installBean.getExtraInfo(), (result > 0), connAppImportProperties, importMode);
          } else if (installBean.getPosition() == 13) {
            extraInfo = "";
            BiUploadHelper.getInstance().reportAppImport(appInfo, extraInfo, installBean.getExtraInfo(), (result > 0), connAppImportProperties, importMode);
          } else {
            BiUploadHelper.getInstance().reportAppImport(appInfo, extraInfo, installBean.getExtraInfo(), (result > 0), connAppImportProperties, importMode);
          }
        }
      }
    }
  }

  private boolean isSpecialType(InstallBean installBean) {
    // True only for a non-null bean at position 11; installLocal uses it to gate forced installs.
    return installBean != null && installBean.getPosition() == 11;
  }
}
