/*
 * Coordinates an external native VPN app used when launching games. It decides per game whether
 * that app must be opened and reports its install or update state through a result object. It also
 * triggers the download or install of its package, records its install details after a download,
 * and stops, exits or configures it through intents and shared preferences. The launch flow runs a
 * request through an RxJava chain of two flatMap steps before a consumer. A static flag remembers,
 * for the life of the process, whether a download broadcast was already sent.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.NotificationHelper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.bean.NativeVpnInfo;
import com.galtenor.kxqp.gs.bean.CheckNativeVpnHelperResult;
import com.galtenor.kxqp.gs.bean.UnableAndNativeInstallVpnResultBean;
import com.galtenor.kxqp.gs.helper.InnerLoginHelper;
import com.galtenor.kxqp.gs.launch.OurPlayNativeVpnConsumer;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.AccelerateGuideFunction;
import com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.service.OurPlayVpnService;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeVpnHelper {
    /**
     * Set only by sendDownloadBroadcast and never cleared in this class. downloadNativeVpn reads
     * it so that status 2 triggers at most one download broadcast per process.
     */
    private static boolean nativeVpnDownloadRequested;

    // 停止代理
    public static void stopProxyService(Context cxt) {
        // Uses an explicit component in the external package; any exception from startService is
        // printed and ignored, so callers get no signal of failure.
        Intent stopIntent = new Intent("com.open.netacc.stop.proxy");
        stopIntent.setComponent(new ComponentName("com.open.netacc", "com.github.shadowsocks.OutService"));
        try {
            cxt.startService(stopIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 停止vpn
    public static void stopVpnService(Context cxt) {
        // Stopping is requested by starting the service with a stop action for it to handle.
        // Unlike stopProxyService, exceptions here propagate to the caller.
        Intent intent = new Intent(cxt, OurPlayVpnService.class);
        intent.setAction("action_stop_vpn");
        cxt.startService(intent);
    }


    /**
     * The request goes through the proxy step, then the accelerate-guide step; the final value
     * goes to the native VPN consumer, and any error from either step goes to ErrorConsumer.
     */
    public static void runLaunchFlow(Interceptor2.Request2 request2) {
        Observable.just(request2)
                .flatMap(new SpecificProxyFunction())
                .flatMap(new AccelerateGuideFunction())
                .subscribe(new OurPlayNativeVpnConsumer(), new ErrorConsumer());
    }

    public static void runLaunchFlowWithAdapter(Interceptor2.Request2 request2) {
        // Differs from runLaunchFlow only in its first step, which uses the shared INSTANCE of the
        // SpecificProxyFunction from the intercept package instead of a new one.
        Observable.just(request2)
                .flatMap(com.galtenor.kxqp.gs.intercept.SpecificProxyFunction.INSTANCE)
                .flatMap(new AccelerateGuideFunction())
                .subscribe(new OurPlayNativeVpnConsumer(), new ErrorConsumer());
    }
    /**
     * 当前加速器不可用，原生是否可用以及原生是否安装
     *
     */
    public static boolean checkNativeVpn(Context mContext, GaltenorAppInfo app, CheckNativeVpnHelperResult nativeVpnHelperResult) {
        // Every true return depends on this check, so resultType 5, 6 or 7 is set only when the
        // game requires the native app.
        if (isRequireOpenNativeVpn(mContext, app.getAppPackageName())) {
            // 忽视检查更新
            if (AppConfig.isFlagZ(mContext)) {
                // This flag skips the install and update checks and reports 7, the same code as an
                // installed, up-to-date app.
                nativeVpnHelperResult.resultType = 7;
                return true;
            }
            boolean notInstall = !GSUtil.isPackageInstalled(mContext, "com.open.netacc");
            boolean updateApk = NativeVpnInfo.isNeedUpdate(mContext);
            // A missing package takes precedence over an update: not installed and outdated still
            // gives 5. An installed but outdated app gives 6, and both return true.
            if (notInstall || updateApk) {
                Log.d("OurPlayNativeVpnHelper", "handleClick: notInstall =" + notInstall + ",updateApk = " + updateApk);
                if (notInstall) {
                    nativeVpnHelperResult.resultType = 5;
                } else {
                    nativeVpnHelperResult.resultType = 6;
                }
                return true;
            } else {
                nativeVpnHelperResult.resultType = 7;
                return true;
            }

        }
        // Reached only when the native app is not required, so resultType 1 always goes with a
        // false return.
        nativeVpnHelperResult.resultType = 1;
        return false;
    }

    /**
     * 是否需要打开原生加速器
     *
     * @param context     上下文
     * @param pkg         包名
     * @return true 需要打开，false 不需要
     */
    public static boolean isRequireOpenNativeVpn(Context context, String pkg) {
        // A package that is not exportable returns false before any other check, so even the
        // inner-login rule below cannot force true.
        boolean installing = !SplitInstallManager.isExportable(context, pkg);
        if (installing) { // 如果游戏未安装，直接返回false
            return false;
        }
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        boolean vipFlag128 = gameTypeHelper.isVipFlag128(pkg, context);
        boolean unableGame = gameTypeHelper.isMainType7(pkg, context); // 是否是不可用游戏

        // 原生加速器是否启动
        boolean isNativeVpnOrUnableGameStartedPre = GSUtil.isPackageExcluded(context, pkg);

        // 是否需要打开原生加速器
        boolean requireOpenNative = (vipFlag128 || isNativeVpnOrUnableGameStartedPre);

        LogUtil2.d("OurPlayNativeVpnHelper", String.format("isRequireOpenNativeVpn unableGame:%b requireOpenNative:%b isNativeVpnOrUnableGameStartedPre:%b",
                unableGame, requireOpenNative, isNativeVpnOrUnableGameStartedPre));

        // gms支持
        if (unableGame && AppConfig.isFlagP(context) && PluginUtil.isGoogleCorePackagesEnabled(context)) {
            LogUtil2.d("OurPlayNativeVpnHelper", String.format("isRequireOpenNativeVpn unableGame:%b gmsEnabled requireOpenNative:%b",
                    unableGame, requireOpenNative));
            // In this branch unableGame is already true, so this always sets true. Example:
            // vipFlag128 false, not excluded, unableGame true, flag P on and Google core packages
            // enabled gives true.
            requireOpenNative = requireOpenNative || unableGame;
        }

        // 是否需要显示内部登录界面
        if (InnerLoginHelper.shouldShowInnerLogin(context, pkg)) {
            // The inner-login check overrides every earlier flag, so a game needing inner login
            // always opens the native app once it is exportable.
            requireOpenNative = true;
        }

        LogUtil2.d("OurPlayNativeVpnHelper", String.format("isRequireOpenNativeVpn unableGame:%b requireOpenNative:%b", unableGame, requireOpenNative));
        return requireOpenNative;
    }

    /**
     * 是否为不可用游戏同时需切换安卓内核
     *
     * @param context 上下文
     * @param pkgName 包名
     * @param configSp sp中保存的配置
     */
    public static UnableAndNativeInstallVpnResultBean checkUnableAndNativeInstall(Context context, String pkgName, String configSp) {
        // This default bean is returned only when configSp is empty, with checkType 3. Otherwise
        // the parsed result replaces it entirely.
        UnableAndNativeInstallVpnResultBean result = new UnableAndNativeInstallVpnResultBean();

        // sp不为空的情况下，才解析对比
        if (!StringUtils.isEmpty(configSp)) {
            result = JsonUtil.parseUnableNativeVpnResult(pkgName, context, configSp);
        } else {
            result.checkType = 3;
        }
        return result;
    }

    public static boolean applyDownloadedVpn(final Context context, DownBean downBean) {
        // Any other package returns false with no side effects, so callers can pass every finished
        // download through here.
        if (NativeVpnHelper.isNativeVpnPackage(downBean.packageName)) {
            GaltenorAppInfo appInfo = InitialData.getInstance(context)
                    .findAppInfo(-1, 0, downBean.packageName);
            AppExtraBean appExtra = GamePluginUtils.getAppExtraBean(context, downBean.packageName, 0);
            NotificationHelper.getInstance().cancelInstallNotificationByPackage(context, downBean.packageName);
            if (appInfo != null) {
                // The version code is read from the install path recorded before this download,
                // because that path is overwritten with the new file a few lines below.
                appInfo.setVersionCode(GSUtil.getVersionCode(context, appExtra.getInstallPath()));
                VersionManager.updateDownloadStatus(context, appInfo, 1);
            }
            // The new file path and md5 are saved before installation starts. The method returns
            // true whatever installApkFile reports.
            appExtra.setInstallPath(downBean.filePath); // 安装包存放位置
            appExtra.setBaseApkMd5(downBean.md5); // md5值
            GamePluginUtils.saveAppExtraBean(context, appExtra);
            ApkInstallUtil.installApkFile(context, downBean.filePath, downBean.packageName);
            return true;
        }
        return false;
    }

    /**
     * Keeps the game node's outer-tunnel info (host, port, method and password as JSON, from
     * ReginBean.getOutInfo) for the native VPN app.
     */
    public static void saveOutUpInfo(Context context, String outInfo) {
        // Overwrites any previous value with no parsing or validation.
        SharedPrefsHelper.getInstance(context, "sp_config").putString("sp_key_native_vpn_out_info", outInfo);
    }

    /**
     * 是否是原生vpn包
     *
     * @param pkgName 包名
     * @return true 是原生包，false 其它游戏包
     */
    public static boolean isNativeVpnPackage(String pkgName) {
        // TextUtils.equals accepts null, so a null package name simply returns false.
        return TextUtils.equals(pkgName, "com.open.netacc");
    }

    public static void downloadNativeVpn(final Context context) {
        GaltenorAppInfo vpnInfo = InitialData.getInstance(context).findAppInfo(-1, 0,
                "com.open.netacc");
        Log.d("OurPlayNativeVpnHelper", "downloadNativeVpn: " + vpnInfo);
        // Example: with no app info, or status 4, a download is requested. With status 2 a
        // download is requested only if no broadcast was sent earlier in this process.
        if (vpnInfo == null || vpnInfo.getDownloadStatus() == 4
                || (vpnInfo.getDownloadStatus() == 2 && !nativeVpnDownloadRequested)) {
            sendDownloadBroadcast(context);
        } else {
            if (vpnInfo.getDownloadStatus() == 1 || vpnInfo.getDownloadStatus() == 5) {
                // For status 1 or 5, the stored file is installed directly; if installApkFile
                // returns false, a fresh download is requested.
                if (!ApkInstallUtil.installApkFile(context, vpnInfo.getPath(), vpnInfo.getAppPackageName())) {
                    sendDownloadBroadcast(context);
                }
            } else {
                // Any other status, or status 2 after a broadcast was already sent, only shows a
                // toast.
                Toast.makeText(context, "等待OurPlay加速器下载完成", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private static void sendDownloadBroadcast(Context context) {
        // Set before sending, so later calls with status 2 stop re-requesting the download.
        nativeVpnDownloadRequested = true;
        Intent downloadIntent = new Intent();
        // The action is built from this app's own package name, so it is addressed to a receiver
        // that registers for that prefixed action.
        downloadIntent.setAction(context.getPackageName() + ".download.native.vpn");
        downloadIntent.putExtra("pkg", "com.open.netacc");
        downloadIntent.putExtra("image", "");
        downloadIntent.putExtra("name", "");
        downloadIntent.putExtra("is_action_update_key", false);
        context.sendBroadcast(downloadIntent);
        Toast.makeText(context, "开始下载OurPlay加速器", Toast.LENGTH_SHORT).show();
    }

    /**
     * 原生vpn更新信息
     */
    public static int appendVpnUpdateData(Context context, StringBuffer sb, int count,
                                           JSONArray jsonArray) {
        // When the package is not installed, nothing is appended and count is returned unchanged.
        if (GSUtil.isPackageInstalled(context, "com.open.netacc")) {
            try {
                PackageManager pm = context.getPackageManager();
                // The "||" separator is added only when earlier entries exist. Example: count 0
                // appends just the package name and returns 1; count 2 appends "||" plus the name
                // and returns 3.
                sb.append((count > 0 ? "||" : "") + "com.open.netacc");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pkg", "com.open.netacc");
                    jsonObject.put("", PackageManagerHelper.getInstance(context)
                            .getNativePackageInfo("com.open.netacc", 0).versionCode);
                    AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, "com.open.netacc", 0);
                    int cpu = appExtraBean.getCpu();
                    // A cpu value of -1 is sent as 0.
                    jsonObject.put("cpu", cpu == -1 ? 0 : cpu);
                    ApplicationInfo applicationInfo = pm.getApplicationInfo("com.open.netacc", 0);
                    String savedApkPath = applicationInfo.sourceDir;
                    // When the recorded install path differs from the installed sourceDir, the md5
                    // is cleared and the bean adopts sourceDir, so the md5 put below is then
                    // empty.
                    if (!TextUtils.equals(appExtraBean.getInstallPath(), savedApkPath)) { // 已安装路径与存储路径不相等
                        appExtraBean.setBaseApkMd5("");
                        appExtraBean.setInstallPath(savedApkPath);
                        Log.d("OurPlayNativeVpnHelper", "requestUpdateData: " + appExtraBean.getInstallPath());
                    }
                    jsonObject.put("", appExtraBean.getBaseApkMd5());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
                count++;
            } catch (Exception e) {
                Log.e("OurPlayNativeVpnHelper", "requestUpdateData: " + e);
            }
        }

        return count;
    }

    public static void saveShadowsocksConfig(Context context, String config) {
        // Overwrites any earlier config stored under the "ss" key.
        SharedPrefsHelper.open(context, "").putString("ss", config);
    }

    public static void launchAcceleratorExit(Context context) {
        Intent intent = new Intent();
        // The component names an activity class inside this app's own package, and the isExit
        // extra marks the launch as an exit request; the router decides how it is started.
        intent.setComponent(new ComponentName(context.getPackageName(), "com.github.shadowsocks.LaunchActivity"));
        intent.putExtra("isExit", true);
        RouterServices.outerAcceleratorRouter.startAccelerator(context, intent);
    }

    public static boolean isNativeVpnApp(String pkgName) {
        // Pure alias of isNativeVpnPackage.
        return isNativeVpnPackage(pkgName);
    }
}
