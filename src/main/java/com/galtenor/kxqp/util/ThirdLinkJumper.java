/*
 * Opens an external link described by a ThirdLink. The target is the GT app's detail page, an
 * in-app browser package or the system browser. jumpThirdLink and its aliases first show a
 * background-display permission prompt when GSUtil says one is needed. Otherwise, or after the
 * user cancels that prompt, jumpWithInstall picks the route. GT is used directly for links marked
 * as ours when it is already known to be present. If GT exists only as a native package, it is
 * imported on an IO thread, and once that chain ends the link goes to GT or to a browser. All
 * other links go through sendToBrowser, which records the host and then chooses a browser.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.InstallGuideHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.install.InstallBean;
import com.galtenor.kxqp.install.InstallClient;
import com.galtenor.kxqp.install.importer.ImportBeanFunction;
import com.galtenor.kxqp.install.importer.InstallTypeFlatMapFunction;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 外站链接跳转
 */
public class ThirdLinkJumper {

    /**
     * Shows a two-button prompt. The left (cancel) button still performs the jump, after an
     * optional clock check. The right button stores a flag in sp_total_info and opens this app's
     * settings page without jumping.
     */
    public static void showPermissionDialog(ThirdLink thirdLink, Context context, String TAG) {
        CustomDialog.CustomDialogBuilder ck = new CustomDialog.CustomDialogBuilder(context);
        String message = SwipeResourceUtil.getString(context, "check_background_show_permission");
        ck.setLayoutName("dialog_simple_dialog").setLeftText(ResourceUtil2.getString(context, "cancel"))
                .setRightText(ResourceUtil2.getString(context, "go_setting")).setTitle(ResourceUtil2.getString(context, "title"))
                .setMessage(message)
                .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View v, Dialog dialog) {
                        dialog.dismiss();
                        /** 用户取消权限申请 */
                        final Runnable jumpTask = new Runnable() {
                            @Override
                            public void run() {
                                AppRepository appRepository = AppRepository.getInstance(context);
                                GaltenorAppInfo gtAppInfo = appRepository.getAppByPackage("com.hotplaygames.gt");
                                jumpWithInstall(thirdLink, context, TAG);
                            }
                        };
                        //检测时间差
                        boolean result = TimeUtil.isLocalTimeValid(context);
                        if (!result) {
                            boolean disableTimeErrorNotice = SharedPrefsHelper.open(context, "global_config").getBoolean("sp_disable_time_error_not_notice", false);
                            if (NetworkStateUtils.isNetworkConnected(context) && !disableTimeErrorNotice) {
                                TimeErrorInterceptor timeErrorInterceptor = new TimeErrorInterceptor(context, jumpTask);
                                timeErrorInterceptor.run();
                                return;
                            }
                        }
                        jumpTask.run();
                    }
                }).setRightClickListener(new CustomDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick4(View v, Dialog dialog) {
                dialog.dismiss();
                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("key_background_show_view_permission_switch", true);
                // 去应用详情设置页面
                openAppDetailsSettings(context);
            }
        });
        CustomDialog customDialog = ck.build();
        customDialog.show();
        // Both button texts switch to the theme color only when a custom theme is active.
        // Otherwise the layout's colors stay.
        if (ThemeColors.isCustomTheme(context)) {
            customDialog.setRightTextColor(ThemeColors.themeColor);
            customDialog.setLeftTextColor(ThemeColors.themeColor);
        }
    }

    /**
     * 应用详情设置页面
     *
     * @param context
     */
    private static void openAppDetailsSettings(Context context) {
        try {
            // Opens the system app-details screen for this app, using a package-scheme URI built
            // from its own package name. Any exception, such as no activity handling the intent,
            // shows a failure toast instead.
            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(localIntent);
        } catch (Exception e) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "to_permission_fail"));
        }
    }

    /**
     * Builds a VIEW intent for a custom-scheme detail URI that carries the link's pkgName, and
     * restricts it to the GT package. It is started through GameLibManager, and then a third-link
     * click is reported.
     */
    public static void sendToGameTool(ThirdLink thirdLink, Context context, String TAG) {
        LogUtil2.d(TAG, "sendGT  thirdLink:" + thirdLink);
        /**
         * 跳转到 GT app 的详情页
         */
        GameLibManager gameLibManager = GameLibManager.getInstance();
        Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse("xapkdownload://xapkdownload.com/detail?pkg=" + thirdLink.pkgName));
        install.setPackage("com.hotplaygames.gt");
        gameLibManager.startActivity(0, install);
        BiUploadHelper.getInstance().reportThirdLinkClick(thirdLink.mBiAppUploadInfo, thirdLink.url);
    }

    /**
     * 打开浏览器
     */
    public static void sendToBrowser(ThirdLink thirdLink, Context context, String TAG) {
        // Host statistics are sent for every browser route, before the browser is chosen.
        reportLinkClick(context, thirdLink.url);

        /**
         * 下载器未安装或被屏蔽时使用打开系统浏览器
         */
        GaltenorAppInfo browInfo = AppRepository.getInstance(context).getAppByPackage("com.mibelor.web");
        // The in-app browser com.mibelor.web is used only if the downloads provider is installed,
        // com.mibelor.web is present and installed, and toBrowserType is non-zero. Otherwise the
        // system browser opens the link.
        boolean downCanUse = PluginUtil.isGameInstalledByName("com.android.providers.downloads") && browInfo != null && (browInfo == null || browInfo.isApkInstalled()) && thirdLink.toBrowserType != 0;
        if (downCanUse) {
            LogUtil2.d(TAG, "sendBrowser 1 thirdLink:" + thirdLink);
            GameLibManager gameLibManager = GameLibManager.getInstance();
            Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse(thirdLink.url));
            install.setPackage("com.mibelor.web");
            // Started through GameLibManager, as in sendToGameTool. Only this branch sends the
            // third-link click report; the system-browser branch does not.
            gameLibManager.startActivity(0, install);

            BiUploadHelper.getInstance().reportThirdLinkClick(thirdLink.mBiAppUploadInfo, thirdLink.url);
        } else {
            LogUtil2.d(TAG, "sendBrowser thirdLink:" + thirdLink);
            GSUtil.openUrlInBrowser(context, thirdLink.url);
        }
    }

    /**
     * Entry point. When the permission prompt is shown, the jump happens only if the user taps
     * cancel, because the settings button never jumps.
     */
    public static void jumpThirdLink(ThirdLink thirdLink, Context context, String TAG) {
        //是否需要后台查看悬浮窗
        if (GSUtil.needsBackgroundViewPermission(context)) {
            showPermissionDialog(thirdLink, context, TAG);
        } else {
            jumpWithInstall(thirdLink, context, TAG);
        }
    }

    public static void jumpWithInstall(ThirdLink thirdLink, Context context, String TAG) {

        // An empty url ends the call before any GT lookup or import.
        if (StringUtils.isEmpty(thirdLink.url)) {
            return;
        }
        //如果GT没有则先安装
        AppRepository appRepository = AppRepository.getInstance(context);
        GaltenorAppInfo gtAppInfo = appRepository.getAppByPackage("com.hotplaygames.gt");
        //是否安装了 GT
        boolean userInstalled = gtAppInfo != null && gtAppInfo.isApkInstalled();
        //是否必须安装 GT
        boolean ourLink = !GSUtil.isPrepareEnvironmentResult(context, false) && thirdLink.isOurSelf == 1;
        if (!userInstalled) {
            userInstalled = GameLibManager.getInstance().getPackageInfo("com.hotplaygames.gt", 0) != null;
        }
        LogUtil2.d(TAG, "jumpThirdLink userInstalled:" + userInstalled + ", ourLink = " + ourLink);
        // Examples: GT present and isOurSelf 1 opens GT's detail page. GT absent but isOurSelf 1
        // tries the native package below. isOurSelf 0 goes to the browser whether or not GT is
        // installed.
        if (userInstalled && ourLink) {
            sendToGameTool(thirdLink, context, TAG);
        } else {
            android.content.pm.PackageInfo gtInfo = null;
            if (ourLink) {
                // The native lookup runs only for our links. An exception leaves gtInfo null,
                // which sends the link to the browser.
                try {
                    gtInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo("com.hotplaygames.gt", 0);
                } catch (Exception e) {
                    //pass
                }
            }
            android.content.pm.PackageInfo finalGtInfo = gtInfo;
            if (finalGtInfo != null) {
                String gtApkPath = gtInfo.applicationInfo.sourceDir;
                String gtName = gtInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                // The import runs on the IO pool, so jumpWithInstall returns before GT is
                // imported, and the jump happens later from doFinally.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        // Updates GT's import status in the repository and registers it with
                        // VersionManager before the import starts.
                        AppRepository.getInstance(context).updateImportWhiteGameStatus("com.hotplaygames.gt", 8);
                        VersionManager.getInstance().addLocalPkg("com.hotplaygames.gt", 0, 9);

                        // The import covers only the GT package, does not launch it, and uses
                        // position 2.
                        ImportParams importParams = new ImportParams();
                        importParams.setPkgs("com.hotplaygames.gt");
                        importParams.setStartApp(false);
                        importParams.setPosition(2);
                        InstallClient installClient = InstallClient.create(context);
                        // The params are mapped to import beans and then to install results.
                        // doFinally fires on completion, error or disposal, so the link is routed
                        // once the chain ends, whatever the outcome.
                        Observable.just(importParams)
                                .flatMap(new ImportBeanFunction(context))
                                .flatMap(new InstallTypeFlatMapFunction(installClient))
                                .doFinally(new Action() {
                                  @Override
                                  public void run() {
                                      LogUtil2.i(TAG, "jumpThirdLink/doFinally() called");
                                      // Re-checks GameLibManager after the import. If GT is found
                                      // the link opens in GT; otherwise it falls back to the
                                      // browser.
                                      if (GameLibManager.getInstance().getPackageInfo("com.hotplaygames.gt", 0) != null) {
                                          sendToGameTool(thirdLink, context, TAG);
                                      } else {
                                          sendToBrowser(thirdLink, context, TAG);
                                      }
                                  }
                              })
                                .subscribe(new Consumer<InstallBean>() {
                                  @Override
                                  public void accept(InstallBean installBean) throws Exception {
                                      LogUtil2.i(TAG, "jumpThirdLink/accept() called with: thread = 【" + Thread.currentThread() + "】, installBean = 【" + installBean + "】");
                                      // Each emitted install result goes to the install-guide
                                      // check for its own package.
                                      InstallGuideHelper.getInstance().checkGameInstallGuide(context, installBean.getPkgName());
                                  }
                              }, new Consumer<Throwable>() {
                                  @Override
                                  public void accept(Throwable throwable) throws Exception {
                                      // Errors are only logged; doFinally still routes the link.
                                      Log.e(TAG, "jumpThirdLink/onError() called with: thread = 【" + Thread.currentThread() + "】, throwable = 【" + throwable + "】");
                                  }
                              });
                    }
                });
            } else {
                sendToBrowser(thirdLink, context, TAG);
            }
        }
    }

    /**
     * 上报外站地址的跳转点击
     */
    private static void reportLinkClick(Context context, String url) {
        try {
            // A malformed url is only printed, and no statistic is sent.
            URL parsedUrl = new URL(url);
            //统计
            String host = parsedUrl.getHost();
            // Sends statistic 121000 with sub-code 1, 2 or 3 for the three listed hosts. The match
            // is exact, so any other host, including other subdomains, sends nothing.
            switch (host) {
                case "apkpure.com":
                    StatisticsManager2.getInstance().sendStatistic(context, 121000,
                            2, "点击apkpure");
                    break;
                case "www.hotplaygames.com":
                    StatisticsManager2.getInstance().sendStatistic(context, 121000,
                            1, "点击hotplaygames");
                    break;
                case "www.qoo-app.com":
                    StatisticsManager2.getInstance().sendStatistic(context, 121000,
                            3, "点击qoo");
                    break;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    // Other names the callers use for jumpThirdLink.

    public static void openThirdLink(ThirdLink thirdLink, Context context, String TAG) {
        jumpThirdLink(thirdLink, context, TAG);
    }

    public static void openLink(ThirdLink thirdLink, Context context, String TAG) {
        jumpThirdLink(thirdLink, context, TAG);
    }

    public static void open(ThirdLink thirdLink, Context context, String TAG) {
        jumpThirdLink(thirdLink, context, TAG);
    }
}
