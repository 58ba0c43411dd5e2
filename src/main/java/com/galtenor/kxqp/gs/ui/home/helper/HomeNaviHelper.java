/*
 * Static helpers the game-mode home screen uses to navigate, send intents to services in its own
 * package and start game launches; the class holds no state. Navigation opens a main tab and
 * reports a BI click. The stat, proxy, OBB and download-complete helpers build an explicit Intent
 * and call startService, and most of them catch any failure. The three launch methods pack their
 * arguments into an Interceptor2.Request2 and hand it to the ActivityDataModel of the given
 * activity. They differ in which options they set and in whether they call launchWithStepB or
 * launchWithStepD. checkLostObb checks an app's main and patch OBB names, adds DownBeans for files
 * that still need downloading to a map the caller passes in, and may ask the service to check the
 * OBB again.
 */
package com.galtenor.kxqp.gs.ui.home.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.launch.ActivityDataModel;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.service.CustomIntentService;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.util.PopupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description: 首页（游戏模式下）的跳转以及其对应的一些方法处理
 */
public class HomeNaviHelper {
    /**
     * Goes to the store tab only when originApp is true and PackageChecker does not know the
     * package; otherwise it opens the rank tab with argument "3". For example, originApp false
     * always leads to the rank tab. Each branch reports its own click label.
     */
    public static void navigateFromRecommend(Context context, PageDes pageDes, boolean originApp) {
        if (originApp && !PackageChecker.Companion.getInstance().isKnownPackage(context)) {
            MainTabNavigator.navigateToTab(context, "appStore", null);
            BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, "今日推荐", "主页", "更多", "去商店页面");
        } else {
            MainTabNavigator.navigateToTab(context, "rank", "3");
            BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, "今日推荐", "主页", "更多", "去排行榜");
        }
    }

    /**
     * The explicit ComponentName sends the intent only to that service in this package. Any
     * exception from startService is swallowed, so the stat is silently dropped.
     */
    public static void sendSpaceStat(Context context, int type) {
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", type);
            context.startService(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Uses the same action and target as sendSpaceStat, and also puts source under "pk2" and
     * purchase under "ik0".
     */
    public static void sendSpaceStatExtra(Context context, int type, int source, int purchase) {
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", type);
            intent.putExtra("pk2", source);
            intent.putExtra("ik0", purchase);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 刷新代理信息
     */
    public static void refreshProxyConfig(Context context) {
        // Returns at once after DualChannelHelper reports a refresh, so any call after that sends
        // nothing.
        if (DualChannelHelper.isRefreshed()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
            intent.putExtra("auto", true);
            intent.putExtra("key_switch_last_really_area", true);
            // The action is prefixed with this package name, the same way the OBB check actions
            // below are built.
            intent.setAction(context.getPackageName() + ".refresh.proxy.config");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports event 63000 and then opens the search screen with 9. Animation ids are looked up in
     * pluginRes, not in context.
     */
    public static void openGlobalSearch(Context context, Context pluginRes, Activity activity) {
        StatisticsManager2.getInstance().reportEvent(context, 63000, "点击全局搜索", 1);
        SearchActivityWithDiscover.start(activity, 9);
        // overridePendingTransition only affects the transition of the activity start made just
        // before it, so it must stay after the start call.
        activity.overridePendingTransition(ResourceUtil2.getResId(pluginRes, "slide_right_in"), ResourceUtil2.getResId(pluginRes, "alpha_out"));
    }


    /**
     * Unlike startAppGameWithAffinity, this passes extraInfo and leaves showRiotDialog unset. The
     * request is built even when activity is null, but it is only dispatched when activity is
     * non-null.
     */
    public static void startAppGame2(Activity activity, LaunchViewModel launchViewModel, GaltenorAppInfo appInfo, int animation, int accountAffinity, String extraInfo) {
        LogUtil2.i("HomeNaviHelper", "MainFragment/startAppGame() called with: thread = 【" + Thread.currentThread() + "】, appInfo = 【" + appInfo + "】, animation = 【" + animation + "】, accountAffinity = 【" + accountAffinity + "】, extraInfo = 【" + extraInfo + "】");

        Interceptor2.Request2 request2 = new Interceptor2.Request2.Builder()
                .setViewModel(launchViewModel)
                .setAppInfo(appInfo)
                .setAnimation(animation)
                .setAccountAffinity(accountAffinity)
                .setExtraInfo(extraInfo)
                .build();
        if (activity != null) {
            ActivityDataModel.getFromActivity(activity).launchWithStepB(request2);
        }
    }

    /**
     * Like startAppGame2, but it sets showRiotDialog instead of extraInfo and also goes through
     * launchWithStepB.
     */
    public static void startAppGameWithAffinity(Activity activity, LaunchViewModel launchViewModel, boolean showRiotDialog, GaltenorAppInfo appInfo, int animation, int accountAffinity) {
        LogUtil2.i("HomeNaviHelper", "MainFragment/startAppGame() called with: thread = 【" + Thread.currentThread() + "】, appInfo = 【" + appInfo + "】, animation = 【" + animation + "】, accountAffinity = 【" + accountAffinity + "】");
        Interceptor2.Request2 request2 = new Interceptor2.Request2.Builder()
                .setViewModel(launchViewModel)
                .setAppInfo(appInfo)
                .setAnimation(animation)
                .setShowRiotDialog(showRiotDialog)
                .setAccountAffinity(accountAffinity)
                .build();
        if (activity != null) {
            ActivityDataModel.getFromActivity(activity).launchWithStepB(request2);
        }
    }

    /**
     * Account affinity is fixed at 0 and the request goes through launchWithStepD. There is no
     * null guard here, so activity must be non-null.
     */
    public static void launchAppGame(Activity activity, LaunchViewModel launchViewModel, GaltenorAppInfo appInfo, int animation) {
        Interceptor2.Request2 request2 = new Interceptor2.Request2.Builder()
                .setAnimation(animation)
                .setViewModel(launchViewModel)
                .setAccountAffinity(0)
                .setAppInfo(appInfo)
                .build();
        ActivityDataModel.getFromActivity(activity).launchWithStepD(request2);
    }

    public static void checkObb(Context context, GaltenorAppInfo appInfo) {
        LogUtil2.d("HomeNaviHelper", String.format("MainFragment/checkObb:thread(%s) packageName(%s)", Thread.currentThread().getName(), context.getPackageName()));

        Intent intent = new Intent(context, CustomIntentService.class);
        // The version code is boxed to Long, so the service receives a long extra. libName carries
        // the package name of the app being checked.
        intent.putExtra("version", Long.valueOf(appInfo.getVersionCode()));
        intent.putExtra("libName", appInfo.getAppPackageName());
        intent.putExtra("updateSource", false);
        intent.putExtra("downloadForUpdate", appInfo.downloadForUpdate);
        intent.setAction(context.getPackageName() + ".download.check.check.obb");
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only OBB names that needsDownload reports as pending become DownBeans. Each DownBean is
     * tagged with the version code read from the APK at appInfo.getPath(). The map for pkg is
     * written only when at least one DownBean was created.
     */
    public static void checkLostObb(Context context, Context pluginContext, DownloadHelper downloadHelper,
                                    GaltenorAppInfo appInfo, String pkg,
                                    HashMap<String, List<DownBean>> dataMap) {
        List<DownBean> dataList = new ArrayList<>();
        //判断obb是否都下载完成了

        boolean obbLost = false;
        String obb = appInfo.getMainObb();
        int pkgVerCode = GSUtil.getVersionCode(pluginContext, appInfo.getPath());
        Log.e("HomeNaviHelper", "CHECK_DOWNLOAD checkloseObb: mainObb  " + obb);
        // A main OBB that is empty or the literal text "null" counts as missing and creates no
        // DownBean.
        if (TextUtils.isEmpty(obb) || TextUtils.equals(obb, "null")) {
            obbLost = true;
        } else {
            // needsDownload is called with null as its second argument. A DownBean is created only
            // when it returns true.
            boolean needCompare = downloadHelper.needsDownload(obb, null);
            if (needCompare) {
                DownBean downBean = downloadHelper.createDownBean(appInfo.getAppName(), obb, pkg
                        , pkgVerCode);
                dataList.add(downBean);
            }
        }
        //检查是否有update patch
        String updatePatch = appInfo.getPatchObb();
        Log.e("HomeNaviHelper", "CHECK_DOWNLOAD checkloseObb: patchObb  " + updatePatch);
        if (TextUtils.isEmpty(updatePatch) || TextUtils.equals(updatePatch, "null")) {
        } else {
            boolean needCompare = downloadHelper.needsDownload(updatePatch, null);
            if (needCompare) {
                DownBean downBean = downloadHelper.createDownBean(appInfo.getAppName(), updatePatch, pkg
                        , pkgVerCode);
                dataList.add(downBean);
            }
            // A non-empty patch name sets obbLost back to false whatever the main OBB was. For
            // example, main "" with a patch name gives obbLost false, and the check intent below
            // is not sent.
            obbLost = false;
        }

        Log.e("HomeNaviHelper", "CHECK_DOWNLOAD checkloseObb  obbLose " + obbLost + " versionCode " + pkgVerCode);
        // The service is asked to check again only when the main OBB was missing, no patch cleared
        // the flag and the APK version code is positive.
        if (obbLost && pkgVerCode > 0) {
            Log.e("HomeNaviHelper", "CHECK_DOWNLOAD checkDownLoadingData: obbLose " + pkg + "\t" + appInfo.getGameType());
            Intent intent = new Intent();
            intent.putExtra("version", Long.valueOf(pkgVerCode));
            intent.putExtra("libName", pkg);
            // This re-check sets ignoreFile to true and sends the version code read from the APK,
            // not the one from appInfo.
            intent.putExtra("ignoreFile", true);
            intent.setAction(context.getPackageName() + ".download.check.check.obb");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
            context.startService(intent);
        }
        // When nothing needs downloading, the map is left untouched, so any earlier entry for pkg
        // stays as it was.
        if (dataList.size() > 0) {
            dataMap.put(pkg, dataList);
        }

    }

    /**
     * The popup info only labels the jump for reporting. The deeplink gets the common params
     * appended and is opened through WeixinJumper with the config's appid.
     */
    public static void showWxSubscribe(Context context, WXconfig data, int pgWeChat) {
        PopupHelper.PopupInfo localInfo = new PopupHelper.PopupInfo();
        localInfo.currentPage = "启动页";
        localInfo.buttonName = "订阅按钮";
        localInfo.buttonFunction = "立即订阅";
        localInfo.dialogName = "订阅修复未安装微信";
        Log.d("HomeNaviHelper", "  broadcast_wx  game getSubscribeUrl: onChanged: " + data);
        WeixinJumper.jumpWithConfig(context, data.appid,
                PopupHelper.appendCommonParams(context, data.deeplink), data, localInfo);
    }

    /**
     * 通知下载完成
     */
    public static boolean notifyDownloadComplete(Context context) {
        // The intent has the package and the explicit component both set, and its action is
        // prefixed with the package name. The method returns false only when startService throws.
        Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(context.getPackageName(), "com.android.ggapsvc.LBService"));
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
