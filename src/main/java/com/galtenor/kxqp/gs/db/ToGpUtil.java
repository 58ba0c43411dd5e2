/*
 * Helpers for apps routed to Google Play. saveAppInfo stores an app in AppRepository and sets a
 * togp flag of 1 when the app is not installed; the status and download queries pick those flagged
 * apps back out. openMarketPage and launchGooglePayWay build Play Store intents and start them
 * through GameLibManager, returning its result. showGoogleProgressDialog shows a loading dialog
 * whose size and message depend on a tag, and dismisses it after ten seconds.
 */
package com.galtenor.kxqp.gs.db;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToGpUtil {
    public static void saveAppInfo(final Context context,
                                   final GaltenorAppInfo info) {
        LogUtil2.d("ToGpUtil", "save/appInfo :" + info);
        // A null context or info returns at once, before any background work is queued.
        if (context == null) {
            return;
        }
        if (info == null) {
            return;
        }
        // The icon download and repository writes run on the io pool, so the caller is not blocked
        // and gets no result back.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Downloads the icon again when no path is stored or the file at that path is
                // gone, then saves the returned path on info.
                if (TextUtils.isEmpty(info.getIconPath())
                        || !new File(info.getIconPath()).exists()) {
                    String filePath = RankingItem.downloadFile(context,
                            info.getIconDownloadPath(), info.getAppPackageName());
                    info.setIconPath(filePath);
                }
                // Apps that are not installed are flagged togp 1, which the status methods below
                // filter on.
                if (!info.isInstalled()) {
                    info.setTogp(1);
                }
                // A package the repository already knows is updated rather than added again.
                if (AppRepository.getInstance(context).getAppByPackage(info.getAppPackageName()) != null) {
                    AppRepository.getInstance(context).updateApp(info);
                } else {
                    AppRepository.getInstance(context).addApp(info);
                }
            }
        });
    }

    public static void updateDownloadStatus(Context context, int status) {
        LogUtil2.d("UIWrapperProvider", "downloadStatus:" + status);
        List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
        List<GaltenorAppInfo> gpList = new ArrayList<>();
        for (GaltenorAppInfo app : allApps) {
            if (app.getTogp() == 1) {
                gpList.add(app);
            }
        }
        // With no flagged app, nothing is written.
        if (gpList.size() == 0) {
            return;
        }
        // Only the last flagged app in repository order gets the new status; for example, with
        // flagged apps A, B and C, only C is updated.
        GaltenorAppInfo galtenorAppInfo = gpList.get(gpList.size() - 1);
        galtenorAppInfo.downloadStatus = status;
        AppRepository.getInstance(context).updateApp(galtenorAppInfo);
    }

    /**
     * 获取已经下载完成的gp app列表
     * @param context 上下文
     * @return 下载完成的app 列表
     */
    public static List<GaltenorAppInfo> getDownloadedGpApps(Context context){
        List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
        List<GaltenorAppInfo> gpList = new ArrayList<>();
        for (GaltenorAppInfo app : allApps) {
            // Keeps only flagged apps whose downloadStatus is 2; the result is a new list, empty
            // when none match.
            if (app.getTogp() == 1 && app.downloadStatus == 2) {
                gpList.add(app);
            }
        }

        return gpList;
    }

    public static boolean isAnyGpAppDownloaded(Context context){
        return !ListUtil.isEmpty(getDownloadedGpApps(context));
    }


    /**
     * 跳转gp 应用详情页面
     *
     * @param pkg pkg
     * @return startActivity 的结果
     */
    public static int openMarketPage(String pkg) {
        int result = -1;
        GameLibManager libManager = GameLibManager.getInstance();
        // Market URI for the details page; because the package is set to com.android.vending, only
        // the Play Store app can handle it.
        String url = "market://details?id=" + pkg;

        Intent chIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        chIntent.setPackage("com.android.vending");
        // -1 is only the start value; the value returned is the result of
        // GameLibManager.startActivity.
        result = libManager.startActivity(0, chIntent);

        return result;
    }

    /**
     * show google progress dialog.
     *
     * @param hostContext       context.
     * @param progressDialogTag tag.
     */
    public static void showGoogleProgressDialog(final Context hostContext, int progressDialogTag) {

        final LoadingDialog loadingDialog = new LoadingDialog(hostContext);
        if (!loadingDialog.isShowing()) {
            String tips;
            // Tag 1 gives a 100 by 160 dialog with the register message, tag 4 an 82 by 82 dialog
            // with the account language message, and any other tag an 82 by 82 dialog with the
            // appeal message.
            if (progressDialogTag == 1) {
                loadingDialog.setSize(100,
                        160);
                tips = ResourceUtil2.getString(hostContext,
                        "progress_enter_google_register");
            } else if (progressDialogTag == 4) {
                loadingDialog.setSize(82,
                        82);
                tips = ResourceUtil2.getString(hostContext,
                        "progress_enter_google_account_language");
            } else {
                loadingDialog.setSize(82,
                        82);
                tips = ResourceUtil2.getString(hostContext,
                        "progress_enter_google_appeal");
            }
            loadingDialog.showWithMessage(tips);

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. After 10000 ms the dialog is dismissed only if the context is an
            // Activity that is not finishing; for other contexts it stays up.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (hostContext != null) {
                        if (hostContext instanceof Activity) {
                            if (!((Activity) hostContext).isFinishing()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                    }
                }

            }, 10000L);

        } else {
            loadingDialog.dismiss();
        }
    }


    /**
     * 启动 Google Play 的充值流程
     *
     * @param context 上下文
     * @return startActivity 的结果，环境检查不通过时为 -1
     */
    public static int launchGooglePayWay(final Context context) {
        // 先调用 GSUtil.notSpeedToSpeedKillGpAndPlayGame(context);
        // 再执行启动充值谷歌
        LogUtil2.d("ToGpUtil", "notSpeedToSppedKillGpAndPlayGame 7");

        int result = 0;
        // Runs before the environment check, so it happens whether or not the Play Store is
        // launched.
        GSUtil.notSpeedToSpeedKillGpAndPlayGame(context);
        // The Play Store is launched only when this check returns false; when it returns true,
        // nothing is started and -1 is returned.
        boolean checkFirst = GoogleAccountHelper.checkGmsEnvironment(context);
        if (!checkFirst) {
            GameLibManager libManager = GameLibManager.getInstance();
            // Launcher intent limited to the Play Store package, with a method extra of
            // google_pay_way and the new-task and no-animation flags.
            Intent chIntent = new Intent("android.intent.action.MAIN");
            chIntent.addCategory("android.intent.category.LAUNCHER");
            chIntent.putExtra("method", "google_pay_way");
            chIntent.setPackage("com.android.vending");
            chIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            result = libManager.startActivity(0, chIntent);
        } else {
            result = -1;
        }

        return result;
    }
}
