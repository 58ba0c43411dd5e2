/*
 * Reacts to installation events reported through InstallClient.InstallCallback by turning each one
 * into statistics, app-state updates and broadcasts. onStart and onResult bracket an install by
 * calling DownService.onInstallStart and onInstallEnd for the package. onSuccess2 records
 * per-position statistics and posts an in-process download-state broadcast, while onFailure2 only
 * logs. onResult maps the numeric result to a user message and a BI toast event through
 * notifyInstallResult, then sends a source-specific broadcast and an app-scoped finish broadcast.
 * The only state is the Context given at construction, which every lookup and broadcast uses.
 */
package com.galtenor.kxqp.install;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.down.DownService;
import com.galtenor.kxqp.gs.ui.add.GameImportStarter;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.MainHelper;

public class InstallActionHandler implements InstallClient.InstallCallback {

    /**
     * Used for every repository lookup, string resource, statistics call and broadcast, and never
     * reassigned after construction.
     */
    private Context context;

    public InstallActionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onStart(InstallBean installBean) {
        DownService.onInstallStart(context, installBean.getPkgName());
    }

    @Override
    public void onFailure2(InstallBean installBean, int result) {
        // Only logs: the DownService end call and the finish broadcast live in onResult, not here.
        LogUtil2.i("InstallActionHandler", "InternalInstallAction/onFailure() called with: thread = 【" + Thread.currentThread()
                + "】, installBean = 【" + installBean + "】, result = 【" + result + "】");
    }

    @Override
    public void onSuccess2(InstallBean installBean) {
        LogUtil2.i("InstallActionHandler", "CommonInstallAction/onSuccess() called with: thread = 【" + Thread.currentThread()
                + "】, installBean = 【" + installBean + "】");
        final String pkgName = installBean.getPkgName();
        // Statistics are recorded first, before the game is marked installed and before the state
        // broadcast, all on the calling thread.
        recordInstallStats(installBean, pkgName);
        GSUtil.onGameInstalled(context, pkgName);
        AppController.markForUpdate(context, pkgName);
        ResponseData.getClickDownloadPkg(context).contains(pkgName);
        GameTypeHelper.getInstance().onCheckAppCompleted(context, "apk", 0, pkgName);

        // Local broadcast delivered in-process only, with the action prefixed by this app's
        // package name; index -1 and errorCount 0 are fixed, state 5 is sent for every success,
        // and listeners find the app through the pkg extra inside the nested bundle.
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".download.notify.state");
        Bundle bundle = new Bundle();
        bundle.putInt("index", -1);
        bundle.putInt("state", 5);
        bundle.putInt("errorCount", 0);
        bundle.putString("pkg", pkgName);
        intent.putExtra("bundle", bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Runs in two passes. The switch on position picks which event and status code to record. The
     * accelerate and local-install checks then run for every position, including unlisted ones
     * that reach only the log in the default branch. For example, position 3 reports event 92000
     * and records status 1, while position 2 records status 2 with no event.
     */
    private void recordInstallStats(InstallBean installBean, String pkgName) {
        switch (installBean.getPosition()) {
            case 1:
            case 4:
            case 5:
            case 12:
            case 13:
                StatisticsManager2.getInstance().reportEvent(context, 96000, "导入列表导入成功", StatisticsManager2.getPkgParam(pkgName));
                StatisticsManager2.getInstance().recordStatus(context, pkgName, 1);
                break;
            case 2:
                StatisticsManager2.getInstance().recordStatus(context, pkgName, 2);
                break;
            case 3:
                StatisticsManager2.getInstance().reportEvent(context, 92000, "点击启动页游戏图标导入成功数", StatisticsManager2.getPkgParam(pkgName));
                StatisticsManager2.getInstance().recordStatus(context, pkgName, 1);
                break;
            case 6:
            case 7:
                StatisticsManager2.getInstance().recordStatus(context, pkgName, 1);
                break;
            case 9:
                StatisticsManager2.getInstance().recordStatus(context, pkgName, 9);
                break;
            default:
                Log.i("InstallActionHandler", "Unearned position:" + installBean.getPosition());
                break;
        }

        // Fetched once because both local-install branches need it; a null result skips
        // local-install recording entirely.
        GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(pkgName);
        if (GameAttributesHelper.getInstance().isAccelerate2(context, pkgName)) {
            StatisticsManager2.getInstance().recordSpecial(context, pkgName);
        }
        // Install type 5 adds one condition: auto-imported beans never record a local install. For
        // example, type 5 with isAutoImport true and market_install_local 0 records nothing, while
        // the same app with type 1 records it.
        if (installBean.getInstallType() == 5) {
            if (!installBean.isAutoImport() && info != null && info.market_install_local != 1) {
                StatisticsManager2.getInstance().recordLocalInstall(context, pkgName, false);
            }
        } else if (info != null && info.market_install_local != 1) {
            StatisticsManager2.getInstance().recordLocalInstall(context, pkgName, false);
        }
    }

    @Override
    public void onResult(InstallBean installBean, int result) {
        // Invalid beans skip the result notification, the cached app removal and the ABI check,
        // but still get the source broadcast, the DownService end call and the finish broadcast
        // below.
        if (!installBean.isInvalid()) {
            notifyInstallResult(installBean.getPkgName(), result);
            MainHelper.removeAppInfo(installBean.getPkgName());
            GSUtil.checkAbiCompatible(context, installBean.getPkgName());
        }

        // Only two source types send a broadcast here: the import starter's default position
        // reports the bean's position as addList done, and source 101 sends show=false on the
        // VersionManager action; any other source sends nothing.
        if (installBean.getSourceType() == GameImportStarter.DEFAULT_POSITION) {
            Intent intentAddDone = new Intent(context.getPackageName() + ".action.addList.done");
            intentAddDone.putExtra("position", installBean.getPosition());
            context.sendBroadcast(intentAddDone);
        } else if (installBean.getSourceType() == 101) {
            Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_SHOW_SUFFIX);
            intent.putExtra("show", false);
            context.sendBroadcast(intent);
        }

        // Runs for every result, valid or not, and pairs with DownService.onInstallStart from
        // onStart.
        DownService.onInstallEnd(context, installBean.getPkgName());
        sendInstallFinish(installBean.getPkgName());
    }

