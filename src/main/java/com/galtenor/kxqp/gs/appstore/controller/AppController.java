/*
 * Starts app downloads and updates, keeping app records in the repository in step with them.
 * prepareDownload stamps the request source on the app info and runs it through the interceptor
 * chain. It then checks the network and either hands off to updateApk or fetches a missing icon
 * before downloadApk builds the "<host package>.download.app.change" intent for DownloadHelper.
 * updateApk compares the server entry in the shared static RequestBean.updateApkMap with the local
 * base APK. It may redirect to Google Play, or it broadcasts an update download, or it asks
 * SmtServService to install an APK already on disk. The other helpers read and write single
 * records through the AppRepository singleton and the "global_config" preferences.
 */
package com.galtenor.kxqp.gs.appstore.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.googleplay.DefaultInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.Gspace64Interceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.Interceptor2;
import com.galtenor.kxqp.bitmap.ui.googleplay.RealInterceptorChain;
import com.galtenor.kxqp.bitmap.ui.googleplay.LowGmsInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.MoreCountInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.SdkVersionInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.download.DownloadHelper;
import com.galtenor.kxqp.gs.helper.YkyTrackingHelper;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.vip.UnlimitedCountPrivilege;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用下载、更新相关操作。
 */
public class AppController {

    /**
     * The source fields are written before interception so that every interceptor, and the later
     * download intent, sees the same values on appInfo.
     */
    public static void prepareDownload(final Context context, final GaltenorAppInfo appInfo, final String from, final int specialFrom) {
        appInfo.downloadSource = from;
        appInfo.download_special_source = specialFrom;
        LogUtil2.d("AppController", "AppController/prepareDownload:specialFrom:" + specialFrom + " pkg:" + appInfo.getAppPackageName());
        // A true result means some interceptor took over the request, so nothing further happens
        // here: no network check, no click record and no counters.
        boolean intercepted = interceptDownload(context, appInfo);
        if (intercepted) return;
        String threadName = Thread.currentThread().getName();
        Log.d("AppController", String.format("AppController/prepareDownload:thread(%s) finish intercept", threadName));
        //网络判断
        if (!GameUtil.isNetworkConnected(context)) {
            // When offline, the user only gets a toast and the method returns before any state is
            // recorded; the "" + prefix turns a null resource string into the text "null".
            String show = com.galtenor.kxqp.swipe.resource.SwipeResourceUtil.getString(context, "network_unavailable");
            Toast.makeText(context, "" + show, Toast.LENGTH_SHORT).show();
            return;
        }
        // The update branch hands everything to updateApk and skips the click record, the
        // UnlimitedCountPrivilege counter, applyLocalState and recordDownloadedPackage that a
        // fresh download gets.
        if (appInfo.needUpdate) {
            updateApk(appInfo, context);
        } else {
            ResponseData.saveClickDownloadPkg(context, appInfo.getAppPackageName(), true);
            // Concatenating with "" turns a null icon path into the relative path "null" instead
            // of letting the File constructor throw, so that case falls through to downloading the
            // icon.
            File dest = new File("" + appInfo.getIconPath());
            if (!dest.exists()) {
                UnlimitedCountPrivilege.addDownload(appInfo.getAppPackageName());
                // The icon is fetched first on the IO pool, and downloadApk runs on that same
                // thread afterwards, so the intent carries the freshly downloaded icon path.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        String iconPath = RankingItem.downloadFile(context, appInfo.getIconDownloadPath(), appInfo.getAppPackageName());
                        appInfo.setIconPath(iconPath);
                        downloadApk(context, appInfo, from, specialFrom, appInfo.market_install_local);
                    }
                });
            } else {
                UnlimitedCountPrivilege.addDownload(appInfo.getAppPackageName());
                downloadApk(context, appInfo, from, specialFrom, appInfo.market_install_local);
            }
            // These two calls run on the caller's thread right after scheduling, so the local
            // state and record can be written before the background download has started.
            applyLocalState(context, appInfo);
            recordDownloadedPackage(context, appInfo.getAppPackageName());
        }
    }

    // 把包名追加到已下载应用记录中（JSON 数组），记录无法解析时重新建立
    public static void recordDownloadedPackage(Context context, String pkg) {
        // With no stored value the default "" makes new JSONArray("") throw JSONException, so the
        // first call always goes through the catch branch and starts a one-element array.
        String record = SharedPrefsHelper.getInstance(context, "global_config").getString("sp_key_downloaded_app_record", "");
        try {
            JSONArray array = new JSONArray(record);
            // Packages are appended without checking for duplicates, so downloading the same
            // package twice records it twice.
            array.put(pkg);
            SharedPrefsHelper.getInstance(context, "global_config").putString("sp_key_downloaded_app_record", array.toString());
        } catch (JSONException e) {
            // A stored value that fails to parse is discarded here, and earlier entries are lost.
            JSONArray array = new JSONArray();
            array.put(pkg);
            SharedPrefsHelper.getInstance(context, "global_config").putString("sp_key_downloaded_app_record", array.toString());
        }
    }

    // 同步本地已有的游戏类型和下载进度，并设置下载状态
    private static void applyLocalState(Context context, GaltenorAppInfo appInfo) {
        // Game type and progress are copied only when a local record exists; the download status
        // below is set in every case.
        GaltenorAppInfo localInfo = InitialData.getInstance(context).findAppInfo(-1, 0, appInfo.getAppPackageName());
        if (localInfo != null) {
            appInfo.setGameType(localInfo.getGameType());
            appInfo.setDownloadProgress(localInfo.getDownloadProgress());
        }
        // Only the Play Games package gets status 5; every other package gets 9.
        if (TextUtils.equals("com.google.android.play.games", appInfo.getAppPackageName())) {
            appInfo.setDownloadStatus(5);
        } else {
            appInfo.setDownloadStatus(9);
        }
    }

    /**
     * 依次经过以下拦截器：
     * MoreCountInterceptor、LowGmsInterceptor、SubscribeInterceptor、SdkVersionInterceptor、
     * DefaultInterceptor、GooglePlayInterceptor、Gspace64Interceptor
     *
     * @return true 表示下载已被拦截
     */
    public static boolean interceptDownload(final Context context, final GaltenorAppInfo appInfo) {
        // The list is built anew on each call, in the order documented above, and the chain starts
        // at index 0 so the first interceptor sees the request first.
        final List<Interceptor2> interceptors = new ArrayList<>();
        interceptors.add(new MoreCountInterceptor(context));
        interceptors.add(new LowGmsInterceptor(context));
        interceptors.add(new SubscribeInterceptor(context));
        interceptors.add(new SdkVersionInterceptor(context));
        interceptors.add(new DefaultInterceptor(context));
        interceptors.add(new GooglePlayInterceptor(context));
        interceptors.add(new Gspace64Interceptor(context));

        RealInterceptorChain chain = new RealInterceptorChain(interceptors, 0, null);
        return chain.proceed(appInfo);
    }

    /**
     * Assembles every tracking and display field into one intent; is_action_update_key is false
     * here, while the update path in updateApk sends true.
     */
    public static void downloadApk(Context context, GaltenorAppInfo appInfo, String from, int specialFrom, int market_install_local) {
        LogUtil2.d("AppController", "AppController/downloadApk:specialFrom:" + specialFrom + " pkg:" + appInfo.getAppPackageName());
        Log.d("AppController", "downloadApk: appInfo::" + appInfo);
        Intent mIntent = new Intent();
        String action = context.getPackageName() + ".download.app.change";
        mIntent.setAction(action);
        mIntent.putExtra("pkg", appInfo.getAppPackageName());
        mIntent.putExtra("image", appInfo.getIconPath());
        mIntent.putExtra("name", appInfo.getAppName());
        mIntent.putExtra("apkfrom", appInfo.apkFrom);
        mIntent.putExtra("iswhite", appInfo.isWhite);
        mIntent.putExtra("from", from);
        mIntent.putExtra("specialFrom", specialFrom);
        mIntent.putExtra("market_install_local", market_install_local);
        mIntent.putExtra("appUpdateTime", appInfo.appUpdateTime);
        mIntent.putExtra("serverVc", appInfo.serverVc);
        mIntent.putExtra("fromPage", appInfo.fromPage);
        mIntent.putExtra("fromPageArea", appInfo.fromPageArea);
        mIntent.putExtra("fromPageAreaPosition", appInfo.fromPageAreaPosition);
        mIntent.putExtra("fromPageAreaPlacement", appInfo.fromPageAreaPlacement);
        mIntent.putExtra("datafinder_game_id", appInfo.datafinder_game_id);
        mIntent.putExtra("maxShowTimes", appInfo.maxShowTimes);
        mIntent.putExtra("buttonStatus", appInfo.buttonStatus);
        mIntent.putExtra("buttonText", appInfo.buttonText);
        mIntent.putExtra("webUrl", appInfo.webUrl);
        mIntent.putExtra("is_action_update_key", false);
        // The intent goes to DownloadHelper rather than being broadcast, and the recommendation
        // tracking report (code 2) follows only for apps that carry recommendation info.
        DownloadHelper.getInstance().download(context, mIntent, action, appInfo.appName, appInfo.getAppPackageName(), appInfo.fromPage);
        if (appInfo.getYkyRecommendInfo() != null) {
            YkyTrackingHelper.INSTANCE.reportTracking(appInfo.getYkyRecommendInfo(), 2);
        }
    }

    // 发送操作游客游戏的广播，不弹窗
    public static void sendTouristOperateBroadcast(Context context, String pkg) {
        // The action is derived from the host package name; act 2 is sent with showDialog false so
        // the receiver operates on the game without a dialog.
        Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", 2);
        intent.putExtra("pkg", pkg);
        intent.putExtra("showDialog", false);
        context.sendBroadcast(intent);
    }

    // 新建一个 AppInfo 对象，设置包名/名称/状态等字段，保存到 AppRepository 中。
    public static GaltenorAppInfo persistDownloadInfo(Context context, String iconPath, String pkg, String name, String downloadSource,
                                                          int gameType, int online, int download_special_source, int market_install_local,
                                                          int apkFrom, int isWhite, int downloadButtonVisible,
                                                          BiAppUploadInfo biAppUploadInfo,
                                                          int maxShowTimes, String buttonText, String webUrl, int buttonStatus) {
        // The id is the String hash of name concatenated with pkg, so for example name "Ab" with
        // pkg "c" and name "A" with pkg "bc" get the same id, and the value can be negative.
        GaltenorAppInfo appInfo = new GaltenorAppInfo(null,
                pkg,
                name,
                null,
                iconPath,
                "",
                "",
                "" + gameType,
                //id为名字和包名连接起来求得的hash值
                "" + (name + pkg).hashCode(),
                0L
        );
        //保存路径
        appInfo.setPath(PathUtil.getApkPath(context, pkg));
        LogUtil2.d("AppController", "AppController/persistedDownloadAppInfo: " + appInfo.getPath());
        // The online argument is stored as the download status rather than in a separate field.
        appInfo.setDownloadStatus(online);
        appInfo.downloadSource = downloadSource;
        appInfo.download_special_source = download_special_source;
        appInfo.market_install_local = market_install_local;
        appInfo.apkFrom = apkFrom;
        appInfo.isWhite = isWhite;
        appInfo.downloadButtonVisible = downloadButtonVisible;
        appInfo.maxShowTimes = maxShowTimes;
        appInfo.buttonText = buttonText;
        appInfo.buttonStatus = buttonStatus;
        appInfo.webUrl = webUrl;
        // Records the host app's own version code at the time the record is created.
        appInfo.whenInstalledOpVc = GameUtil.getApkVersionCode(context);
        // Without upload info the tracking fields keep their defaults; datafinder_game_id is taken
        // from the __items field.
        if (biAppUploadInfo != null) {
            appInfo.serverVc = biAppUploadInfo.serverVc;
            appInfo.appUpdateTime = biAppUploadInfo.appUpdateTime;
            appInfo.fromPage = biAppUploadInfo.fromPage;
            appInfo.fromPageArea = biAppUploadInfo.fromPageArea;
            appInfo.fromPageAreaPosition = biAppUploadInfo.fromPageAreaPosition;
            appInfo.fromPageAreaPlacement = biAppUploadInfo.fromPageAreaPlacement;
            appInfo.datafinder_game_id = biAppUploadInfo.__items;
        }
        // Tracking info is attached before saving, so the stored record includes it; the returned
        // object is the same instance that was added.
        YkyTrackingHelper.INSTANCE.attachYkyInfo(context, appInfo);

        AppRepository.getInstance(context).addApp(appInfo);
        return appInfo;
    }

    // 标记该应用为更新下载
    public static void markForUpdate(Context context, String pkg) {
        // Nothing happens when the package has no stored record.
        AppRepository repo = AppRepository.getInstance(context);
        GaltenorAppInfo appInfo = repo.getAppByPackage(pkg);
        if (appInfo != null) {
            appInfo.downloadForUpdate = true;
            AppRepository.getInstance(context).updateApp(appInfo);
        }
    }

    /**
     * 若应用尚未确认过 GP 且当前已确认，则上报并标记已确认，避免重复触发
     * @param context 上下文
     * @param pkg  待确认的包名
     */
    public static void confirmGpDownload(Context context, String pkg) {
        // The report fires only once per record: it needs a stored record, Google Play
        // confirmation from GameTypeHelper, and haveGpConfirmed still false, which is then
        // persisted as true.
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        boolean isGP = GameTypeHelper.getInstance().isGooglePlayConfirmed(pkg, context);
        if (appInfo != null && !appInfo.haveGpConfirmed && isGP) {
            GameLibManager.getInstance().report(0, pkg, 0L, null);
            appInfo.haveGpConfirmed = true;
            AppRepository.getInstance(context).updateApp(appInfo);
        }
    }

    public static void updateApk(GaltenorAppInfo info, Context context) {
        // Works on a parcel copy, so the later changes to game type and status do not touch the
        // caller's object; database lookups still use the original info's package name.
        GaltenorAppInfo appInfo = (GaltenorAppInfo) AppRepository.copyParcelable(info);
        // The whole method does nothing unless AppUpdateChecker reports an update for the package.
        if (AppUpdateChecker.checkApkUpdate(context, appInfo.getAppPackageName()).update) {
            boolean needDownload = true;
            //判断新版本是否与本地新版本相同，如果是的，就不用下载，直接刷新，否则下载新版本
            if (RequestBean.updateApkMap != null) {
                //更新列表
                JSONObject jsonObject = RequestBean.updateApkMap.get(appInfo.getAppPackageName());
                if (jsonObject != null) {
                    String updateMd5 = jsonObject.optString("md5");
                    //本地新版的md5
                    String baseApkMd5 = GamePluginUtils.getAppExtraBean(context, appInfo.getAppPackageName(), appInfo.getUid()).getBaseApkMd5(context);
                    needDownload = !TextUtils.equals(updateMd5, baseApkMd5);
                }
            }

            boolean finalNeedDownload = needDownload;
            LogUtil2.d("AppController", "updateApkAction finalNeedDownload " + finalNeedDownload + " pkg:" + info.getAppPackageName());
            //判断是不是GP
            if (appInfo.getDownloadStatus() == 0 || appInfo.getDownloadStatus() == 8 || appInfo.getDownloadStatus() == 1) {
                LogUtil2.d("AppController", "updateApkAction update gp ");
                //判断更新列表中是否有该应用
                if (RequestBean.updateApkMap != null) {
                    JSONObject jsonObject = RequestBean.updateApkMap.get(appInfo.getAppPackageName());
                    LogUtil2.d("AppController", "updateApkAction update gp jsonObject:" + jsonObject);
                    if (jsonObject != null) {
                        //强制更新，需要先清除本地数据
                        boolean forceUpdate = AppUpdateChecker.isForceUpdateType(jsonObject.optInt("forceUpdate"));
                        // A force-update entry clears the app's data before the Google Play check,
                        // so the data is cleared even when the method then goes on to download.
                        if (forceUpdate) {
                            int uid = appInfo.getUid();
                            PlatSdk.getInstance().clearApp(context, appInfo.getAppPackageName(), uid);
                        }
                        //解析json
                        //本地数据库已存在的应用
                        ArrayList<GaltenorAppInfo> apps = new ArrayList<>();
                        GaltenorAppInfo appInfoDb = AppRepository.getInstance(context).getAppByPackage(info.getAppPackageName());
                        if (appInfoDb != null) apps.add(appInfoDb);
                        LogUtil2.d("AppController", "updateApkAction update gp appInfoDb:" + appInfoDb);
                        // The stored record, if any, is passed in the list so that the parsing can
                        // use it; an online value of 3 triggers the redirect.
                        GaltenorAppInfo galtenorAppInfo = RankingItem.pareseInfo(context, jsonObject, apps, true);
                        LogUtil2.d("AppController", "updateApkAction update gp galtenorAppInfo:" + galtenorAppInfo);
                        if (galtenorAppInfo != null && galtenorAppInfo.getOnline() == 3) {
                            appInfo.areas = galtenorAppInfo.areas;
                            GooglePlayInterceptor.jumpToGooglePlay(context, appInfo, GSUtil.hasAppToKill(context), true);
                            return;
                        }
                    }
                }
            }

            //需要下载
            if (needDownload) {
                // The download path runs on the IO pool and ends in a broadcast, unlike
                // downloadApk, which calls DownloadHelper directly.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        //如果是GP，接下来相当于普通安装apk，先重置部分数据
                        if (appInfo.getDownloadStatus() == 0 || appInfo.getDownloadStatus() == 8 || appInfo.getDownloadStatus() == 1) {
                            LogUtil2.d("AppController", "updateApkAction update app0");
                            String path = PathUtil.getApkPath(context, appInfo.getAppPackageName());
                            FileUtil.deleteFile(new File(path).getParent());
                            VersionManager.markAsGame(context, appInfo);
                        }
                        // The appId is read only when the check is enabled; if the server entry is
                        // missing or has no appId, the stored record is reset. With the check
                        // disabled, appId stays 0 in the intent and nothing is reset.
                        boolean checkAppId = AppConfig.isAppIdCheckEnabled(context);
                        int appId = 0;
                        if (checkAppId) {
                            JSONObject jsonObject = RequestBean.updateApkMap != null ? RequestBean.updateApkMap.get(appInfo.getAppPackageName()) : null;
                            if (jsonObject != null) {
                                appId = jsonObject.optInt("appId");
                            }
                            if (appInfo != null && appId == 0) {
                                LogUtil2.d("AppController", "updateApkAction update resetData appInfo:" + appInfo);
                                resetAppData(appInfo, context);
                            }
                        }
                        //清除该应用在下载管理表中的数据
                        GSUtil.clearDownloadCacheForApp(DownloadDbQuery.getInstance().query(context, "appId", "" + appInfo.appId), appInfo, context);
                        //开始下载
                        Intent mIntent = new Intent();
                        String action = context.getPackageName() + ".download.app.change";
                        mIntent.setAction(action);
                        mIntent.putExtra("pkg", appInfo.getAppPackageName());
                        mIntent.putExtra("image", appInfo.getIconPath());
                        // The name shown in the download prefers a non-empty APK name from the
                        // extra data, falling back to the app name.
                        AppExtraBean appExtra = AppRepository.getInstance(context).getAppExtra(appInfo.getAppPackageName());
                        String name = appInfo.getAppName();
                        if(appExtra!=null && !TextUtils.isEmpty(appExtra.getApkname())){
                            name = appExtra.getApkname();
                        }
                        mIntent.putExtra("name", name);
                        mIntent.putExtra("apkfrom", appInfo.apkFrom);
                        mIntent.putExtra("iswhite", appInfo.isWhite);
                        mIntent.putExtra("appId", appId);
                        mIntent.putExtra("appUpdateTime", appInfo.appUpdateTime);
                        mIntent.putExtra("serverVc", appInfo.serverVc);
                        mIntent.putExtra("fromPage", appInfo.fromPage);
                        mIntent.putExtra("fromPageArea", appInfo.fromPageArea);
                        mIntent.putExtra("fromPageAreaPosition", appInfo.fromPageAreaPosition);
                        mIntent.putExtra("fromPageAreaPlacement", appInfo.fromPageAreaPlacement);
                        mIntent.putExtra("datafinder_game_id", appInfo.datafinder_game_id);
                        mIntent.putExtra("is_action_update_key", true);
                        context.sendBroadcast(mIntent);
                    }
                });
                //不需要下载，只是刷新该应用的本地数据
            } else {
                // The original game type is parsed before it is overwritten with "7", so a stored
                // "3" becomes installType 3 in the bundle; a non-numeric game type throws
                // NumberFormatException on the caller's thread.
                int gameType = Integer.parseInt(appInfo.getGameType());
                appInfo.setGameType("7");
                // The status is set on the copy right away, then persisted in the background by
                // VersionManager.
                appInfo.setDownloadStatus((1));
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        VersionManager.markAsGame(context, appInfo);
                        VersionManager.updateDownloadStatus(context, appInfo, 1);
                        //调用安装
                        Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
                        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        Bundle bundle = new Bundle();
                        bundle.putString("pkg", appInfo.getAppPackageName());
                        bundle.putString("apkPath", appInfo.getPath());
                        bundle.putInt("installType", gameType);
                        bundle.putInt("sourceType", 0);
                        intent.putExtra("bundle", bundle);
                        try {
                            context.startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("AppController", "updateApkAction MainFragment/beforeLaunchGame run:" + e.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * 重置数据
     */
    public static void resetAppData(GaltenorAppInfo info, Context context) {
        // The lookup and the clearing of appId, yalp_type and yalpDelta run as one database
        // transaction; a package with no stored record is left alone.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfoDb = AppRepository.getInstance(context).getAppByPackage(info.getAppPackageName());
                if (appInfoDb != null) {
                    appInfoDb.appId = 0;
                    appInfoDb.yalp_type = 0;
                    appInfoDb.yalpDelta = "";
                    AppRepository.getInstance(context).updateApp(appInfoDb);
                }
            }
        });

    }
}
