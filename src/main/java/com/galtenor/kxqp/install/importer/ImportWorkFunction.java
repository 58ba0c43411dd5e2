/*
 * Imports one install bean and yields a single install session holding its result code and the
 * fetched game attributes. Before anything is subscribed, apply builds or reloads the app record,
 * stores it, and derives the BI labels from the bean's position and scene type. It then zips two
 * synchronous sources: one fetches and pre-stores game attributes, the other reports the install
 * start and calls the client's onStart. The combiner saves the attributes, reports the result, may
 * clear the start flag, and updates the extra and count data. It then returns the shared session.
 */
package com.galtenor.kxqp.install.importer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.install.InstallBean;
import com.galtenor.kxqp.install.InstallClient;
import com.galtenor.kxqp.install.InstallHelper;
import com.galtenor.kxqp.install.InstallResult;
import com.galtenor.kxqp.install.InstallSession;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.ResourcesDownloadInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.db.AppVersionNameDbUtil;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.handler.GameAttrsHandler;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.YkyTrackingHelper;
import com.galtenor.kxqp.gs.resources.GameResources;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.repository.InfoRepository;
import com.zero.support.core.api.ApiManager2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.io.File;

import org.json.JSONObject;

public class ImportWorkFunction implements Function<InstallBean, ObservableSource<InstallSession>> {

    /**
     * Supplies the context for every lookup and performs the actual install through onStart.
     * InstallTypeFlatMapFunction passes in its own client here.
     */
    private InstallClient installHost;

    public ImportWorkFunction(InstallClient installHost) {
        this.installHost = installHost;
    }