    /**
     * Positive codes count as success and send result_code 1. Listed negative codes pick a string
     * resource as the message. Any other code, including 0, -1 and -6, leaves message null and
     * result_code 0. Example: -8 gives the parse_apk_error text with "(-8)" appended, plus a BI
     * toast event.
     */
    private void notifyInstallResult(String game_packagename, int result_code) {
        int resultCode = 0;
        String message = null;
        if (result_code == -3) {
            message = context.getString(R.string.file_not_found);
        } else if (result_code == -8) {
            message = context.getString(R.string.parse_apk_error);
        } else if (result_code == -7) {
            message = context.getString(R.string.install_fail);
        } else if (result_code == -5) {
            message = context.getString(R.string.copy_apk_to_assistant_app_fail);
        } else if (result_code == -4) {
            message = context.getString(R.string.assistant_package_not_avaliable_please_restart_app);
        } else if (result_code == -2) {
            message = context.getString(R.string.install_fail);
        } else if (result_code == -9) {
            message = context.getString(R.string.assistant_app_connect_fail);
        } else if (result_code > 0) {
            resultCode = 1;
        } else if (result_code == -10) {
            message = context.getString(R.string.copy_apk_assistant_to_main_app_fail);
        }

        // The BI toast event is reported only when a message was chosen, so successes and unmapped
        // codes produce none.
        if (!StringUtils.isEmpty(message)) {
            StringBuilder builder = new StringBuilder();
            message = builder.append(message).append("(").append(result_code).append(")").toString();

            BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
            biEventDialogShow.toast_name = message;
            biEventDialogShow.dialog_type = "toast";
            biEventDialogShow.game_packagename = game_packagename;
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(game_packagename);
            if (appInfo != null && !StringUtils.isEmpty(appInfo.datafinder_game_id)) {
                // The game item is attached only when the repository entry has a non-empty
                // datafinder_game_id, but the value attached is the package name.
                biEventDialogShow.set__items("game", appInfo.appPackageName);
            }
            BiUploadHelper.getInstance().report(biEventDialogShow);
        }

        // Sent on success and failure alike; message stays null when no error text was chosen.
        Intent intent = new Intent("gspace.intent.action.PACKAGE_ADDED");
        intent.putExtra("key_package_name", game_packagename);
        intent.putExtra("result_code", resultCode);
        intent.putExtra("message", message);

        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(game_packagename);
        if (appInfo != null) {
            intent.putExtra("game_name", appInfo.appName);
        }

        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(game_packagename);
        // piracy_controller is added only when the extra record exists and its value is non-empty.
        if (appExtraBean != null && !StringUtils.isEmpty(appExtraBean.getPiracyController())) {
            intent.putExtra("piracy_controller", appExtraBean.getPiracyController());
        }

        context.sendBroadcast(intent);
    }

    private void sendInstallFinish(String pkgName) {
        Intent intent = new Intent("action.install.finish");
        intent.putExtra("key_package_name", pkgName);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
