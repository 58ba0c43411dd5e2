/*
 * Static helpers for the home screen that are not tied to each other. They check and filter OBB
 * update results, ask a service to install the Google services packages, sync the server time from
 * an HTTP Date header, count days between two timestamps, copy a bundled jar for a package, and
 * start a share-library preload. Two of them work by sending explicit intents to services in the
 * app's own package instead of doing the work inline.
 */
package com.galtenor.kxqp.gs.ui.home.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.CheckObbVersionUpdateResult;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeCommonHelper {
    /**
     * Stops at the first result equal to 1. An empty list counts as all latest and returns true.
     */
    public static boolean isAllObbLatest(List<CheckObbVersionUpdateResult> results) {
        boolean allLatest = true;
        for (CheckObbVersionUpdateResult result : results) {
            if (result.result == 1) {
                //有需要更新的 obb
                allLatest = false;
                break;
            }
        }
        return allLatest;
    }
    /**
     * 处理gms未安装
     */
    public static void retryInstallGmsAndVending(final Context context, boolean waitGame) {
        LogUtil2.d(TAG, "retryInstallGmsAndVending");
        // Proceeds only while a game is running and waitGame is false; otherwise it returns
        // without doing anything.
        if (!GameUtil.isGameRunning()) {
            return;
        }
        if (waitGame) {
            return;
        }
        ArrayList<GaltenorAppInfo> infos = InitialData.getInstance(context).getAppInfos();

        if (infos != null && infos.size() > 0) {
            for (GaltenorAppInfo appinfo : infos) {
                //如果应用列表没有Google 组件 ，就安装
                if (StringUtils.isEmpty(appinfo.getAppPackageName())) {
                    continue;
                }
                // Only the packages "com.google.android.gms" and "com.android.vending" pass this
                // check. All other entries are skipped.
                if (!(appinfo.getAppPackageName().equals("com.google.android.gms") || appinfo.getAppPackageName().equals("com.android.vending"))) {
                    continue;
                }

                if (appinfo.getDownloadStatus() == 2) {
                    continue;
                }

                GameLibManager gameLibManager = GameLibManager.getInstance();
                // An install is requested only when findBundleModule(pkg, 0) finds nothing for the
                // package, so packages that already have a module are left alone.
                if (gameLibManager.findBundleModule(appinfo.getAppPackageName(), 0) == null) {
                    LogUtil2.d(TAG, "enter retryInstallGmsAndVending appinfo : " + appinfo);
                    Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
                    intent.setComponent(new ComponentName(context.getPackageName(),
                            "com.galtenor.kxqp.SmtServService"));

                    Bundle bundle = new Bundle();
                    bundle.putString("pkg", appinfo.getAppPackageName());
                    bundle.putString("apkPath", appinfo.getPath());

                    // The game type defaults to "0". A type made only of digits is parsed, so "3"
                    // gives 3 and "a1" gives 0. A digit string beyond int range, such as
                    // "99999999999", makes parseInt throw.
                    String gameType = "0";
                    if (!TextUtils.isEmpty(appinfo.getGameType())){
                        gameType = appinfo.getGameType();
                    }
                    int installType = 0;
                    if (TextUtils.isDigitsOnly(gameType)){
                        installType = Integer.parseInt(gameType);
                    }
                    bundle.putInt("installType",installType);
                    intent.putExtra("bundle", bundle);

                    context.startService(intent);
                    LogUtil2.d(TAG, "retryInstallGmsAndVending appinfo : " + appinfo);
                }
            }
        }
    }

    /**
     * Removes entries in place through the iterator, which avoids ConcurrentModificationException.
     * Entries with no app info are kept, and a null list is ignored.
     */
    public static void filterNonCompliant(List<CheckObbVersionUpdateResult> results) {
        if (results == null) {
            return;
        }
        Iterator<CheckObbVersionUpdateResult> it = results.iterator();
        while (it.hasNext()) {
            CheckObbVersionUpdateResult r = it.next();
            if (r.mGaltenorAppInfo != null && !r.mGaltenorAppInfo.isAppCompliant()) {
                Log.i(TAG, "filter non-compliant:" + r.mGaltenorAppInfo.appPackageName);
                it.remove();
            }
        }
    }

    /**
     * Opens a network connection, so on Android it must not run on the main thread. getDate
     * returns the Date header in milliseconds, or 0 when the response has none, and that value is
     * stored as is. Any exception resets the server time instead.
     */
    public static void refreshServerDate(Context context) {
        try {
            LogUtil2.d("HomeCommonHelper", "refreshServerDate start currentTime:" + System.currentTimeMillis());
            URL url = new URL(ServerUrls.defaultApiHttpHost);//取得资源对象
            URLConnection uc;
            uc = url.openConnection();//生成连接对象
            uc.connect(); //发出连接
            long ld = uc.getDate(); //取得网站日期时间
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
            }
            LogUtil2.d("HomeCommonHelper", "refreshServerDate time:" + ld + " currentTime:" + System.currentTimeMillis());
            TimeUtil.setServerTime(context, ld);
        } catch (Exception e) { //  如果无法从指定的站点读取信息则抛出异常
            e.printStackTrace();
            LogUtil2.d("HomeCommonHelper", "refreshServerDate start e:" + e.getMessage() + " currentTime:" + System.currentTimeMillis());
            TimeUtil.resetServerTime(context);
        }
    }

    private static final String TAG = "HomeCommonHelper";

    /**
     * Both arguments are parsed as longs, and their difference is divided by 86400, i.e. read as
     * seconds, then rounded up. For example, a difference of 90000 gives 1.04, which becomes 2
     * days; equal values give 0. Empty or "0" arguments and a negative result all return -1, and
     * non-numeric text throws NumberFormatException.
     */
    public static int getDaysBetween(String current, String endTime) throws Exception {
        Log.d(TAG, "current = " + current + "  endTime = " + endTime);
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(endTime) || TextUtils.equals(current, "0") || TextUtils.equals(endTime, "0")) {
            Log.d(TAG, "参数有问题");
            return -1;
        }
        long currentTimeMillis = Long.parseLong(current);
        long currenttLong = currentTimeMillis;
        long endtLong = Long.parseLong(endTime);
        int i = (int) Math.ceil((endtLong - currenttLong) * 1.0 / 86400.0);
        if (i < 0) {
            Log.d(TAG, "参数有问题");
            return -1;
        }
        return i; //得到天数
    }

    /**
     * Copies the package's bundled jar from the assets to its apk path and returns that path.
     */
    public static String resolveAndSaveString(Context mContext, String packageName) {
        // The destination path comes from PathUtil and the jar name from PluginUtil. The returned
        // value is the destination path.
        String apkPath = PathUtil.getApkPath(mContext, packageName);
        PluginUtil.copyAssetJar(mContext, apkPath, PluginUtil.getJarName(packageName));
        return apkPath;
    }

    private static final String KEY_POP_OPEN = "sp_share_info";

    /**
     * 根据包名来预加载分享库
     */
    public static void preloadShareLib(String sharePackage, Context context) {
        // The preload is requested only when this package's flag in the "sp_share_info"
        // preferences is false. This method never sets the flag, so it sends the request on every
        // call until some other code sets it.
        boolean isLoad = SharedPrefsHelper.open(context, KEY_POP_OPEN).getBoolean(sharePackage, false);
        if (!TextUtils.isEmpty(sharePackage) && context != null && !isLoad) {
            Intent service = new Intent();
            service.setAction(context.getPackageName() + ".pre.get.share.info");
            service.putExtra("shareLibName", sharePackage);
            service.setComponent(new ComponentName(context.getPackageName(),
                    "com.galtenor.kxqp.gs.service.CustomIntentService"));
            // If startService throws, the exception is swallowed and no preload happens.
            try {
                context.startService(service);
            } catch (Exception e) {
            }
        }
    }
}