    @Override
    public ObservableSource<InstallSession> apply(InstallBean installBean) throws Exception {
        Log.d("ImportWorkFunction", String.format("ImportWorkFunction/apply:thread(%s)",
                Thread.currentThread().getName()));
        // The record is built and saved before the request is created and the install starts. That
        // way the tracking report, the stored row and the request all see the path, version and
        // install time set by buildAppInfo.
        final GaltenorAppInfo appInfo = buildAppInfo(installHost.getContext(), installBean);
        // Tracking is reported only when buildAppInfo attached recommend info to the record.
        if (appInfo.getYkyRecommendInfo() != null) {
            YkyTrackingHelper.INSTANCE.reportTracking(appInfo.getYkyRecommendInfo(), 2);
        }
        saveAppInfo(installHost.getContext(), installBean, appInfo);
        PlatSdk.getInstance().getPackageInfo(installHost.getContext(),
                installBean.getPkgName(), 0);

        // The combiner fills in this one session object and returns this same instance.
        final InstallSession session = new InstallSession();
        // The combiner and InstallTypeFlatMapFunction both reuse this request when they apply the
        // fetched response.
        final GameAttrsRequest request = GameAttrsRequest.Factory.create(installHost.getContext(), true,
                installBean.getPkgName(), installBean.getFilePath(), appInfo, true);
        session.setRequest(request);
        session.setInstallBean(installBean);
        String gamePropertyType = null;//本次导入属于(单APK 或 多APK)
        String importType = null;//导入类型
        String importSource = "本机导入";//导入渠道 本机导入 SD卡导入 GT导入
        String pageName = null;
        String buttonName = null;
        // Position 3 sets all three page labels. Positions 1 and 2 leave the page and button names
        // null. Any other position leaves every label null except the import source, which keeps
        // its local-import default.
        if(installBean.getPosition() == 3){
            importType = "游戏图标导入";
            pageName = "启动页";
            buttonName = "启动页_启动栏_游戏推荐";
        }else if(installBean.getPosition() == 1){//整包导入
            importType = "游戏整包导入";
        }else if(installBean.getPosition() == 2){
            // For position 2, the type names come from the files on disk. Scene 22 then replaces
            // the import type. The import source becomes the SD card label only for scene 21, and
            // the GT label otherwise, even when the scene is neither 21 nor 22.
            String[] importTypes = getInstallTypeNames(installBean);
            importType = importTypes[0];
            gamePropertyType = importTypes[1];
            if(installBean.getSceneType() == 22){//com.hotplaygames.gt
                importType = "GT导入";
            }
            if (installBean.getSceneType() == 21) {
                importSource = "SD卡导入";
            } else {
                importSource = "GT导入";
            }
        }
        BiAppUploadInfo uploadInfo = installBean.getBiAppUploadInfo();
        // -1 marks a bean that carries no upload info.
        int fromAreaPosition = uploadInfo != null ? uploadInfo.fromPageAreaPosition : -1;
        // These final copies let the anonymous source and the combiner read the labels. The start
        // report and the result report therefore use identical values.
        final String finalGamePropertyType = gamePropertyType;
        final String finalImportType = importType;
        final String finalPageName = pageName;
        final String finalButtonName = buttonName;
        final String finalImportSource = importSource;
        Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                //开始安装
                BiUploadHelper.getInstance().reportGameInstall(appInfo, finalGamePropertyType, finalImportType, finalPageName ,finalButtonName
                        , fromAreaPosition, finalImportSource, "安装发起", null, false);
                // The client's result code is emitted exactly once. The combiner treats values
                // above zero as success, and zero or below as failure.
                int resultCode = installHost.onStart(installBean);
                emitter.onNext(resultCode);
                emitter.onComplete();
                LogUtil2.i("ImportWorkFunction", "ImportWorkFunction/install() call end" +
                        ": thread = 【" + Thread.currentThread() + "】");
                // This lookup runs after the code is emitted, so the session does not wait for it.
                // It writes the resource info as JSON into the stored record only when the
                // response code is 1, the size is positive and the record exists.
                ResponseData responseData = GameResources.fetchResourcesInfo(installHost.getContext(), appInfo.getAppPackageName());
                if (responseData != null && responseData.code == 1) {
                    ResourcesDownloadInfo resourcesInfo = ((ResourcesDownloadInfo) responseData.data);
                    if (resourcesInfo != null && resourcesInfo.size > 0) {
                        GaltenorAppInfo appInfoNew = AppRepository.getInstance(installHost.getContext()).getAppByPackage(appInfo.getAppPackageName());
                        if (appInfoNew != null) {
                            LogUtil2.i("ImportWorkFunction", "ImportWorkFunction/install() call end" +
                                    ": thread = 【" + Thread.currentThread() + "】" + ", appInfoNew = " + appInfoNew);
                            appInfoNew.resourcesDownload = ApiManager2.getGson().toJson(resourcesInfo);
                            LogUtil2.i("ImportWorkFunction", "ImportWorkFunction/install() resourcesDownload = " + appInfoNew.resourcesDownload);
                            AppRepository.getInstance(installHost.getContext()).updateApp(appInfoNew);
                        }
                    }
                }
            }
        });
        // Fetches the game attributes for the request built above and pre-stores them through the
        // handler before emitting. The combiner therefore receives a response that has already
        // been pre-stored.
        Observable<GameAttrsResponse> observable2 = Observable.create(new ObservableOnSubscribe<GameAttrsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<GameAttrsResponse> emitter) throws Exception {
                //获取配置处理结果
                GameAttrsResponse response = GameAttributesHelper.getInstance().getGameAttributes2(installHost.getContext(), request);
                GameAttrsHandler handler = new GameAttrsHandler(installHost.getContext());
                handler.handlePreStoreMemory2(request, response);
                emitter.onNext(response);
                emitter.onComplete();
                LogUtil2.i("ImportWorkFunction", "ImportWorkFunction/checkAttrs() call end" +
                        ": thread = 【" + Thread.currentThread() + "】");
            }
        });

        // Runs once, after both sources have emitted. Because each source emits a single item, zip
        // produces exactly one session.
        BiFunction<GameAttrsResponse, Integer, InstallSession> combiner =
                new BiFunction<GameAttrsResponse, Integer, InstallSession>() {
            @Override
            public InstallSession apply(GameAttrsResponse response, Integer resultCode) throws Exception {
                // Both values must be set before the session is returned, because
                // InstallTypeFlatMapFunction reads the result code and the response from it.
                session.setResultCode(resultCode);
                session.setResponse(response);
                // Inner apks are removed only when the bean is marked auto-import-done and the
                // install returned exactly 1. Any other positive code keeps them.
                if (installBean.isAutoImportDone() && resultCode != null && resultCode == 1) {
                    ApkUtil.removeInnerApks(installHost.getContext(), appInfo.getAppPackageName());
                }

                //保存数据
                GameAttributesHelper.getInstance().applyGameAttrsResponseWithFlag(
                        installHost.getContext(), request, response, false);
                //更新bi预处理数据(依赖GameAttrsResponse response数据)
                InstallHelper.updateBiParams(installHost.getContext(), appInfo, request, response, true);
                // Sends the per-page import report. The response above is saved here with flag
                // false, and InstallTypeFlatMapFunction applies it again with flag true after the
                // session is emitted.
                reportInstallResult(appInfo, resultCode, installBean);
                LogUtil2.d("ImportWorkFunction", "ImportWorkFunction/apply() installBean getPosition = " + installBean.getPosition()
                        + ", getChildrenPosition = " + installBean.getSceneType()
                        + ", installBean = " + installBean);
                //需要配置启动方式的游戏，导入后不自动启动
                if (response.getPkgs() != null) {
                    // The first package whose piracy-controller JSON has a non-empty dialogContent
                    // clears the start flag and ends the scan. Invalid JSON is ignored and the
                    // scan moves on to the next package.
                    for (GameAttrsResponse.PkgsBean pkgsBean : response.getPkgs()) {
                        if (!TextUtils.isEmpty(pkgsBean.getPiracyController())) {
                            try {
                                JSONObject jsonObject = new JSONObject(pkgsBean.getPiracyController());
                                String dialogContent = jsonObject.optString("dialogContent");
                                if (!TextUtils.isEmpty(dialogContent)) {
                                    installBean.setStartApp(false);
                                    break;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                if (installBean.getPosition() == 2) {
                    InfoRepository.getInstance(installHost.getContext())
                            .onPackageImported(appInfo.getAppPackageName());
                }
                String resultDetail = null;
                String installResult;
                // Zero and negative codes count as failure, with the detail written as
                // "code:message". For example, -3 with its error text becomes "-3:" followed by
                // that text.
                if (resultCode <= 0) {
                    resultDetail = resultCode + ":" + InstallResult.getErrorMessage(installHost.getContext(), resultCode);
                    installResult = "安装失败";
                } else {
                    installResult = "安装成功";
                }
                // Uses the same labels as the start report, but passes true for the last flag
                // instead of false.
                BiUploadHelper.getInstance().reportGameInstall(appInfo, finalGamePropertyType, finalImportType, finalPageName ,finalButtonName
                        , fromAreaPosition, finalImportSource, installResult, resultDetail, true);
                // The import and property types are stored on the app's extra record only when one
                // already exists. No new extra record is created.
                AppExtraBean appExtra = AppRepository.getInstance(installHost.getContext()).getAppExtra(appInfo.getAppPackageName());
                if(appExtra != null){
                    appExtra.setImportType(finalImportType);
                    appExtra.setGamePropertyType(finalGamePropertyType);
                    AppRepository.getInstance(installHost.getContext()).saveAppExtra(appExtra);
                }

                // Web packages are never counted. The oversea report also requires a package that
                // is neither preinstalled nor a registered plugin, with app-or-game value 0, the
                // oversea flag set, and isWhite equal to 1.
                if (!PluginUtil.isWebPackage(appInfo.getAppPackageName())) {
                    BiUploadHelper.getInstance().reportInstallCount(installHost.getContext(), appInfo.getAppPackageName());
                    if (!PluginUtil.isPreinstalledPackage(appInfo.getAppPackageName()) && !PluginUtil.isRegisteredPlugin(appInfo.getAppPackageName())) {
                        if (appInfo.getAppOrGame() == 0 && appInfo.isAppOversea() && appInfo.isWhite == 1) {
                            BiUploadHelper.getInstance().reportOverseaInstall(installHost.getContext(), appInfo.getAppPackageName());
                        }
                    }
                }

                return session;
            }
        };
        // observable2 is listed first, so its response becomes the combiner's first argument. Both
        // sources run on the subscribing thread in this order.
        return Observable.zip(observable2, observable, combiner);
    }

    /**
     * Sends one import report unless the package is a registered plugin or the record is null.
     * Positions 2 and 10 with scene 21 or 22 report under their scene's page and return early.
     * Every other case falls to the position chain, with the "other" page as the catch-all.
     * Success means any code above zero.
     */
    private void reportInstallResult(GaltenorAppInfo appInfo, int resultCode,
                                     InstallBean installBean) {
        if(!PluginUtil.isRegisteredPlugin(installBean.getPkgName()) && appInfo != null){
            String importType = null;
            String gamePropertyType = "单APK";

            // Position 10 takes this branch, but getInstallTypeNames only fills position 2, so
            // both labels come back null. For example, position 10 with scene 22 reports the GT
            // import type with a null property type.
            if (installBean.getPosition() == 2
                    || installBean.getPosition() == 10) {
                String[] importTypes = getInstallTypeNames(installBean);
                importType = importTypes[0];
                gamePropertyType = importTypes[1];
                String pageName = "";
                if (installBean.getSceneType() == 21) {
                    pageName = "导入页_安装包";
                } else if (installBean.getSceneType() == 22) {
                    pageName = "GT游戏安装页";
                    importType = "GT导入";//gt页面安装导入类型
                }
                if (installBean.getSceneType() == 22
                        || installBean.getSceneType() == 21) {
                    BiUploadHelper.getInstance().reportAppImport(appInfo, pageName, installBean.getExtraInfo()
                            , resultCode > 0 ? true : false, gamePropertyType, importType);
                    return;
                }
            }
            // Position 1 reports the fixed whole-package import type. Positions 12 and 13 pass the
            // local importType, which is null unless position 2 or 10 filled it.
            if (installBean.getPosition() == 1) {
                //整包导入
                BiUploadHelper.getInstance().reportAppImport(appInfo,
                        "导入页_本机应用", installBean.getExtraInfo(), resultCode > 0 ? true : false, gamePropertyType, "游戏整包导入");
            }else if(installBean.getPosition() == 12){
                BiUploadHelper.getInstance().reportAppImport(appInfo, "排行榜", installBean.getExtraInfo(), resultCode > 0 ? true : false, gamePropertyType, importType);
            }else if(installBean.getPosition() == 13){
                BiUploadHelper.getInstance().reportAppImport(appInfo, "搜索页", installBean.getExtraInfo(), resultCode > 0 ? true : false, gamePropertyType, importType);
            }else if(installBean.getPosition() == 3){
                // Position 3 is the only case that uses the report carrying button labels.
                BiUploadHelper.getInstance().reportAppImportWithButton(appInfo, "启动页", installBean.getExtraInfo()
                        ,resultCode > 0 ? true : false, gamePropertyType, "游戏图标导入", "游戏图标", "导入游戏");
            }else {
                BiUploadHelper.getInstance().reportAppImport(appInfo, "其它", installBean.getExtraInfo(), resultCode > 0 ? true : false, gamePropertyType, importType);
            }
        }
    }

    /**
     * 获取安装导入类型
     */
    protected String[] getInstallTypeNames(InstallBean installBean) {
        // Only position 2 gets names. Any other position, or a null bean, gives {null, null}.
        // Element 0 is the import type and element 1 is the property type.
        if(installBean != null && installBean.getPosition() == 2){
            String importType = null;//安装导入类型 XAPK导入 安装包导入 文件夹导入
            String gamePropertyType = null;//游戏属性 单APK 多APK
            // The import type comes from the original path. A visible directory, or a visible file
            // ending in .xapk or .apk, sets it, and the suffix match is case-sensitive. A missing
            // or hidden path, or any other extension, leaves it null.
            if (!StringUtils.isEmpty(installBean.getSingleApkPath())) {
                File fileOrDirectory = new File(installBean.getSingleApkPath());
                if (fileOrDirectory.exists() && !fileOrDirectory.isHidden()) {
                    if (!fileOrDirectory.isFile()) {//文件夹导入
                        importType = "文件夹导入";
                    } else if (fileOrDirectory.getName().endsWith(".xapk")) {
                        importType = "XAPK导入";
                    } else if (fileOrDirectory.getName().endsWith(".apk")) {
                        importType = "安装包导入";
                    }
                }
            }
            // The property type comes from the file path instead. For a directory, only visible
            // .apk files directly inside it are counted: none gives single APK, and one or more
            // gives multi APK. So a folder holding only base.apk already counts as multi.
            if(!TextUtils.isEmpty(installBean.getFilePath())){
                File fileOrDirectory = new File(installBean.getFilePath());
                if (fileOrDirectory.exists() && !fileOrDirectory.isHidden()) {
                    if (fileOrDirectory.isDirectory()) {//文件夹导入
                        int apkNum = 0;
                        File[] apksInDirectory = fileOrDirectory.listFiles();
                        // listFiles returns null when the directory cannot be read, and that case
                        // counts as zero apks.
                        if (apksInDirectory != null && apksInDirectory.length != 0) {
                            for (File apkInDirectory : apksInDirectory) {
                                if (apkInDirectory.isFile() && !apkInDirectory.isHidden() && apkInDirectory.getName().endsWith(".apk")) {
                                    apkNum++;
                                }
                            }
                        }
                        if (apkNum == 0) {
                            gamePropertyType = "单APK";
                        } else {
                            gamePropertyType = "多APK";
                        }
                    } else if (fileOrDirectory.getName().endsWith(".apk")) {
                        gamePropertyType = "单APK";
                    } else if (fileOrDirectory.getName().endsWith(".xapk")) {
                        gamePropertyType = "多APK";
                    }
                }
            }
            return new String[]{importType, gamePropertyType};
        }else{
            return new String[]{null, null};
        }
    }

    /**
     * Refreshes the icon first. Then, inside one database transaction, it inserts the record if
     * the package is new, or copies the fresh values onto the stored record. The existence check
     * and the write therefore commit together.
     */
    private GaltenorAppInfo saveAppInfo(Context context, InstallBean installBean, GaltenorAppInfo appInfo) {
        InstallHelper.refreshAppIcon(context, appInfo);
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                //1.数据库无缓存
                GaltenorAppInfo appInDB = AppRepository.getInstance(context)
                        .getAppByPackage(installBean.getPkgName());
                if (appInDB == null) {
                    AppRepository.getInstance(context).addApp(appInfo);
                } else {
                    appInDB.setOnline(appInfo.getOnline());
                    appInDB.setVersionName(appInfo.getVersionName());
                    appInDB.setVersionCode(appInfo.getVersionCode());
                    appInDB.setGameType(appInfo.getGameType());
                    appInDB.setPath(appInfo.getPath());
                    appInDB.setDownloadStatus(5);
                    appInDB.setAppName(appInfo.getAppName());
                    // The install time is filled only if the stored record has none, so a
                    // re-import keeps the first install time.
                    appInDB.setInstallTimeIfNoneBefore(appInfo.getInstallTime());
                    AppRepository.getInstance(context).updateApp(appInDB);
                }
            }
        });
        return appInfo;
    }

    /**
     * Starts from the stored record when one exists, so fields not touched here keep their values.
     * It then overwrites the path, icon path, game type "5" and install position from the bean.
     */
    private GaltenorAppInfo buildAppInfo(Context context,  InstallBean installBean) {
        GaltenorAppInfo appInfo = AppRepository.getInstance(context)
                .getAppByPackage(installBean.getPkgName());
        if(appInfo == null){
            appInfo = new GaltenorAppInfo(installBean.getPkgName(), 5);
        }
        appInfo.setPath(installBean.getFilePath());
        appInfo.setIconPath(VersionManager.getIconFilePath(context, installBean.getPkgName()));
        appInfo.setGameType(String.valueOf(5));
        appInfo.setInstallFrom(installBean.getPosition());
        // When version data is available, it is saved to the version-name table and then copied
        // onto the record. A blank app name there leaves the record's existing name unchanged.
        AppVersionBean appVersion = appInfo.getAppVersion(context);
        if (appVersion != null) {
            AppVersionNameDbUtil.getInstance().insertItem(context, appVersion);
        }

        if (appVersion != null) {
            appInfo.versionName = appVersion.versionName;
            appInfo.setVersionCode(appVersion.versionCode);

            if (!TextUtils.isEmpty(appVersion.appName)) {
                appInfo.setAppName(appVersion.appName);
            }
        }
        //导入的数据标记为导入
        appInfo.downloadSource = "guideImport";
        YkyTrackingHelper.INSTANCE.attachYkyInfo(context, appInfo);
        // Stored in seconds, so 1234567 ms becomes 1234. It is only set when the record has no
        // install time yet.
        long installTime = System.currentTimeMillis() / 1000;
        appInfo.setInstallTimeIfNoneBefore(installTime);
        return appInfo;
    }
}
