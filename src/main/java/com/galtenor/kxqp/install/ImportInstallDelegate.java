/*
 * Installs a game imported from the device through PlatSdk.install2 and forwards each lifecycle
 * hook of the base run2 to an InstallActionHandler. execute4 does pre-install tracking and a
 * state-5 broadcast, then installs. RollBackManager sees every result. A positive code leads to
 * data directory preparation, a state-8 broadcast, version and install-time records; a failure is
 * reported as statistic 107. The returned code decides in run2 whether onSuccess or onFailed
 * fires.
 */
package com.galtenor.kxqp.install;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.helper.YkyTrackingHelper;
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.interceptor.Request2;
import com.galtenor.kxqp.interceptor.Response2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticWrapper;

/**
 * 导入安装代理
 */
public class ImportInstallDelegate extends InstallDelegate{

    /**
     * Created in the constructor; for each run2 it receives onStart, then onSuccess2 or
     * onFailure2, then onResult.
     */
    private InstallClient.InstallCallback callback;

    public ImportInstallDelegate(Context context) {
        super(context);
        callback = new InstallActionHandler(context);
    }

    @Override
    public int execute4() {
        Log.d(tag, "ImportInstallDelegate/execute() called with: thread = 【" + Thread.currentThread() +
                "】, installBean = 【" + installBean + "");
        GaltenorAppInfo appByPackage =
                AppRepository.getInstance(context).getAppByPackage(installBean.getPkgName());
        Log.d(tag, "importInstallDelegate/execute,appinfo = " + appByPackage);
        // A stored record whose downloadSource is guideImport sets cache app status 1 before
        // installing.
        if(appByPackage != null && !StringUtils.isEmpty(appByPackage.downloadSource)
                && appByPackage.downloadSource.equals("guideImport")
        ) {
            SharedPrefsHelper.addCacheAppStatus(context, 1);
        }
        if(appByPackage != null) {
            // Tracking info is attached first, so the recommend info it may fill is checked
            // afterwards; report code 3 is sent only when that info exists.
            YkyTrackingHelper.INSTANCE.attachYkyInfo(context,appByPackage);
            if(appByPackage.getYkyRecommendInfo() != null) {
                YkyTrackingHelper.INSTANCE.reportTracking(appByPackage.getYkyRecommendInfo(),3);
            }
        }
        recordImport();
        broadcastImportState(installBean.getPkgName(), 5);
        int resultCode = 0;
        // The install request uses uid 0, standby and WChat off, the bean's position as shortcut
        // type, and position -1.
        Request2 request = new Request2.RequestBuilder2()
                .setContext(context)
                .setPackageName(installBean.getPkgName())
                .setApkPath(installBean.getFilePath())
                .setUid(0)
                .setStandby(false)
                .setInstallWChat(false)
                .setShortcutType(installBean.getPosition())
                .setPosition(-1)
                .build();
        Response2 response = PlatSdk.getInstance().install2(request);
        resultCode = response.resultCode;
        Log.d(tag, "ImportInstallDelegate/execute() result: " + resultCode);
        GameTypeHelper instance = GameTypeHelper.getInstance();
        // Rollback handling receives the result code before the success check, so it runs for
        // failures as well.
        RollBackManager.getInstance().handleRollBackByImport(installBean.getPkgName(),resultCode);
        if (resultCode > 0) {
            prepareDataDir(installBean.getPkgName());
            broadcastImportState(installBean.getPkgName(), 8);
            updateVersion();

            GameUtil.getIntance().addAppInBackground(context, installBean.getPkgName());
            instance.refreshWaitForImportPkg(context, installBean.getPkgName(), null, true);
            GaltenorAppInfo appByPackage1 =
                    AppRepository.getInstance(context).getAppByPackage(installBean.getPkgName());
            if(appByPackage1 != null){
                // Install time is stored in seconds and written back through the repository.
                appByPackage1.setInstallTimeIfNoneBefore(System.currentTimeMillis() / 1000);
                AppRepository.getInstance(context).updateApp(appByPackage1);
            }
            if(AbTestConfig.isImportAbTestEnabled()){
                // Passes the record read before installing, which is null when the package wasn't
                // in the repository then.
                GameOrderRepo.AbTestReporter.reportImportInstalled(appByPackage);
            }
        } else {
            // The failure statistic tags the source as import and carries the bean's file path and
            // result code.
            StatisticWrapper.getInstance().reportStatistics(context, 107, installBean.getPkgName(), null, installBean.getFilePath(), "import", resultCode);
        }
        return resultCode;
    }

    private void updateVersion() {
        //安装成功，更新版本
        VersionManager.getInstance().addLocalPkgToCfg(installBean.getPkgName(), 0,
                8, 1, installBean.getPosition());
    }

    @Override
    protected void onBeforeInstall() {
        callback.onStart(installBean);
    }

    @Override
    protected void onFailed(int resultCode) {
        callback.onFailure2(installBean,resultCode);
    }

    @Override
    protected void onSuccess() {
        callback.onSuccess2(installBean);
    }

    @Override
    protected void onAfterInstall(int resultCode) {
        callback.onResult(installBean,resultCode);
    }

    private void recordImport() {
        // Position 6 skips the import statistic.
        boolean fromAutoInstall = installBean.getPosition() == 6;
        if (fromAutoInstall) {
            return;
        }
        StatisticsManager2.getInstance().recordImport(context, installBean.getPkgName(),installBean.getPosition());
    }

    /**
     * 广播导入游戏安装状态
     * */
    private void broadcastImportState(String packageName, int downloadStatus) {
        // Position 8 suppresses the broadcast. The action is the host's package name plus the
        // guide-import suffix; execute4 sends downloadStatus 5 before installing and 8 after
        // success.
        boolean fromAutoInstall = installBean.getPosition() == 8;
        if (fromAutoInstall) {
            return;
        }
        String importAction = context.getPackageName() + ".ACTION_GUIDE_IMPORT_STATE_UPDATE";
        Intent installBroadCast = new Intent(importAction);
        installBroadCast.putExtra("installingPackageName", packageName);
        installBroadCast.putExtra("downloadStatus", downloadStatus);
        context.sendBroadcast(installBroadCast);
    }

    /**
     * Skips empty names and registered plugins; otherwise the package data is switched when the
     * repository has no record or the record isn't marked downloadForUpdate.
     */
    private void prepareDataDir(String pkgName) {
        if (StringUtils.isEmpty(pkgName)) {
            return;
        }
        if(PluginUtil.isRegisteredPlugin(pkgName)) {
            return;
        }
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkgName);
        LogUtil2.d(tag, "ImportInstallDelegate/setPackageDataDirConfig() appInfo:" + appInfo);
        if (appInfo == null || !appInfo.downloadForUpdate) {
            GSUtil.switchPackageData(pkgName, context);
        }
    }
}
