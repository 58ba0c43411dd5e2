package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import com.galtenor.kxqp.util.LogUtil;

import com.galtenor.kxqp.util.ToastUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.AppEntry;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AppNativeGametype;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.model.GoogleAppDownloadInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.StartPageGame;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;

import android.util.Log;
import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoChildBean;
import com.galtenor.kxqp.gs.bean.GameAccountBean;
import com.galtenor.kxqp.gs.bean.ObbNativeInfo;
import com.galtenor.kxqp.gs.bean.PrepayInfoBean;
import com.galtenor.kxqp.gs.bean.RiotAccountBean;
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil;
import com.galtenor.kxqp.gs.download.info.SplitInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBean;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.task.store.XorCodec;
import com.galtenor.kxqp.util.ParametersUtil;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.fred.patcher.PatcherInstall;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;
import io.github.prototypez.service.account.request.LoginRequest;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.UpInstallFileBean;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.helper.StringListCache;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.zero.support.core.observable.ResultObservable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import android.accounts.Account;
import android.content.Intent;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.launch.GmsState;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.receiver.LoginAccountsCache;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.medal.ContextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import android.telephony.TelephonyManager;
import com.galtenor.kxqp.CacheItem;
import com.galtenor.kxqp.util.AppInfoUtil;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Locale;
import android.content.ComponentName;
import android.webkit.WebSettings;
import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;
import com.galtenor.kxqp.bean.AppNativeInfo;
import com.galtenor.kxqp.bean.DeleteAppInfo;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.bean.WhiteNativeInfo;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.discover.model.request.RequestData;
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo;
import com.galtenor.kxqp.install.InstallClient;
import android.app.Application;
import android.net.Uri;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.VMExternalArrayResult;
import com.galtenor.kxqp.gs.ui.add.InstallLocalActivity;
import com.galtenor.kxqp.ui.InstallActivity;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.AppLocalInfo;
import com.galtenor.kxqp.bean.CouponServerBean;
import com.galtenor.kxqp.bean.ProxyServerCheckRequest;
import com.galtenor.kxqp.bean.ProxyServerCheckResult;
import com.galtenor.kxqp.bean.ProxyServerRegionNodesResult;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bean.WebDownBean;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import android.os.HandlerThread;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiService;
import com.galtenor.kxqp.apkparser.ApkParser;
import com.galtenor.kxqp.apkparser.bean.ApkMeta;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.zero.support.core.observable.Observable;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import com.galtenor.kxqp.api.HttpDnsResolver;
import com.galtenor.kxqp.gs.bean.GameInterceptedUrlsInfo;
import com.galtenor.kxqp.gs.bean.PrivateDomain;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.ui.medal.helper.DateUtils;
import com.galtenor.user.account.api.AccountApi;
import java.lang.reflect.Type;
import java.net.InetAddress;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.android.app.util.device.DeviceInfo;
import com.galtenor.kxqp.bean.AppStartedInfo;
import com.galtenor.kxqp.bean.LaunchState;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.gs.bean.HanHuaInfo;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean;
import com.galtenor.kxqp.gs.ui.pay.PayModels;
import com.galtenor.kxqp.gs.launch.function.PluginStateFunction;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;
/**
 * Static helpers that read APK package info, build AppEntry records, and post to game-service
 * endpoints, decoding the replies with TextJoiner. The network methods block the calling thread.
 */
public class GSUtil {

    private static String cachedText = "";
    private static String lastResult;

    private static Handler mainHandler;

    private static int cachedIndex = -1;

    private static boolean hasLaunchedGameCache;
    private static boolean hasLoaded;
    private static volatile boolean accelerateFlag;

    private static Map<String, Long> timeMap = new HashMap<>();

    /**
     * Passes GET_ACTIVITIES as the flag.
     */
    public static PackageInfo getPackageInfoFromApk(Context context, String apkPath) {
        return getPackageInfoFromApk(context, apkPath, PackageManager.GET_ACTIVITIES);
    }

    /**
     * Returns null for a null context, an empty path, a path PlatSdkHelper reports as missing, or
     * any parse failure. Exceptions from getPackageArchiveInfo are printed and swallowed.
     */
    public static PackageInfo getPackageInfoFromApk(Context context, String apkPath, int flag) {
        PackageInfo pkgInfo = null;
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return pkgInfo;
        }
        PackageManager packageManager = context.getPackageManager();
        // Runs after the empty check, so apkPath.length() cannot throw here.
        LogUtil2.d("GSUtil", "getPackageInfoFromApk ----" + apkPath + "-len:" + apkPath.length() + "-exist:" + new File(apkPath).exists());
        // Existence is decided by PlatSdkHelper. The File.exists() value in the log above has no
        // effect.
        boolean isExist = PlatSdkHelper.isPathExists(context, apkPath);
        if (!isExist) {
            return pkgInfo;
        }

        boolean getInAssistant = false;
        // When the path lives in the assistant and the target-SDK check for P holds, the assistant
        // result is final. A null there is returned without falling back to getPackageArchiveInfo.
        if (PlatSdkHelper.isPathInAssistant(context, apkPath)
            && PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, Build.VERSION_CODES.P)) {
            getInAssistant = true;
            pkgInfo = PlatSdkHelper.getPackageInfoFromAssistant(context, apkPath, flag);
            LogUtil2.d("GSUtil", "getPackageInfoFromApk in assistant apkPath: " + apkPath + ", pkgInfo = " + pkgInfo);
        }

        if (!getInAssistant) {
            File apkFile = new File(apkPath);
            // A directory is treated as a split-APK folder, and its base.apk (matched
            // case-insensitively) is parsed instead. With no base.apk, the directory path itself
            // is passed on.
            if (apkFile.isDirectory()) {
                String tempPath = apkPath;
                File[] tempList = apkFile.listFiles();
                if (tempList != null) {
                    for(int i=0; i<tempList.length; i++){
                        if(tempList[i] != null && tempList[i].getName().equalsIgnoreCase("base.apk")){
                            tempPath = tempList[i].getAbsolutePath();
                            break;
                        }
                    }
                }

                apkPath = tempPath;
            }
            try {
                pkgInfo = packageManager.getPackageArchiveInfo(apkPath, flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pkgInfo;
    }

    /**
     * Package whose display name in buildGameFromApkPath always comes from the "tourist_play"
     * resource.
     */
    private static final String ONLINE_PLATFORM = "com.mibelor.android.vending";

    /**
     * Builds an AppEntry for an APK file or a split folder. If parsing fails, the entry keeps the
     * given packageName, an empty label and versionCode "0".
     */
    public static AppEntry buildGameFromApkPath(Context context, String packageName, String apkPath,
                                                VersionManager vm2) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        String label = "";
        String versionName = "";
        String packName = packageName;
        PackageInfo pkgInfo = getPackageInfoFromApk(context, apkPath);
        if (pkgInfo != null) {
            packName = pkgInfo.packageName;
            versionName = pkgInfo.versionName;
            versionCode = pkgInfo.versionCode;
            ApplicationInfo info = pkgInfo.applicationInfo;
            if (info != null) {
                LogUtil2.d("GSUtil", "getSearchedGame before apkPath:" + apkPath);

                String sourcePath = apkPath;
                if (PathUtil.isSplitApkPath(context, apkPath)) {
                    sourcePath = apkPath + "/base.apk";
                    LogUtil2.d("GSUtil", "getSearchedGame after basePath:" + sourcePath);
                }

                // Info parsed from an archive carries no source path, and loadLabel reads
                // resources from sourceDir. For a split folder it must point at base.apk, not at
                // the folder.
                info.sourceDir = sourcePath;
                info.publicSourceDir = sourcePath;
                label = info.loadLabel(packageManager).toString();
            }
            LogUtil2.d("GSUtil", "---- verN:" + versionName + "-verC:" + versionCode + " ppa: " + label);
        }
        // The id is the hash of label plus package, taken before any label from the virtual
        // environment replaces displayName. With label "" and package "a" the id is "97", and ids
        // can be negative.
        AppEntry appInfo = new AppEntry((label + packName).hashCode() + "", null, "0", label, packName, 1, 1,
                0, 1);
        appInfo.versionCode = versionCode + "";
        appInfo.icon = null;
        appInfo.sourceType = 1;
        // Called only after versionCode is set, so the entry passed in already carries it.
        appInfo.versionStatus = vm2.getVersionStatus(appInfo);
        appInfo.downloadUrl = "";
        appInfo.iconUrl = "";
        appInfo.description = "";
        appInfo.downloadProgress = 0;
        appInfo.downloading = false;
        appInfo.statusCode = "0";
        appInfo.size = 0;
        // Keeps the path as given. For a split folder this is the folder itself, while sourceDir
        // above points at base.apk.
        appInfo.path = apkPath;
        appInfo.downloadState = 0;
        appInfo.sortIndex = 0;
        appInfo.hasUpdate = false;
        appInfo.md5 = "";
        appInfo.channel = "";
        appInfo.appType = 1;
        appInfo.gameType = 1;
        appInfo.extra = null;

        // prefer the label known to the virtual app environment
        GameLibManager appManager = GameLibManager.getInstance();
        ApplicationInfo userAppInfo = appManager.getApplicationInfo(0, packName, 0);
        // The virtual environment's label wins only when it is non-empty. For ONLINE_PLATFORM it
        // is never consulted, and the "tourist_play" string is used instead.
        if (userAppInfo != null && !ONLINE_PLATFORM.equals(packName)) {
            CharSequence userLabel = appManager.getApplicationLabel(0, userAppInfo);
            if (!TextUtils.isEmpty(userLabel)) {
                appInfo.displayName = userLabel.toString();
            }
        } else if (ONLINE_PLATFORM.equals(packName)) {
            appInfo.displayName = ResourceUtil2.getString(context, "tourist_play");
        }
        return appInfo;
    }

    /**
     * 通过应用包名，构建应用信息
     */
    public static AppEntry buildInstalledGameInfo(Context context, VersionManager ave, String packageName) {
        PackageInfo pkgInfo;
        AppEntry appInfo = null;
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        String label = null;
        String versionName = null;
        String packName = packageName;
        try {
            // If no package info is found, the entry is still built from the given package name
            // with versionCode "0".
            pkgInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packName, 0);
            if (pkgInfo != null) {

                ApplicationInfo info = pkgInfo.applicationInfo;
                if (info != null) {
                    label = info.loadLabel(packageManager).toString();
                }
                packName = pkgInfo.packageName;
                versionName = pkgInfo.versionName;
                versionCode = pkgInfo.versionCode;
            }
            //构建新的游戏
            appInfo = new AppEntry((label + packName).hashCode() + "", versionName, "0", label, packName, 5, 1,
                    0, 1);
            appInfo.versionCode = versionCode + "";
            appInfo.icon = null;
            appInfo.sourceType = 1;
            appInfo.versionStatus = ave.getVersionStatus(appInfo);
            appInfo.downloadUrl = "";
            appInfo.iconUrl = "";
            appInfo.description = "";
            appInfo.downloadProgress = 0;
            appInfo.downloading = false;
            appInfo.statusCode = "0";
            appInfo.size = 0;
            appInfo.path = GameUtil.getIntance().getInstalledApkPath(packName);
            appInfo.downloadState = 0;
            appInfo.sortIndex = 0;
            appInfo.hasUpdate = false;
            appInfo.md5 = "";
            appInfo.channel = "";
            appInfo.appType = 1;
            appInfo.gameType = 1;
            appInfo.extra = null;
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Returning from finally discards any exception or Error thrown in the try. The caller
            // gets null if the failure came before the AppEntry was built, or a partly filled
            // entry if it came after.
            return appInfo;
        }
    }

    @Deprecated
    public static String getAppInfoString(Context context){
        return PathUtil.getDataPkgPath(context);
    }

    /**
     * 从初始化应用信息中获取指定应用的路径，未找到则返回null
     *
     * @param context            Context
     * @param appPackageName     应用包名
     * @return String
     */
    public static String getAppPathByPackageName(Context context, String appPackageName) {
        InitialData instance = InitialData.getInstance(context);
        List<GaltenorAppInfo> appInfos = instance.getAppInfos();
        if (appInfos != null && appInfos.size() > 0) {
            for (GaltenorAppInfo galtenorAppInfo : appInfos) {
                // The first entry whose package matches wins. TextUtils.equals treats two nulls as
                // equal, so a null name matches an entry without a package name.
                if (TextUtils.equals(galtenorAppInfo.getAppPackageName(), appPackageName)) {
                    return galtenorAppInfo.getPath();
                }
            }
        }
        return null;
    }

    /**
     * 从服务器获取游戏相关信息，需在子线程调用
     */
    public static GoogleAppDownloadInfo fetchGoogleAppInfo(int[] gameStatus, Context context) {
        // gameStatus needs at least ten entries for buildPluginJson. execute2 blocks, so this must
        // not run on the main thread. Any failure, or a response code other than 1, yields null.
        String from = "GSUtil";
        LogUtil.log(from, String.format("GSUtil/getGoogleAppInfo:thread(%s)", Thread.currentThread().getName()));
        String BaseUrl = "https://gapi.gameservice.example/";
        FormBody requestBody = new FormBody.Builder()
                .add("sdkInt", String.valueOf(Build.VERSION.SDK_INT))
                .add("issl", String.valueOf(1))
                .add("masterAbi", ArchCompatManager.getInstance(context).is64Bit() ? "b64" : "b32")
                .add("b64", ArchCompatManager.getInstance(context).isCompatSecondary() ? "1" : "0")
                .add("plugin", buildPluginJson(gameStatus))
                .add("SUPPORTED_32_BIT_ABIS", getSupportedAbiJson())
                .add("manufacturer", Build.MANUFACTURER) //The end-user-visible name for the end product
                .add("CPU_ABI_RAM", CpuAbiUtil.getCpuAbiRam(context))
                .add("CPU_ABI2_RAM", CpuAbiUtil.getCpuAbi2Ram(context))
                .add("device", Build.DEVICE) //The name of the industrial design
                .build();
        ResponseCallExecutor<GoogleAppDownloadInfo> call = new ResponseCallExecutor<>(context);
        try {
            call.setCall(ApiManager.getInstance().getService(context, BaseUrl)
                    .getGoogleAppInfo(requestBody));
        } catch (Error e) {
            e.printStackTrace();
        }

        ResponseData<GoogleAppDownloadInfo> responseData = null;
        try {
            responseData = call.execute2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.log(from, String.format("GSUtil/getGoogleAppInfo:thread(%s) responseData(%s)", Thread.currentThread().getName(), responseData));
        GoogleAppDownloadInfo info = null;
        if (responseData != null) {
            if (responseData.code == 1) {
                info = responseData.data;
            } else {
                LogUtil2.d("GSUtil", String.format("GSUtil/getGoogleAppInfo:thread(%s) fail msg(%s)", Thread.currentThread().getName(), responseData.msg));
            }
        }

        return info;
    }


    /**
     * Reads indexes 0 to 9, so gameStatus must hold at least ten values, and any further values
     * are ignored. Keys are not escaped. With status 1 followed by nine zeros the result is
     * {"<pkg0>":1,"<pkg1>":0,...,"<pkg9>":0}.
     */
    public static String buildPluginJson(int[] gameStatus) {
        String pluginStr = "{\"" + PluginUtil.getPluginPackage(0) +
                "\":" + gameStatus[0] +
                ",\"" + PluginUtil.getPluginPackage(1) +
                "\":" + gameStatus[1] +
                ",\"" + PluginUtil.getPluginPackage(2) +
                "\":" + gameStatus[2] +
                ",\"" + PluginUtil.getPluginPackage(3) +
                "\":" + gameStatus[3] +
                ",\"" + PluginUtil.getPluginPackage(4) +
                "\":" + gameStatus[4] +
                ",\"" + PluginUtil.getPluginPackage(5) +
                "\":" + gameStatus[5] +
                ",\"" + PluginUtil.getPluginPackage(6) +
                "\":" + gameStatus[6] +
                ",\"" + PluginUtil.getPluginPackage(7) +
                "\":" + gameStatus[7] +
                ",\"" + PluginUtil.getPluginPackage(8) +
                "\":" + gameStatus[8] +
                ",\"" + PluginUtil.getPluginPackage(9) +
                "\":" + gameStatus[9] +
                "}";
        return pluginStr;
    }

    /**
     * Returns "[]" below API 21, or when the device lists no 32-bit ABIs. Otherwise it returns a
     * JSON array such as ["armeabi-v7a","armeabi"], with the values unescaped.
     */
    public static String getSupportedAbiJson() {
        String SUPPORTED_32_BIT_ABIS = "[]";
        if (Build.VERSION.SDK_INT >= 21) {
            String[] supported_32_bit_abis = Build.SUPPORTED_32_BIT_ABIS;
            StringBuilder sb_32 = new StringBuilder();
            sb_32.append("[");
            for (int i = 0; i < supported_32_bit_abis.length; i++) {
                if (i == supported_32_bit_abis.length - 1) {
                    sb_32.append("\"" + supported_32_bit_abis[i] + "\"");
                } else {
                    sb_32.append("\"" + supported_32_bit_abis[i] + "\",");
                }
            }
            sb_32.append("]");
            SUPPORTED_32_BIT_ABIS = sb_32.toString();
        }
        return SUPPORTED_32_BIT_ABIS;
    }

    /**
     * Blocks on the network. Returns null when the response is empty; otherwise it returns the
     * decoded text, possibly relabelled below.
     */
    public static String fetchCityList(Context context) {
        String url = "https://api.gameservice.example/deloydload/countrylist";
        String city = ApiParamBuilder.buildCityParams(context);

        LogUtil2.d("GSUtil", "getCity----encryptToBase64:" + city + "-city: " + city);
        LogUtil2.d("GSUtil", "getCity: url:" + url);
        String result = NetUtils.postData(url, city);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            // Every fetch method decodes with this same TextJoiner call and returns null for a
            // null or empty response.
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");

            int oldUpgradeFlag = FlowManager.getOldUpgradeVersionFlag();
            // The sync runs only while the old-upgrade flag is -2, and only when a response was
            // decoded.
            if (oldUpgradeFlag == -2) {
                syncVpnCountryList(context, city, decodeResult);
            }
        }

        LogUtil2.d("GSUtil", "线路测试getCity----result:" + decodeResult);
        // Runs after the VPN sync above, so the sync sees the unmodified text. replace() changes
        // every occurrence, so each "(高速" becomes "(会员高速".
        if (AbTestConfig.isVipSpeedLabelEnabled() && !TextUtils.isEmpty(decodeResult)) {
            String src = "(高速";
            String dst = "(会员高速";
            decodeResult = decodeResult.replace(src, dst);
            LogUtil2.d("GSUtil", "线路测试getCity----cc1 result:" + decodeResult);
        }
        return decodeResult;
    }


    public static String fetchProxyConfig(int[] ints, String[] strings, Context context) {
        String urlPart2 = "https://api.gameservice.example/deloydload/index";
        String configStr = ApiParamBuilder.buildTargetParams(ints, strings, context);
        LogUtil2.d("GSUtil", "getProxyConfig----config: " + configStr);
        String result = NetUtils.postData(urlPart2, configStr);

        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
        }
        ProxyDelayService.logLong("GSUtil", "线路测试getProxyConfig----result" + decodeResult);
        return decodeResult;
    }

    public static String fetchSpecialIpList(Context context) {
        String url = "https://api.gameservice.example/deloydload/specialips";
        String specialipsStr = RequestParams.create(context).toString();
        String result = NetUtils.postData(url, specialipsStr);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
        }
        LogUtil2.d("GSUtil", "getGameDomainList----result" + decodeResult);
        return decodeResult;
    }

    /**
     * Carries the previously chosen VPN region over to the city list. It takes the entry at the
     * saved index in the VPN country list, finds its counterpart in decodeResult and saves that
     * index. Both the network call and the parsing run on the calling thread.
     */
    public static void syncVpnCountryList(Context context, String city, String decodeResult) {
        String url = "https://sdk.gameservice.example/vpncountrylist.php";
        String vpnCountry = NetUtils.postData(url, city);

        if (!TextUtils.isEmpty(vpnCountry) && !TextUtils.isEmpty(decodeResult)) {
            String vpnCountryCache = VipUtil.decryptInfo(vpnCountry);
            List<CityBean> cacheCityBeans = JsonUtil.parseCityBeans(decodeResult, true);
            List<CityBean> cityBeans = JsonUtil.parseCityList(vpnCountryCache);
            int preVpnRegionIndex = getPreVpnRegionIndex(context);
            if (cityBeans != null && preVpnRegionIndex < cityBeans.size()) {
                CityBean preCityBean = cityBeans.get(preVpnRegionIndex);
                String id = preCityBean.getId();
                if (cacheCityBeans != null && cacheCityBeans.size() > 0) {
                    for (int i = 0; i < cacheCityBeans.size(); i++) {
                        CityBean cacheCityBean = cacheCityBeans.get(i);
                        // The two lists are linked by a suffix. A previous region with id "12"
                        // matches the entry whose id is "12_0", and that entry's position in the
                        // decoded city list is what gets saved.
                        if ((id + "_" + 0).equals(cacheCityBean.getId())) {
                            saveVpnRegionId(context, i);
                            break;
                        }
                    }
                }
            }

            // The flag is written as -3 whenever both responses were non-empty, even if no
            // matching region was found. When either response is empty, nothing is written.
            SharedPrefsHelper.open(context, "global_config").putInt2("old_upgrade_to_version_k_flag", -3);
        }
    }


    @Deprecated
    public static String fetchGameBlackList(Context context, String code, boolean vpn) {
        String blackListStr = ApiParamBuilder.buildBlacklistParams(context, code, vpn);
        LogUtil2.d("GSUtil", "getGameListType----blackList: " + blackListStr);
        String url = "https://sdk.gameservice.example/v1/vpn_check_black.php";
        String result;
        // Only the vpn branch goes through postEncrypted, with explicit 3000, 3000 timeout
        // arguments. The other branch uses postData's defaults.
        if (vpn) {
            result = NetUtils.postEncrypted(url, blackListStr, 3000, 3000);
        } else {
            result = NetUtils.postData(url, blackListStr);
        }

        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
            LogUtil2.d("GSUtil", "getGameListType----decodeResult:" + decodeResult);
        }
        return decodeResult;
    }

    public static String fetchCommonConfig(Context context) {
        String gameListStr = ApiParamBuilder.buildRecommendParams(context);
        LogUtil2.d("GSUtil", "getCommon----List: " + gameListStr);
        String result = NetUtils.postData("https://api.gameservice.example/gp/conf", gameListStr);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
        }
        LogUtil2.d("GSUtil", "getCommon----result: " + decodeResult);
        return decodeResult;
    }

    public static String fetchShareList(String packageName, Context context) {
        String shareListStr = ApiParamBuilder.buildLibVersionParams(packageName, context);
        LogUtil2.d("GSUtil", "getShare----shareList: " + shareListStr);
        String result = NetUtils.postData("https://sdk.gameservice.example/share.php", shareListStr);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
        }
        LogUtil2.d("GSUtil", "getShare----getShare: " + decodeResult);
        return decodeResult;
    }

    public static String fetchTouristPlayAppInfo(Context context, String packageName, JSONArray gameProvider) {
        return fetchTouristPlayAppInfo(context, packageName, gameProvider,false);
    }

    public static String fetchTouristPlayAppInfo(Context context, String packageName, JSONArray gameProvider, boolean usePkgChannel) {
        String touristPlayStr = ApiParamBuilder.buildPkgInfoParams(context, packageName, gameProvider, usePkgChannel, false);
        LogUtil2.d("GSUtil", "Tourist----playAppNeededInfo: " + touristPlayStr);
        // These package-info endpoints pass 120000 and 60000 as timeout arguments, far above the
        // 3000 used by the blacklist call.
        String result = NetUtils.postData("https://sdk.gameservice.example/v1/webApkDl.php", touristPlayStr, 120000, 60000);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
        }
        LogUtil2.d("GSUtil", "Tourist----result: " + result + "-----decodeResult:" + decodeResult);
        return decodeResult;
    }

    public static String fetchTouristPlayAppInfoUpdate(Context context, String packageName, JSONArray gameProvider, boolean usePkgChannel) {
        String url = "https://api.gameservice.example/apk/updatenew";
        // Uses the same parameters as fetchTouristPlayAppInfo, except that the last flag is true
        // here.
        String touristPlayStr = ApiParamBuilder.buildPkgInfoParams(context, packageName, gameProvider, usePkgChannel, true);
        LogUtil2.d("GSUtil", "Tourist----getTouristPlayAppInfoUpdate: " + touristPlayStr);
        String result = NetUtils.postData(url, touristPlayStr, 120000, 60000);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
        }
        LogUtil2.d("GSUtil", "Tourist----getTouristPlayAppInfoUpdate -----decodeResult:" + decodeResult);
        return decodeResult;
    }

    public static String fetchHanHuaAppInfo(Context context, String packageName, JSONArray gameProvider, boolean usePkgChannel) {
        String url = "https://api.gameservice.example/apk/updatezhnew";
        String touristPlayStr = ApiParamBuilder.buildPkgInfoParams(context, packageName, gameProvider, usePkgChannel, true);
        String result = NetUtils.postData(url, touristPlayStr, 120000, 60000);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
        }
        LogUtil2.d("GSUtil", "Tourist----getHanHua -----decodeResult:" + decodeResult);
        return decodeResult;
    }

    /**
     * 获取原始VPN信息
     */
    public static String fetchNativeVpnInfo() {
        String url = ServerUrls.NATIVE_VPN_URL;
        // A GET with no request body, unlike the other fetch methods.
        String result = NetUtils.getString(url, 120000, 60000);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
        }
        LogUtil2.d("GSUtil", "Tourist----getNativeVPNInfo " +
                "result: " + result +
                "-----decodeResult:" + decodeResult);
        return decodeResult;
    }

    public static String fetchTouristPlayAppInfoDownload(Context context, String packageName, JSONArray gameProvider,
                                                          boolean usePkgChannel, AppDownLoadInfoBean bean, boolean isZhBean) {
        String touristPlayStr = ApiParamBuilder.buildPkgInfoParamsWithBean(context, packageName, gameProvider, usePkgChannel, bean, isZhBean);
        LogUtil2.d("GSUtil", "Tourist----getTouristPlayAppInfoDownload: " + touristPlayStr);
        String url= "https://api.gameservice.example/apk/downloadnew";
        String result = NetUtils.postData(url, touristPlayStr, 120000, 60000);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "RESPONSE_DECRYPT_KEY", "utf-8");
        }
        LogUtil2.d("GSUtil", "Tourist----getTouristPlayAppInfoDownload result: " + result + "-----decodeResult:" + decodeResult);
        return decodeResult;
    }

    /**
     * Mutates both maps. Keys are added to curSelectMap, and every gameTypes entry whose key is
     * not in curSelectMap afterwards is removed. Keys already in curSelectMap survive even if
     * their flags no longer match. Entries with a null GameType are removed unless they were
     * already selected.
     */
    public static void filterGameTypes(Map<String, GameType> gameTypes, Context context, Map<String, String> curSelectMap, boolean reset) {
        if (reset) {
            // With reset, a package is also selected when its native game type's ext has bit
            // 0x4000 set and differs from the stored attr. A platform game with a non-null
            // GameType is selected too.
            List<AppNativeGametype> nativeGameTypes = AppRepository.getInstance(context).getNativeGametypes();
            List<StartPageGame> list = AppRepository.getInstance(context).getPlatforms();
            for (AppNativeGametype bean : nativeGameTypes) {
                if (gameTypes.containsKey(bean.packageName)) {
                    GameType gameType = gameTypes.get(bean.packageName);
                    Integer ext = gameType != null ? gameType.getExt() : null;
                    if (gameType != null
                            && ext != null) {
                        // 16384 is 0x4000, so this tests that single bit; an ext of 0x4080 passes.
                        if ((ext.intValue() & 0x4000) == 16384) {
                            if (ext.intValue() != bean.attr) {
                                LogUtil2.d("GSUtil", "addGameType  pkg:" + bean.packageName
                                        + " old ext type:" + bean.attr
                                        + " new ext type:" + ext);
                                curSelectMap.put(bean.packageName, bean.packageName);
                            }
                        }
                    }
                }
            }

            if (list != null && list.size() > 0) {
                for (StartPageGame bean: list) {
                    if (gameTypes.get(bean.packageName) != null) {
                        curSelectMap.put(bean.packageName, bean.packageName);
                    }
                }
            }
        }

        // keep only entries that are selected or match a main/ext type flag
        for (Iterator<Map.Entry<String, GameType>> it = gameTypes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, GameType> item = it.next();

            GameType gameType = item.getValue();
            if (gameType != null) {
                Integer main = gameType.getMain();
                if (main != null) {
                    // A main value of 7 selects the entry regardless of ext.
                    if (7 == main.intValue()) {
                        LogUtil2.d("GSUtil", "addGameType  pkg:" + item.getKey()
                                + " gametype type:" + item.getValue());
                        curSelectMap.put(item.getKey(), item.getKey());
                    }
                }
                Integer ext = gameType.getExt();
                if (ext != null) {
                    // Each constant is its own mask in decimal (128=0x80, 8192=0x2000,
                    // 262144=0x40000, 16384=0x4000), so any one of these bits selects the entry.
                    // For example, ext 0x2001 passes through 0x2000.
                    if ((ext.intValue() & 0x80) == 128
                            || (ext.intValue() & 0x2000) == 8192
                            || (ext.intValue() & 0x40000) == 262144
                            || (ext.intValue() & 0x4000) == 16384) {
                        LogUtil2.d("GSUtil", "addGameType  pkg:" + item.getKey() + " ext type:" + item.getValue());
                        curSelectMap.put(item.getKey(), item.getKey());
                    }
                }
            }

            if (!curSelectMap.containsKey(item.getKey())) {
                // Removal goes through the iterator, so the map is not modified behind it during
                // iteration.
                it.remove();
            }
        }
    }

    private static Map<String, Long> timeCache = new HashMap<>();

    public static void clearDownloadCache(Context context, String pkg, YAppInfo yAppInfo, AppDownLoadInfoBean downLoadInfo) {
        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(context);
        downloadDatabase.delete(pkg);
        if (yAppInfo != null){
            if(!yAppInfo.areSplitsReady()){
                for(SplitInfo splitInfo : yAppInfo.splitInfoList){
                    downloadDatabase.delete(splitInfo.name + ":" + yAppInfo.versionCode + ":"
                            + yAppInfo.pkgName + ":split");
                }
            }
            if(!yAppInfo.hasMainObbUrl()){
                downloadDatabase.delete("main." + yAppInfo.mainObbInfo.versionCode + "."
                        + yAppInfo.pkgName);
            }
            if(!yAppInfo.hasPatchObbUrl()){
                downloadDatabase.delete("patch." + yAppInfo.patchObbInfo.versionCode + "."
                        + yAppInfo.pkgName);
            }
        }
        if (SplitApkHelper.fromServer && downLoadInfo != null && !downLoadInfo.splitInfoIsEmpty()) {
            List<AppDownLoadInfoChildBean> splits = downLoadInfo.mSplits;
            for (AppDownLoadInfoChildBean split : splits) {
                DiffHelper.deleteSplitRecords(downloadDatabase, split);
            }
        }
    }

    public static void clearDownloadCacheForApp(YAppInfo yAppInfo,GaltenorAppInfo appInfo,Context context) {
        // Server-side split info is only looked up for apps without an app id
        AppDownLoadInfoBean downLoadInfo = null;
        if(SplitApkHelper.fromServer && appInfo.appId == 0){
            downLoadInfo = AppDownLoadInfoDbUtil.getInstance().queryItem(context,appInfo.getAppPackageName());
        }
        GSUtil.clearDownloadCache(context, appInfo.getAppPackageName(), yAppInfo,downLoadInfo);
    }

    public static String checkAppWhiteList(Context context, JSONArray jsonArray) {
        String join = null;
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        JSONObject join1 = VipUtil.getApiInfo(context);
        try {
            join1.put("", jsonArray);
            join1.put("controlapi", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = NetUtils.postData("https://api.gamehub.example/apk/check-white", join1.toString());
        if (!TextUtils.isEmpty(data)) {
            join = TextJoiner.join(data, "", "utf-8");
        }
        LogUtil2.d("GSUtil", "checkAppFromList result: " + data + "-----decodeResult:" + join);
        return join;
    }

    /**
     * Requests the obb info of a package.
     *
     * @param context
     * @param pkgName
     * @param verCode
     */
    public static String getObbInfo(Context context, String pkgName, long verCode) {
        String result = null;
        String decodeResult = null;

        String getObbInfo = null;
        String delims = "";

        String param = ApiParamBuilder.buildObbVersionRequest(context, pkgName, verCode);
        LogUtil2.d("GSUtil", "getObbInfo---ObbInfo: " + param);
        result = NetUtils.postData("https://sdk.gamehub.example/" + delims, param);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, delims, "utf-8");
            getObbInfo = decodeResult;

        }
        LogUtil2.d("GSUtil", "getObbInfo----result: " + result + " ----getObbInfo: " + getObbInfo);
        return getObbInfo;
    }


    /**
     * Requests the obb info of a package with extra request data.
     *
     * @param context
     * @param pkgName
     * @param verCode
     * @param extraData
     */
    public static String getObbInfoWithParams(Context context, String pkgName, long verCode, JSONObject extraData) {
        String result = null;
        String decodeResult = null;

        String getObbInfo = null;
        String delims = "";

        String param = ApiParamBuilder.buildObbVersionRequestWithOld(context, pkgName, verCode, extraData);
        LogUtil2.d("GSUtil", "getObbInfo---ObbInfo: " + param);
        result = NetUtils.postData("https://sdk.gamehub.example/" + delims, param);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, delims, "utf-8");
            getObbInfo = decodeResult;

        }
        LogUtil2.d("GSUtil", "getObbInfo----result: " + result + " ----getObbInfo: " + getObbInfo);
        return getObbInfo;
    }

    /**
     * Returns the local obb info, or an empty one when the patcher is off.
     *
     * @param packageName
     * @param versionCode
     */
    public static ObbNativeInfo getObbNativeInfo(Context context, String packageName, long versionCode) {
        ObbNativeInfo obbNativeInfo = new ObbNativeInfo();
        if (PatcherInstall.enabled) {
            obbNativeInfo = ApiParamBuilder.getLocalNewerObbInfo(context, packageName, versionCode);
        }
        return obbNativeInfo;
    }

    public static String requestShareAppInfo(Context context, String pkgName) {
        String decodeShareInfo = null;
        String delims = "";
        String shareInfo = ApiParamBuilder.buildInitialGameParams(context, pkgName);
        LogUtil2.d("GSUtil", "initialShareAppInfo----shareInfo: " + shareInfo);
        String result = NetUtils.postData("https://sdk.gamehub.example/" + "apkip.php", shareInfo);
        if (!TextUtils.isEmpty(result)) {
            decodeShareInfo = TextJoiner.join(result, delims, "utf-8");
        }
        LogUtil2.i("GSUtil", "initialShareAppInfo----result: " + result + "-----decodeResult:" + decodeShareInfo);
        return decodeShareInfo;
    }

    public static String getOauthId(Context context, int function, HashMap<String, String> oauthIdInfoMap) {
        String requestOauthInfo = ApiParamBuilder.buildJudgeParamsMap(context, function, oauthIdInfoMap);
        String url = "https://sdk.gamehub.example/" + "oauth_id.php";
        String data = NetUtils.postData(url, requestOauthInfo);
        LogUtil2.d("GSUtil", "getOauthId: " + data + " oauthIdInfo: " + requestOauthInfo);
        if (!TextUtils.isEmpty(data)) {
            if (function == 1 || function == 5) {
                SharedPrefsHelper open = SharedPrefsHelper.open(context, "sp_total_info");
                open.putString3("idAuth", data);
                data = TextJoiner.join(data, "", "utf-8");
            }
        } else {
            data = null;
        }
        LogUtil2.d("GSUtil", "OauthId: " + data);
        return data;
    }

    public static String getOauthIdFromList(Context context, int function, List<String> oauthIdInfoList) {
        String requestOauthInfo = ApiParamBuilder.buildJudgeParamsList(context, function, oauthIdInfoList);
        String url = "https://sdk.gamehub.example/" + "oauth_id.php";
        String data = NetUtils.postData(url, requestOauthInfo);
        LogUtil2.d("GSUtil", "getOauthId2: " + data + " oauthIdInfo: " + requestOauthInfo);
        if (!TextUtils.isEmpty(data)) {
            if (function == 1 || function == 5) {
                SharedPrefsHelper open = SharedPrefsHelper.open(context, "sp_total_info");
                open.putString3("idAuth", data);
                data = TextJoiner.join(data, "", "utf-8");
            }
        } else {
            data = null;
        }
        LogUtil2.d("GSUtil", "OauthId2: " + data);
        return data;
    }

    public static String getGoogleCard(Context context, int from, Map<String, String> paras) {
        String result = null;
        String decodeResult = null;

        String googlecard = null;
        String delims = "";

        String googlecardInfo = ApiParamBuilder.buildGoogleCardParams(context, from, paras);
        result = NetUtils.postData("https://sdk.gamehub.example/" + delims, googlecardInfo);
        LogUtil2.d("GSUtil", "getGoogleCard: " + result + " googlecardInfo: " + googlecardInfo);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, delims, "utf-8");
            googlecard = decodeResult;
        }
        LogUtil2.d("GSUtil", "getGoogleCard: " + decodeResult);
        return googlecard;
    }

    // Reads the cached server google accounts, keyed by account
    public static Map<String, AccountBean> getServerGoogleAccountCache(Context context) {
        Map<String, AccountBean> map = null;
        String spKey = String.format("SP_SERVER_GOOGLE_ACCOUNT_AID_%S_RID_%S", GameUtil.getIntance().getChannelInfo(context), UserInfoHelper.getInstance().getUserId(context));
        String gAccount = SharedPrefsHelper.open(context, "sp_total_info").getString(spKey, "");
        if (!TextUtils.isEmpty(gAccount)) {
            try {
                String decrypt = AesUtil.decryptStringWithKey(gAccount, "");
                map = new HashMap();
                if (!TextUtils.isEmpty(decrypt)) {
                    for (AccountBean accountBean : JsonUtil.parseGAccountList(context, decrypt).getAccountBeanList()) {
                        if (accountBean != null) {
                            map.put(accountBean.getAccount(), accountBean);
                        }
                    }

                }
            } catch (Exception e) {
                LogUtil2.e("GSUtil", "getServerGoogleAccountCache/ex:" + e);
                map = null;
            }

        }
        return map;
    }

    public static String getGoogleAccount(Context context, int from, Map<String, String> paras) {
        String result = null;
        String decodeResult = null;

        String googlecard = null;

        String googleAccountInfo = ApiParamBuilder.buildGameCardParams(context, from, 4, paras);
        result = NetUtils.postData("https://api.gamehub.example/coupon/get-combination-goods", googleAccountInfo);
        LogUtil2.d("GSUtil", "getGoogleAccount: " + result + " googleaccount: " + googleAccountInfo);
        LogUtil2.d("GSUtil", "getGoogleAccount: " + result + " googleaccount: " + googleAccountInfo);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "", "utf-8");
            googlecard = decodeResult;
        }
        LogUtil2.d("GSUtil", "getGoogleAccount: " + decodeResult);
        return googlecard;
    }

    public static String fetchBoughtGoogleAccount(Context context) {
        ResponseData<String> execute2 = null;
        ResponseCallExecutor<String> callExecutor = new ResponseCallExecutor<>(context);
        FormBody param = new FormBody.Builder()
                .add("areaVc", "1")
                .add("isAct", ParametersUtil.getActivityDiscountValue(context))
                .build();
        callExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 15 * 1_000L,
                15 * 1_000L, "https://gapi.gamehub.example/").getBoughtGoogleAccount(param));
        try {
            execute2 = callExecutor.execute2();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (execute2 == null || execute2.data == null) {
            return null;
        }
        String result = TextJoiner.join(execute2.data, "", "utf-8");
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject googleObject = new JSONObject(result);
                JSONArray gAccArray = googleObject.optJSONArray("account");
                if (gAccArray != null && gAccArray.length() > 0) {
                    JSONObject object = gAccArray.optJSONObject(0);
                    if (object != null) {

                        String boughtGoogleAcc = object.optString("user");
                        if(!TextUtils.isEmpty(boughtGoogleAcc)) {
                            BiManager.setPublicPresetParam("bought_google_acc", boughtGoogleAcc);
                        }

                        long timeBought = object.optLong("time");
                        String lastBoughtGoogleTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeBought * 1_000L));
                        BiManager.setPublicPresetParam("last_bought_google_time", lastBoughtGoogleTime);
                    }
                    String key = String.format("SP_SERVER_GOOGLE_ACCOUNT_AID_%S_RID_%S",
                            GameUtil.getIntance().getChannelInfo(context),
                            UserInfoHelper.getInstance().getUserId(context));
                    SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                    sharedPrefsHelper.putString3(key, AesUtil.encryptString(result));
                    SharedPrefsHelper.open(context, "sp_total_info")
                            .putBoolean2("sp_key_bought_google_account_down", true);
                    BiUploadHelper.getInstance().setPublicParam("is_bought_google_acc", true);
                }

                String sellQqQgk = googleObject.optString("");
                if (!TextUtils.isEmpty(sellQqQgk)) {
                    SharedPrefsHelper.open(context, "sp_total_info").
                            putString3("google_account_sell_qq_qgk", sellQqQgk);
                }

                double accAmount = googleObject.optDouble("money");
                SharedPrefsHelper.open(context, "sp_total_info")
                        .putString3("sp_key_google_account_price_str", String.valueOf(accAmount));

                long currentMillis = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_kwai_activity_discount", -1L);
                if (SwitchConfig.getInstance(context).isSwitcherEnabled()) {
                    long accActshow = googleObject.optInt("accActshow", 0);
                    int countDown = googleObject.optInt("countDown", 0);
                    long kwaiActInfo;
                    // The show flag sits in the high bits, the end time in the low bits
                    if (currentMillis == -1) {
                        kwaiActInfo = (accActshow << 60) | (TimeUtil.getCurrentTime(context) + countDown * 1_000);
                    } else {
                        kwaiActInfo = (SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_kwai_activity_discount", -1L)
                                & 0xEFFFFFFFFFFFFFFFL) | (accActshow << 60);
                    }

                    SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_kwai_activity_discount", kwaiActInfo);
                    LogUtil2.d("GSUtil", "getGoogleEntranceSwitch: kwaiValue::" + kwaiActInfo);
                    if (accActshow != 0) {
                        RxBus.getInstance().post(new MainFragment.KwaiActivityInfo(kwaiActInfo));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static GGAccBean getGoogleAccountInfo(final Context context, Map<String, String> paras) {
        ResponseData<GGAccBean> execute2 = null;
        ResponseCallExecutor<GGAccBean> callExecutor = new ResponseCallExecutor<>(context);
        String gganum = "";
        if (paras != null) {
            gganum = paras.get("gganum");
        }
        String isAct = ParametersUtil.getActivityDiscountValue(context);
        FormBody param = new FormBody.Builder().add("gganum", gganum)
                .add("numFlag", "1")
                .add("isAct", isAct)
                .build();
        callExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 15 * 1_000L,
                15 * 1_000L, "https://gapi.gamehub.example/").getGoogleAccountGoods(param));
        execute2 = callExecutor.execute2();
        GGAccBean result = execute2 != null ? execute2.data : null;
        if (result != null && result.account != null) {
            result.setMoney(result.account.money);
            result.setTotalNum(result.account.number);
            result.setThreshold(result.account.threshold);
            result.setDeduceAmount(result.account.deduceAmount);
            result.setVipDay(result.account.vipDay);
            if (result.account.actMoney > 0) {
                result.setActMoney(result.account.actMoney);
            } else {
                result.setActMoney(result.account.money - result.account.deduceAmount);
            }
            result.setActSlogan(result.account.actSlogan);

            if (result.getAct() == 0) {
                long currentMillis = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_kwai_activity_discount", -1L);
                if (currentMillis != -1) {
                    // Clear the activity show flag, keep the stored time
                    SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_kwai_activity_discount", 0x0000000000000000L | (currentMillis & 0xEFFFFFFFFFFFFFFFL));
                }

            } else {
                String priceSlogan = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_kwai_activity_price_and_text", null);
                if (!TextUtils.isEmpty(priceSlogan)) {
                    try {
                        String[] split = priceSlogan.split(File.pathSeparator);
                        double v = Double.parseDouble(split[0]);
                        if (v>0) {
                            result.setActMoney(v);
                        }
                        result.setActSlogan(split[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveActivityPriceCache(context, result);
                    }
                } else {
                    saveActivityPriceCache(context, result);
                }


            }
            LogUtil2.d("GSUtil", "" + result);
        }
        return result;

    }


    private static void saveActivityPriceCache(final Context context, GGAccBean result) {
        String actMoney = String.valueOf(result.account.actMoney);
        String actSlogan = String.valueOf(result.account.actSlogan);
        SharedPrefsHelper.open(context, "sp_config").putString3("sp_key_kwai_activity_price_and_text", actMoney + File.pathSeparator + actSlogan);
        result.setActMoney(result.account.actMoney);
        result.setActSlogan(result.account.actSlogan);
    }

    public static String getGoogleAccountFromGc2(Context context) {
        String resultJson = null;
        ServerApi accountApi = ApiManager2.create(ServerApi.class);
        Response<String> response = null;
        response = accountApi.getGpAccounts().sync().get();
        LogUtil2.d("GSUtil", "getGoogleAccountFromGc2 response:" + response);
        if (response.data() != null) {
            resultJson = TextJoiner.join(response.data(), "", "utf-8");
            LogUtil2.d("GSUtil", "getGoogleAccountFromGc2: result:" + resultJson);
            if (!StringUtils.isEmpty(resultJson)) {
                try {
                    JSONObject googleObject = new JSONObject(resultJson);
                    JSONArray gAccArray = googleObject.optJSONArray("account");
                    if (gAccArray != null && gAccArray.length() > 0) {
                        String key = String.format("SP_SERVER_GOOGLE_ACCOUNT_AID_%S_RID_%S",
                                GameUtil.getIntance().getChannelInfo(context),
                                UserInfoHelper.getInstance().getUserId(context));
                        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                        sharedPrefsHelper.putString3(key, AesUtil.encryptString(resultJson));
                        SharedPrefsHelper.open(context, "sp_total_info")
                                .putBoolean2("sp_key_bought_google_account_down", true);
                        BiUploadHelper.getInstance().setPublicParam("is_bought_google_acc", true);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return resultJson;
    }

    /**
     * Requests the list of bought riot accounts.
     *
     * @param context
     * @return
     */
    public static RiotAccountBean getRiotAccountList(Context context) {
        RequestParams params = RequestParams.create(context);
        String riotParams = params.toString();
        String res = NetUtils.postData("https://api.gamehub.example/coupon/get-riot-list", riotParams);
        RiotAccountBean riotAccountBean = new RiotAccountBean();
        if (res != null) {
            try {
                String decodeGoogleAccount = XorCodec.decryptPayload(res);
                LogUtil2.d("GSUtil", "getRiotAccountList: decodeGoogleAccount:" + decodeGoogleAccount);
                if (!StringUtils.isEmpty(decodeGoogleAccount)) {
                    JSONObject riotObject = new JSONObject(decodeGoogleAccount);
                    JSONObject riotObjectData = riotObject.optJSONObject("data");
                    if (riotObjectData != null) {
                        JSONArray gAccArray = riotObjectData.optJSONArray("riot_account_arr");
                        if (gAccArray != null && gAccArray.length() > 0) {
                            int size = gAccArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = gAccArray.getJSONObject(i);
                                if (jsonObject != null) {
                                    GameAccountBean account = new GameAccountBean();
                                    String gameName = jsonObject.optString("account");
                                    String gameMail = jsonObject.optString("email");
                                    String gamePsw = jsonObject.optString("password");
                                    String gemBuyDate = jsonObject.optString("buy_time");
                                    int isBnd = jsonObject.optInt("is_bind");
                                    String country = jsonObject.optString("country");
                                    String countryName = jsonObject.optString("country_name");

                                    account.account = gameName;
                                    account.email = gameMail;
                                    account.password = gamePsw;
                                    account.buy_time = gemBuyDate;
                                    account.is_bind = isBnd;
                                    account.country = country;
                                    account.country_name = countryName;
                                    if (account.isBindRid()) {
                                        riotAccountBean.atLeastOneBindRid = true;
                                    }
                                    account.type = 1;
                                    riotAccountBean.accountList.add(account);
                                }
                            }
                        }
                        riotAccountBean.isShow = riotObjectData.optInt("bind");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return riotAccountBean;
    }

    public static void checkPrepayAndShowDialog(final Context context, final boolean showTip) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                PrepayInfoBean prepayInfo = GSUtil.getPrepayInfo(context);
                if (prepayInfo.hasCombination || prepayInfo.hasPreVip) {
                    GSUtil.showPrepayDialog(context, showTip, 0);
                }
            }
        });
    }

    public static void showPrepayDialog(final Context context, final boolean showTip, final int loginFrom) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                PayLoginDialog.showLoginDialog(context, "", new Runnable() {
                    @Override
                    public void run() {
                        LoginRequest.Builder builder = new LoginRequest.Builder(context).setLoginFrom(loginFrom);
                        RouterServices.accountRouter.invokeLogin(builder.build());
                        if (showTip) {
                            StatisticsManager2.getInstance()
                                    .report(context, 157000,
                                            3, "\u4f1a\u5458\u5f00\u901a\u9875\u9762-\u5f39\u7a97\u4e2d\u70b9\u51fb\u786e\u8ba4\u767b\u5f55");
                        }
                    }
                });
                if (showTip) {
                    StatisticsManager2.getInstance()
                            .report(context, 157000,
                                    2, "\u4f1a\u5458\u5f00\u901a\u9875\u9762-\u4ed8\u8d39 \u540e\u6e29\u99a8\u63d0\u793a\u5f39\u7a97\u7684\u5c55\u793a");
                }
            }
        });

    }


    public static PrepayInfoBean getPrepayInfo(Context context) {
        PrepayInfoBean prepayInfoBean = new PrepayInfoBean();
        RequestParams params = RequestParams.create(context);
        String riotParams = params.toString();
        String res = NetUtils.postData("https://api.gamehub.example/coupon/get-prepay-info", riotParams);
        if (res != null) {
            try {
                String prePayInfo = XorCodec.decryptPayload(res);
                Log.d("GSUtil", "hasPrepayInfo:prePayInfo  " + prePayInfo);
                if (!StringUtils.isEmpty(prePayInfo)) {
                    JSONObject riotObject = new JSONObject(prePayInfo);
                    JSONObject dataObject = riotObject.optJSONObject("data");
                    prepayInfoBean.hasPreVip = (dataObject.optInt("has_previp") == 1);
                    prepayInfoBean.hasCombination = (dataObject.optInt("has_combination") == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return prepayInfoBean;
    }

    public static void saveGoogleEntranceSwitch(Context context, String result) {
        boolean allowShow = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                allowShow = jsonObject.optBoolean("show");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil2.d("GSUtil", "run allowShow: " + allowShow);
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("SP_GOOGLE_ACCOUNT_ENTRANCE", allowShow);
    }

    public static String queryUploadTarget(Context context) {
        String result = null;
        String decodeResult = null;

        String uploadTarget = null;
        String delims = "";

        String pkgName = ApiParamBuilder.buildUserGameListJson(context);
        LogUtil2.d("GSUtil", "queryUploadTargetFile uploadNeedInfo: "+pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        result = NetUtils.postData("https://api.gamehub.example/" + "libcatch/index", pkgName);
        LogUtil2.d("GSUtil", "queryUploadTargetFile: " + result + " uploadNeedInfo: " + pkgName);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, delims, "utf-8");
            uploadTarget = decodeResult;

        }
        LogUtil2.d("GSUtil", "queryUploadTargetFile: " + decodeResult);
        return uploadTarget;
    }
    // cached HarmonyOS check: -1 not checked yet, 1 harmony, 0 not harmony
    private static int counter = -1;

    public static String queryUploadClientFile(Context context) {
        String requestInfo = ApiParamBuilder.buildInstallInfoJson(context);
        LogUtil.d("GSUtil", "queryUploadClientFile requestInfo: " + requestInfo);
        // An empty request body means there is nothing to upload, so no network call is made.
        if (TextUtils.isEmpty(requestInfo)) {
            return "";
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestInfo);
        ResultObservable<Response<UpInstallFileBean>> observable = ApiManager2.create(ServerApi.class).uploadCapturedPkg(requestBody).execute();
        UpInstallFileBean data = null;
        // Only server code 1 counts as success; any other code, a null response or null data
        // yields an empty string.
        if (observable.getValue() != null && observable.getValue().getCode() == 1) {
            data = observable.getValue().getData();
        }
        String jsonStr = "";
        if(data != null) {
            jsonStr = ApiManager2.getGson().toJson(data);
        }
        LogUtil.d("GSUtil", "queryUploadClientFile jsonStr: " + jsonStr);
        return jsonStr;
    }

    /**
     * Any failure, including a JSON error while building the request, yields an empty string
     * rather than null.
     */
    public static String requestGgCode(int gganum, Context context) {
        try {
            JSONObject jObject = VipUtil.getApiInfo(context);
            String account = UserInfoHelper.getInstance().getUserId(context);
            jObject.put("account", account);
            jObject.put("gc", 1);

            JSONObject JsongGganum = new JSONObject();
            JsongGganum.put("gganum", gganum);
            jObject.put("myggac", JsongGganum);
            LogUtil.d("GSUtil", "request:" + jObject.toString());
            LogUtil.d("GSUtil", "encrypt request:" + VipUtil.encryptInfo(jObject.toString()));
            String resStr = NetUtils.postData("https://sdk.gameservice.example/acc/ggcode.php", jObject.toString());
            return resStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static Boolean isGoogleReachable(boolean isConnectVpn) {
        try {
            if (isVpnConnected() || !isConnectVpn) {
                String taskRs = NetUtils.getString("https://www.google.com.hk/", 5 * 1000, 5 * 1000);
                if (!StringUtils.isEmpty(taskRs)) {
                    try {
                        boolean ggWeb = isGoogleWebPage(taskRs);
                        LogUtil.d("GSUtil", "ggWeb: " + ggWeb);
                        if (ggWeb) {
                            return false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.d("GSUtil", "ggWeb: " + e.getMessage());
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Needs both the exact title tag after the first character and more than 20 occurrences of
     * "google", e.g. 21 matches pass and 20 do not.
     */
    public static boolean isGoogleWebPage(String taskRs) {
        if (!TextUtils.isEmpty(taskRs)) {
            int ggWebPattern = taskRs.indexOf("<title>Google</title>");
            LogUtil.d("GSUtil", "ggWeb Title: " + ggWebPattern);
            // indexOf returns 0 for a title at the very start, which does not count here.
            if (ggWebPattern > 0) {
                int ggCount = StringUtils.countMatches(taskRs, "google");
                LogUtil.d("GSUtil", "isggWeb: " + ggCount);
                if (ggCount > 20) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String reportGpDownloader(Context context, String params) {
        LogUtil.d("GSUtil", "reportGpDownloader: " + params);
        String url = "https://sdk.gameservice.example/" + "downloadlink.php";
        String resStr = NetUtils.postPlain(url, params);
        LogUtil.d("GSUtil", "reportGpDownloader: " + resStr);
        return resStr;
    }

    public static boolean reportComplaint(Context context, String content, int type, String pkg, int gameId) {
        Map<String, String> params = ApiParamBuilder.buildComplainParams(context, content, type, pkg, gameId);
        String url = ServerUrls.sdkHost + "userfeedback.php";
        LogUtil.d("GSUtil", "reportComplaint: " + params);
        String resStr = NetUtils.uploadFiles(url, params, null);
        LogUtil.d("GSUtil", "reportComplaint result: " + resStr);
        boolean reportSuccess = false;
        if (TextUtils.isEmpty(resStr)) {
            return reportSuccess;
        }
        try {
            JSONObject jo = new JSONObject(resStr);
            // A missing "code" key throws and is treated as failure; only code 1 is success.
            reportSuccess = jo.getInt("code") == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reportSuccess;
    }

    public static boolean reportApplyAccelerate(Context context, int reginId, String response, String content, String mail) {
        Map<String, String> params = ApiParamBuilder.buildComplainParamsEncoded(context, reginId,
                response, content, mail);
        String url = ServerUrls.sdkHost + "userfeedback_new.php";
        LogUtil.d("GSUtil", "reportApplyAccelerate: " + params);
        String resStr = NetUtils.uploadFiles(url, params, null);
        LogUtil.d("GSUtil", "reportApplyAccelerate result: " + resStr);
        // Success requires the body to be exactly "success"; any other text, including an empty
        // body, is failure.
        return "success".equals(resStr);
    }


    public static boolean reportFeedBack(Context context, Map<String, String> pInfo, Map<String, File> filemap) {
        Map<String, String> params = ApiParamBuilder.buildUploadImageParams(context, pInfo);
        String url = ServerUrls.sdkHost + "userfeedback_new.php";
        for (String key : params.keySet()) {
            LogUtil.d("GSUtil", "reportFeedBack: " + key + " value: " + params.get(key));
        }
        String resStr = NetUtils.uploadFiles(url, params, filemap);
        LogUtil.d("GSUtil", "reportFeedBack result: " + resStr);
        // Any non-empty response counts as success; its content is not inspected.
        return !TextUtils.isEmpty(resStr);
    }


    public static void collectObbInfo(Context context, String json) {
        String url = "https://sdk.gameservice.example/" + "v1/obbInfoCollect.php";
        String resStr = NetUtils.postPlain(url, json);
        LogUtil.d("GSUtil", "GameObbInfo: " + resStr);
    }


    public static void fetchVendingWhiteUrls(Context context) {
        LogUtil.d("GSUtil", "getVendingWhiteUrlList enter pkgList");
        String url = "https://api.gameservice.example//gwhitelist/whitelist";
        JSONObject jo = VipUtil.getApiInfo(context);
        String resStr = NetUtils.postData(url, jo.toString());
        LogUtil.d("GSUtil", "getVendingWhiteUrlList result:" + resStr);
        if (!StringUtils.isEmpty(resStr)) {
            jo = null;
            // The response body is encrypted, so it must be decrypted before it can be parsed as
            // JSON.
            String decodeResult = VipUtil.decryptInfo(resStr);
            LogUtil.d("GSUtil", "getVendingWhiteUrlList de decodeResult:" + decodeResult);
            if (decodeResult != null) {
                try {
                    jo = new JSONObject(decodeResult);
                    int code = jo.optInt("code");
                    // This endpoint signals success with code 0, unlike the feedback endpoints
                    // that expect 1.
                    if (code == 0) {
                        jo = jo.optJSONObject("data");
                        if (jo != null) {
                            JSONArray jsonArray = jo.optJSONArray("urls");
                            ArrayList<String> sList = new ArrayList<>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String rS = jsonArray.optString(i);
                                    if (!StringUtils.isEmpty(rS)) {
                                        sList.add(rS);
                                        LogUtil.d("GSUtil", "getVendingWhiteUrlList url:" + rS);
                                    }
                                }
                            }

                            // The cache is replaced only when at least one non-empty URL came
                            // back; an empty or failed response keeps the previous list.
                            if (sList.size() > 0) {
                                StringListCache.getInstance().setCachedList(sList);
                            }

                        } else {
                            LogUtil.d("GSUtil", "getVendingWhiteUrlList data is null ");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d("GSUtil", "getVendingWhiteUrlList decodeResult is null ");
                }
            } else {
                LogUtil.d("GSUtil", "getVendingWhiteUrlList de json fail ");
            }


        }
    }

    public static List<GaltenorAppInfo> getUserApps(Context context) {
        LogUtil.d("GSUtil", String.format("GSUtil/getUserApp:thread(%s)", Thread.currentThread().getName()));
        VersionManager.getInstance().setContext(context);
        List<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        LogUtil.d("GSUtil", "--- getUseApp-size: " + appInfos.size());
        Iterator<GaltenorAppInfo> iterator = appInfos.listIterator();
        while (iterator.hasNext()) {
            GaltenorAppInfo appInfo = iterator.next();
            String appPackageName = appInfo.getAppPackageName();
            // This branch only logs; type "5" entries that are not installed stay in the list.
            if (TextUtils.equals(appInfo.getGameType(), "5") && !isPackageInstalled(context, appPackageName)) {
                LogUtil.i("GSUtil", "----pkgN: " + appPackageName);
            }
            // Assisted packages are dropped unless they are the vending or games package.
            // getUserPackageNames drops every assisted package, so the two lists can differ.
            if (PluginUtil.isAssistedPackage(appInfo.getAppPackageName()) && !PluginUtil.isVendingOrGamesPackage(appInfo.getAppPackageName())) {
                // Removal goes through the iterator, so the list is changed in place without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }

        LogUtil.d("GSUtil", " -- final userApp:" + appInfos);
        return appInfos;
    }

    public static boolean hasAppToKill(Context context) {
        AppRepository appRepository = AppRepository.getInstance(context);
        List<GaltenorAppInfo> installedGame = appRepository.getAllApps();
        List<GaltenorAppInfo> toKills = new ArrayList<>();
        for (GaltenorAppInfo info : installedGame) {
            if (info.getTogp() == 1) {
                toKills.add(info);
            }
        }
        // Returns true as soon as one app with togp 1 has download status 9, 0 or 2; the remaining
        // apps are not checked.
        if (toKills.size() > 0) {
            for (GaltenorAppInfo toKill : toKills) {
                LogUtil.d("GSUtil", "isToKill : " + toKill);
                if (toKill.getDownloadStatus() == 9 || toKill.getDownloadStatus() == 0
                        || toKill.getDownloadStatus() == 2) {
                    LogUtil.d("GSUtil", "1 isToKill : " + toKill);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The fixed packages are appended after the user packages; duplicates are not removed.
     */
    public static List<String> getWhiteListPackages(Context context) {
        final List<String> packages = getUserPackageNames(context);
        packages.add("com.google.android.gms");
        packages.add("com.google.android.play.games");
        packages.add("com.android.vending");
        packages.add("com.exce.wv");
        packages.add("com.mibelor.android.vending");
        packages.add("com.mibelor.safetynet");

        return packages;
    }

    public static List<String> getUserPackageNames(Context context) {
        List<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        List<String> packageNames = new ArrayList<>();

        for (GaltenorAppInfo appInfo : appInfos) {
            String appPackageName = appInfo.getAppPackageName();
            if (!PluginUtil.isAssistedPackage(appPackageName)) {
                packageNames.add(appPackageName);
            }
        }
        return packageNames;
    }


    public static GaltenorAppInfo getAppInfo(String packagename, Context context) {
        return AppRepository.getInstance(context).getAppByPackage(packagename);
    }



    public static ArrayList<VersionBean> getVersionBeans(Context context) {
        ArrayList<VersionBean> versionInfos = new ArrayList<>();
        // Plugin slots 0 to 10 are queried; each slot adds one bean unless an exception is thrown,
        // in which case that slot is silently skipped.
        int pluginPkgNum = 11;
        for (int i = 0; i < pluginPkgNum; i++) {
            String pluginPackage = PluginUtil.getPluginPackage(i);
            try {
                GaltenorAppInfo appInfo = getAppInfo(pluginPackage, context);
                if (appInfo == null) {
                    // A plugin with no app record still gets a placeholder bean with an empty name
                    // and version 0, so the slot is not lost.
                    versionInfos.add(new VersionBean("", (long) 0, pluginPackage));
                    continue;
                }
                String path = appInfo.getPath();
                VersionBean versionBean = getVersionBean(context, path);
                if (!versionBean.isNull()) {
                    versionBean.setPath(path);
                    versionInfos.add(versionBean);
                } else {
                    // When the APK at path cannot be read, the version falls back to what
                    // GameLibManager reports, then to an empty bean.
                    PackageInfo packageArchiveInfo = GameLibManager.getInstance().getPackageInfo(0, pluginPackage, 0);
                    if (packageArchiveInfo != null) {
                        versionBean = new VersionBean(packageArchiveInfo.versionName, packageArchiveInfo.versionCode, pluginPackage);
                    } else {
                        versionBean = new VersionBean("", (long) 0, pluginPackage);
                    }
                    versionBean.setPath(path);
                    versionInfos.add(versionBean);
                }

            } catch (Exception e) {
            }
        }

        return versionInfos;
    }

    public static VersionBean getVersionBean(Context context, String pluginPath) {

        PackageInfo packageInfo = getPackageInfoFromApk(context, pluginPath);
        if (packageInfo == null) {
            // The placeholder has a null package name; getVersionBeans replaces such beans with
            // ones carrying the plugin package.
            return new VersionBean("", (long) 0, null);
        }
        int versionCode = packageInfo.versionCode;
        String versionName = packageInfo.versionName;
        return new VersionBean(versionName, versionCode, packageInfo.packageName);
    }


    public static int getVersionCode(Context context, String path) {
        PackageInfo info = getPackageInfoFromApk(context, path);
        if (info != null) {
            return info.versionCode;
        }
        // 0 is returned when the file at path cannot be parsed as a package.
        return 0;
    }


    public static String getYunOsVersion() {
        String versionName = null;
        try {
            Class<?> sysProClass = Class.forName("android.os.SystemProperties");
            Method method = sysProClass.getMethod("get", String.class, String.class);
            // The null default means an unset property yields null or empty, which ends up as "".
            versionName = (String) method.invoke(null, "ro.yunos.version", null);
            if (!TextUtils.isEmpty(versionName)) {
                versionName = versionName.trim();
            }
            LogUtil.d("GSUtil", "isYunOS:[" + versionName + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TextUtils.isEmpty(versionName) ? "" : versionName.trim();
    }

    /**
     * The result is cached in counter after the first call, including the negative result after a
     * reflection failure, so the lookup never runs twice in one process.
     */
    public static boolean isHarmonyOs() {
        if (counter != -1) {
            return counter == 1;
        }
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            ClassLoader classLoader = buildExClass.getClassLoader();
            // BuildEx must come from the boot class path, not from an app-supplied class
            if (classLoader == null || classLoader.getParent() != null) {
                counter = 0;
                return false;
            }
            // getOsBrand is invoked with the class object as receiver; for a static method the
            // receiver is ignored.
            boolean result = "harmony".equals(getOsBrand.invoke(buildExClass));
            counter = result ? 1 : 0;
            return result;
        } catch (Exception e) {
            counter = 0;
            return false;
        }
    }

    public static String getHwPlatformVersion() {
        String platformVersion = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getProperty = systemProperties.getDeclaredMethod("get", String.class);
            // Stays "" if reflection fails; otherwise it is whatever the property lookup returns.
            platformVersion = (String) getProperty.invoke(systemProperties, "hw_sc.build.platform.version");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return platformVersion;
    }

    /**
     * Any Throwable from the lookup, not only a missing package, is reported as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context)
                    .getNativePackageInfo(packageName, 0);
            return (packageInfo != null);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isPackageInstalledDuringInit(Context context, String packageName) {
        try {
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context)
                    .getNativeInfoPackageInfoDuringInit(packageName, 0);
            return (packageInfo != null);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isPackageInstalledForceCache(Context context, String packageName) {
        try {
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context)
                    .getNativePackageInfoForceCache(packageName, 0);
            return (packageInfo != null);
        } catch (Throwable e) {
            return false;
        }
    }


    public static void reportAppRemoved(final Context context, final String pkgName, final int position) {
        LogUtil.d("GSUtil", String.format("GSUtil/uploadAPPRemove:thread(%s) pkg(%s) position(%s)",
                Thread.currentThread().getName(), pkgName, position));

        // The report is built and sent on the io pool, so this method returns at once.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("GSUtil", "uploadAPPRemove enter ");
                JSONObject jsonObject = new JSONObject();
                // If building the JSON fails, the partly filled object is still reported.
                try {
                    jsonObject.put("pkg", pkgName);
                    jsonObject.put("position", position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsBuilder.getInstance().builder()
                        .setDescription("被动删除应用")
                        .setPriKey1(62000)
                        .setStringKey1(jsonObject.toString())
                        .buildImmediate(context);
            }
        });
    }


    public static void reportAppInstallStuck(final Context context, final String pkgName, final String apkPath, final int ret, final String errorDes, final int position) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("GSUtil", "uploadAPPRemove enter ");
                JSONObject jsonObject = new JSONObject();
                try {
                    // Null values are sent as the literal string "null" so the key is always
                    // present.
                    if (pkgName != null) {
                        jsonObject.put("pkg", pkgName);
                    } else {
                        jsonObject.put("pkg", "null");
                    }
                    if (apkPath != null) {
                        jsonObject.put("apkPath", apkPath);
                    } else {
                        jsonObject.put("apkPath", "null");
                    }

                    // error_des is left out entirely when null, unlike pkg and apkPath.
                    if(errorDes != null) {
                        jsonObject.put("error_des", errorDes);
                    }
                    if (!StringUtils.isEmpty(apkPath)) {
                        File apkFile = new File(apkPath);
                        // When apkPath is a directory, only the names of files ending in .apk are
                        // listed; other files are skipped.
                        if (apkFile.exists() && apkFile.isDirectory()) {
                            File[] files = apkFile.listFiles();
                            if (files != null) {
                                JSONArray jsonArray = new JSONArray();
                                for (File tFile : files) {
                                    if (tFile.getName().endsWith(".apk")) {
                                        jsonArray.put(tFile.getName());
                                    }
                                }
                                jsonObject.put("apkPathDetail", jsonArray);
                            }
                        }
                    }

                    jsonObject.put("ret", ret);
                    jsonObject.put("position", position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.d("GSUtil", "uploadAPPRemove jsonObject: " + jsonObject.toString());
                StatisticsBuilder.getInstance().builder()
                        .setDescription("卡在安装中")
                        .setPriKey1(68000)
                        .setStringKey1(jsonObject.toString())
                        .buildImmediate(context);
            }
        });
    }

    public static String getStackTraceString(Exception e) {
        String msg = "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            e.printStackTrace(pw);
            // The format is "message>>trace"; a null message gives "null>>" at the start.
            msg = e.getMessage() + ">>" + sw.toString();
        } catch (Exception e1) {
        } finally {
            pw.close();
        }
        return msg;
    }

    public static void reportAppRemoveRecheck(final Context context, final String pkgName,
                                              final GameAttrsRequest request, final JSONObject json, final int position) {
        LogUtil.d("GSUtil", "uploadAPPRemove enter ");
        // Nothing is reported when either argument is null.
        if (request == null || json == null) {
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("GSUtil", "uploadAPPRemove enter 1");
                try {
                    if (!ListUtil.isEmpty(request.getPackageInfos())) {
                        for (GameAttrsRequest.PackageInfo packageInfo : request.getPackageInfos()) {
                            if (TextUtils.equals(packageInfo.getPkgName(), pkgName)) {
                                // The caller's json object is modified on the io thread, so the
                                // caller should not keep changing it after this call. If several
                                // entries match pkgName, the last sign wins.
                                json.put("sign", packageInfo.getSign());
                            }
                        }
                    }
                    json.put("pkg", pkgName);
                    json.put("position", position);
                    LogUtil.d("GSUtil", "uploadAPPRemove reCheck: " + request.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsBuilder.getInstance().builder()
                        .setDescription("被动删除应用")
                        .setPriKey1(64000)
                        .setStringKey1(json.toString())
                        .buildImmediate(context);
            }
        });
    }

    public static int findCityIndex(Context context, String regionId) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_city_config");
        String cityConfig = sp.getString("sp_city_config", "");
        List<CityBean> regions = JsonUtil.parseCityBeans(cityConfig, true);
        // 0 is returned both when nothing matches, including an empty or unparsable config, and
        // when index 0 matches.
        int index = 0;
        for (int i = 0; i < regions.size(); i++) {
            CityBean cityBean = regions.get(i);
            if (!TextUtils.isEmpty(cityBean.getId()) && cityBean.getId().equals(regionId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static void saveSpecialAreaId(Context context, String regin) {
        LogUtil.d("GSUtil", "saveReginSpecialAreaId() regin" + regin);
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        // Stored in the same prefs file as the VPN region index, under its own key.
        sp.putString("sp_city_last_special_area_id", regin);
    }

    public static String getPreSpecialAreaId(Context context) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        String preReginSpecialAreaId = sp.getString("sp_city_last_special_area_id", "");
        LogUtil.d("GSUtil", "getPreReginSpecialAreaId() preReginSpecialAreaId:" + preReginSpecialAreaId);
        return preReginSpecialAreaId;
    }

    /** The area the main proxy (local port 11080) was last started with. */
    public static void saveMainAreaId(Context context, String areaId) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        sp.putString("sp_city_last_main_area_id", areaId);
    }


    public static void saveVpnRegionId(Context context, int regin) {
        // Negative values are ignored and the previously stored index is kept.
        if (regin < 0) {
            Log.e("GSUtil", "saveReginVpnId() regin:" + regin);
            return;
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        sp.putInt("sp_config_vpn_regin_id", regin);
    }

    public static int getPreVpnRegionIndex(Context context) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        // Defaults to 0 when unset; any stored negative value is clamped to 0, so callers always
        // get a non-negative index.
        int preReginVpnIndex = sp.getInt("sp_config_vpn_regin_id", 0);
        LogUtil.d("GSUtil", "getPreReginVpnIndex()" + preReginVpnIndex);
        if (preReginVpnIndex < 0) {
            Log.e("GSUtil", "getPreReginVpnIndex() preReginVpnIndex:" + preReginVpnIndex);
            preReginVpnIndex = 0;
        }
        return preReginVpnIndex;
    }


    public static void saveVpnRegionIdShowOnly(Context context, int regin) {
        LogUtil.d("GSUtil", "saveReginVpnIdShowOnly() "  + regin);
        // A negative value removes the key, so getPreVpnRegionIndexShowOnly returns -1 afterwards.
        if (regin < 0) {
            SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
            sp.remove("sp_config_vpn_regin_id_show_only");
            return;
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        sp.putInt("sp_config_vpn_regin_id_show_only", regin);
    }

    public static int getPreVpnRegionIndexShowOnly(Context context) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        // -1 means no show-only index is stored.
        int preReginVpnIndex = sp.getInt("sp_config_vpn_regin_id_show_only", -1);
        LogUtil.d("GSUtil", "getPreReginVpnIndexShowOnly() "  + preReginVpnIndex);
        return preReginVpnIndex;
    }


    /**
     * Priority order: optimal proxy first, then the disconnection flag, then the stored region
     * index. The index is read even when one of the first two cases returns.
     */
    public static String getGpRegionName(Context context) {
        int index1 = getPreVpnRegionIndex(context);
        LogUtil.d("GSUtil", "GPonReceive index1: " + index1);
        String reginName = "";
        if (isAutoConnectOptimalProxy(context)) {
            reginName = ResourceUtil2.getString(context, "optimal_node");
            return reginName;
        } else {
            SharedPrefsHelper stotalinfoSp = SharedPrefsHelper.open(context, "sp_total_info");
            // This key must match the writer's key exactly, or the flag always reads as false.
            Boolean dbreak = Boolean.valueOf(stotalinfoSp.getBoolean("sp_disconnectioin", false));
            if (dbreak) {
                reginName = ResourceUtil2.getString(context, "noconnection");
                return reginName;
            } else {
                reginName = getRegionName(context, index1);
                LogUtil.d("GSUtil", "GPonReceive reginName3: " + reginName);
                return reginName;
            }
        }
    }

    /**
     * Follows the same priority order as getGpRegionName, but returns a bean instead of a display
     * name.
     */
    public static CityBean getRegionBean(Context context) {
        int index1 = getPreVpnRegionIndex(context);
        LogUtil.d("GSUtil", "GPonReceive index1: " + index1);
        CityBean bean;
        if (isAutoConnectOptimalProxy(context)) {
            bean = CityBean.buildOptimalNode(context);
            return bean;
        } else {
            SharedPrefsHelper stotalinfoSp = SharedPrefsHelper.open(context, "sp_total_info");
            Boolean dbreak = Boolean.valueOf(stotalinfoSp.getBoolean("sp_disconnectioin", false));
            if (dbreak) {
                bean = CityBean.buildNoConnectionNode(context);
                return bean;
            } else {
                bean = getRegionBeanAt(context, index1);
                LogUtil.d("GSUtil", "GPonReceive regin: " + bean);
                return bean;
            }
        }
    }

    /**
     * True when an app other than the built-in ones has been imported; the package cache is then
     * reloaded from the full installed list.
     */
    public static boolean needClearCache(Context context) {
        return com.galtenor.kxqp.util.ArchCompatUtils.hasGame(context);
    }

    public static boolean hasLaunchedGame(Context context) {
        if (!hasLaunchedGameCache) {
            SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "last_app_and_count");
            int startCount = sharedPrefsHelper.getInt("sp_key_start_game_time", 0);
            // Only a true result sticks in the static cache; a false result re-reads the prefs on
            // every call until a game has been launched.
            hasLaunchedGameCache = startCount >= 1 || getLaunchAppState(context) != 0;
        }
        return hasLaunchedGameCache;
    }

    public static boolean isVersionMatchStatistics(Context context) {
        boolean result = false;
        int version = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
            // If the lookup fails, version stays 0 and is compared as 0.
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "hello");
        // The default -1 makes a never-stored version never match a real version code.
        int lastVersion = sp.getInt("statistics_version",-1);
        if(lastVersion==version) {
            result = true;
        }
        return result;
    }

    public static boolean isNewUserServer() {
        // Returns false when no server first date is stored, when it fails to parse, or when any
        // lookup throws.
        String string = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").getString("sp_key_from_server_first_date", "");
        if (StringUtils.isEmpty(string)) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ts = TimeUtil.formatDate(format.parse(string).getTime());
            PackageManagerHelper pm = PackageManagerHelper.getInstance(AppContext.getApplication());
            PackageInfo info = pm.getNativePackageInfo(AppContext.getApplication().getPackageName(), 0);
            // Both times pass through the same formatter, so they only need to match at its
            // granularity. A missing package info compares against time 0.
            String ts2 = TimeUtil.formatDate(info == null ? 0L : info.firstInstallTime);
            return android.text.TextUtils.equals(ts2, ts);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d("GSUtil", "isNewUserServer  " + Log.getStackTraceString(e));
        }
        return false;
    }


    public static long getStatisticsTime(Context context) {
        return SharedPrefsHelper.open(context, "hello").getLong("statistics_time",0L);
    }

    public static boolean isGoogleAccountEntrance2(Context mContext) {
        return SharedPrefsHelper.open(mContext, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
    }




    public static boolean isAutoConnectOptimalProxy(Context context) {
        // This defaults to on when the key was never written, the same as
        // isAutoConnectOptimalProxyOn.
        return Boolean.valueOf(SharedPrefsHelper.open(context, "sp_proxy_delay_config").getBoolean("auto_connect_optimal_proxy_v2", true));
    }

    public static boolean isDisconnectionEnabled(Context context) {
        return SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
    }

    public static void enableAutoConnectOptimalProxy(Context context) {
        setAutoConnectOptimalProxy(context, true);
    }

    public static void setAutoConnectOptimalProxy(Context context, boolean enabled) {
        SharedPrefsHelper.open(context, "sp_proxy_delay_config").putBoolean2("auto_connect_optimal_proxy_v2", enabled);
    }

    public static boolean isAutoConnectOptimalProxyOn(Context context) {
        return SharedPrefsHelper.open(context, "sp_proxy_delay_config").getBoolean("auto_connect_optimal_proxy_v2", true);
    }

    public static String getCurrentRegionId(Context context) {
        // The stored index refers to the filtered list. An empty or too-short list yields "".
        int currentRegionIndex = getPreVpnRegionIndex(context);
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_city_config");
        List<CityBean> list = JsonUtil.parseCityBeans(sp.getString("sp_city_config", ""), true);
        // 过滤城市列表
        list = JsonUtil.filterCityList(context, list);
        if (list != null && list.size() > 0 && list.size() > currentRegionIndex) {
            CityBean bean = list.get(currentRegionIndex);
            return bean.getId();
        }
        return "";
    }

    public static void setVpnAvailableRegionId(Context context, String regionId) {
        SharedPrefsHelper open = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        open.putString3("sp_key_config_vpn_available_regin_id", regionId);
    }

    /**
     * 获取缓存在本地的列表中的可用的区域id
     */
    public static String getVpnAvailableRegionId(Context context) {
        return SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString(
                "sp_key_config_vpn_available_regin_id", "");
    }

    /**
     * 获取国家城市名称
     */
    public static String getRegionName(Context context, int index) {
        CityBean b = getRegionBean(context, index);
        return b != null ? b.getName() : "";
    }

    /**
     * 获取国家城市bean
     */
    public static CityBean getRegionBean(Context context, int index) {
        List<CityBean> list = JsonUtil.parseCityBeans(SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", ""), true);
        list = JsonUtil.filterCityList(context, list);
        // Both bounds are checked, so out-of-range and negative indexes give null.
        if (list != null && list.size() > index && index >= 0) {
            return list.get(index);
        }
        return null;
    }


    /**
     * 设置准备环境的结果
     *
     * @param context 上下文
     * @param status  状态
     */
    public static void setPrepareEnvironmentResult(Context context, boolean status) {
        // On failure the download state is reset to -1 and the uninstall-plugin flag is cleared
        // before the result is stored.
        if (!status) {
            GmsState.getInstance().setDownState(-1);
            SharedPrefsHelper.open(context, "sp_config").remove("sp_key_uninstall_plugin_hand");
        }
        SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").putBoolean2("sp_common_disposable_cache_prepare_environment_result", status);
    }

    /**
     * 是否准备环境完成
     *
     * @param context 上下文
     * @param status  默认值
     * @return 是否完成
     */
    public static boolean isPrepareEnvironmentResult(Context context, boolean status) {
        // Falls back to the caller's default when nothing has been stored or after the clear
        // below.
        return SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").getBoolean("sp_common_disposable_cache_prepare_environment_result", status);
    }

    /**
     * 清空准备环境的缓存
     *
     * @param context 上下文
     */
    public static void clearPrepareEnvironmentResult(Context context) {
        SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").remove("sp_common_disposable_cache_prepare_environment_result");
    }

    public static String getRegionIdByIndex(Context context, int index) {
        if (index < 0) {
            return "";
        }
        List<CityBean> list = JsonUtil.parseCityBeans(SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", ""), true);
        list = JsonUtil.filterCityList(context, list);
        if (list != null && list.size() > 0) {
            // For an in-range index this is the same as list.get(index). The log line runs for
            // each entry visited.
            for (int i = 0; i < list.size(); i++) {
                CityBean bean = list.get(i);
                LogUtil2.i("GSUtil", "getReginIdByIndex: " + i);
                if (index == i) {
                    return bean.getId();
                }
            }
        }
        return "";
    }

    /**
     * 通过国家城市id获取在sp中的index
     *
     * @param regionId 国家城市id
     */
    public static int getRegionIndexById(Context context, String regionId) {
        // Returns the first match in the filtered list. Gives -1 for an empty id, an empty list or
        // no match.
        if (!TextUtils.isEmpty(regionId)) {
            List<CityBean> list = JsonUtil.parseCityBeans(SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", ""), true);
            list = JsonUtil.filterCityList(context, list);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    CityBean bean = list.get(i);
                    LogUtil2.i("GSUtil", "GPonReceive----getReginId: " + bean);
                    if (TextUtils.equals(regionId, bean.getId())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }


    /**
     * 获取城市列表中 在服务器可用列表里，存在的国家城市id。
     *
     * @param cities  服务器可用的城市列表
     * @return key为过滤后列表中的下标，value为国家城市id
     */
    public static Map<Integer, String> getRegionIdsByCities(Context context, List<CityBean> cities) {
        // The keys are positions in the filtered local city list, not in the given cities. Server
        // cities sharing an id collapse into one entry.
        Map<Integer, String> map = new HashMap<>();
        if (cities != null && cities.size() > 0) {
            // 把服务器的可用城市列表整理，key为国家城市id
            Map<String, CityBean> m = new HashMap<>();
            for (int i = 0; i < cities.size(); i++) {
                CityBean b = cities.get(i);
                m.put(b.getId(), b);
            }
            // 先查出完整的数据列表
            List<CityBean> list = JsonUtil.parseCityBeans(SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", ""), true);
            // 再获取过滤过的列表，下标以它为准
            list = JsonUtil.filterCityList(context, list);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    CityBean b = list.get(i);
                    LogUtil2.i("GSUtil", "getReginIds----getReginId: " + b);
                    if (m.containsKey(b.getId())) {
                        LogUtil2.i("GSUtil", "getReginIds----id: " + i);
                        map.put(i, b.getId());
                    }
                }
            }
        }
        return map;
    }

    public static int getGoogleAccountLoginCount(Context context) {
        return SharedPrefsHelper.open(context, "global_config").getInt(
            "SP_GLOBAL_KEY_LOGIN_GOOGLE_ACCOUNT_COUNT", 0);
    }

    public static void setGoogleAccountLoginCount(Context context, int count) {
        SharedPrefsHelper.open(context, "global_config").putInt(
            "SP_GLOBAL_KEY_LOGIN_GOOGLE_ACCOUNT_COUNT", count);
    }

    /**
     * 缓存本次登录的google账号, 并保存本次登录的账号到bi
     */
    public static void cacheGoogleAccounts(Context context, List<AccountItem> accounts) {
        Set<String> gmails = new HashSet<>();
        List<String> list = new ArrayList<>();
        String lastAcc = "";
        // Only names containing "gmail" are kept. The set removes duplicates for the BI parameter,
        // while the list keeps input order and duplicates for storage.
        for (AccountItem item : accounts) {
            String accName = item.account.name;
            if (accName.contains("gmail")) {
                LogUtil2.d("GSUtil", String.format("GSUtil/cacheGoogleAccounts:thread(%s) name(%s)",
                        Thread.currentThread().getName(), accName));
                gmails.add(accName);
                list.add(accName);
                lastAcc = accName;
            }
        }
        if (gmails.size() > 0) {
            BiManager.setPublicPresetParam("during_login_google_acc",
                    new JSONArray(gmails));
        } else {
            BiManager.setPublicPresetParam("during_login_google_acc", "");
        }
        // 登录了新的google账号才统计
        List<AccountItem> cachedAccounts = getGoogleAccountsCache(context);
        int cachedAccountCount = cachedAccounts != null ? cachedAccounts.size() : 0;
        // This compares distinct gmail names now against the number cached before. Only a rise
        // sets "login_google_acc" and the stored last account, which is the last match in input
        // order.
        if (gmails.size() > cachedAccountCount) {
            BiManager.setPublicPresetParam("login_google_acc",
                    lastAcc);
            SharedPrefsHelper.open(context, "sp_config")
                    .putString3("sp_key_last_login_google_account", lastAcc);
        }
        String json = ApiManager2.getGson().toJson(list);
        if (TextUtils.isEmpty(json)) {
            json = "";
        }
        // The v2 JSON key is always overwritten, even with "[]" when nothing matched. The old
        // string-set key is then dropped so a later read cannot merge it back in.
        context.getSharedPreferences("name_google_account_name", Context.MODE_PRIVATE)
                .edit().putString("key_google_accounts_v2", json).apply();
        if (context.getSharedPreferences("name_google_account_name", Context.MODE_PRIVATE)
                .getStringSet("key_google_accounts", null) != null) {
            context.getSharedPreferences("name_google_account_name", Context.MODE_PRIVATE)
                    .edit().remove("key_google_accounts").apply();
        }
    }

    /**
     * 获取缓存的google账号
     */
    public static List<AccountItem> getGoogleAccountsCache(Context context) {
        // Returns null rather than an empty list when the context is null, when nothing is cached,
        // or when the JSON is the literal null.
        if (context == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        String cache_v2 = ContextUtils.getAppContext(context)
                .getSharedPreferences("name_google_account_name", Context.MODE_PRIVATE)
                .getString("key_google_accounts_v2", "");
        if (!StringUtils.isEmpty(cache_v2)) {
            try {
                Gson gson = ApiManager2.getGson();
                list = gson.fromJson(cache_v2, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                list = new ArrayList<>();
            }
        }
        Set<String> cache = ContextUtils.getAppContext(context)
                .getSharedPreferences("name_google_account_name", Context.MODE_PRIVATE)
                .getStringSet("key_google_accounts", null);
        mergeGoogleAccounts(context, list, cache);
        if (list != null && list.size() != 0) {
            LogUtil2.d("GSUtil", String.format("GSUtil/getGoogleAccountsCache:thread(%s) list(%s)",
                    Thread.currentThread().getName(), list.size()));
            List<AccountItem> accountList = new ArrayList<>();
            for (String item : list) {
                // Every cached name becomes a "com.google" account under the key "none". The map
                // key from the live account query is not kept.
                accountList.add(new AccountItem("none", new Account(item, "com.google")));
            }
            return accountList;
        }
        return null;
    }

    /**
     * 合并google账号
     */
    public static void mergeGoogleAccounts(Context context, List<String> list, Set<String> cache) {
        // This is a no-op when either source is missing or empty, so nothing is rewritten and the
        // old key stays.
        if (cache == null) {
            return;
        }
        if (cache.size() == 0) {
            return;
        }
        if (list == null) {
            return;
        }
        // Old entries are appended after the existing v2 names without duplicates, so v2 order
        // wins.
        for (String item : cache) {
            if (!list.contains(item)) {
                list.add(item);
            }
        }
        // 保存合并后的到sp
        Gson gson = ApiManager2.getGson();
        // The merged list is persisted and the old key removed. Each call therefore migrates old
        // data at most once.
        String json = gson.toJson(list);
        context.getSharedPreferences("name_google_account_name", Context.MODE_PRIVATE)
                .edit().putString("key_google_accounts_v2", json).apply();
        // 清除V1的账号
        context.getSharedPreferences("name_google_account_name", Context.MODE_PRIVATE)
                .edit().remove("key_google_accounts").apply();
    }

    public static List<AccountItem> getAllAccounts() {
        LogUtil2.d("GSUtil", String.format("GSUtil/getAllAccounts:thread(%s)",
                Thread.currentThread().getName()));
        List<AccountItem> accountItemList = new ArrayList<>();
        GameLibManager gameLibManager = GameLibManager.getInstance();
        if (gameLibManager != null) {
            HashMap<String, ArrayList<Account>> map = gameLibManager.getAccounts(0, "com" +
                    ".google", "*ALL*");
            if (map != null && map.size() > 0) {
                Set<Map.Entry<String, ArrayList<Account>>> entrySet = map.entrySet();
                if (entrySet != null && entrySet.size() > 0) {
                    Iterator<Map.Entry<String, ArrayList<Account>>> setIt = entrySet.iterator();
                    if (setIt != null) {
                        while (setIt.hasNext()) {
                            Map.Entry<String, ArrayList<Account>> nodeObj = setIt.next();
                            String key = nodeObj.getKey();
                            ArrayList<Account> value = nodeObj.getValue();
                            // Flattens the account map. Each item keeps its map key, and an empty
                            // account list adds nothing.
                            for (Account a : value) {
                                LogUtil2.d("GSUtil", String.format("GSUtil/getAllAccounts:thread(%s) key(%s) value(%s)",
                                        Thread.currentThread().getName(), key, value));
                                accountItemList.add(new AccountItem(key, a));
                            }
                        }
                    }
                }
            }
        }
        return accountItemList;
    }

    public static boolean hasLoginAccounts() {
        return !ListUtil.isEmpty(LoginAccountsCache.instance.getAccounts());
    }

    public static String getCurrentGoogleAccount() {
        return GameLibManager.getInstance().getAccountConfig(0, "com.google");
    }

    /**
     * The channel a package came through: the store that installed it, else this app's own
     * "main-sub" channel.
     */
    public static String getChannel(Context context, String packageName) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(packageName);
            if (!TextUtils.isEmpty(installer)) {
                return installer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppVersion.mainChId + "-" + AppVersion.subChId;
    }

    /**
     * 当配置为空时初始化配置为none账号
     */
    public static void initDefaultAccountIfEmpty(Context context) {
        String currentConfig = GSUtil.getCurrentGoogleAccount();
        LogUtil2.d("GSUtil", "---- currentConfig " + currentConfig);
        // Writing "none" makes getConfigOrDefault map the account to the default region.
        if (TextUtils.isEmpty(currentConfig)) {
            GSUtil.switchGoogleAccount(context, 0, "none");
        }
    }

    public static String getCurrentConfig(Context context) {
        return getConfigOrDefault(context, null);
    }

    /**
     * 获取配置。当配置为none时转为默认国家城市id
     */
    public static String getConfigOrDefault(Context context, String config) {
        if (TextUtils.isEmpty(config)) {
            config = getCurrentGoogleAccount();
        }
        // An empty argument falls back to the current account config. Both "none" and null are
        // then replaced by the default region id, which may itself be null.
        return TextUtils.equals("none", config) || TextUtils.equals(null, config) ?
                getDefaultRegionId(context) : config;
    }

    public static boolean switchGoogleAccount(Context context, int galtenorServer, String config) {
        LogUtil2.d("GSUtil", "account type");
        // The package configs are rewritten with the given config before the account config itself
        // is set.
        switchAllPackageData(context, config);
        return GameLibManager.getInstance().setAccountConfig(galtenorServer, "com.google", config);
    }

    /**
     * 当google账号配置为none时重置com.android.vending,com.google.android.play.games配置
     */
    public static void resetGoogleAccountIfNone() {
        String cf = getCurrentGoogleAccount();
        // The system accounts are reset only when the current config is exactly "none".
        if (TextUtils.equals("none", cf)) {
            resetSystemAccounts();
        }
    }

    public static void resetSystemAccounts() {
        GameLibManager gameLibManager = GameLibManager.getInstance();
        gameLibManager.resetAccount(0, "com.android.vending", "*CURRENT*");
        gameLibManager.resetAccount(0, "com.google.android.play.games", "*CURRENT*");
    }

    public static String getDefaultRegionId(Context context) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_city_config");
        List<CityBean> list = JsonUtil.parseCityBeans(sp.getString("sp_city_config", ""), true);
        // This uses the first entry of the unfiltered list, unlike the index lookups. It returns
        // null when no cities are cached.
        if (list != null && list.size() > 0) {
            CityBean bean = list.get(0);
            return bean.getId();
        }
        return null;
    }

    public static void switchPackageData(String pkgName, Context context) {
        String config = GSUtil.getCurrentGoogleAccount();
        GameLibManager gameLibManager = GameLibManager.getInstance();
        int tag = PluginUtil.getPluginIndex(pkgName);
        LogUtil2.d("GSUtil", "----pkg:" + pkgName + "----index: " + tag);
        boolean isNewDataIsolation = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_support_new_data_isolation", false);
        LogUtil2.d("GSUtil", "switchPackageData pkgName:" + pkgName + "isNewDataIsolation:" + isNewDataIsolation);
        // With new data isolation only the Play Store package is re-pointed. Every other package
        // is left untouched.
        if (isNewDataIsolation) {
            if (TextUtils.equals(pkgName, "com.android.vending")) {
                gameLibManager.resetPackageConfig(0, pkgName);
                gameLibManager.setPackageConfig(0, pkgName, config);
            }
        } else {
            // Packages with a positive plugin index take the current account config. Others are
            // reset and then restored to their saved config, and only when the current config is
            // non-empty.
            if (tag > 0) {
                gameLibManager.resetPackageConfig(0, pkgName);
                gameLibManager.setPackageConfig(0, pkgName, config);
            } else {
                String configSave = gameLibManager.getPackageConfig(0, pkgName);
                LogUtil2.d("GSUtil", "switchPackageData----pkgName:" + pkgName + "----configSave: " + configSave);
                if (!TextUtils.isEmpty(config)) {
                    gameLibManager.resetPackageConfig(0, pkgName);
                    gameLibManager.setPackageConfig(0, pkgName, configSave);
                }
            }
        }
    }

    public static void switchAllPackageData(Context context, String config) {
        ArrayList<GaltenorAppInfo> infos = InitialData.getInstance(context).getAppInfos();
        GameLibManager gameLibManager = GameLibManager.getInstance();
        boolean isNewDataIsolation = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_support_new_data_isolation", false);
        LogUtil2.d("GSUtil", "switchAllPkgData isNewDataIsolation:" + isNewDataIsolation);
        for (GaltenorAppInfo info : infos) {
            String pkgName = info.getAppPackageName();
            int tag = PluginUtil.getPluginIndex(pkgName);
            // In new isolation mode the loop stops at the Play Store package. Packages after it
            // are never visited.
            if (isNewDataIsolation) {
                if (TextUtils.equals(pkgName, "com.android.vending")) {
                    gameLibManager.resetPackageConfig(0, pkgName);
                    gameLibManager.setPackageConfig(0, pkgName, config);
                    break;
                }
            } else {
                if (tag > 0) {
                    gameLibManager.resetPackageConfig(0, pkgName);
                    gameLibManager.setPackageConfig(0, pkgName, config);
                } else {
                    String configSave = gameLibManager.getPackageConfig(0, pkgName);
                    LogUtil2.d("GSUtil", "switchAllPkgData ----pkgName:" + pkgName + "----configSave: " + configSave);
                    // The saved config is read before the reset so it survives the reset. The
                    // check is on the incoming config, not on the saved one.
                    if (!TextUtils.isEmpty(config)) {
                        gameLibManager.resetPackageConfig(0, pkgName);
                        gameLibManager.setPackageConfig(0, pkgName, configSave);
                    }
                }
            }
        }
    }

    public static void reportRegisterUiEvent(Context context){
        SharedPrefsHelper sp = SharedPrefsHelper.open(context,"sp_register_ui_event");
        sp.getBoolean("sp_register_ui_event",false);
        GameLibManager gameLibManager = GameLibManager.getInstance();
        boolean getRegisterUiEvent = gameLibManager.updateOption(0,"com.android.vending",1L,false);
        boolean getRegisterUiEvent2 = gameLibManager.updateOption(0,"com.android.vending",4L,false);
        // Only the first option update's result is stored. The second is only logged.
        sp.putBoolean2("sp_register_ui_event",getRegisterUiEvent);
        LogUtil2.d("","REGISTER_UI_EVENT: "+getRegisterUiEvent+"  "+getRegisterUiEvent2);
    }

    public static void sortGamesByOrder(List<AddGameBean> list) {
        // Sorts ascending by order. Collections.sort is stable, so equal orders keep their input
        // order.
        Collections.sort(list, new Comparator<AddGameBean>() {

            @Override
            public int compare(AddGameBean lhs, AddGameBean rhs) {
                return lhs.order - rhs.order;
            }
        });
    }



    /**
     * Splits the download into byte ranges by size. Above 20971520 (20 × 1024 × 1024) it uses 5
     * ranges, above 10485760 it uses 3, otherwise 1. Each range ends one byte before the next
     * starts, and the last range takes the remainder. For example, a size of 30000001 gives a step
     * of 6000000, starts of 0, 6000000, 12000000, 18000000 and 24000000, and a last range of
     * 24000000..30000000. A size of 0 gives the single range 0..-1.
     */
    public static void splitDownloadRange(DownBean bean) {
        long startPosDistance = 0;
        if (bean.size > 20971520) {
            bean.threadNum = 5;
            startPosDistance = bean.size / bean.threadNum;
            bean.startPos = new long[]{0, startPosDistance, 2 * startPosDistance, 3 * startPosDistance, 4 * startPosDistance};
            bean.endPos = new long[]{startPosDistance - 1, 2 * startPosDistance - 1, 3 * startPosDistance - 1,
                    4 * startPosDistance - 1, bean.size - 1};
        } else if (bean.size > 10485760) {
            bean.threadNum = 3;
            startPosDistance = bean.size / bean.threadNum;
            bean.startPos = new long[]{0, startPosDistance, 2 * startPosDistance};
            bean.endPos = new long[]{startPosDistance - 1, 2 * startPosDistance - 1, bean.size - 1};
        } else {
            bean.threadNum = 1;
            bean.startPos = new long[]{0};
            bean.endPos = new long[]{bean.size - 1};
        }
    }

    // 游戏安装后的初始化
    public static void onGameInstalled(Context context,String packageName) {
        // 针对游戏,初始化单个加速
        ProxyDelayService.startGameDelayConfig(context, packageName);
        // Each stage has its own try block, so a failure in one does not skip the later stages.
        try{
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            if (gameTypeHelper.isMainTypeAvailable(packageName, context)) {
                // The inner try keeps a failing platform install hook from skipping the type
                // transmission and attribute init below.
                try {
                    PlatSdk.getInstance().onPackageInstalled(PathUtil.getApkPath(context, packageName), packageName, context);
                    reportAppRemoved(context.getApplicationContext(), packageName, 17);
                    // The broadcast action is this app's package name followed by
                    // VersionManager.codeA.
                    context.sendBroadcast(new Intent(context.getPackageName() + VersionManager.codeA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            gameTypeHelper.transmitTypeToVmAsync(packageName,context);
            GameAttributesHelper.getInstance().checkGameAttrs2(context, packageName);
        }catch (Exception e){
            e.printStackTrace();
        }
        GameLibManager gameLibManager = GameLibManager.getInstance();
        // Android Auto
        try {
            String[] auto = new String[] { "com.google.android.projection.gearhead" };
            for (int i = 0; i < auto.length; i++) {
                String pkg = auto[i];
                if (TextUtils.equals(pkg, packageName)) {
                    boolean result = gameLibManager.setOption(0, packageName, 1073741824L, false);
                    LogUtil2.d("GSUtil", " " + packageName + " " + result);
                }
            }

        } catch (Exception e) {

        }
        //初始化游戏安装后的功能
        try {
            LogUtil2.d("GSUtil", "initAfterGameInstalled  " + packageName);
            showOrHideGame(context, packageName, true);
        } catch (Exception e) {
        }

        // google photo
        try {
            String[] lib = new String[] {
                    "com.google.android.apps.photos"
            };
            for (int j = 0; j < lib.length; j++) {
                String pkg = lib[j];
                if (TextUtils.equals(packageName, pkg)) {
                    boolean res = gameLibManager.updateOption(0, pkg, 4L, false);
                    LogUtil2.d("", "REGISTER_UI_EVENT: " + res + " libName: " + packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These two option updates run for every installed package, after the package-specific
        // ones above.
        try{
            gameLibManager.updateOption(0,packageName,8L,false);
            gameLibManager.updateOption(0,packageName,1L,false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 展示或者隐藏游戏入口。
     *
     * @param showOrHide true 保留，false 隐藏
     * @return 是否为可处理的包名
     */
    @Deprecated
    public static boolean showOrHideGame(Context context, String source, boolean showOrHide) {
        boolean isMatch = false;
        // Only the Play Games package is handled. The flag key is the package name plus the
        // ".sp.show.game.affix" suffix.
        if (TextUtils.equals(source, "com.google.android.play.games")) {
            isMatch = true;
            SharedPrefsHelper.open(context, "sp_total_info").putBoolean2(source + ".sp.show.game.affix", showOrHide);
            LogUtil2.d("GSUtil", "showOrHideGame " + showOrHide);
        }
        return isMatch;
    }

    /**
     * 安装之前先拷贝一份到临时路径
     *
     * @return 返回备份的新地址
     */
    public static String backupApk(Context context, String source, String dest) {
        // The temp path is derived from source. The copy is made from dest, and the temp path is
        // returned so the caller can install from it.
        String pkg = PathUtil.getTempApkPath(context, source);
        FileUtil.copyFile(dest, pkg);
        return pkg;
    }

    /**
     * 安装验证出错时删除临时apk
     */
    public static void deleteTempApk(Context context, String source) {
        String apk = PathUtil.getTempApkPath(context, source);
        File file = new File(apk);
        if (file.exists()) {
            // This deletes the whole parent directory of the temp apk, and only when the apk file
            // exists.
            FileUtil.deleteFile(file.getParentFile().getAbsolutePath());
            LogUtil2.d("Install", "Install delete");
        }
    }

    public static void resetPackageData(String source) {
        GameLibManager.getInstance().resetPackageConfig(0, source);
    }

    public static String getObbInfo(Context context, String pkgs) {
        String param = ApiParamBuilder.buildPkgsParams(context, pkgs);
        String url = "https://sdk.appvendor.example/" + "mulobbInfo.php";
        LogUtil2.d("GSUtil", "getObbInfo: " + param);
        String result = NetUtils.postDataWithTimeout(url, param,
                120000, 60000);
        String obbInfo = null;
        // An empty response leaves the result null without decrypting.
        if (!TextUtils.isEmpty(result)) {
            obbInfo = ContentTransformer.decrypt(result, "YOUR_OBB_INFO_KEY",
                    "utf-8");
        }
        LogUtil2.d("GSUtil", "getObbInfo----result: " + result + " ----getObbInfo: " + obbInfo);

        return obbInfo;
    }

    public static boolean isAbiSupported(int abi) {
        boolean is64Build = false;
        // Before Lollipop there is no 64-bit ABI list, so the device counts as 32-bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_64_BIT_ABIS;
            if (abis != null) {
                for (String abiName : abis) {
                    if (!TextUtils.isEmpty(abiName)&&abiName.contains("64")) {
                        is64Build = true;
                    }

                }
            }
        }
        //abi=2属于64位游戏，不支持64位则过滤
        if (abi == 2 && !is64Build) {
            return false;
        }
        return true;

    }

    public static int getRegionType(Context context) {
        int currentRegionIndex = getPreVpnRegionIndex(context);
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_city_config");
        List<CityBean> list = JsonUtil.parseCityBeans(sp.getString("sp_city_config", ""), true);
        // 过滤城市列表
        list = JsonUtil.filterCityList(context, list);
        // Returns type 0 when the list is empty or shorter than the stored index.
        if (list != null && list.size() > 0 && list.size() > currentRegionIndex) {
            CityBean bean = list.get(currentRegionIndex);
            return bean.getType();
        }
        return 0;
    }

    public static int getPackageAreaType(Context context, String packageName) {
        int type = getRegionType(context);
        if (TextUtils.isEmpty(packageName)) {
            return type;
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        String regionId = sp.getString("sp_key_config_vpn_pkg_area_prefix" + packageName, "");
        if (TextUtils.isEmpty(regionId)) {
            return type;
        }
        // The stored region id decides the type by suffix alone: "x_1" gives 1, any other
        // non-empty id gives 0. An empty package name or no stored id falls back to the global
        // region type.
        if (regionId.endsWith("_1")) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    public static void mockInstalledGame(Context context, String packageName, String apkPath) {
        LogUtil2.d("GSUtil", "mockGame packageName: " + packageName + " apkPath: " + apkPath);
        VersionManager instance = VersionManager.getInstance();
        String verN = null;
        String ppa = "";
        int verC = 0;
        PackageInfo packageInfo = getPackageInfoFromApk(context, apkPath);
        if (packageInfo != null) {
            // The package name inside the APK replaces the argument, so the entry is keyed by what
            // the file really declares.
            packageName = packageInfo.packageName;
            verN = packageInfo.versionName;
            verC = packageInfo.versionCode;
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo != null) {
                // The paths are set before loadLabel because the label is resolved from resources
                // found through these paths. Without them the label of an uninstalled archive
                // cannot be read.
                applicationInfo.sourceDir = apkPath;
                applicationInfo.publicSourceDir = apkPath;
                ppa = applicationInfo.loadLabel(context.getPackageManager()).toString();
            }
            LogUtil2.d("GSUtil", "mockGame verN:" + verN + "-verC:" + verC + " ppa: " + ppa);
        }
        // The id is the string hash of label plus package name. With no readable APK the label
        // stays "", so for package "ab" the id is "3105" (97*31+98). Hashes can be negative.
        String id = "" + ((ppa + packageName).hashCode());
        AppEntry appEntry = new AppEntry(id, verN, "0", ppa,
                packageName, 1, 1, 0, 1);
        appEntry.versionCode = "" + verC;
        appEntry.sourceFlag = 1;
        appEntry.storageKey = instance.getStorageKey(appEntry);
        appEntry.md5 = "";
        appEntry.downloadUrl = "";
        appEntry.iconUrl = "";
        appEntry.isUpdate = false;
        appEntry.fileSize = "0";
        appEntry.apkPath = apkPath;
        appEntry.hasPatch = false;
        appEntry.mainObb = "";
        appEntry.patchObb = "";
        appEntry.downloadStatus = 1;
        CacheItem item = AppInfoUtil.toCacheItem(appEntry);
        item.gameType = 7;
        GaltenorAppInfo first = AppInfoUtil.toAppInfo(context, item);
        GaltenorAppInfo ex = InitialData.getInstance(context)
                .findAppInfo(-1, first.getUid(), first.getAppPackageName());
        // An entry already saved for this uid and package keeps its download status, so mocking
        // the same game again does not reset its progress.
        if (ex != null) {
            first.setDownloadStatus(ex.getDownloadStatus());
        }
        first.setVersionCode(verC);
        first.setGameType("1");
        LogUtil2.d("GSUtil", "mockGame appInfo: " + first);
        instance.saveAppInfo(first, 0, false, false);
        GameTypeHelper.getInstance().onCheckAppCompleted(context, "apk", 0, packageName);
    }

    public static boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no address are skipped, so a leftover
                    // tunnel device does not count. Only the names tun0 and ppp0 are treated as
                    // VPN. Any error gives false.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    LogUtil2.o("GSUtil", "" + intf.getName());
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void checkAbiCompatible(Context context, String pkg) {
        GameLibManager instance = GameLibManager.getInstance();
        try {
            boolean compatible = PlatSdk.getInstance().isPackageEnabled(instance, 0, pkg);
            Log.i("GSUtil", "compatible: " + compatible);
            // The check result is stored under the package name, and the ignore flag is cleared so
            // that a fresh result is acted on again. If the check throws, neither preference is
            // written.
            SharedPrefsHelper.open(context, "GAME_ABI_UNCOMPATIBLE").putBoolean2(pkg, compatible);
            SharedPrefsHelper.open(context, "GAME_ABI_UNCOMPATIBLE_IGNORE").putBoolean2(pkg, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("GSUtil", "compatible: " + e.getMessage());
        }
    }

    /**
     * An empty or null path is returned unchanged. A path to a file that does not exist becomes
     * "".
     */
    public static String getExistingFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        return path;
    }

    public static void onBeforeGameInstalled(Context context, String packageName) {
        LogUtil2.d("GSUtil", "beforeGameInstalled:" + packageName);
        LogUtil2.init();
        AppRepository instance = AppRepository.getInstance(context);
        GaltenorAppInfo appInfo = instance.getAppByPackage(packageName);
        if (appInfo == null) {
            return;
        }
        // Apps with togp 1 and packages missing from the repository are left alone.
        if (appInfo.getTogp() == 1) {
            return;
        }
        GaltenorAppInfo galtenorAppInfo = InitialData
                .getInstance(context).findAppInfo(-1,0,packageName);
        LogUtil2.d("GSUtil", "beforeGameInstalled galtenorAppInfo:" + galtenorAppInfo);
        if (galtenorAppInfo != null) {
            int downloadStatus = galtenorAppInfo.getDownloadStatus();
            String gameType = galtenorAppInfo.getGameType();
            // Only two pairs move to status 14: game type "7" with status 1, and game type "5"
            // with status 8. Every other combination is only logged, and no broadcast is sent.
            if(String.valueOf(7).equals(gameType)
                    && downloadStatus == 1) {
                //更新安装游客包状态成功，安装包名
                VersionManager.updateDownloadStatus(context, galtenorAppInfo, 14);
                LogUtil2.d("GSUtil", "GAME_TYPE_TOURIST update success:"+ GSUtil.getUserApps(context));
                sendDownloadStatusBroadcast(context, packageName, 14);
            } else if(String.valueOf(5).equals(gameType)
                    && downloadStatus == 8) {
                VersionManager.updateDownloadStatus(context, galtenorAppInfo, 14);
                LogUtil2.d("GSUtil", "GAME_TYPE_IMPORT update success:"+GSUtil.getUserApps(context));
                sendDownloadStatusBroadcast(context, packageName, 14);
            } else {
                LogUtil2.d("GSUtil", "gameType:"+gameType+" downloadStatus:"+downloadStatus);
                LogUtil2.d("GSUtil", "userApp:"+GSUtil.getUserApps(context));
            }
        }
    }

    public static void sendDownloadStatusBroadcast(Context context, String packageName, int status) {
        // The action is this app's own package name plus VersionManager.codeA. Receivers must
        // build the same string to get the installing package and status extras.
        String action = context.getPackageName() + VersionManager.codeA;
        Intent intent = new Intent(action);
        intent.putExtra("installingPackageName", packageName);
        intent.putExtra("downloadStatus", status);
        context.sendBroadcast(intent);
    }

    /**
     * 判断账号列表是否非空
     */
    public static boolean hasUserApp() {
        List<AccountItem> accountItems = GSUtil.getAllAccounts();
        return !ListUtil.isEmpty(accountItems);
    }

    /**
     * 此方法不能在主线程执行（IO）
     */
    public static void deleteObbFiles(Context context, GaltenorAppInfo appInfo) {
        LogUtil2.d("GSUtil", String.format("deleteObb/mainObb:%s patchObb:%s native install:%b",
                appInfo.getMainObb(), appInfo.getPatchObb(),
                isPackageInstalled(context, appInfo.getAppPackageName())));
        // Nothing is deleted while the package is natively installed, because the system app may
        // still use these files. Game type "7" loses only its named main and patch files. Other
        // types lose the whole OBB directory.
        if (hasObbFiles(context, appInfo) && !isPackageInstalled(context, appInfo.getAppPackageName())) {
            if (TextUtils.equals(appInfo.getGameType(), String.valueOf(7))) {
                //只删除主obb和补丁obb
                if (!TextUtils.isEmpty(appInfo.getMainObb())) {
                    FileUtil.deleteFile(PathUtil.getObbFilePath(context, appInfo.getAppPackageName(), appInfo.getMainObb()));
                }
                if (!TextUtils.isEmpty(appInfo.getPatchObb())) {
                    FileUtil.deleteFile(PathUtil.getObbFilePath(context, appInfo.getAppPackageName(), appInfo.getPatchObb()));
                }
            } else {
                //全部删除
                FileUtil.deleteDirectory(new File(PathUtil.getObbPath(context, appInfo.getAppPackageName())));
            }
        }
    }

    /**
     * 有主obb或补丁obb，或者obb路径存在，都表示有obb文件
     */
    public static boolean hasObbFiles(Context context, GaltenorAppInfo appInfo) {
        // This is true if the record names an OBB or if the OBB directory exists, even when the
        // directory is empty.
        return appInfo.hasObb()
                || new File(PathUtil.getObbPath(context, appInfo.getAppPackageName())).exists();
    }

    public static CityBean getCurrentCityBean(Context context) {
        List<CityBean> beans = JsonUtil.parseCityBeans(SharedPrefsHelper.open(context, "sp_city_config")
                .getString("sp_city_config",""), true);
        beans = JsonUtil.filterCityList(context, beans);
        int position = getPreVpnRegionIndex(context);
        // The stored index points into the filtered list. If the list has not loaded yet or is
        // shorter than the index, the result is null, so no city is selected.
        if (beans != null && beans.size() > position) {
            return beans.get(position);
        } else {
            //用户本机如果还未加载过数据的情况下，默认不选择
            return null;
        }
    }

    public static CityBean getLastCityBean(Context context, String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            return null;
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        // This uses the same per-package key as getPackageAreaType. A stored id that the filter
        // has removed gives null, as does a parse failure.
        String id = sp.getString("sp_key_config_vpn_pkg_area_prefix" + pkg, "");
        Log.i("GSUtil", "SWITCH_IP  getLastCityBeanWithPackageName: id  " + id + ",  pkg " + pkg);
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        try {
            SharedPrefsHelper city = SharedPrefsHelper.open(context, "sp_city_config");
            List<CityBean> cityBeans = JsonUtil.parseCityBeans(city.getString("sp_city_config", ""), true);
            cityBeans = JsonUtil.filterCityList(context, cityBeans);
            if (cityBeans != null && cityBeans.size() > 0) {
                for (int i = 0; i < cityBeans.size(); i++) {
                    CityBean cur = cityBeans.get(i);
                    Log.i("GSUtil", "SWITCH_IP getLastCityBeanWithPackageName cur.id  : " + cur.getId() + ", id " + id);
                    if (cur.getId().equals(id)) {
                        return cur;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static boolean isInMainland(Context context) {
        boolean notShUser = SwitchConfig.getInstance(context).isNotShUserEnabled();
        // An emulator has no meaningful SIM, so locale decides. With a SIM, only its country code
        // counts and locale is ignored. With no SIM, locale decides again. The notShUser switch
        // forces true in every path except a matching SIM.
        if (DeviceUtil.isEmulator(context)) {
            LogUtil2.d("GSUtil", "当前为模拟器");
            return notShUser || isChineseLocale();
        }
        List<String> simOperators = new ArrayList<>();
        final int simState1 = DeviceUtil.getSimState(context, 0);
        final int simState2 = DeviceUtil.getSimState(context, 1);
        String simOperator1 = null;
        String simOperator2 = null;
        // Slots whose SIM is absent or unknown contribute null, so an empty slot never counts as
        // having a SIM.
        if (simState1 != TelephonyManager.SIM_STATE_ABSENT && simState1 != TelephonyManager.SIM_STATE_UNKNOWN) {
            simOperator1 = DeviceUtil.getSimOperator(context, 0);
        }
        if (simState2 != TelephonyManager.SIM_STATE_ABSENT && simState2 != TelephonyManager.SIM_STATE_UNKNOWN) {
            simOperator2 = DeviceUtil.getSimOperator(context, 1);
        }
        LogUtil2.d("GSUtil", "isAvailable/simOperator1:" + simOperator1 + ", simOperator2 = " + simOperator2);
        simOperators.add(simOperator1);
        simOperators.add(simOperator2);
        //判断手机国际码是不是460开头
        boolean hasSim = false;
        for (String operator : simOperators) {
            if (!TextUtils.isEmpty(operator)) {
                hasSim = true;
                break;
            }
        }
        if (hasSim) {
            for (String operator : simOperators) {
                if (!TextUtils.isEmpty(operator) && operator.startsWith("460")) {
                    return true;
                }
            }
            return notShUser;
        } else {
            return notShUser || isChineseLocale();
        }
    }

    private static boolean isChineseLocale() {
        String displayName = Locale.getDefault().getDisplayName();
        String displayLanguage = Locale.getDefault().getDisplayLanguage();
        // A name containing "中文" or a language starting with "zh" counts, unless the display name
        // marks a traditional region. Both strings are rendered in the default locale itself.
        return (((displayName != null && displayName.contains("中文"))
                || (displayLanguage != null && displayLanguage.startsWith("zh")))
                && (!displayName.contains("繁體") && !displayName.contains("台灣")
                && !displayName.contains("香港") && !displayName.contains("澳门")));
    }

    public static boolean isAllowStartGame(Context context) {
        SharedPrefsHelper sharedPrefs = SharedPrefsHelper
                .open(context, "sp_config");
        // A missing preference counts as in mainland, so starting a game is refused until the flag
        // has been stored as false.
        boolean inMainland = sharedPrefs.getBoolean("sp_key_user_ip_in_mainland", true);
        String displayName = Locale.getDefault().getDisplayName();
        String displayLanguage = Locale.getDefault().getDisplayLanguage();
        LogUtil2.d("GSUtil", "isAllowStartGame/getDisplayName:" + displayName + ", getDisplayLanguage = " + displayLanguage);
        boolean chineseSimple = (displayName != null && displayName.contains("中文"))
                || (displayLanguage != null && displayLanguage.toLowerCase().startsWith("zh"));
        if (chineseSimple) {
            chineseSimple = !(displayName.contains("繁體") || displayName.contains("台灣")
                    || displayName.contains("香港") || displayName.contains("澳门"))
                    && !isChineseTraditionalLanguage();
        } else {
            // An empty display name is treated as simplified Chinese and so also blocks starting.
            chineseSimple = TextUtils.isEmpty(displayName);
        }
        // Starting is allowed only when the user is neither in the mainland nor using simplified
        // Chinese.
        boolean allow = !(inMainland || chineseSimple);
        LogUtil2.d("GSUtil", "isAllowStartGame/allow:" + allow + ", inMainland = " + inMainland + ", chineseSimple = " + chineseSimple);
        return allow;
    }

    public static boolean isChineseTraditionalLanguage() {
        // The system property is lower-cased before matching. For example "zh-Hant-TW" becomes
        // "zh-hant-tw" and counts as traditional. An unset property gives "" and false.
        String language = getSystemLocale().toLowerCase();

        boolean isTraditional;
        if (!TextUtils.isEmpty(language)) {
            isTraditional = (language.contains("zh-tw")
                    || language.contains("zh-hk")
                    || language.contains("zh-hant"));
        } else {
            isTraditional = false;
        }
        LogUtil2.d("GSUtil", "isChineseTraditinalLanguage:isTraditional=" + isTraditional);
        return isTraditional;
    }

    private static String getSystemLocale() {
        String val = VersionManager.getSystemProperty("persist.sys.locale");
        return TextUtils.isEmpty(val) ? "" : val.trim();
    }

    public static String getDeviceInfo(Context context) {
        JSONObject object = new JSONObject();
        String displayName = Locale.getDefault().getDisplayName();
        String language = Locale.getDefault().getDisplayLanguage();
        try {
            object.put("feature", displayName);
            object.put("language", language);
            object.put("isSimulator", DeviceUtil.isEmulator(context));
            // A user id that is not numeric is sent as 0.
            object.put("rid", JsonUtil.optInt(
                    UserInfoHelper.getInstance().getUserId(context), 0));
            JSONArray array = new JSONArray();
            // Only slots 0 and 1 are probed, and absent or unknown SIMs are skipped, so the array
            // holds zero to two operator codes.
            for (int i = 0; i < 2; i++) {
                int state = DeviceUtil.getSimState(context, i);
                if (state == TelephonyManager.SIM_STATE_ABSENT
                        || state == TelephonyManager.SIM_STATE_UNKNOWN) {
                    continue;
                }
                String operator = DeviceUtil.getSimOperator(context, i);
                array.put(operator);
            }
            object.put("simOperators", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 上传obb信息error的数据
     */
    public static void uploadObbVersionMismatch(final Context context, final String lib, final long version) {
        // The request runs on the IO pool because it does network work. Without API info nothing
        // is sent. If adding the lib entry fails, the request is still posted without "pkgs".
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject apiInfo = VipUtil.getApiInfo(context);
                if (apiInfo != null) {
                    try {
                        JSONArray pkgsArray = new JSONArray();
                        JSONObject libObject = new JSONObject();
                        libObject.put("lib", lib);
                        libObject.put("ver", version);
                        pkgsArray.put(libObject);
                        apiInfo.put("pkgs", pkgsArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil2.d("GSUtil", " uploadObbVersionDifferentButMd5Same requestParams:" + apiInfo.toString());
                    NetUtils.postData("https://api.gamehub.example/apk/obbcheck", apiInfo.toString());
                }
            }
        });
    }

    public static void removeMarketLocalApps(List<GaltenorAppInfo> list) {
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            // Removal goes through the iterator so the list can shrink during the loop without a
            // ConcurrentModificationException.
            for (Iterator<GaltenorAppInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                GaltenorAppInfo next = iterator.next();
                if (next.market_install_local == 1) {
                    iterator.remove();
                }
            }
        }
    }

    public static void resumeUploadMarketApp(Context context) {
        LogUtil2.d("GSUtil", "resumeUploadMarketAppAndRemoveMarketNoshort enter");
        List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
        if (allApps == null || allApps.size() == 0) {
            return;
        }
        List<GaltenorAppInfo> fakeApp = new ArrayList<>();
        for (GaltenorAppInfo info : allApps) {
            // Only apps collected here are processed below. The first case is a market-installed
            // app with no plugin index (-1). The second is an app with bit 4 of shortcut_type set
            // whose upload is not yet marked.
            int pluginIndex = PluginUtil.getPluginIndex(info.getAppPackageName());
            if ((pluginIndex == -1 && info.market_install_local == 1)
                    || (((info.shortcut_type & 4) == 4) && info.market_install_local_upload != 1)) {
                fakeApp.add(info);
            }
        }
        if (fakeApp.size() > 0) {
            for (GaltenorAppInfo info : fakeApp) {
                if (info.market_install_local == 1 && info.haveApkInstalled()) {
                    context.getPackageManager();
                    try {
                        PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(info.getAppPackageName(), 0);
                        if (packageInfo != null) {
                            // The app is reported only while the system still has it installed.
                            // Its local configuration, stored APK and open permission are removed
                            // either way, which works like deleting the game.
                            StatisticsManager2.getInstance().uploadApp(context, info.getAppPackageName(), false);
                        }
                        //将对应的配置删除，相当于删除游戏
                        VersionManager instance = VersionManager.getInstance();
                        instance.setContext(context);
                        instance.removeFromAppList(info.getAppPackageName());
                        SharedPrefsHelper.open(context, "sp_flow_plugin_version").remove(info.getAppPackageName());
                        PathUtil.deleteApk(context, info.getAppPackageName(), info.getPatch());
                        String auth = info.getAppPackageName() + ".allow.open";
                        SharedPrefsHelper.open(context, "sp_total_info").remove(auth);
                        GameTypeHelper.getInstance().removeMainType(info.getAppPackageName(), context);
                    } catch (Exception e) {
                        // ignored, continue with the next app
                    }
                } else if ((info.shortcut_type & 4) == 4 && info.market_install_local_upload != 1 && info.haveApkInstalled()) {
                    StatisticsManager2.getInstance().uploadApp(context, info.getAppPackageName(), false);
                    // The row is read again inside the transaction so the flag is set on the
                    // current stored record rather than on the copy loaded before the upload;
                    // other fields changed meanwhile are kept, and the flag stops this branch from
                    // uploading the app again.
                    AppRepository.getInstance(context).getDatabase().runInTransaction(
                            new Runnable() {
                                @Override
                                public void run() {
                                    GaltenorAppInfo lastInfo = AppRepository.getInstance(context).getAppByPackage(info.getAppPackageName());
                                    LogUtil2.i("GSUtil", "install success lastInfo:" + lastInfo);
                                    if (lastInfo != null) {
                                        lastInfo.market_install_local_upload = 1;
                                        AppRepository.getInstance(context).addApp(lastInfo);
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    public static void uploadMarketApp(final Context context, final String packageName) {
        LogUtil2.d("GSUtil", "uploadMarketAppAndRemoveMarketNoshort: pkg = " + packageName);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil2.d("GSUtil", "uploadMarketAppAndRemoveMarketNoshort:1 pkg = " + packageName);
                // This applies the same two cases as resumeUploadMarketApp to one package, off the
                // main thread.
                GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                if (galtenorAppInfo != null) {
                    LogUtil2.d("GSUtil", "uploadMarketAppAndRemoveMarketNoshort: galtenorAppInfo = " + galtenorAppInfo);
                    if (galtenorAppInfo.market_install_local == 1 && galtenorAppInfo.haveApkInstalled()) {
                        LogUtil2.d("GSUtil", "uploadMarketAppAndRemoveMarketNoshort: 1 galtenorAppInfo = " + galtenorAppInfo);
                        StatisticsManager2.getInstance().uploadApp(context, galtenorAppInfo.getAppPackageName(), false);
                        //将对应的配置删除，相当于删除游戏
                        VersionManager instance = VersionManager.getInstance();
                        instance.setContext(context);
                        instance.removeFromAppList(galtenorAppInfo.getAppPackageName());
                        SharedPrefsHelper.open(context, "sp_flow_plugin_version").remove(galtenorAppInfo.getAppPackageName());
                        PathUtil.deleteApk(context, galtenorAppInfo.getAppPackageName(), galtenorAppInfo.getPatch());
                        String auth = galtenorAppInfo.getAppPackageName() + ".allow.open";
                        SharedPrefsHelper.open(context, "sp_total_info").remove(auth);
                        GameTypeHelper.getInstance().removeMainType(galtenorAppInfo.getAppPackageName(), context);
                    } else if ((galtenorAppInfo.shortcut_type & 4) == 4
                            && galtenorAppInfo.market_install_local_upload != 1
                            && galtenorAppInfo.haveApkInstalled()) {
                        StatisticsManager2.getInstance().uploadApp(context, galtenorAppInfo.getAppPackageName(), false);
                        AppRepository.getInstance(context).getDatabase().runInTransaction(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        GaltenorAppInfo lastInfo = AppRepository.getInstance(context)
                                                .getAppByPackage(galtenorAppInfo.getAppPackageName());
                                        LogUtil2.i("GSUtil", "install success lastInfo:" + lastInfo);
                                        if (lastInfo != null) {
                                            lastInfo.market_install_local_upload = 1;
                                            AppRepository.getInstance(context).addApp(lastInfo);
                                        }
                                    }
                                }
                        );
                    }
                }
            }
        });
    }

    public static List<CityBean> filterCityBeans(Context context, List<String> idList) {
        SharedPrefsHelper city = SharedPrefsHelper.open(context, "sp_city_config");
        String config = city.getString("sp_city_config", "");
        List<CityBean> cityBeans = JsonUtil.parseCityBeans(config, true);
        if (!ListUtil.isEmpty(cityBeans)) {
            ListIterator<CityBean> iterator = cityBeans.listIterator();
            while (iterator.hasNext()) {
                CityBean next = iterator.next();
                // Only cities whose id is in idList are kept, in config order. This list is not
                // passed through filterCityList.
                if (!idList.contains(next.getId())) {
                    iterator.remove();
                }
            }
        }
        return cityBeans;
    }

    public static CityBean getCityBeanById(Context context, String id) {
        SharedPrefsHelper city = SharedPrefsHelper.open(context, "sp_city_config");
        String config = city.getString("sp_city_config", "");
        List<CityBean> cityBeans = JsonUtil.parseCityBeans(config, true);
        if (!ListUtil.isEmpty(cityBeans)) {
            ListIterator<CityBean> iterator = cityBeans.listIterator();
            while (iterator.hasNext()) {
                CityBean next = iterator.next();
                // The first city with this id is returned from the unfiltered config. If none
                // matches, the result is null.
                if (TextUtils.equals(id, next.getId())) {
                    return next;
                }
            }
        }
        return null;
    }


    private static final String TAG = GSUtil.class.getSimpleName();


    /**
     * 扫描本地安装的应用列表
     */
    public static void scanNativeApps(Context context) {

        LogUtil2.d(TAG, " getNativeAppinfos enter");
        // The scan runs on the IO pool, so this method returns at once.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {


                List<GaltenorAppInfo> appInfos = AppRepository.getInstance(context).getAllApps();
                Map<String, GaltenorAppInfo> mAppInfoMap = new HashMap<>();
                Map<String, GaltenorAppInfo> mGTMap = new HashMap<>();
                if (appInfos != null && appInfos.size() > 0) {
                    Iterator<GaltenorAppInfo> iterator = appInfos.iterator();
                    while (iterator.hasNext()) {
                        GaltenorAppInfo appInfo = iterator.next();
                        LogUtil2.d(TAG, " getNativeAppinfos appInfo:" + appInfo);
                        // Drops packages matched by NativeVpnHelper or PluginUtil, locally
                        // market-installed entries and shortcut entries. They are also removed
                        // from the list returned by getAllApps.
                        if (!NativeVpnHelper.isNativeVpnPackage(appInfo.getAppPackageName()) &&
                                PluginUtil.getPluginIndex(appInfo.getAppPackageName()) == -1 && appInfo.market_install_local != 1
                                && appInfo.shortcut_type <= 0) {
                            if (appInfo.isInstalled()) {
                                LogUtil2.d(TAG, " getNativeAppinfos 1 appInfo:" + appInfo);
                                mAppInfoMap.put(appInfo.getAppPackageName(), appInfo);
                                if (appInfo.gameType.equals("5")) {
                                    mGTMap.put(appInfo.getAppPackageName(), appInfo);
                                }
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }

                if (mAppInfoMap.size() > 0) {
                    List<AppNativeInfo> appNativeInfos = new ArrayList<>();
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> packages = NativeAppRepository.getInstance(context).getLocalInstalledPackages(context, true);
                    String appPackageName = context.getPackageName();
                    GameUtil gameUtil = GameUtil.getIntance();
                    gameUtil.initContext(context);
                    for (PackageInfo packageInfo : packages) {
                        LogUtil2.d(TAG, " getNativeAppinfos 1 pkg:" + packageInfo.packageName);
                        if (mAppInfoMap.containsKey(packageInfo.packageName)
                                && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                                && isPackageInstalled(context, packageInfo.packageName)) {
                            // Skips the host app and any package whose name contains, or is
                            // contained in, the host package name.
                            if (!(appPackageName.contains(packageInfo.packageName)
                                    || packageInfo.packageName.contains(appPackageName))) {

                                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                                LogUtil2.d(TAG, " getNativeAppinfos 5 pkg:" + packageInfo.packageName);
                                AppNativeInfo appNativeinfo = new AppNativeInfo();
                                appNativeinfo.packageName = packageInfo.packageName;
                                appNativeinfo.version_code = packageInfo.versionCode;
                                String[] all_paths = gameUtil.getInstalledSplitApkPaths(packageInfo.packageName);
                                if (all_paths != null && all_paths.length > 0) {
                                    LogUtil2.d(TAG, " getNativeAppinfos 6 pkg:" + packageInfo.packageName);
                                    for (String path : all_paths) {
                                        LogUtil2.d(TAG, " getNativeAppinfos path:" + path);
                                    }

                                    // A split install has several APKs in one directory, so the
                                    // directory is stored. A single APK is stored by its own path.
                                    if (all_paths.length > 1) {
                                        appNativeinfo.file_path = new File(all_paths[0]).getParent();
                                    } else {
                                        appNativeinfo.file_path = new File(all_paths[0]).getAbsolutePath();
                                    }

                                    if (!StringUtils.isEmpty(appNativeinfo.file_path)) {
                                        appNativeInfos.add(appNativeinfo);
                                    }

                                    LogUtil2.d(TAG, " appNativeinfo:" + appNativeinfo);
                                }

                            } else {
                                LogUtil2.d(TAG, " getNativeAppinfos 4 pkg:" + packageInfo.packageName);
                            }
                        }
                    }
                    // The stored native infos are cleared and rewritten together, and only when at
                    // least one was found, so an empty scan keeps the previous ones.
                    if (appNativeInfos.size() > 0) {
                        AppRepository.getInstance(context).clearNativeInfos();
                        AppRepository.getInstance(context).addNativeInfos(appNativeInfos);
                    }

                    // Only apps with game type "5" are checked for updates. This runs even when
                    // nothing was stored in this pass, and then it uses the infos already stored.
                    autoInstallNativeUpdates(mGTMap, context);
                }
            }
        });
    }


    public static void autoInstallNativeUpdates(Map<String, GaltenorAppInfo> mAppInfoMap, Context context) {
        LogUtil2.d(TAG, String.format("GSUtil/actionImportNativeUpdateAutoInstall:thread(%s)", Thread.currentThread().getName()));
        List<AppNativeInfo> nativeInfoList = AppRepository.getInstance(context).getNativeInfos();
        List<AppNativeInfo> nativeInfoList2 = new ArrayList<>();

        if (nativeInfoList != null && nativeInfoList.size() > 0) {
            for (AppNativeInfo appNativeInfo : nativeInfoList) {
                if (mAppInfoMap.containsKey(appNativeInfo.packageName)) {
                    GaltenorAppInfo galtenorAppInfo = mAppInfoMap.get(appNativeInfo.packageName);
                    // Only a strictly higher native version code counts as an update. Equal or
                    // lower codes are ignored.
                    if (appNativeInfo.version_code > galtenorAppInfo.getVersionCode()) {
                        nativeInfoList2.add(appNativeInfo);
                    }
                }
            }
        }
        if (nativeInfoList2.size() > 0) {
            StringBuilder mPkgs = new StringBuilder();
            for (int i = 0; i < nativeInfoList2.size(); i++) {
                String pkg = nativeInfoList2.get(i).packageName;
                // Joins with ";" and no trailing separator, for example "a;b".
                if (i == nativeInfoList2.size() - 1) {
                    mPkgs.append(pkg);
                } else {
                    mPkgs.append(pkg).append(";");
                }
            }
            Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            LogUtil2.d(TAG, String.format("GSUtil/actionImportNativeUpdateAutoInstall:thread(%s) pkg(%s)", Thread.currentThread().getName(), mPkgs.toString()));
            ImportParams importParams = new ImportParams();
            importParams.setPkgs(mPkgs.toString());
            importParams.setStartApp(true);
            intent.putExtra("importParams", importParams);
            // Any exception from startService is swallowed, and in that case no update import is
            // started.
            try {
                context.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 加载接口白名单
     * 接口提供
     */
    public static void loadWhiteNativeInfos(Context context) {
        // Runs on the calling thread and makes a blocking network request, so it must not be
        // called on the main thread.
        LogUtil2.d(TAG, String.format("GSUtil/getWhiteNativeInfos:thread(%s)", Thread.currentThread().getName()));

        List<GaltenorAppInfo> appInfos = AppRepository.getInstance(context).getAllApps();
        Map<String, GaltenorAppInfo> mAppInfoMap = new HashMap<>();
        if (appInfos != null && appInfos.size() > 0) {
            for (GaltenorAppInfo appInfo : appInfos) {
                mAppInfoMap.put(appInfo.getAppPackageName(), appInfo);
            }
        }

        List<DeleteAppInfo> deleteAppInfos = AppRepository.getInstance(context).getDeletedApps();
        Map<String, DeleteAppInfo> mDeleteAppInfo = new HashMap<>();
        if (deleteAppInfos != null && deleteAppInfos.size() > 0) {
            for (DeleteAppInfo deleteAppInfo : deleteAppInfos) {
                mDeleteAppInfo.put(deleteAppInfo.packageName, deleteAppInfo);
            }
        }

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = NativeAppRepository.getInstance(context).getLocalInstalledPackages(context, true);
        String appPackageName = context.getPackageName();
        GameUtil.getIntance().initContext(context);


        List<String> pkg_native_list = new ArrayList<>();
        Map<String, PackageInfo> pkg_native_info_map = new HashMap<>();
        Map<String, String> fbPkgImports = new HashMap<>();
        LogUtil2.d(TAG, " getWhiteNativeInfos read local start");
        for (PackageInfo packageInfo : packages) {
            // Candidates must not match NativeVpnHelper or PluginUtil, must not be in the deleted
            // list and must not already be in the app list.
            if (!NativeVpnHelper.isNativeVpnPackage(packageInfo.packageName) &&
                    PluginUtil.getPluginIndex(packageInfo.packageName) == -1 && !mDeleteAppInfo.containsKey(packageInfo.packageName)
                    && !mAppInfoMap.containsKey(packageInfo.packageName)) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    if (isPackageInstalled(context, packageInfo.packageName) && !(appPackageName.contains(packageInfo.packageName)
                            || packageInfo.packageName.contains(appPackageName))) {
                        if (!TextUtils.isEmpty(packageInfo.packageName)
                                && packageInfo.packageName.equals("com.hotplaygames.gt")) {
                            // 如果本地存在GT
                            StatisticsManager2.getInstance().recordEvent(context, 89000, "GT安装");
                        }

                        pkg_native_list.add(packageInfo.packageName);
                        pkg_native_info_map.put(packageInfo.packageName, packageInfo);
                        fbPkgImports.put(packageInfo.packageName, packageInfo.packageName);
                    }
                }
            }
        }

        LogUtil2.d(TAG, " getWhiteNativeInfos read local end pkg_native_list size =  " + pkg_native_list.size());

        List<AppNativeImportWhiteGame> appNativeImportWhiteGames = new ArrayList<>();


        if (pkg_native_list.size() > 0) {

            LogUtil2.d(TAG, "白名发送数据是" + new Gson().toJson(pkg_native_list));
            ResponseData<List<WhiteNativeInfo>> responseData = getWhiteNativeInfoFromServer(context, pkg_native_list);
            LogUtil2.d(TAG, ":ABAP 白名单返回数据是" + new Gson().toJson(responseData));
            // Any non-zero code, including the default 1 for no network or an unreadable reply,
            // skips saving and importing, so the stored whitelist stays as it was.
            if (responseData.code == 0) {
                List<WhiteNativeInfo> whiteNativeInfos = responseData.data;
                for (WhiteNativeInfo whiteNativeInfo : whiteNativeInfos) {
                    // Server entries for packages that were not collected locally are ignored.
                    if (pkg_native_info_map.containsKey(whiteNativeInfo.getPkgName())) {
                        //需要导入
                        LogUtil2.d(TAG, "getWhiteNativeInfos add pkg:" + whiteNativeInfo.getPkgName());
                        PackageInfo packageInfo = pkg_native_info_map.get(whiteNativeInfo.getPkgName());

                        String icon_path = PathUtil.getIconPath(context, whiteNativeInfo.getPkgName());
                        File fileIcon = new File(icon_path);
                        // The icon is written only once. An existing file is reused as it is.
                        if (!fileIcon.exists()) {
                            AddGameUtil.saveAppIcon(context, pm, packageInfo.applicationInfo, icon_path);
                        }

                        AppNativeImportWhiteGame appNativeImportWhiteGame = new AppNativeImportWhiteGame();
                        appNativeImportWhiteGame.app_Name = packageInfo.applicationInfo.loadLabel(pm).toString();
                        appNativeImportWhiteGame.packageName = packageInfo.packageName;
                        appNativeImportWhiteGame.is_White = 1;
                        appNativeImportWhiteGame.icon_Path = icon_path;
                        appNativeImportWhiteGame.autoImport = whiteNativeInfo.getIsquick();
                        LogUtil2.d(TAG, "getWhiteNativeInfos appNativeImportWhiteGame:" + appNativeImportWhiteGame);
                        appNativeImportWhiteGames.add(appNativeImportWhiteGame);
                    }
                }

                LogUtil2.d(TAG, "保存白名单数据大小是 :" + appNativeImportWhiteGames.size());

                if (AbTestConfig.isNewServerGameEnabled()) {
                    GameOrderRepo.instance.checkNewServerGame(appNativeImportWhiteGames);
                }

                saveWhiteNativeApps(context, appNativeImportWhiteGames);

                // filterAutoImportGames sets status 8 on these same objects, so calling it before
                // the save would hand the save objects that already carry that status.
                List<AppNativeImportWhiteGame> filter = filterAutoImportGames(context, appNativeImportWhiteGames);

                autoImportWhiteNativeApps(context, filter);

            }
        } else {
            // Reached only with an empty list, so filtering returns nothing and the save resets
            // the stored import flags.
            List<AppNativeImportWhiteGame> filter = filterAutoImportGames(context, appNativeImportWhiteGames);
            saveWhiteNativeApps(context, appNativeImportWhiteGames);
            autoImportWhiteNativeApps(context, filter);
        }

        LogUtil2.d(TAG, " getWhiteNativeInfos end ");
    }


    public static void checkHuaweiSpecialApp(Context context) {
        LogUtil2.d(TAG, String.format("GSUtil/checkNativeHuaWeiSpecialApp:thread(%s)", Thread.currentThread().getName()));
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                boolean hasInstall = true;
                try {
                    // Looks in GameLibManager for user 0 first. The device's own install is
                    // checked and added in the background only when the package is missing there
                    // or the lookup throws.
                    PackageInfo packageInfo = GameLibManager.getInstance().getPackageInfo(0, "com.huawei.hwid", 0);
                    if (packageInfo == null) {
                        hasInstall = false;
                    }

                } catch (Exception e) {
                    LogUtil2.d(TAG, String.format("GSUtil/checkNativeHuaWeiSpecialApp:thread(%s) get info fail", Thread.currentThread().getName()));
                    e.printStackTrace();
                    hasInstall = false;
                }

                LogUtil2.d(TAG, String.format("GSUtil/checkNativeHuaWeiSpecialApp:thread(%s)  hasInstall(%s)", Thread.currentThread().getName(), Boolean.valueOf(hasInstall)));
                if (!hasInstall) {
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            PackageManager pm = context.getPackageManager();
                            try {
                                PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo("com.huawei.hwid", 0);
                                if (packageInfo != null) {
                                    GameUtil.getIntance().backgroundAddApp(context, "com.huawei.hwid");
                                }

                            } catch (Exception e) {
                                LogUtil2.d(TAG, String.format("GSUtil/checkNativeHuaWeiSpecialApp:thread(%s) get native info or install  fail e(%s)", Thread.currentThread().getName(), e.getMessage()));
                            }
                        }
                    });

                }
            }
        });

    }

    private static void saveWhiteNativeApps(Context context, List<AppNativeImportWhiteGame> appNativeImportWhiteGames) {
        LogUtil2.d(TAG, "saveDataBaseToWhiteNativeAppInfo appNativeImportWhiteGames enter");


        // All deletes and inserts happen in one database transaction, so a failure part way rolls
        // back instead of leaving a half-updated whitelist.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                // An empty list resets the flags instead of deleting rows. This happens, for
                // example, when no local candidates were found.
                if (appNativeImportWhiteGames.size() == 0) {
                    LogUtil2.d(TAG, "saveDataBaseToWhiteNativeAppInfo appNativeImportWhiteGames is null");
                    //如果服务器没有数据，则重置
                    AppRepository.getInstance(context).resetImportWhiteGameFlags();
                } else {
                    List<AppNativeImportWhiteGame> appNativeinfos = AppRepository.getInstance(context).getImportWhiteGames();
                    if (appNativeinfos != null && appNativeinfos.size() > 0) {
                        Map<String, AppNativeImportWhiteGame> nativeInfoMap = new HashMap<>();

                        for (AppNativeImportWhiteGame importWhiteNativeGame : appNativeImportWhiteGames) {
                            nativeInfoMap.put(importWhiteNativeGame.packageName, importWhiteNativeGame);
                        }

                        Iterator<AppNativeImportWhiteGame> iterator = appNativeinfos.iterator();
                        while (iterator.hasNext()) {
                            AppNativeImportWhiteGame appNativeinfo = iterator.next();
                            // Rows for recommended apps are kept even when the new list no longer
                            // has them. Other stored rows missing from it are deleted.
                            if (!appNativeinfo.isRecommendApp && !nativeInfoMap.containsKey(appNativeinfo.packageName)) {
                                LogUtil2.d(TAG, "saveDataBaseToWhiteNativeAppInfo remove appNativeinfo:" + appNativeinfo);
                                iterator.remove();
                                AppRepository.getInstance(context).removeImportWhiteGame(appNativeinfo.packageName);
                            } else {
                                if (StringUtils.isEmpty(appNativeinfo.packageName)) {
                                    iterator.remove();
                                }
                            }
                        }

                    }
                    AppRepository.getInstance(context).addImportWhiteGames(appNativeImportWhiteGames);
                }
            }
        });
    }

    /**
     * 筛选出自动导入的数据
     */
    private static List<AppNativeImportWhiteGame> filterAutoImportGames(Context context, List<AppNativeImportWhiteGame> appNativeImportWhiteGames) {
        List<AppNativeImportWhiteGame> filter = new ArrayList<>();
        if (ListUtil.isEmpty(appNativeImportWhiteGames)) {
            return filter;
        }

        List<GaltenorAppInfo> appInfos = AppRepository.getInstance(context).getAllApps();
        Map<String, GaltenorAppInfo> mAppInfoMap = new HashMap<>();

        for (GaltenorAppInfo appInfo : appInfos) {
            mAppInfoMap.put(appInfo.getAppPackageName(), appInfo);
        }

        ListIterator<AppNativeImportWhiteGame> iterator = appNativeImportWhiteGames.listIterator();
        while (iterator.hasNext()) {
            AppNativeImportWhiteGame appNativeImportWhiteGame = iterator.next();
            // Games already in the app list are never picked for auto-import.
            if (mAppInfoMap.containsKey(appNativeImportWhiteGame.packageName)) {
                continue;
            }
            if (appNativeImportWhiteGame.isAutoImport()) {
                // This marks the caller's object, and that object is also in the list that was
                // just saved.
                appNativeImportWhiteGame.status = 8;
                filter.add(appNativeImportWhiteGame);
            }
        }

        return filter;
    }

    private static void autoImportWhiteNativeApps(final Context context, final List<AppNativeImportWhiteGame> appNativeImportWhiteGames) {
        LogUtil2.d(TAG, "GSUtil/autoImportWhiteNativeAppList() called with: thread = 【" + Thread.currentThread() + "】, context = 【" + context + "】, appNativeImportWhiteGames = 【" + appNativeImportWhiteGames + "】");
        // A null or empty list starts no import.
        if (ListUtil.isEmpty(appNativeImportWhiteGames)) {
            return;
        }

        //开始自动安装
        StringBuilder sb = new StringBuilder();
        ListIterator<AppNativeImportWhiteGame> iterator = appNativeImportWhiteGames.listIterator();
        while (iterator.hasNext()) {
            AppNativeImportWhiteGame game = iterator.next();
            sb.append(game.packageName);
            sb.append(";");
        }

        // Each name is followed by ";", so "a;b;" splits into two entries because trailing empty
        // strings are dropped. Only when every name is empty, as in ";;", does the split give zero
        // entries and the import is skipped.
        String[] games = sb.toString().split(";");
        if (games.length < 1) {//不足一个不需要导入
            return;
        }

        ImportParams importParams = new ImportParams();
        importParams.setPkgs(sb.toString());
        importParams.setStartApp(true);
        importParams.setPosition(8);
        InstallClient.create(context).addApps(importParams);
    }


    /**
     * Never returns null, and data is never null. The code starts at 1 with an empty list and is
     * replaced by the server's code only after the reply decrypts and parses.
     */
    public static ResponseData<List<WhiteNativeInfo>> getWhiteNativeInfoFromServer(Context context, List<String> native_list) {
        LogUtil2.d(TAG, "getWhiteNativeInfoToServer enter ");
        ResponseData<List<WhiteNativeInfo>> responseData = new ResponseData<>();
        List<WhiteNativeInfo> whiteNativeInfos = new ArrayList<>();
        responseData.data = whiteNativeInfos;
        responseData.code = 1;

        boolean isNetworkConnected = NetworkStateUtils.isNetworkConnected(context);
        if (!isNetworkConnected) {
            LogUtil2.d(TAG, "getWhiteNativeInfoToServer no net ");
            return responseData;
        }

        JSONObject param = VipUtil.getApiInfo(context);
        try {
            JSONArray jsonArray = new JSONArray();
            for (String pkg : native_list) {
                jsonArray.put(pkg);
            }
            // If a put fails, the exception is only logged and the request is still sent with
            // whatever was already added.
            param.put("pkgs", jsonArray);
            param.put("isnew", 1);
            param.put("source", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil2.d(TAG, "getWhiteNativeInfoToServer params:" + param);

        String result = NetUtils.postData("https://api.gamehub.example//check/compliancelist", param.toString());
        LogUtil2.d(TAG, "getWhiteNativeInfoToServer result:" + result);
        if (!StringUtils.isEmpty(result)) {
            result = VipUtil.decryptInfo(result);
            LogUtil2.d(TAG, "getWhiteNativeInfoToServer de result:" + result);
            if (result != null) {
                try {
                    JSONObject normalJson = new JSONObject(result);
                    // optInt gives 0 when "code" is missing, and callers treat 0 as success.
                    int code = normalJson.optInt("code");
                    responseData.code = code;
                    if (code == 0) {
                        JSONArray jsonArray = normalJson.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                if (jsonObj != null) {
                                    String pkg = jsonObj.optString("pkg");
                                    // A missing "isquick" reads as 0. Entries with an empty "pkg"
                                    // are skipped.
                                    int isquick = jsonObj.optInt("isquick");
                                    if (!StringUtils.isEmpty(pkg)) {
                                        LogUtil2.d(TAG, "getWhiteNativeInfoToServer add pkg:" + pkg);
                                        WhiteNativeInfo whiteNativeInfo = new WhiteNativeInfo();
                                        whiteNativeInfo.setPkgName(pkg);
                                        whiteNativeInfo.setIsquick(isquick);
                                        whiteNativeInfos.add(whiteNativeInfo);
                                    }
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil2.d(TAG, "getWhiteNativeInfoToServer decodeResult is null ");
                }
            } else {
                LogUtil2.d(TAG, "getWhiteNativeInfoToServer de json fail ");
            }
        }

        LogUtil2.d(TAG, "getWhiteNativeInfoToServer: " + result);

        LogUtil2.d(TAG, " getWhiteNativeInfos read local end");
        return responseData;
    }

    /**
     * Calls getRecommendApps, which makes a blocking request, so call this off the main thread.
     * Recommendations already in the app list or in the disabled list are dropped before the rest
     * are stored.
     */
    public static void removeInstalledRecommendApps(Context context) {
        List<GaltenorAppInfo> appInfos = AppRepository.getInstance(context).getAllApps();
        Map<String, GaltenorAppInfo> mAppInfoMap = new HashMap<>();
        if (appInfos != null && appInfos.size() > 0) {
            for (GaltenorAppInfo appInfo : appInfos) {
                mAppInfoMap.put(appInfo.getAppPackageName(), appInfo);
            }
        }

        List<AppNativeImportWhiteGame> whiteGames = AppRepository.getInstance(context).getDisabledImportWhiteGames();
        Map<String, AppNativeImportWhiteGame> disAbledGamesMap = new HashMap<>();
        if (whiteGames.size() > 0) {
            for (AppNativeImportWhiteGame disAbledGame : whiteGames) {
                disAbledGamesMap.put(disAbledGame.packageName, disAbledGame);
            }
        }

        List<AppNativeImportWhiteGame> recommendApps = getRecommendApps(context);
        if (recommendApps.size() > 0) {
            Iterator<AppNativeImportWhiteGame> iterator = recommendApps.iterator();

            if (mAppInfoMap.size() > 0 || disAbledGamesMap.size() > 0) {
                while (iterator.hasNext()) {
                    AppNativeImportWhiteGame appNativeImportWhiteGame = iterator.next();
                    if (appNativeImportWhiteGame != null && !StringUtils.isEmpty(appNativeImportWhiteGame.packageName)) {
                        if (mAppInfoMap.containsKey(appNativeImportWhiteGame.packageName)) {
                            iterator.remove();
                        } else {
                            if (disAbledGamesMap.containsKey(appNativeImportWhiteGame.packageName)) {
                                iterator.remove();
                            }
                        }
                    } else {
                        if (appNativeImportWhiteGame != null && StringUtils.isEmpty(appNativeImportWhiteGame.packageName)) {
                            iterator.remove();
                        }
                    }
                }
            }

            if (recommendApps.size() > 0) {
                ArrayList<AppNativeImportWhiteGame> importWhiteGames = new ArrayList<>(recommendApps);
                AppRepository.getInstance(context).addImportWhiteGames(importWhiteGames);
            }
        }
    }

    /**
     * Returns an empty list, never null, when the request cannot be built, sent or answered.
     */
    public static List<AppNativeImportWhiteGame> getRecommendApps(Context context) {
        LogUtil2.d(TAG, "get recommend apps in set up zone");
        ResponseCallExecutor<List<AppInfo>> executor =
                new ResponseCallExecutor<>(context);
        RequestData requestData = null;
        List<AppNativeImportWhiteGame> whiteGames = new ArrayList<>();
        try {
            JSONObject obj = RequestParams.create(context);
            obj.put("user_native_list", GSUtil.getNativeAppList(context));
            obj.put("pkgname", GSUtil.getNonMarketAppList(context));
            obj.put("tx_network", ReportCodes.getDeviceTypeCode(context));
            obj.put("ua", WebSettings.getDefaultUserAgent(context));
            obj.put("tx_device", ReportCodes.getScreenSizeCode(context));
            obj.put("tx_carrier", ReportCodes.getCarrierCode(context));

            // The JSON object goes through Gson into RequestData. If any step throws, an empty
            // RequestData is sent instead.
            requestData = new Gson().fromJson(obj.toString(), new TypeToken<RequestData>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d(TAG, String.format("UpdateManager/getWePlayData:thread(%s)", Thread.currentThread().getName()));
        }
        if (requestData == null) {
            requestData = new RequestData();
        }
        try {
            executor.setCall(ApiManager.getInstance().createPassportApi(context, 15000L,
                    15000L, "https://api.gamehub.example/").getKeyRecommendApps(requestData));
        } catch (Error e) {
            e.printStackTrace();
        }
        ResponseData<List<AppInfo>> apps = null;
        try {
            apps = executor.execute2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (apps != null) {
            List<AppInfo> appInfoList = apps.data;
            // A "success" msg triggers syncAppRecords even when the list is null or empty.
            boolean backUpData = "success".equals(apps.msg);
            if (appInfoList != null && appInfoList.size() > 0) {
                for (AppInfo appInfo : appInfoList) {
                    whiteGames.add(toWhiteGame(appInfo));
                }
            }

            if (backUpData) {
                syncAppRecords(context,appInfoList);
            }
        }
        return whiteGames;
    }

    /**
     * 按服务器返回的应用列表同步本地的推荐应用与删除记录
     */
    private static void syncAppRecords(final Context context, final List<AppInfo> list) {
        // The first pass marks deleted-app records whose package is also an enabled import white
        // game as recommended. It runs only when both lists are non-empty, and it runs before the
        // pruning below.
        final List<AppNativeImportWhiteGame> appNativeImportWhiteGames = AppRepository.getInstance(context).getEnabledImportWhiteGames();
        final List<DeleteAppInfo> deleteAppInfos = AppRepository.getInstance(context).getDeletedApps();
        if (deleteAppInfos != null && deleteAppInfos.size() > 0 && appNativeImportWhiteGames != null && appNativeImportWhiteGames.size() > 0) {
            Map<String, DeleteAppInfo> map = new HashMap<>();
            for (DeleteAppInfo info : deleteAppInfos) {
                // If two deleted records share a package name, only the last one is marked and
                // saved.
                map.put(info.packageName, info);
            }
            for (AppNativeImportWhiteGame game : appNativeImportWhiteGames) {
                if (map.containsKey(game.packageName)) {
                    DeleteAppInfo info = map.get(game.packageName);
                    if (info != null) {
                        info.isRecommendApp = true;
                        AppRepository.getInstance(context).saveDeletedApp(info);
                    }
                }
            }
        }

        // 移除不在服务器列表中的记录
        final List<DeleteAppInfo> deleteAppInfos2 = AppRepository.getInstance(context).getDeletedAppsFiltered();
        // A null or empty server list clears every filtered deleted record and every enabled
        // import white game read at the top.
        if (list == null || list.size() == 0) {
            if (deleteAppInfos2 != null && deleteAppInfos2.size() > 0) {
                for (DeleteAppInfo info : deleteAppInfos2) {
                    AppRepository.getInstance(context).removeDeletedApp(info.packageName);
                }
            }
            if (appNativeImportWhiteGames != null && appNativeImportWhiteGames.size() > 0) {
                for (AppNativeImportWhiteGame game : appNativeImportWhiteGames) {
                    AppRepository.getInstance(context).removeImportWhiteGame(game.packageName);
                }
            }
        } else {
            // Only membership is checked, so duplicate package names from the server are harmless;
            // the last one wins.
            Map<String, AppInfo> map = new HashMap<>();
            for (AppInfo info : list) {
                map.put(info.packageName, info);
            }

            if (deleteAppInfos2 != null && deleteAppInfos2.size() > 0) {
                for (DeleteAppInfo info : deleteAppInfos2) {
                    if (!map.containsKey(info.packageName)) {
                        AppRepository.getInstance(context).removeDeletedApp(info.packageName);
                    }
                }
            }
            if (appNativeImportWhiteGames != null && appNativeImportWhiteGames.size() > 0) {
                for (AppNativeImportWhiteGame game : appNativeImportWhiteGames) {
                    if (!map.containsKey(game.packageName)) {
                        AppRepository.getInstance(context).removeImportWhiteGame(game.packageName);
                    }
                }
            }
        }
    }

    /**
     * Builds a white-game record from a server entry. is_White is always 1 and isRecommendApp is
     * always true, whatever the input holds.
     */
    public static AppNativeImportWhiteGame toNativeImportWhiteGame(AppInfo appInfo) {
        AppNativeImportWhiteGame game = new AppNativeImportWhiteGame();
        game.packageName = appInfo.packageName;
        game.app_Name = appInfo.name;
        game.is_White = 1;
        game.icon_Path = appInfo.icon;
        game.apkFrom = appInfo.apkFrom;
        game.buttonStatus = appInfo.buttonStatus;
        game.buttonText = appInfo.buttonText;
        if (!TextUtils.isEmpty(appInfo.lowgms)) {
            game.lowgms = Integer.parseInt(appInfo.lowgms);
        }
        if (!TextUtils.isEmpty(appInfo.size)) {
            // A size that is not a valid long is logged and leaves size at its default.
            try{game.size = Long.parseLong(appInfo.size);} catch (Exception e) {
                LogUtil.d("GSUtil", "NumberFormatException:"+e.getMessage());
            }
        }
        game.isRecommendApp = true;
        game.market_install_local = appInfo.market_install_local;
        game.isShow = appInfo.isShow;
        // Price defaults to 0, so a missing or unparsable price counts as free. Example: "0.00"
        // parses to 0 and is free; "1.99" is not.
        float price = 0;
        try {
            if (!TextUtils.isEmpty(appInfo.price)) {
                price = Float.parseFloat(appInfo.price);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        game.free = price == 0 ? true : false;
        game.hasThirdDomin = appInfo.hasThirdDomin;
        game.downloadButtonVisible = appInfo.downloadButtonVisible;
        game.subscribe = appInfo.subscribe;
        game.datafinder_game_id = appInfo.datafinder_game_id;
        game.appUpdateTime = appInfo.appUpdateTime;
        game.serverVc = appInfo.apk_update_version;
        game.maxShowTimes = appInfo.maxShowTimes;
        game.seat = appInfo.seat;
        // ykyRecommendInfo is set only when present; otherwise the record's default is kept.
        if(appInfo.ykyRecommendInfo!=null){
            game.setYkyRecommendInfo(AppRepository.copyParcelable(appInfo.ykyRecommendInfo));
        }
		game.siyuInfo=appInfo.siyuInfo;
        return game;
    }

    /**
     * 判断应用是否处于前台：反射调用 KXQPApplication 的方法
     */
    public static boolean isAppVisible() {
        // Gives true only when the running Application's class is exactly KXQPApplication (a
        // subclass does not match) and the reflected call returns a Boolean. Any failure,
        // including the NullPointerException from getCurrentApplication, gives false.
        Application application = null;
        try {
            application = getCurrentApplication();
            Class<?> aClass = Class.forName("com.galtenor.kxqp.KXQPApplication");

            LogUtil.d("GSUtil", String.format("BaseDialogFragment/getFragmentManagerByReflect:thread(%s)  application = %s", Thread.currentThread(), application.getClass().getSimpleName()));
            if (application.getClass() == aClass) {
                LogUtil.d("GSUtil", "isAppVisible isVisible 0");
                Method isApplicationInForeground = aClass.getDeclaredMethod("isApplicationInForeground");
                Object invoke = isApplicationInForeground.invoke(application);
                LogUtil.d("GSUtil", "isAppVisible isVisible 0");
                if(invoke instanceof Boolean) {
                    LogUtil.d("GSUtil", "isAppVisible isVisible:"+invoke);
                    return (boolean)invoke;
                }
            }
        } catch (Exception e) {
            LogUtil.d("GSUtil", "isAppVisible exception");
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取当前进程应用实例：反射方案才取
     */
    public static Application getCurrentApplication() {
        // This reads the current Application through the hidden ActivityThread class by
        // reflection. It never returns null: it throws NullPointerException when no application is
        // attached yet or reflection fails, so callers must catch it.
        try {
            Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Object app2 = activityThreadClass.getMethod("getApplication").invoke(activityThread);
            if (app2 == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app2;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }


    public static void startInstallLocalActivity(final Context context, final String pkg) {
        LogUtil.d("GSUtil", "startInstallLocalActivity: pkg = " + pkg);
        // Runs on the IO pool because it queries the repository and the server synchronously. The
        // activity is then started from that background thread with the given context.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("GSUtil", "startInstallLocalActivity:1 pkg = " + pkg);
                GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                boolean isNativeVpnPackage = NativeVpnHelper.isNativeVpnPackage(pkg);
                // Only packages unknown to the repository, with no plugin index, and not native
                // VPN packages are considered.
                if (galtenorAppInfo == null && PluginUtil.getPluginIndex(pkg) == -1 && !isNativeVpnPackage) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        // A null result means the package is not installed on the host, and
                        // nothing happens.
                        PackageInfo info = PackageManagerHelper.getInstance(context).getNativePackageInfo(pkg, 0);
                        if (info != null) {
                            LogUtil.d("GSUtil", "startInstallLocalActivity:pkgInfo != null pkg" + pkg);
                            CharSequence name = info.applicationInfo.loadLabel(pm);
                            // 判断是否在白名单中，是则跳转
                            List<String> pkgList = new ArrayList<>();
                            pkgList.add(pkg);
                            ResponseData<List<WhiteNativeInfo>> responseData = getWhiteNativeInfoFromServer(context, pkgList);
                            // Exactly one entry must come back and it must name the requested
                            // package. Any other count or a different name shows nothing.
                            if (responseData.code == 0 && responseData.data.size() == 1) {
                                WhiteNativeInfo whiteNativeInfo = responseData.data.get(0);
                                LogUtil.d("GSUtil", "startInstallLocalActivity whiteNativeInfo:" + whiteNativeInfo);
                                if (whiteNativeInfo != null && TextUtils.equals(pkg, whiteNativeInfo.getPkgName())) {
                                    InstallLocalActivity.startSelf(context, name.toString(), pkg);
                                }
                            }
                        } else {
                            LogUtil.d("GSUtil", "startInstallLocalActivity:1 pkgInfo == null " + pkg);
                        }
                    } catch (Exception e) {
                        LogUtil.d("GSUtil", "startInstallLocalActivity:Exception pkg:" + pkg);
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 判断是否需要显示后台弹悬浮窗权限
     */
    public static boolean needsBackgroundViewPermission(Context context) {
        // The manufacturer is matched case-insensitively against the two listed names. For those
        // devices this returns true until the stored switch becomes true; for all others it is
        // always false.
        String manufacturer = Build.MANUFACTURER;
        if (!StringUtils.isEmpty(manufacturer)) {
            manufacturer = manufacturer.toLowerCase();
            if (manufacturer.equals("vivo") || manufacturer.equals("xiaomi")) {
                boolean backgroundFlowPermission = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("key_background_show_view_permission_switch", false);
                return !backgroundFlowPermission;
            }
        }
        return false;
    }

    /**
     * Each package is disabled only if the repository knows it; unknown ones are skipped without
     * error.
     */
    public static void disableGpAndGpGame(Context context) {
        LogUtil.d("GSUtil", "disableGpAndGpGame: enter");
        GaltenorAppInfo galtenorAppInfo_GP = AppRepository.getInstance(context).getAppByPackage("com.android.vending");
        GaltenorAppInfo galtenorAppInfo_GP_GAME = AppRepository.getInstance(context).getAppByPackage("com.google.android.play.games");
        if (galtenorAppInfo_GP != null) {
            LogUtil.d("GSUtil", "disableGpAndGpGame: galtenorAppInfo_GP:" + galtenorAppInfo_GP);
            ProcessManager.getInstance().disableApp(galtenorAppInfo_GP.getAppPackageName());
        }
        if (galtenorAppInfo_GP_GAME != null) {
            LogUtil.d("GSUtil", "disableGpAndGpGame: galtenorAppInfo_GP_GAME:" + galtenorAppInfo_GP_GAME);
            ProcessManager.getInstance().disableApp(galtenorAppInfo_GP_GAME.getAppPackageName());
        }
    }

    /**
     * Each package is enabled only if the repository knows it.
     */
    public static void enableGpAndGpGame(Context context) {
        LogUtil.d("GSUtil", "enableGpAndGpGame: enter");
        GaltenorAppInfo galtenorAppInfo_GP = AppRepository.getInstance(context).getAppByPackage("com.android.vending");
        GaltenorAppInfo galtenorAppInfo_GP_GAME = AppRepository.getInstance(context).getAppByPackage("com.google.android.play.games");
        if (galtenorAppInfo_GP != null) {
            LogUtil.d("GSUtil", "enableGpAndGpGame: galtenorAppInfo_GP:" + galtenorAppInfo_GP);
            ProcessManager.getInstance().enableProxy(galtenorAppInfo_GP.getAppPackageName());
        }
        if (galtenorAppInfo_GP_GAME != null) {
            LogUtil.d("GSUtil", "enableGpAndGpGame: galtenorAppInfo_GP_GAME:" + galtenorAppInfo_GP_GAME);
            ProcessManager.getInstance().enableProxy(galtenorAppInfo_GP_GAME.getAppPackageName());
        }
    }

    /**
     * Each package is killed only when the repository knows it, it is running, and either force is
     * set or the requested mode differs from the current one. The current mode is "not disabled".
     * Example: speed=true on a disabled package gives isSpeed=false, a mismatch, so it is killed.
     * speed=true on an enabled one is left alone unless force is set.
     */
    public static void killGpAndGpGame(Context context, boolean force, boolean speed) {
        try {
            LogUtil.d("GSUtil", "killGpAndGpGame:enter" + " force:" + force + " speed:" + speed);
            GaltenorAppInfo gpAppInfo = AppRepository.getInstance(context).getAppByPackage("com.android.vending");
            GaltenorAppInfo gpAppGameInfo = AppRepository.getInstance(context).getAppByPackage("com.google.android.play.games");
            GameLibManager gameLibManager = GameLibManager.getInstance();
            boolean gp_run = PlatSdk.getInstance().isProcessRunning("com.android.vending");
            boolean isSpeedGP = !ProcessManager.getInstance().isAppDisabled("com.android.vending");
            LogUtil.d("GSUtil", "killGpAndGpGame: gp_run:" + gp_run + " isSpeedGP:" + isSpeedGP + " speed:" + speed);
            if (gpAppInfo != null && gp_run) {
                if (speed != isSpeedGP || force) {
                    LogUtil.d("GSUtil", "killGpAndGpGame: 1 gp_run:" + gp_run + " isSpeedGP:" + isSpeedGP + " speed:" + speed);
                    gameLibManager.killApp(0, "com.android.vending");
                }
            }


            boolean pg_run = PlatSdk.getInstance().isProcessRunning("com.google.android.play.games");
            boolean isSpeedPG = !ProcessManager.getInstance().isAppDisabled("com.google.android.play.games");
            LogUtil.d("GSUtil", "killGpAndGpGame: pg_run:" + pg_run + " isSpeedPG:" + isSpeedPG + " speed:" + speed);
            if (gpAppGameInfo != null && pg_run) {
                if (speed != isSpeedPG || force) {
                    LogUtil.d("GSUtil", "killGpAndGpGame: 1 pg_run:" + pg_run + " isSpeedPG:" + isSpeedPG + " speed:" + speed);
                    gameLibManager.killApp(0, "com.google.android.play.games");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("GSUtil", "killGpAndGpGame:" + e.toString());
        }
    }

    /**
     * Kills only when the repository knows the package and it is running, in user 0. Failures are
     * logged and dropped.
     */
    public static void killGp(Context context) {
        try {
            LogUtil.d("GSUtil", "killGp:enter ");
            GaltenorAppInfo gpAppInfo = AppRepository.getInstance(context).getAppByPackage("com.android.vending");
            GameLibManager gameLibManager = GameLibManager.getInstance();
            boolean gp_run = PlatSdk.getInstance().isProcessRunning("com.android.vending");
            LogUtil.d("GSUtil", "killGp: gp_run:" + gp_run);
            if (gpAppInfo != null && gp_run) {
                LogUtil.d("GSUtil", "killGp: 1 gp_run:" + gp_run);
                gameLibManager.killApp(0, "com.android.vending");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("GSUtil", "killGp:" + e.toString());
        }
    }

    /**
     * Order matters: killGpAndGpGame decides "speed" by whether each package is currently
     * disabled. Killing before enableGpAndGpGame means a running instance that is still disabled
     * counts as mismatched and is killed. If the two calls were swapped, nothing would be killed
     * here.
     */
    public static void notSpeedToSpeedKillGpAndPlayGame(Context context) {
        LogUtil.d("GSUtil", String.format("GSUtil/notSpeedToSppedKillGpAndPlayGame:thread(%s)", Thread.currentThread().getName()));
        PluginUtil.setPluginIntercept(context,true);
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean("gp_and_gpgame_due_disconnection", false);
        killGpAndGpGame(context, false, true);
        enableGpAndGpGame(context);
    }

    public static void whenSpeedStartGpOrPG(Context context, String pkg) {
        LogUtil.d("GSUtil", "whenSpeedStartGpOrPG enter");
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean("gp_and_gpgame_due_disconnection", true);
        PluginUtil.setPluginIntercept(context,false);
        LogUtil.d("GSUtil", "whenSpeedStartGpOrPG startAppGame " + " pkg: " + pkg + " disconnect:" + SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false));
        // With force=true both running packages are killed whatever their state, and only then
        // disabled. The flag set above records that this path did the disabling;
        // whenSpeedStartAppActionGpOrPG reads it.
        killGpAndGpGame(context, true, false);
        disableGpAndGpGame(context);
    }

    public static void whenSpeedStartAppActionGpOrPG(Context context, String pkg) {
        LogUtil.d("GSUtil", "whenSpeedStartAppActionGpOrPG enter");
        PluginUtil.setPluginIntercept(context,true);
        boolean gp_and_play_game_due_dis = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("gp_and_gpgame_due_disconnection", false);
        boolean vpn_switch = SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").getBoolean("sp_common_disposable_key_global_has_vpn_proxy", false);
        LogUtil.d("GSUtil", "whenSpeedStartAppActionGpOrPG startAppGame " + " other pkg: " + pkg + " gp_and_play_game_due_dis:" + gp_and_play_game_due_dis + " vpn_switch:" + vpn_switch);
        // Auto-connect is turned on and a kill is attempted only when no global VPN proxy is set
        // and the last disable came from whenSpeedStartGpOrPG. Enabling always runs, and the flag
        // is cleared last so the next call starts fresh.
        if (!vpn_switch && gp_and_play_game_due_dis) {
            SharedPrefsHelper.open(context, "sp_proxy_delay_config").putBoolean("auto_connect_optimal_proxy_v2", true);
        }
        if (!vpn_switch && gp_and_play_game_due_dis) {
            killGpAndGpGame(context.getApplicationContext(), false, true);
        }
        enableGpAndGpGame(context.getApplicationContext());
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean("gp_and_gpgame_due_disconnection", false);

    }

    public static Intent getInstallActivityIntent(String pkg) {
        return InstallActivity.createIntent(pkg);
    }


    /**
     * Builds a one-package signature map and requests attributes for that package. The combined
     * result is handed to JsonUtil.parseGameTypeNativeInstall together with the map.
     */
    public static void reportGameAttributes(Context context, String pkg) {
        LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType enter 0");
        JSONArray pkgInfo = new JSONArray();
        String apkInstalledPath = GameUtil.getIntance().getInstalledApkPathCompat(context, pkg);
        Map<String, String> signProcessMap = new HashMap<>();
        try {
            JSONObject object = new JSONObject();
            String sign = PluginUtil.getSignStr(context, apkInstalledPath, pkg);
            // The signature string is hashed to hex before being stored. If any step throws,
            // signProcessMap and pkgInfo stay empty, but the attribute request still goes ahead.
            sign = StringUtils.digestHex(sign);
            object.put("lib", pkg);
            object.put("sign", sign);
            signProcessMap.put(pkg, sign);
            LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType pkg:" + pkg + " object:" + object.toString());
            pkgInfo.put(object);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType error pkg:" + pkg);
        }
        LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType pkgInfo:" + pkgInfo.toString());
        String result = null;
        GaltenorAppInfo galtenorAppInfo = null;
        // An empty pkg skips the repository lookup, so the request is built from an empty list.
        if(!TextUtils.isEmpty(pkg)) {
            galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        }
        List<GaltenorAppInfo> list = new ArrayList<>();
        if (galtenorAppInfo != null) {
            list.add(galtenorAppInfo);
        }
        GameAttrsRequest request = GameAttrsRequest.Factory.create(context, list);
        GameAttrsResponse response = GameAttributesHelper.getInstance().getGameAttributes2(context, request);
        List<GameAttrsResponse.PkgsBean> pkgs = response.getPkgs();
        JSONObject object = new JSONObject();
        GameAttrsResponse.PkgsBean bean = null;
        // Only the first returned bean is used; any further ones are ignored.
        if (pkgs.size() > 0) {
            bean = pkgs.get(0);
        }
        if (bean != null) {
            LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType pkg:" + pkg + ", pkgBean=" + bean.toString());
            try {
                object.put("gametype", bean.getGametype());
                object.put("attr", bean.getAttr());
                object.put("attr2", bean.getAttr2());
                object.put("vmType", bean.getVmType());
                object.put("incompatible", bean.getIncompatible());
                object.put("isremind", bean.getIsremind());
                object.put("virtualOrder", bean.getVirtualOrder());
                object.put("is_guide_otherpkg", bean.getIs_guide_otherpkg());
                if(!TextUtils.isEmpty(bean.getRecheck())){
                    object.put("recheck", bean.getRecheck());
                }
                JSONObject jsonObject_data = new JSONObject();
                // Resulting shape: {"game":{"<pkg>":{"gametype":...,"attr":...}}}.
                jsonObject_data.put(pkg, object);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("game", jsonObject_data);
                result = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        List<String> pkgList = new ArrayList<>();
        pkgList.add(pkg);
        LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType pkg:" + pkg + ",result:" + result);
        // Nothing is parsed when no bean came back or building the JSON failed.
        if (!TextUtils.isEmpty(result)) {
            JsonUtil.parseGameTypeNativeInstall(result, pkgList, context, signProcessMap);
        } else {
            LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType result is null pkgInfo:" + pkgInfo.toString());
        }

    }

    /**
     * Any failure, such as no activity handling the URI, is logged and dropped; the caller gets no
     * signal.
     */
    public static void openUrlInBrowser(Context context, String url) {
        try {
            LogUtil.d("GSUtil", "sendBrowser url:" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.d("GSUtil", "sendBrowser error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 设置社交软件不能外部启动外部程序
     * @param context
     */
    public static void forbidSocialAppExternalStart(final Context context) {
        // Runs serially on the IO pool. Each installed app gets the five "__EXTERNAL__:" entries
        // merged into its forbidden list. Any of the five packages not found in the virtual-space
        // list is then stopped if package info exists for it.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                // 尚未在虚拟空间中出现的社交应用
                Map<String, String> forbidPkgMap = new HashMap<>();
                forbidPkgMap.put("com.android.chrome", "com.android.chrome");
                forbidPkgMap.put("com.facebook.katana", "com.facebook.katana");
                forbidPkgMap.put("com.facebook.lite", "com.facebook.lite");
                forbidPkgMap.put("com.facebook.orca", "com.facebook.orca");
                forbidPkgMap.put("com.twitter.android", "com.twitter.android");
                GameLibManager gameLibManager = GameLibManager.getInstance();
                List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
                String[] forbidExternal = null;
                // With no apps, forbidExternal stays null, no rules are written, and all five
                // packages go on to the stop check.
                if (allApps != null && allApps.size() > 0) {
                    forbidExternal = new String[5];
                    // These five must match the keys of forbidPkgMap above. Each is the
                    // "__EXTERNAL__:" prefix followed by a package name.
                    forbidExternal[0] = "__EXTERNAL__:com.twitter.android";
                    forbidExternal[1] = "__EXTERNAL__:com.facebook.katana";
                    forbidExternal[2] = "__EXTERNAL__:com.facebook.lite";
                    forbidExternal[3] = "__EXTERNAL__:com.facebook.orca";
                    forbidExternal[4] = "__EXTERNAL__:com.android.chrome";
                    for (GaltenorAppInfo galtenorAppInfo : allApps) {
                        String packageName = galtenorAppInfo.getAppPackageName();
                        boolean nativeVpnPackage = NativeVpnHelper.isNativeVpnPackage(packageName);
                        // Only installed apps that are not native VPN packages, plugins or
                        // assisted packages get the rule.
                        if (galtenorAppInfo.isApkInstalled()
                                && !nativeVpnPackage && PluginUtil.getPluginIndex(packageName) == -1
                                && !PluginUtil.isAssistedPackage(packageName)) {
                            LogUtil.d("GSUtil", "setForbidSocialSoftwareExternalStart set forbid pkg:" + packageName);
                            setForbidExternalStart(gameLibManager, packageName, forbidExternal, true, "GSUtil");
                        }
                        // Removal happens for every app in the list, installed or not, so such
                        // packages are never stopped below.
                        if (forbidPkgMap.containsKey(packageName)) {
                            forbidPkgMap.remove(packageName);
                        }
                    }
                }
                for (Map.Entry<String, String> stringStringEntry : forbidPkgMap.entrySet()) {
                    LogUtil.d("GSUtil", "setForbidSocialSoftwareExternalStart pkg" + stringStringEntry.getKey());
                    // User 0; the stop runs only when package info is found.
                    PackageInfo gInfo = gameLibManager.getPackageInfo(0, stringStringEntry.getKey(), 0);
                    LogUtil.d("GSUtil", "setForbidSocialSoftwareExternalStart pkg" + stringStringEntry.getKey() + " info:" + gInfo);
                    if (gInfo != null) {
                        PlatSdk.getInstance().stopApp(context, stringStringEntry.getKey(), 0);
                    }
                }
            }
        });
    }

    /**
     * isAdd chooses compareStringArrays, otherwise diffStringArrays. The list is written back only
     * when the result reports a change, after passing through removeChromePackage.
     */
    public static void setForbidExternalStart(GameLibManager gameLibManager, String
            gameApkSrc, String[] forbidExternal, boolean isAdd, String logTag) {
        LogUtil.d(logTag, "setForbidExternalStart pkg" + gameApkSrc + " isAdd:" + isAdd);

        String[] externalSet = gameLibManager.getForbiddenExternalStarts(0, gameApkSrc);
        VMExternalArrayResult vmExternalArray;
        if (isAdd) {
            vmExternalArray = compareStringArrays(externalSet, forbidExternal);
        } else {
            vmExternalArray = diffStringArrays(externalSet, forbidExternal);
        }
        if (vmExternalArray.toChange) {
            LogUtil.d(logTag, "setForbidExternalStart pkg" + gameApkSrc + " forbidPkgExternalSet:" + Arrays.toString(vmExternalArray.newArray) + " isAdd:" + isAdd);
            String[] strings = removeChromePackage(gameApkSrc, vmExternalArray.newArray, logTag);
            gameLibManager.setForbiddenExternalStarts(0, gameApkSrc, strings);
        }
    }

    private static final String PKG_LEAGUE_OF_LEGENDS_WILD_RIFT = "com.riotgames.league.wildrift";
    private static final String PKG_LEAGUE_OF_LEGENDS_WILD_RIFT_TW = "com.riotgames.league.wildrifttw";

    private static final String PKG_WEB_VIEW = "com.android.chrome";
    /**
     * 1000 * 60 * 60 * 6 = 21,600,000. This fits in int arithmetic before it is widened to long.
     */
    private static final long SIX_HOURS_MILLIS = 1000 * 60 * 60 * 6;

    private static Map<String, Long> timestampMap = new HashMap<>();

    /**
     * Only the two wild-rift package names are filtered; for any other target the same array
     * reference comes back. For those two targets, null entries are always dropped. An entry
     * ending in PKG_WEB_VIEW is dropped only when the current WebView package is exactly
     * PKG_WEB_VIEW. With a Chrome WebView, {"a", null, "x.com.android.chrome"} becomes {"a"}.
     */
    public static String[] removeChromePackage(String targetPackageName, String[] packageName, String tag) {
        LogUtil2.d(tag, "removeChrome pkg" + targetPackageName);
        // 仅对Lol手游：当前WebView为Chrome时，去掉以Chrome包名结尾的项，空项也一并去掉
        if (TextUtils.equals(targetPackageName, GSUtil.PKG_LEAGUE_OF_LEGENDS_WILD_RIFT)
            || TextUtils.equals(targetPackageName, GSUtil.PKG_LEAGUE_OF_LEGENDS_WILD_RIFT_TW)) {
            List<String> newString = new ArrayList<>();
            if (packageName != null && packageName.length > 0) {
                LogUtil2.d(tag, "removeChrome pkg" + targetPackageName + " saveArray:" + Arrays.toString(packageName));
                for (int i = 0; i < packageName.length; i++) {
                    if (packageName[i] != null && !packageName[i].endsWith(GSUtil.PKG_WEB_VIEW)) {
                        newString.add(packageName[i]);
                    } else if (packageName[i] != null && packageName[i].endsWith(GSUtil.PKG_WEB_VIEW)) {
                        // This is looked up again for every matching entry. A null result, for
                        // example below API 21, keeps the entry.
                        PackageInfo packageInfo = getWebViewPackageInfo();
                        if (packageInfo == null || !TextUtils.equals(packageInfo.packageName, GSUtil.PKG_WEB_VIEW)) {
                            // 当前WebView不是Chrome时保留该项
                            newString.add(packageName[i]);
                        }
                    }
                }
            }
            // If nothing survives filtering, the original array is returned unchanged, so this
            // method never produces a zero-length array from a non-empty one.
            if (!ListUtil.isEmpty(newString)) {
                String[] newArray = new String[newString.size()];
                for (int i = 0; i < newString.size(); i++) {
                    newArray[i] = newString.get(i);
                }
                packageName = newArray;
            }
            LogUtil2.d(tag, "removeChrome pkg" + targetPackageName + " newArry:" + Arrays.toString(packageName));
        }
        return packageName;
    }

    /**
     * 获取 webview 的 Package info
     */
    public static PackageInfo getWebViewPackageInfo() {
        PackageInfo packageInfo = null;
        // API 26+ has a public call. On API 21–25 the hidden static
        // WebViewFactory.getLoadedPackageInfo is invoked with a null receiver. Older versions, or
        // any reflection failure, yield null.
        if (Build.VERSION.SDK_INT >= 26) {
            packageInfo = WebView.getCurrentWebViewPackage();
        } else if (Build.VERSION.SDK_INT >= 21) {
            try {
                Method method = Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo");
                packageInfo = (PackageInfo) method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * 对比两个数组是否一致
     *
     * @param storeArray   现有的数组存储数据
     * @param backupArray 备份的数组存储数据
     * @return 对比结果
     */
    public static VMExternalArrayResult compareStringArrays(String[] storeArray, String[] backupArray) {
        boolean isStoreArrayEmpty = storeArray == null || storeArray.length == 0;
        boolean isBackUpArrayEmpty = backupArray == null || backupArray.length == 0;
        VMExternalArrayResult arrayResult = new VMExternalArrayResult();
        if (isStoreArrayEmpty && !isBackUpArrayEmpty) {
            // 情况一 : 现有数组为空、备份不为空，用备份覆盖
            arrayResult.newArray = backupArray;
            arrayResult.toChange = true;
        } else if (isStoreArrayEmpty && isBackUpArrayEmpty) {
            // 情况二 : 都是空数组，不需要改动
            arrayResult.toChange = false;
        } else if (!isStoreArrayEmpty && isBackUpArrayEmpty) {
            // 情况三 : 备份数据为空，保留现有数组，不需要改动
            arrayResult.newArray = storeArray;
            arrayResult.toChange = false;
        } else {
            //完全一致的话isSameArray 一直都是true
            boolean isSameArray = storeArray.length == backupArray.length;
            List<String> combineList = new ArrayList<>();
            HashMap<String, String> backupMap = new HashMap<>();
            for (String item : backupArray) {
                backupMap.put(item, item);
            }
            for (String item : storeArray) {
                if (backupMap.containsKey(item)) {
                    //如果最新数据中包含的包名，在备份数据里存在，那么从备份Map中删除
                    backupMap.remove(item);
                } else {
                    //只要里面有一个包名，不存在备份数据中，说明数据不一致
                    isSameArray = false;
                }
                //现有数据都加入合并列表
                combineList.add(item);
            }
            if (!isSameArray) {
                if (backupMap.size() > 0) {
                    //备份中剩余的包名也合并进来
                    for (Map.Entry<String, String> entry : backupMap.entrySet()) {
                        combineList.add(entry.getKey());
                    }
                }
                String[] newArray = new String[combineList.size()];
                int length = 0;
                for (String item : combineList) {
                    newArray[length++] = item;
                }
                //不一致时用合并结果更新数组
                arrayResult.newArray = newArray;
                arrayResult.toChange = true;
            } else {
                arrayResult.newArray = backupArray;
                arrayResult.toChange = false;
            }
        }
        return arrayResult;
    }

    /**
     * 找出现有数组中不在备份数组里的项
     *
     * @param storeArray  现有的数组存储数据
     * @param backupArray 备份的数组存储数据
     * @return 对比结果
     */
    public static VMExternalArrayResult diffStringArrays(String[] storeArray, String[] backupArray) {
        boolean isStoreArrayEmpty = storeArray == null || storeArray.length == 0;
        boolean isBackUpArrayEmpty = backupArray == null || backupArray.length == 0;

        VMExternalArrayResult arrayResult = new VMExternalArrayResult();
        // toChange is false only when store is empty and backup is not; every other branch sets it
        // true.
        if (isBackUpArrayEmpty) {
            // 情况一 : 备份数据为空，直接用备份覆盖
            arrayResult.newArray = backupArray;
            arrayResult.toChange = true;
        } else if (isStoreArrayEmpty) {
            // 情况二 : 现有数据为空，不需要改动
            arrayResult.newArray = storeArray;
            arrayResult.toChange = false;
        } else {
            List<String> diffList = new ArrayList<>();
            HashMap<String, String> backupMap = new HashMap<>();
            for (String item : backupArray) {
                backupMap.put(item, item);
            }
            for (String item : storeArray) {
                if (backupMap.containsKey(item)) {
                    //备份数据里已存在的包名跳过
                    continue;
                } else {
                    //不在备份数据中的包名加入差异列表
                    diffList.add(item);
                }
            }
            // With no store items missing from the backup, the stored array is replaced by an
            // empty one.
            if (diffList.size() == 0) {
                String[] newArray = new String[0];
                //没有差异时更新为空数组
                arrayResult.newArray = newArray;
                arrayResult.toChange = true;
            } else {
                String[] newArray = new String[diffList.size()];
                int length = 0;
                for (String item : diffList) {
                    newArray[length++] = item;
                }
                //有差异时使用差异数组
                arrayResult.newArray = newArray;
                arrayResult.toChange = true;
            }
        }
        return arrayResult;
    }


    /**
     * 初始化新数据隔离
     * <p>
     * 尚未启用新数据隔离且没有任何账户时，标记为支持新数据隔离
     */
    public static void initDataIsolation(Context context) {
        // Runs on an IO thread. The flag is only ever set to true here and never cleared. It is
        // set only when there is no account (null counts as none), so existing users with accounts
        // keep the old isolation.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, "intDataIsolation enter");
                SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                boolean isNewDataIsolation = prefsHelper.getBoolean("sp_key_support_new_data_isolation", false);
                LogUtil2.d(TAG, "intDataIsolation isNewDataIsolation:" + isNewDataIsolation);
                if (!isNewDataIsolation) {
                    List<AccountItem> accountItems = getAllAccounts();
                    if (accountItems == null || accountItems.size() <= 0) {
                        LogUtil2.d(TAG, "intDataIsolation 2 isNewDataIsolation:" + isNewDataIsolation);
                        prefsHelper.putBoolean2("sp_key_support_new_data_isolation", true);
                    }
                }
            }
        });
    }


    /**
     * 重新安装游戏：导入类型走导入流程，否则按apk路径安装
     *
     * @param info 游戏对象
     */
    public static void reinstallInfiniteFlight(Context context, GaltenorAppInfo info) {
        LogUtil2.e(TAG, "GSUtil/reinstallInfiniteflight enter appinfo" + info);
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                // info and info.gameType must be non-null; otherwise the exception is thrown on
                // the worker thread. Type "5" goes through the import flow and starts the app
                // afterwards.
                if (info.gameType.equals(String.valueOf(5))) {
                    LogUtil2.e(TAG, "GSUtil/reinstallInfiniteflight import install appinfo" + String.valueOf(info));
                    ImportParams importParams = new ImportParams();
                    importParams.setPkgs(info.getAppPackageName());
                    importParams.setStartApp(true);
                    importParams.setPosition(6);
                    InstallClient.create(context).addApps(importParams);
                } else {
                    LogUtil2.e(TAG, "GSUtil/reinstallInfiniteflight path install appinfo" + String.valueOf(info));
                    Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
                    intent.setComponent(new ComponentName(context, SmtServService.class));
                    Bundle bundle = new Bundle();
                    bundle.putString("pkg", info.getAppPackageName());
                    bundle.putString("apkPath", info.getPath());
                    bundle.putInt("installType", 1);
                    intent.putExtra("bundle", bundle);
                    // startService can throw, for example when background service starts are
                    // restricted on API 26+. The failure is only logged, so no install happens and
                    // the caller is not told.
                    try {
                        context.startService(intent);
                    } catch (Exception e) {
                        LogUtil2.e(TAG, "GSUtil/reinstallInfiniteflight run:" + e.toString());
                    }
                }
            }
        });

    }

    /**
     * 保存自动启动游戏的标识
     *
     * @param context Context
     * @param pkg
     * @param type    1为游戏助手需要自动启动，2为加速器界面需要自动启动
     */
    public static void saveStartGameFlag(Context context, String pkg, int type) {
        // Stored as "pkg;currentMillis", for example "com.a;123456". An empty pkg or a type other
        // than 1 or 2 stores nothing, and a new call replaces the previous flag of the same type.
        LogUtil2.e(TAG, "getStartGameAboutFlag pkg:" + pkg + " type:" + type);
        if (TextUtils.isEmpty(pkg)) {
            return;
        } else if (type == 1) {
            SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
            sharedPrefsHelper.putString3("sp_key_start_app_need_assistant", pkg + ";" + System.currentTimeMillis());
        } else if (type == 2) {
            SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
            sharedPrefsHelper.putString3("sp_key_start_app_need_accelerator", pkg + ";" + System.currentTimeMillis());
        }
    }

    /**
     * 获取需要自动启动的游戏信息
     *
     * @param context
     * @param type    1为游戏助手需要自动启动，2为加速器界面需要自动启动
     * @return 需要自动启动的游戏包名
     */
    public static String getStartGameFlag(Context context, int type) {
        String pkgInfo = null;
        String pkg = null;
        // Any type other than 1 or 2 reads nothing and returns null.
        if (type == 1) {
            SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
            pkgInfo = sharedPrefsHelper.getString("sp_key_start_app_need_assistant", "");
        } else if (type == 2) {
            SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
            pkgInfo = sharedPrefsHelper.getString("sp_key_start_app_need_accelerator", "");
        }
        LogUtil2.e(TAG, "getStartGameAboutFlag flag:" + pkgInfo);
        // The flag is one-shot. Any non-empty value is cleared after reading, whether it was
        // valid, expired or unparsable, so a second call returns null.
        if (!TextUtils.isEmpty(pkgInfo)) {
            String[] strings = pkgInfo.split(";");
            // The value must be exactly "pkg;millis". A package name containing ';' splits into
            // more than two parts and is rejected. A timestamp in the future gives a negative
            // delta, which still counts as within six hours.
            if (strings.length == 2 && !TextUtils.isEmpty(strings[0])) {
                String timeStr = strings[1];
                try {
                    long time = Long.parseLong(timeStr);
                    long deltaTime = System.currentTimeMillis() - time;
                    final long sixHourMillis = SIX_HOURS_MILLIS;
                    if (deltaTime <= sixHourMillis) {
                        pkg = strings[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (type == 1) {
                SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                sharedPrefsHelper.putString3("sp_key_start_app_need_assistant", "");
            } else if (type == 2) {
                SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                sharedPrefsHelper.putString3("sp_key_start_app_need_accelerator", "");
            }
        }
        return pkg;
    }

    public static void reportInstalledApp(Context context, String pkg) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(pkg);
                // Reports only packages the repository knows and marks as installed.
                if (info != null && info.isInstalled()) {
                    StatisticsManager2.getInstance().reportAppEvent(context, 3, pkg);
                }
            }
        });
    }

    /**
     * 获取banner游戏下载信息
     *
     * @param fromServerDownloadPkg
     * @return
     */
    public static WebDownBean getWebDownloadInfo(Context context, String fromServerDownloadPkg) {
        WebDownBean webDownBean = new WebDownBean();
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "global_config");
        String webConfig = sharedPrefsHelper.getString("sp_key_banner_bind_pkg", "");
        LogUtil2.d(TAG, "getWebDownloadInfo  pkg:" + fromServerDownloadPkg + " fixedConfig:" + webConfig);
        if (TextUtils.isEmpty(webConfig)) {
            return webDownBean;
        }
        // This is a read-and-consume. The pkg mapping is removed and the rest is written back, so
        // a second call for the same pkg gets an empty bannerId (optString returns "" for a
        // missing key). On unparsable JSON the stored value is left as is and an empty bean is
        // returned.
        try {
            JSONObject jsonObject = new JSONObject(webConfig);
            String bannerId = jsonObject.optString(fromServerDownloadPkg);
            webDownBean.bannerId = bannerId;
            webDownBean.fromServerDownloadPkg = fromServerDownloadPkg;
            LogUtil2.d(TAG, "getWebDownloadInfo webDownBean:" + webDownBean);
            jsonObject.remove(fromServerDownloadPkg);

            SharedPrefsHelper sharedPrefsHelper1 = SharedPrefsHelper.open(context, "global_config");
            sharedPrefsHelper1.putString3("sp_key_banner_bind_pkg", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return webDownBean;
    }

    /**
     * 保存下载成功的游戏bannerId
     *
     * @param pkg      下载成功的游戏
     * @param bannerId 绑定的游戏
     */
    public static void putWebDownloadInfo(Context context, String pkg, String bannerId) {
        LogUtil2.d(TAG, "putWebDownloadInfo pkg:" + pkg + " bannerId:" + bannerId);
        SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "global_config");
        String webConfig = prefsHelper.getString("sp_key_banner_bind_pkg", "");
        // An existing entry for the same pkg is overwritten. If the stored JSON can't be parsed,
        // the exception skips the write, so the new binding is lost and the old value stays.
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(webConfig)) {
                jsonObject = new JSONObject(webConfig);
                jsonObject.put(pkg, bannerId);
            } else {
                jsonObject.put(pkg, bannerId);
            }
            LogUtil2.d(TAG, "putWebDownloadInfo pkg:" + pkg + " bannerId:" + bannerId + " jsonObject:" + jsonObject.toString());
            SharedPrefsHelper prefsHelper1 = SharedPrefsHelper.open(context, "global_config");
            prefsHelper1.putString3("sp_key_banner_bind_pkg", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏下载上报
     */
    public static void reportBannerDownload(Context context, String pkg) {
        // Reading consumes the stored binding, so each download recorded by putWebDownloadInfo is
        // reported at most once.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                WebDownBean webDownBean = getWebDownloadInfo(context, pkg);
                if (!TextUtils.isEmpty(webDownBean.bannerId)) {
                    StatisticsManager2.getInstance().reportBannerEvent(context, 4, pkg, webDownBean.bannerId);
                }
            }
        });
    }

    /**
     * 检测代理节点可用性
     *
     * @param requestBean 请求参数
     */
    public static ProxyServerCheckResult checkProxyServer(Context context, ProxyServerCheckRequest requestBean) {
        // Blocking request with 15-second connect and read timeouts; call it off the main thread.
        ResponseCallExecutor<ProxyServerCheckResult> callExecutor = new ResponseCallExecutor(context);
        callExecutor.setCall(ApiManager.getInstance().createPassportApi(context,
                15 * 1000L, 15 * 1000L,
                "https://api.gameapp.example/")
                .checkProxyServer(requestBean));
        ResponseData data = callExecutor.execute2();
        LogUtil2.d(TAG, "checkProxyServer response:" + data);
        return (ProxyServerCheckResult) data.data;
    }

    /**
     * 请求地区节点列表
     */
    public static ProxyServerRegionNodesResult getRegionNodeList(Context context, boolean isVip, String aChannel) {
        String channel = aChannel;
        // Only the part before the first underscore is sent: "abc_12" becomes "abc". aChannel must
        // be non-null.
        if (channel.contains("_")) {
            String[] channelInfo = channel.split("_");
            channel = channelInfo[0];
        }
        Response<ProxyServerRegionNodesResult> response;

        // Sent as 1 for VIP and 0 otherwise.
        int isVipFlag = 0;
        if (isVip) {
            isVipFlag = 1;
        } else {
            isVipFlag = 0;
        }

        // Synchronous network call; it must not run on the main thread.
        response = (Response) ApiManager2.create(ServerApi.class).getAllocationProxy(isVipFlag, channel).toCall().execute();
        if (response == null) {
            Log.e(TAG, "getRegionNodeList response = null");
        } else {
            Log.e(TAG, "getRegionNodeList response code=" + response.code());
        }
        return response != null ? response.data() : null;
    }

    /**
     * 由vip_area得到普通区域
     */
    public static String getCommonAreaFromVip(String vipArea) {
        // "eu_1" becomes "eu_0". A bare "_1" leaves an empty prefix and returns null, as does any
        // value not ending in "_1".
        if (!TextUtils.isEmpty(vipArea) && vipArea.endsWith("_1")) {
            String onlyAreaStr = vipArea.substring(0, vipArea.lastIndexOf("_1"));
            LogUtil2.d(TAG, "fromVipAreaGetCommonArea onlyAreaStr:" + onlyAreaStr);
            if (!TextUtils.isEmpty(onlyAreaStr)) {
                String commonArea = onlyAreaStr + "_0";
                LogUtil2.d(TAG, "fromVipAreaGetCommonArea commonArea:" + commonArea);
                return commonArea;
            }
        }
        return null;
    }

    public static boolean isSyFriendsEnabled(Context context) {
        return SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_is_sy_friends", false);
    }

    /**
     * 获取朋友频道的小技巧配置
     *
     * @param gid
     * @return
     */
    public static WXconfig getWxConfig(Context context, String gid) {
        return requestWxConfig(context, gid, "");
    }

    public static WXconfig requestWxConfig(Context context, String gid, String version) {
        WXconfig wxconfig = null;
        try {
            // When the A/B switch disables this, null is returned without a request. Any exception
            // also yields null.
            if (AbTestConfig.isWxConfigDisabled()) {
                return null;
            }
            Response<NewWxConfig> response = (Response) ApiManager2.create(ServerApi.class).getWxGuideConfig(NewWxConfig.getRequestBody(gid)).toCall().execute();
            if (response != null && response.isSuccess() && response.data() != null) {
                wxconfig = response.data().findNewWxConfig(gid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wxconfig;
    }

    public static void setNativeVpnUnableStarted(Context context, String pkg, boolean unableStartedVpn) {
        SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "extractInfo");
        // The key is built per package, so each package keeps its own flag.
        prefsHelper.putBoolean2("sp_key_native_vpn_and_op_unable_started_" + pkg, unableStartedVpn);
    }

    public static boolean isBoughtGoogleAccountDown(Context context) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info");
        return sharedPrefsHelper.getBoolean("sp_key_bought_google_account_down", false);
    }

    public static boolean isActivityAlive(Context context) {
        // Any non-Activity context, such as an application or service, always gives false.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    public static boolean isGoogleAccountEntrance(Context context) {
        return SharedPrefsHelper.open(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
    }

    /**
     * 获取本地已安装应用的包名列表
     *
     * @param context {@link Context}
     * @return {@link JSONArray}
     */
    public static JSONArray getNativeAppList(Context context) {
        List<AppLocalInfo> appList = AppRepository.getInstance(context).getLocalApps();
        JSONArray nativeArray = new JSONArray();
        if (appList != null) {
            for (AppLocalInfo info : appList) {
                // A null app list gives an empty array rather than null.
                nativeArray.put(info.packageName);
            }
        }
        LogUtil2.d(TAG, "getNativeAppList/nativeArray: " + nativeArray);
        return nativeArray;
    }

    /**
     * 获取所有的非市场安装应用列表
     *
     * @param context {@link Context}
     * @return {@link JSONArray}
     */
    public static JSONArray getNonMarketAppList(Context context) {
        JSONArray packages = new JSONArray();
        List<GaltenorAppInfo> info = AppRepository.getInstance(context).getAllApps();
        if (info != null && info.size() > 0) {
            for (GaltenorAppInfo temp : info) {
                boolean vpnAndOpPackage = NativeVpnHelper.isNativeVpnPackage(temp.getAppPackageName());
                // A package is left out if it is an assisted package, has a plugin index, is a
                // native VPN package, or was installed from the market locally
                // (market_install_local == 1).
                if (!PluginUtil.isAssistedPackage(temp.getAppPackageName())
                        && PluginUtil.getPluginIndex(temp.getAppPackageName()) == -1
                        && (!vpnAndOpPackage) && temp.market_install_local != 1) {
                    packages.put(temp.getAppPackageName());
                }
            }
        }
        return packages;
    }

    /**
     * 刷新代金券
     *
     * @param context ｜ Context
     */
    public static void refreshVoucherInfo(Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                fetchVoucherInfo(context);
            }
        });
    }

    public static CouponServerBean fetchVoucherInfo(Context context) {
        SwitchConfig switchConfig = SwitchConfig.getInstance(context);
        // With the switch off, cached voucher info is cleared and no request is made.
        if (!switchConfig.isSwitcherEnabled()) {
            SharedPrefsHelper.open(context, "sp_config").putString3("sp_key_voucher_info", "");
            return null;
        }
        try {
            ResponseCallExecutor<CouponServerBean> callExecutor = new ResponseCallExecutor(context);
            callExecutor.setCall(ApiManager.getInstance().createCustomApi(context,
                    15 * 1000L, 15 * 1000L,
                    "https://api.gameapp.example/")
                    .getCouponList());
            ResponseData data = callExecutor.execute2();
            LogUtil2.d(TAG, "run: getVoucherInfo::" + data);
            // Vouchers are saved only when code is 1 and the list is non-null, yet data.data is
            // returned whatever the code.
            if (data.code == 1 && data.data != null && ((CouponServerBean) data.data).couponBeans != null) {
                CouponUtil.saveVouchers(context, ((CouponServerBean) data.data).couponBeans, ((CouponServerBean) data.data).usableNum);
            }
            return (CouponServerBean) data.data;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "run: " + e.toString());
        }
        return null;
    }

    /**
     * 保存游戏内内弹购买谷歌账号活动的谷歌账号信息
     *
     * @param context    {@link Context}
     * @param ggAccBean 谷歌账号信息
     */
    public static void saveCouponsGoogleAccount(Context context, GGAccBean ggAccBean) {
        LogUtil2.d(TAG, String.format("saveCouponsGoogleAccount:thread(%s) (%s)", Thread.currentThread().getName(), ggAccBean));
        SharedPrefsHelper.open(context, "sp_config")
                .putString3("sp_key_game_inner_login_google_account_page_show_buy_google_info",
                        new Gson().toJson(ggAccBean));
    }

    /**
     * 获取游戏内内弹购买谷歌账号活动的谷歌账号信息
     *
     * @param context {@link Context}
     * @return
     */
    public static GGAccBean getCouponsGoogleAccount(Context context) {
        String ggAccBeanJson = SharedPrefsHelper.open(context, "sp_config")
                .getString("sp_key_game_inner_login_google_account_page_show_buy_google_info", "");
        LogUtil2.d(TAG, String.format("getCouponsGoogleAccount:thread(%s) (%S)", Thread.currentThread().getName(), ggAccBeanJson));
        if (!StringUtils.isEmpty(ggAccBeanJson)) {
            try {
                // Unparsable JSON is logged and gives null, the same result as nothing stored.
                return new Gson().fromJson(ggAccBeanJson.toString(), new TypeToken<GGAccBean>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.d(TAG, String.format("getCouponsGoogleAccount:thread(%s)", Thread.currentThread().getName()));
            }
        }
        return null;
    }

    /**
     * 保存购买谷歌账号活动的支付方式列表
     *
     * @param context   {@link Context}
     * @param payments 支付方式列表
     */
    public static void saveBuyGoogleAccountPayList(Context context, List<PaymentChannel> payments) {
        LogUtil2.d(TAG, String.format("saveBuyGoogleAccountSupportPayList:thread(%s) (%S)", Thread.currentThread().getName(), payments));
        SharedPrefsHelper.open(context, "sp_config")
                .putString3("sp_key_buy_google_account_pay_channel",
                new Gson().toJson(payments));
    }

    /**
     * 获取购买谷歌账号活动的支付方式列表
     *
     * @param context {@link Context}
     * @return
     */
    public static List<PaymentChannel> getBuyGoogleAccountPayList(Context context) {
        String payListJson = SharedPrefsHelper.open(context, "sp_config")
                .getString("sp_key_buy_google_account_pay_channel", "");
        LogUtil2.d(TAG, String.format("getBuyGoogleAccountSupportPayList:thread(%s) (%S)", Thread.currentThread().getName(), payListJson));
        // Both an empty value and unparsable JSON return null rather than an empty list, so
        // callers must handle null.
        if (!StringUtils.isEmpty(payListJson)) {
            try {
                return new Gson().fromJson(payListJson, new TypeToken<List<PaymentChannel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.d(TAG, String.format("getBuyGoogleAccountSupportPayList:thread(%s)", Thread.currentThread().getName()));
            }
        }
        return null;
    }

    /**
     * Holds the package recorded by checkBackgroudGame as the foreground game, and may be null.
     * getForgroundGame returns it as it stands.
     */
    private static String cachedStatus;

    /**
     * 判断两个分包的pubg版本
     *
     * @param context
     * @param info
     * @return
     */
    public static boolean isInvalidImportSplitPubg(Context context,
            GaltenorAppInfo info) {
        boolean invalid = false;
        if (context == null || info == null) {
            return false;
        }

        // Only the five listed packages are inspected. Every other package returns false before
        // any file access.
        if (!TextUtils.equals(info.getAppPackageName(), "com.pubg.newstate")
                && !TextUtils.equals(info.getAppPackageName(), "com.square_enix.android_googleplay.ff7fsww")
                && !TextUtils.equals(info.getAppPackageName(), "com.square_enix.android_googleplay.ff7fsjp")
                && !TextUtils.equals(info.getAppPackageName(), "com.arm.game.alphaace")
                && !TextUtils.equals(info.getAppPackageName(), "com.dreamotion.ronin")) {
            return false;
        }

        LogUtil2.d(TAG, String.format("isInvalidImportSplitPubg:thread(%s), appInfo(%s)",
                Thread.currentThread().getName(), info));

        String path = info.getPath();
        String pkg = info.getAppPackageName();
        LogUtil2.d(TAG, "isInvalidImportSplitPubg: path = " + path);

        try {
            if (!TextUtils.isEmpty(path) && !path.contains(context.getPackageName())) {
                ApplicationInfo nativeInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(pkg, 0);
                boolean validSplit = false;
                String baseApkPath = null;

                if (null != nativeInfo) {
                    baseApkPath = nativeInfo.sourceDir;
                    validSplit = nativeInfo.splitSourceDirs != null && nativeInfo.splitSourceDirs.length > 0;
                }
                LogUtil2.d(TAG, "isInvalidImportSplitPubg:path = " + path + ", validSplit = " + validSplit + ", invalid = " + invalid);
                if (!validSplit && !TextUtils.isEmpty(baseApkPath)) {
                    ApkParser apkParser = null;
                    try {
                        apkParser = new ApkParser(new File(baseApkPath));
                        ApkMeta apkMeta = apkParser.getApkMeta();
                        LogUtil2.d(TAG, "isInvalidImportSplitPubg base isSplitRequired:" + (null != apkMeta ? apkMeta.isSplitRequired() : "null") + ", baseApkPath = " + baseApkPath);
                        if (apkMeta.isSplitRequired()) {
                            // 需要分包的apk，只有lib目录下存在文件时才有效
                            invalid = true;
                            String nativeLibDir = nativeInfo.nativeLibraryDir;
                            LogUtil2.d(TAG, "isInvalidImportSplitPubg:path = " + path + ", nativeLibDir = " + nativeLibDir);
                            if (!TextUtils.isEmpty(nativeLibDir)) {
                                File nativeLibDirFile = new File(nativeLibDir);
                                File[] files = nativeLibDirFile.listFiles();
                                if (null != files && files.length > 0) {
                                    for (File file : files) {
                                        if (null == file || !file.exists() || !file.isFile()) {
                                            continue;
                                        }
                                        // One regular file is enough to treat the native libraries
                                        // as present.
                                        invalid = false;
                                        break;
                                    }
                                } else {
                                    LogUtil2.d(TAG, "isInvalidImportSplitPubg:no native lib path = " + path + ", validSplit = " + validSplit + ", invalid = " + invalid);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IoUtil.close(apkParser);
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        Log.d(TAG, "isInvalidImportSplitPubg:final path = " + path + ", invalid = " + invalid);

        return invalid;
    }

    /**
    * Introduction:校验分包
    */
    public static boolean isInvalidSplitApk(Context context, GaltenorAppInfo info) {
        boolean invalid = false;
        if (context == null || info == null) {
            return invalid;
        }

        SwitchConfig switchConfig = SwitchConfig.getInstance(context);
        // With the switch off, every app is reported as valid without reading the APK.
        if (!switchConfig.loadGpPgDisplay()) {
            return false;
        }

        LogUtil2.d(TAG, String.format("isInvalidSplitApk:thread(%s), appInfo(%s)",
            Thread.currentThread().getName(), info));

        String path = info.getPath();
        String pkg = info.getAppPackageName();
        LogUtil2.d(TAG, "isInvalidSplitApk: path = " + path);
        try {
            // A path containing this app's own package name lies in its own storage, so it returns
            // false without any check.
            if (!TextUtils.isEmpty(path) && !path.contains(context.getPackageName())) { //本应用内的路径不需要判断
                ApplicationInfo nativeInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(pkg, 0);
                boolean validSplit = false;
                String baseApkPath = null;

                if (null != nativeInfo) {
                    baseApkPath = nativeInfo.sourceDir;
                    validSplit = nativeInfo.splitSourceDirs != null && nativeInfo.splitSourceDirs.length > 0;
                }
                LogUtil2.d(TAG, "isInvalidSplitApk:path = " + path + ", splitApk = " + validSplit + ", baseApkPath = "+ baseApkPath);
                // Only a base APK with no split directories is inspected. An installed split set,
                // or a missing native ApplicationInfo, leaves the result false.
                if (!validSplit) {
                    if (!TextUtils.isEmpty(baseApkPath)) { //apk没有分包，校验apk是否需要native库，若是则是无效apk
                        ApkParser apkParser = null;
                        try {
                            apkParser = new ApkParser(new File(baseApkPath));
                            ApkMeta appMeta = apkParser.getApkMeta();
                            LogUtil2.d(TAG, "isInvalidSplitApk base isSplitRequired:" + (null != appMeta ? appMeta.isSplitRequired() : "null")
                                    + ", baseApkPath = "+ baseApkPath);
                            // When the manifest requires splits, the result becomes true and is
                            // cleared only if the native library directory holds at least one
                            // regular file. Subdirectories and null entries do not count.
                            if (appMeta.isSplitRequired()) {
                                // 需要分包的apk，只有lib目录下存在文件时才有效
                                invalid = true;
                                String nativeLibDir = nativeInfo.nativeLibraryDir;
                                LogUtil2.d(TAG, "isInvalidSplitApk:path = " + path + ", nativeLibDir = " + nativeLibDir);
                                if (!TextUtils.isEmpty(nativeLibDir)) {
                                    File nativeLibDirFile = new File(nativeLibDir);
                                    File[] files = nativeLibDirFile.listFiles();
                                    if (null != files && files.length > 0) {
                                        for (File file : files) {
                                            if (null == file || !file.exists() || !file.isFile()) {
                                                continue;
                                            }
                                            invalid = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            IoUtil.close(apkParser);
                        }
                    }
                    LogUtil2.d(TAG, "isInvalidSplitApk:path = " + path + ", baseApkPath = " + baseApkPath + ", invalid = " + invalid);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        LogUtil2.d(TAG, "isInvalidSplitApk:final path = " + path + ", invalid = " + invalid);
        return invalid;
    }

    /**
     * 检测要进程的已安装应用是否是云游戏后台模式，一旦拉起就终结进程
     *
     * @param context
     * @param pkg
     * @param onProcessCreated 是否在进程初始化的时候调用
     */
    public static void checkBackgroudGame(final Context context, String pkg, boolean onProcessCreated) {
        LogUtil2.d(TAG, "checkBackgroudGame:pkg = " + pkg + ",onProcessCreated=" + onProcessCreated + ",mCurrentForgroundGamePkg=" + cachedStatus);
        // A call with onProcessCreated true only reads cachedStatus and never changes it, and it
        // returns early when no foreground game is recorded or when the starting package is that
        // game. Any other call first records pkg as the foreground game, even an empty one, and
        // then runs the sweep for it.
        if (onProcessCreated) {
            if (TextUtils.isEmpty(cachedStatus)) {
                return;
            } else if (TextUtils.equals(cachedStatus, pkg)) {
                return;
            }
        } else {
            cachedStatus = pkg;
        }
        if (context == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(cachedStatus)) {
                Map<String, GameType> gameTypeMap = GameTypeHelper.getGameTypesCopy();
                LogUtil2.d(TAG, "checkBackgroudGame:pkgToCheck = " + cachedStatus + ", gameTypeMap size = " + gameTypeMap.size());
                GameType currentGt = gameTypeMap.get(cachedStatus);
                int currentMainExt = 0;
                if (currentGt != null && currentGt.getExt() != null) {
                    currentMainExt = currentGt.getExt();
                }
                // The sweep runs only when bit 0x200000 is set in the foreground game's ext. A
                // game with no GameType entry, or with a null ext, counts as 0 and skips the
                // sweep.
                boolean check = (currentMainExt & 0x200000)
                    == 0x200000;
                LogUtil2.d(TAG, "checkBackgroudGame:pkg = " + cachedStatus + ", check = " + check + ", currentGt = " + currentGt);
                if (check) {
                    List<GaltenorAppInfo> apps = AppRepository.getInstance(context).getAllApps();
                    for (final GaltenorAppInfo appInfo : apps) {
                        if (!TextUtils.equals(cachedStatus, appInfo.getAppPackageName())
                            && !PluginUtil.isRegisteredPlugin(appInfo.getAppPackageName())
                            && !PluginUtil.isPreinstalledPackage(appInfo.getAppPackageName())
                            && !PluginUtil.isWebPackage(appInfo.getAppPackageName())) { //注册插件和预装不需要拦截
                            GameType gt = gameTypeMap.get(appInfo.getAppPackageName());
                            int ext = 0;
                            if (gt != null && gt.getExt() != null) {
                                ext = gt.getExt();
                            }
                            boolean background = (ext & 0x400000)
                                == 0x400000;
                            GameAttributesHelper.getInstance().isAccelerate2(context, appInfo.getAppPackageName());
                            // An app is left running only if it has a GameType with a nonzero main
                            // or ext and also has bit 0x400000 set in ext. Every other app that is
                            // not the foreground game, a registered plugin, a preinstalled package
                            // or a web package gets setAppProcess(..., 0).
                            boolean cloudGame = gt != null &&
                                ((gt.getMain() != null && gt.getMain() != 0) || (gt.getExt() != null && gt.getExt() != 0))
                                && background; //带类型且为背景模式的游戏不需要关闭
                            if (!cloudGame) {
                                LogUtil2.d(TAG, "checkBackgroudGame:stop pkg = " + appInfo.getAppPackageName()
                                    + ", gt = " + gt);
                                if (onProcessCreated) {
                                    // The handler thread is created on first need and kept in the
                                    // static field. Later delayed stops reuse its looper, and the
                                    // thread is never quit here.
                                    if (mainHandler == null) {
                                        HandlerThread ht = new HandlerThread("checkBackgroudGames");
                                        ht.start();
                                        mainHandler = new Handler(ht.getLooper());
                                    }
                                    // During process creation the stop waits 5000 ms on the
                                    // background thread. A call from outside process creation
                                    // stops the app at once, on the caller's thread.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlatSdk.getInstance().setAppProcess(context, appInfo.getAppPackageName(), 0);
                                        }
                                    }, 5000);
                                } else {
                                    PlatSdk.getInstance().setAppProcess(context, appInfo.getAppPackageName(), 0);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断某个游戏包名是否是在前台进行的正在运行的游戏
     *
     * @param context
     * @param pkg
     * @return
     */
    public static boolean isGameRunningForground(Context context, String pkg) {
        boolean stop = false;
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        String forgroundPkg = getForgroundGame();
        if (TextUtils.equals(pkg, forgroundPkg)) {
            String topActivity = GameUtil.getTopActivityClassName(context);
            LogUtil2.d(TAG, "isGameRunningForground:stop pkg = " + pkg + ", topActivity = " + topActivity);
            if (!TextUtils.isEmpty(topActivity)) {
                String gameplugin = "com.galtenor.kxqp.platform.proxy.gameplugin";
                // True only when pkg is the recorded foreground game and the top activity is a
                // gameplugin proxy class (substring match) or exactly SwitchProxyActivity.
                if (topActivity.contains(gameplugin)
                    || TextUtils.equals(topActivity, "com.galtenor.kxqp.gs.out.SwitchProxyActivity")) {
                    stop = true;
                }
            }
        }
        LogUtil2.d(TAG, "isGameRunningForground:stop pkg = " + pkg + ", running = " + stop + ", getForgroundGame = " + getForgroundGame());
        return stop;
    }

    public static String getForgroundGame() {
        return cachedStatus;
    }

    /**
     * 判断apex日志是否存在重大问题，存在则删除日志
     * @param context
     * @param launchPkg
     */
    public static void checkApexCrashLog(Context context, String launchPkg) {
        if (context == null) {
            return;
        }
        //只针对apex
        if (!TextUtils.equals(launchPkg, "com.ea.gp.apexlegendsmobilefps")) {
            return;
        }
        BufferedReader bufferedReader = null;
        String logFilePath = "";
        boolean foundError = false;
        try {
            // The log lives under the parent of the files dir, for example
            // <dataDir>/gameplugins/<launchPkg>/files/UE4Game/AClient/AClient/Saved/Logs/AClient.log.
            logFilePath = context.getFilesDir().getParent() + File.separator
                    + "gameplugins" + File.separator + launchPkg
                    + File.separator + "files/UE4Game/AClient/AClient/Saved/Logs/AClient.log";
            LogUtil2.d(TAG, "checkApexCrashLog:path = " + logFilePath);
            File logFile = new File(logFilePath);
            // Only logs under 1 MiB (1,048,576 bytes) are scanned. A larger log is never read and
            // never deleted.
            if (logFile.exists() && logFile.length() < 1024 * 1024) { //只读取小于1M的日志
                LogUtil2.d(TAG, "checkApexCrashLog:file exists");
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // The scan stops at the first matching line, and that match alone causes the
                    // whole log to be deleted.
                    if (line.contains("Error: RestoreGLProgramFromBinary : Failed to restore GL program from binary data")) {
                        LogUtil2.d(TAG, "checkApexCrashLog:found");
                        foundError = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil2.d(TAG, "checkApexCrashLog:found = " + foundError);
        if (foundError) {
            try {
                // Deletion failures are swallowed, so a log that cannot be removed is simply
                // checked again next time.
                FileUtil.deleteFile(logFilePath);
            } catch (Exception e) {
            }
        }
    }

    public static String formatResponseMessage(Context context, ResponseData2 data) {
        String msg;
        if (data != null) {
            // Code 0 yields a fixed English "Success" and -1 uses the network error format. Any
            // other code goes into the server format as "code-msg", for example code 500 with msg
            // "busy" giving "500-busy", or "500-null" when msg is null. A null data returns
            // without using context.
            if (data.code == 0) {
                msg = "Success";
            } else if (data.code == -1) {
                msg = TextUtils.isEmpty(data.msg) ? "Unknown" : data.msg;
                msg = String.format(context.getString(R.string.network_error_msg), msg);
            } else {
                msg = String.format(context.getString(R.string.server_error_msg), data.code + "-" + data.msg);
            }
        } else {
            msg = "Unknown Error";
        }
        return msg;
    }

    /**
     * 保存是否有导入游戏
     * @param context
     */
    public static boolean saveHasImportGame(Context context){
        // The result is recomputed and written to the store that getHasImportGame reads.
        boolean hasImportGame = GSUtil.checkHasImportGame(context);
        SharedPrefsHelper spf = SharedPrefsHelper.open(context, "sp_cache_app_status");
        spf.putBoolean2("hasImportGame", hasImportGame);
        return hasImportGame;
    }

    /**
     * 判断用户是否导入成功游戏
     * @param context
     * @return
     */
    public static boolean checkHasImportGame(Context context) {
        boolean hasGame = false;
        SharedPrefsHelper spf = SharedPrefsHelper.open(context, "sp_cache_app_status");
        int status = spf.getInt("sp_key_status", 0);
        Log.d("GSUtil", "GSUtils/hasImportGame，status=" + status);
        // A positive stored status is enough. Otherwise an upgraded install counts as having a
        // game, then any app with downloadSource "guideImport" does.
        if (status > 0){
            hasGame = true;
        } else {
          int firstApkVersion = DualaidApkInfoUser.getFisrtApkVersion(context);
          int apkVersionCode =  DualaidApkInfoUser.getApkVersion(context);
          // An upgrade means a first version was recorded and differs from the current one, for
          // example first 100 and current 105. A stored first version of 0 never counts.
          boolean upGradeVersion = (firstApkVersion != 0 && firstApkVersion != apkVersionCode);
          if (upGradeVersion){
              Log.d("GSUtil", "GSUtils/hasImportGame，upGradeVersion= true");
              return true;
          }
            List<GaltenorAppInfo> listInfo = AppRepository.getInstance(context).getAllApps();
            if (null != listInfo && listInfo.size() > 0) {
                for (GaltenorAppInfo info : listInfo) {
                    if (!StringUtils.isEmpty(info.downloadSource) && info.downloadSource.equals("guideImport")) {
                        hasGame = true;
                        break;
                    }
                }
            }
        }
        return hasGame;
    }

    /**
     * 获取当前是否已经导入游戏
     *
     * @return
     */
    public static boolean getHasImportGame(Context context) {
        SharedPrefsHelper spf = SharedPrefsHelper.open(context, "sp_cache_app_status");
        // Reads only the value saved by saveHasImportGame, and is false if it was never saved.
        return spf.getBoolean("hasImportGame", false);
    }

    public static ReginBean getSwitchBean(Context context,String gamePkg){
        // When offline the method shows a toast and returns null without any request.
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            ToastUtil.show(context, context.getResources().getString(R.string.net_not_connect));
            return null;
        }

        SharedPrefsHelper spUtils = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        String regionId = "";
        String serverIpAndPort = spUtils.getString("sp_key_config_vpn_ip_and_port", "");
        String switchCityId = getSwitchCityId(context, gamePkg);
        int isVip = 0;
        JSONArray ipAndPorts = getUploadIpArray(context, gamePkg);
        // With no upload IPs, the single stored ip:port is sent as the only entry.
        if (ipAndPorts.length() == 0) {
            ipAndPorts.put(serverIpAndPort);
        }
        Log.d("GSUtil", "SWITCH_IP getSwitchBean: cityId  " + switchCityId);
        if (AbTestConfig.isNewGameAccEnabled()) {
            // Without a selected city, region stays empty and vip stays 0.
            if (AccNodeStore.instance.getSelectedCity(gamePkg) != null) {
                regionId = AccNodeStore.instance.getSelectedCity(gamePkg).getRegion();
                isVip = AccNodeStore.instance.getSelectedCity(gamePkg).isVipType() ? 1 : 0;
            }
        } else {
            // The city id has the form region_vip, so "12_1" gives region "12" and vip 1. A
            // missing or non-numeric vip part is caught and leaves vip at 0.
            String[] switchCityIdArr = switchCityId.split("_");
            regionId = switchCityIdArr[0];
            try {
                isVip = Integer.valueOf(switchCityIdArr[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(serverIpAndPort) && serverIpAndPort.contains(":")) {
                serverIpAndPort = serverIpAndPort.replace(":", "_");
            }
        }
        Response<ReginBean> regionRsp;
        Log.e(TAG, "SWITCH_IP NEW_GAME_ACC before refresh  run: region  "
                + regionId + "  vip  " + isVip + " arr " + ipAndPorts + "   gamePkg " + gamePkg);
        if (AbTestConfig.isNewGameAccEnabled()) {
            regionRsp = ApiManager2.create(ApiService.class)
                    .refreshGameNodes(gamePkg, regionId, isVip, ipAndPorts)
                    .await().getValue();
            // A null or unsuccessful response returns null and stores nothing.
            if (regionRsp == null || !regionRsp.isSuccess()) {
                return null;
            }
            ReginBean reginBean = regionRsp.getData();
            ReginBean.ReginBeanBox serverBox = reginBean.buildRefreshIpBeanFromReginBean(gamePkg, reginBean);
            // An empty gamePkg is stored under the NOT_SELLECT_PACKAGE marker, not an empty key.
            if (StringUtils.isEmpty(gamePkg)) {
                serverBox.pkg = ReginBean.ReginBeanBox.NOT_SELLECT_PACKAGE;
            }
            if (serverBox.reginBean != null) {
                // This path keeps only the region id, while the other path keeps the full city id
                // such as "12_1".
                serverBox.reginBean.id = regionId;//存储选择的体验节点id备用
                // An empty pwd falls back to up on both the stored box and the returned bean, so
                // callers see the same value.
                if (StringUtils.isEmpty(serverBox.reginBean.pwd)) {
                    serverBox.reginBean.pwd = serverBox.reginBean.up;
                    reginBean.pwd = reginBean.up;
                }
            }
            Log.d(TAG, "SWITCH_IP: serverBox  " + serverBox.toString());
            // The box is saved before the bean is returned, so stored and returned nodes match.
            GSUtil.saveOrUpdateRegionBox(context, serverBox);
            Log.e(TAG, "SWITCH_IP: NEW_GAME_ACC  refresh get serverIp   " + serverBox.reginBean.ip + "_" + serverBox.reginBean.port);
            return reginBean;
        } else {
            Observable<Response<ReginBean>> regionObservable = ApiManager2.create(ApiService.class)
                    .refreshDownloads(gamePkg, regionId, isVip, ipAndPorts);
            regionRsp = regionObservable.await().getValue();
            if (regionRsp == null || !regionRsp.isSuccess()) {
                return null;
            }
            ReginBean reginBean = regionRsp.getData();
            ReginBean.ReginBeanBox serverBox = reginBean.buildRefreshIpBeanFromReginBean(gamePkg, reginBean);
            if (StringUtils.isEmpty(gamePkg)) {
                serverBox.pkg = ReginBean.ReginBeanBox.NOT_SELLECT_PACKAGE;
            }
            if (serverBox.reginBean != null) {
                serverBox.reginBean.id = getSwitchCityId(context, gamePkg);//存储选择的体验节点id备用
                if (StringUtils.isEmpty(serverBox.reginBean.pwd)) {
                    serverBox.reginBean.pwd = serverBox.reginBean.up;
                    reginBean.pwd = reginBean.up;
                }
            }
            Log.d(TAG, "SWITCH_IP: serverBox  " + serverBox.toString());
            GSUtil.saveOrUpdateRegionBox(context, serverBox);
            Log.d(TAG, "SWITCH_IP: get serverIp   " + serverBox.reginBean.ip + "_" + serverBox.reginBean.port);
            return reginBean;
        }
    }

    public static void saveOrUpdateRegionBox(Context context, ReginBean.ReginBeanBox reginbox) {
        ////1.获取历史区域数据
        String history = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_refresh_ip_info", "");
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ReginBean.ReginBeanBox>>() {
        }.getType();
        HashMap<String, ReginBean.ReginBeanBox> map = gson.fromJson(history, type);
        // Gson returns null for an empty string, so a first run starts from an empty map.
        if (map == null) {
            map = new HashMap<>();
        }
        ////2.获取对应游戏pkg的数据
        ReginBean.ReginBeanBox reginBeanBox = map.get(reginbox.pkg);
        if (reginBeanBox == null) {
            reginbox.requestTime = 1;//从1开始
            reginbox.historyIpPort = reginbox.reginBean.ip + "_" + reginbox.reginBean.port;
            map.put(reginbox.pkg, reginbox);//这里是pkg
        } else {
            ////更新包名对应的存储数据
            String today = DateUtils.getToday();
            if (!StringUtils.isEmpty(reginBeanBox.todayString) && today.equals(reginBeanBox.todayString) && reginBeanBox.requestTime < 4) {
                reginBeanBox.requestTime++;
                reginBeanBox.historyIpPort = reginBeanBox.historyIpPort + "," + reginbox.reginBean.ip + "_" + reginbox.reginBean.port;
                reginBeanBox.reginBean = reginbox.reginBean;
                Log.d(TAG,"SWITCH_IP UPDATE_PKGsaveOrUpdateLocalSwitch:requestTime = "+reginBeanBox.requestTime +" history   "+ reginBeanBox.historyIpPort);
            } else {
                //移除
                map.remove(reginBeanBox.pkg);
                // This path restarts the count at 0, while a first-ever entry starts at 1, and the
                // history keeps only the new address. The new box replaces the stored one, so its
                // own todayString is what the next call compares against.
                reginbox.requestTime = 0;
                reginbox.historyIpPort = reginbox.reginBean.ip + "_" + reginbox.reginBean.port;
                Log.d(TAG,"SWITCH_IP REMOVE_PKG  saveOrUpdateLocalSwitch: history  "+reginBeanBox.historyIpPort);
                map.put(reginbox.pkg, reginbox);
            }
        }
        String json = gson.toJson(map);
        Log.d(TAG,"SWITCH_IP save saveOrUpdateLocalSwitch: size   "+ map.size()+ "  data  "+json);
        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_refresh_ip_info", json);
    }

    /**
     * 1.当此游戏未切换过IP,返回默认IP
     * 2.返回此游戏历史切换过的IP
     */
    public static JSONArray getUploadIpArray(Context context, String resetPkg){
        if(StringUtils.isEmpty(resetPkg)){
            resetPkg=ReginBean.ReginBeanBox.NOT_SELLECT_PACKAGE;
        }
        // The default here is the package name, not "". It is not a JSON map, so when nothing is
        // stored the parse throws and map stays the empty map created above.
        String his = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_refresh_ip_info", resetPkg);
        Log.d(TAG,"SWITCH_IP getUploadJSONArray/content  : "+ his);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ReginBean.ReginBeanBox>>() {}.getType();
        HashMap<String, ReginBean.ReginBeanBox> map = new HashMap<>();
        try {
            map = gson.fromJson(his, type);
            if (map == null) {
                map = new HashMap<>();
            }
        } catch (Exception e) {
            Log.e(TAG," Gson cast exception   ");
        }
        JSONArray jsonArray=new JSONArray();
        String ip_port=SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
        // The VPN store uses "ip:port" while the history uses "ip_port"; converting here gives
        // both sources the same item form.
        if(!StringUtils.isEmpty(ip_port) && ip_port.contains(":")){
            ip_port=ip_port.replace(":","_");
        }
        ReginBean.ReginBeanBox reginBeanBox = map.get(resetPkg);
        // With no history for this package, the array holds the current address alone. That is an
        // empty string when none is configured.
        if (reginBeanBox == null) {
            jsonArray.put(ip_port);
        } else {
            String[] split = reginBeanBox.historyIpPort.split(",");
            for (int i = 0; i < split.length; i++) {
                jsonArray.put(split[i]);
            }
        }
        return jsonArray;
    }

    /**
     * 返回用户的切换IP记录，可能为空，如没有成功过,可能返回空
     */
    public static ReginBean.ReginBeanBox getLastReginBox(Context context, String pkg) {
        ////1.获取历史区域数据
        String history = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_refresh_ip_info", "");
        Log.d(TAG,"SWITCH_IP getLastReginBox "+ history);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ReginBean.ReginBeanBox>>() {
        }.getType();
        try {
            HashMap<String, ReginBean.ReginBeanBox> map = gson.fromJson(history, type);
            if (map != null) {
                ReginBean.ReginBeanBox reginBeanBox = map.get(pkg);
                if(reginBeanBox != null){
                    Log.d(TAG,"SWITCH_IP  getLastReginBox  "+ reginBeanBox.toString());
                }
                return reginBeanBox;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(TAG,"SWITCH_IP  getLastReginBox  null");
        return null;
    }

    /**
     * 重置此游戏可切换IP的次数
     */
    public static void resetRefreshGameIp(Context context, String pkg) {
        ////1.获取历史区域数据
        String history = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_refresh_ip_info", "");
        Log.d(TAG,"SWITCH_IP resetRefreshGameIp  resetPackage "+pkg);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ReginBean.ReginBeanBox>>() {
        }.getType();
        try {
            HashMap<String, ReginBean.ReginBeanBox> map = gson.fromJson(history, type);
            if (map != null) {
                ReginBean.ReginBeanBox reginBeanBox = map.get(pkg);
                if(reginBeanBox != null){
                    ////更新包名对应的存储数据
                    reginBeanBox.requestTime =0;
                    reginBeanBox.historyIpPort ="";
                    reginBeanBox.todayString =DateUtils.getToday();
                    // After this, getLastReginBox can return a box whose reginBean is null.
                    reginBeanBox.reginBean=null;
                    String newContent = gson.toJson(map);
                    SharedPrefsHelper.open(context, "sp_config").putString("sp_key_refresh_ip_info", newContent);

                    Log.d(TAG,"SWITCH_IP resetRefreshGameIp "+pkg);
                    Log.d(TAG,"SWITCH_IP resetRefreshGameIp newContent =>  "+ newContent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 是否测试过以前缀定位到对应的区域
     */
    public static void setTestCrChangeForPrefix(Context context, String pkg,boolean isCrDone) {
        String spKey = "sp_key_test_cr_change_for_prefix_" + pkg;
        SharedPrefsHelper.open(context, "sp_config").putBoolean(spKey,isCrDone);
    }

    /**
     * 是否测试过以前缀定位到对应的区域
     */
    public static boolean isTestCrChangeForPrefix(Context context, String pkg) {
        String spKey = "sp_key_test_cr_change_for_prefix_" + pkg;
        // An unset package reads as true, so it counts as tested until false is stored for it.
        return SharedPrefsHelper.open(context, "sp_config").getBoolean(spKey,true);
    }

    /**
     *获取对应包名的区域的前缀
     */
    public static String getVpnRegionByPrefix(Context context, String pkg){
        // Falls back to the current region when pkg is empty or no prefix region is stored for it.
        if(StringUtils.isEmpty(pkg)) return getCurrentRegionId(context);
        String saveKey = "sp_key_config_vpn_pkg_area_prefix" + pkg;
        String region = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString(saveKey, "");
        if(StringUtils.isEmpty(region)){
            region=getCurrentRegionId(context);
        }
        return region;
    }

    ////查询那些游戏不能启动

    /**
     *返回本地缓存关闭服务的游戏
     */
    public static HashMap<Integer, ServerBroadcastInfo.BroadcastItem> getCloseServerMsgs(Context context){
        HashMap<Integer,ServerBroadcastInfo.BroadcastItem> list=new HashMap<>();
        String msgsStr = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_close_server_msg", "");
        try{
            if(!StringUtils.isEmpty(msgsStr)) {
                Gson gson = new Gson();
                list = gson.fromJson(msgsStr, new TypeToken<HashMap<Integer,ServerBroadcastInfo.BroadcastItem>>() {
                }.getType());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Returns an empty map when nothing is stored or parsing throws.
        return list;
    }

    /**
     *保存
     */
    public static void saveCloseServerMsgs(Context context,HashMap<Integer,ServerBroadcastInfo.BroadcastItem> list){
        Gson gson = new Gson();
        String msgsStr=gson.toJson(list);
        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_close_server_msg", msgsStr);
    }

    /**
     * The response is returned directly from execute(), so the caller waits for it. Keep it off
     * the main thread, as checkPrivateDomain does with ThreadPool.io.
     */
    public static Response<ServerBroadcastInfo> requestServerBroadcast(int gameId, String area) {
        return ApiManager2.create(ServerApi.class)
                .unsubscribeBroadcast(gameId, area)
                .execute()
                .getResponse();
    }

    /**
     * 暂时存储所有订阅过游戏
     */
    public static void saveSubscribeGames(Context context,List<ServerBroadcastInfo.BroadcastItem> list){
        List<ServerBroadcastInfo.BroadcastItem> storeList=null;
        try{

            String json = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_subscribe_games", "");
            Gson gson = new Gson();
            Type type = new TypeToken<List<ServerBroadcastInfo.BroadcastItem>>() {
            }.getType();
             storeList = gson.fromJson(json, type);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        //本地已存储的数据
        HashMap<String, ServerBroadcastInfo.BroadcastItem> map = new HashMap<>();
        if (storeList != null && storeList.size() > 0) {
            for (ServerBroadcastInfo.BroadcastItem item : storeList) {
                // Stored items sharing a mapKey collapse; the later one in the list wins.
                map.put(item.mapKey(), item);
            }
        }
        //存储本次挂载广播结果中是订阅信息的
        List<ServerBroadcastInfo.BroadcastItem> trueStoreList= new ArrayList<>();
        if(list!=null && list.size()>0){
            for(int i=0;i<list.size();i++){
                ServerBroadcastInfo.BroadcastItem mountItem = list.get(i);
                if(mountItem.isSubscribeMsg()) {
                    if (map.get(mountItem.mapKey()) == null) {
                        //不存在就存
                        trueStoreList.add(mountItem);
                    } else {
                        ServerBroadcastInfo.BroadcastItem storeItem = map.get(mountItem.mapKey());
                        // Only a change from not subscribed to subscribed gets a fresh endTime
                        // from DateUtils.getEndOfDayMillis(1). Every other known item keeps the
                        // stored endTime, and an item seen for the first time keeps the endTime it
                        // arrived with.
                        if(!storeItem.hadSubscribed() && mountItem.hadSubscribed()){
                            mountItem.endTime = DateUtils.getEndOfDayMillis(1);
                        }else{
                            mountItem.endTime = storeItem.endTime;
                        }
                        trueStoreList.add(mountItem);
                    }
                }
            }
        }
        Gson gson = new Gson();
        Log.d(TAG,"broadcast_wx saveSubscribeGame: save data is  "+ trueStoreList.size()+"   "+ trueStoreList);
        // The stored list is replaced by this call's subscribe items only. Stored items missing
        // from list are dropped, and a null or empty list stores "[]".
        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_subscribe_games", gson.toJson(trueStoreList));
    }

    /**
     * 记录首次进入游戏的时间
     */
    public static void recordFirstStartTime(Context context,String pkg){
        String time = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_time_first_start_game", "");
        HashMap<String, String> map = new HashMap<>();
        if(!StringUtils.isEmpty(time)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                 map = gson.fromJson(time, type);
                 // Only the first start per package is kept; later calls leave the stored millis
                 // unchanged. If the stored JSON fails to parse, nothing is written.
                 if(!map.containsKey(pkg)){
                     map.put(pkg,String.valueOf(System.currentTimeMillis()));
                     String json = gson.toJson(map);
                     SharedPrefsHelper.open(context, "sp_config").putString("sp_key_time_first_start_game", json);
                 }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            map.put(pkg,String.valueOf(System.currentTimeMillis()));
            Gson gson = new Gson();
            String json = gson.toJson(map);
            SharedPrefsHelper.open(context, "sp_config").putString("sp_key_time_first_start_game", json);
        }

    }

    public static void checkPrivateDomain(Context context, boolean forceCheck) {
        final Boolean finalForceCheck = forceCheck;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String date=DateUtils.getToday();
                // Unless forced, the request runs at most once per calendar day. The date is saved
                // only after a successful response with data, so a failure is retried on the next
                // call the same day.
                if(!finalForceCheck) {
                    String lastRequestDate = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_private_domain_request_date", "");
                    if (TextUtils.equals(lastRequestDate, date)) {
                        Log.d(TAG, "checkPrivateDomain same day");
                        return;
                    }
                }
                Response<PrivateDomain> response=ApiManager2.create(ServerApi.class)
                    .getWxRelationByDevice()
                    .execute()
                    .getResponse();
                Log.d(TAG, "checkPrivateDomain "+response);
                if(response!=null && response.isSuccess()){
                    PrivateDomain privateDomain=response.getData();
                    if(privateDomain!=null) {
                        // BiManager parameters are set on the main thread. The preference writes
                        // below stay on the io thread and may run before them.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (privateDomain != null) {
                                    if (!StringUtils.isEmpty(privateDomain.getUnionid())) {
                                        Log.d(TAG, "checkPrivateDomain run:setPublicPresetParam " + privateDomain.getUnionid());
                                        BiManager.setUserPresetParam("union_id", privateDomain.getUnionid());
                                    }
                                    if (!StringUtils.isEmpty(privateDomain.getLast_work_time())) {
                                        BiManager.setPublicPresetParam("last_domain_time", privateDomain.getLast_work_time());
                                    }
                                    if (!StringUtils.isEmpty(privateDomain.getUserid())) {
                                        BiManager.setPublicPresetParam("last_assistant_id", privateDomain.getUserid());
                                    }
                                }
                            }
                        });
                        String json="";
                        try {
                            Gson gson = new Gson();
                            json = gson.toJson(privateDomain);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // If serialization fails the info is stored as "", but the date is still
                        // recorded, so no unforced request follows today.
                        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_private_domain_info", json);
                        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_private_domain_request_date", date);
                    }
                }
            }
        });
    }

    public static void fetchSpecialUrlsToBrowser(Context context){
        try{
            LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:thread(%s)", Thread.currentThread().getName()));

            try {
                Response<GameInterceptedUrlsInfo> responseNew = ApiManager2.create(ServerApi.class)
                        .getInterceptedUrls()
                        .execute()
                        .getResponse();
                LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:responseNew(%s)",responseNew));

                Set<String> urlsInter = null;
                Set<String> urlsSystem = null;
                Set<String>  urlsNotAcc= null;
                // A failed request or empty data returns before any write, so the previously
                // stored URL sets stay in place.
                if(responseNew != null && responseNew.isSuccess()){
                    GameInterceptedUrlsInfo gameApkInfo=responseNew.getData();
                    if(gameApkInfo==null){
                        return;
                    }
                    urlsInter = gameApkInfo.getUrlsBrowserInternal();
                    urlsSystem=gameApkInfo.getUrlsBrowserSystem();
                    urlsNotAcc=gameApkInfo.getUrlsBrowserNotAccelerated();
                    LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:getUrlsBrowserInternal (%s), getUrlsBrowserSystem(%s), urlsNotAcc(%s)",
                            urlsInter, urlsSystem, urlsNotAcc));
                }else{
                    return;
                }

                if(urlsInter != null && urlsInter.size() > 0){
                    SharedPrefsHelper.open(context, "sp_config").putStringSet("sp_key_special_urls_to_new_browser",urlsInter );
                    LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:urlsInter (%s)", urlsInter));
                    for(String now : urlsInter){
                        LogUtil2.logDebug(TAG,now);
                    }
                } else {
                    // After a successful response each category is handled on its own: a missing
                    // or empty set removes its key instead of keeping the old one.
                    SharedPrefsHelper.open(context, "sp_config").remove("sp_key_special_urls_to_new_browser");
                }

                if(urlsSystem != null && urlsSystem.size() > 0){
                    SharedPrefsHelper.open(context, "sp_config").putStringSet("sp_key_special_urls_to_system_browser",urlsSystem );
                    LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:urlsSystem (%s)", urlsSystem));
                    for(String now : urlsSystem){
                        LogUtil2.logDebug(TAG,now);
                    }
                } else {
                    SharedPrefsHelper.open(context, "sp_config").remove("sp_key_special_urls_to_system_browser");
                }

                if(urlsNotAcc != null && urlsNotAcc.size() > 0){
                    SharedPrefsHelper.open(context, "sp_config").putStringSet("sp_key_special_urls_to_not_accelerated_browser",urlsNotAcc );
                    LogUtil2.logDebug(TAG,String.format("getSpecialUrlToInnerBrowser2:urlsNotAcc (%s)", urlsNotAcc));
                    for(String now : urlsNotAcc){
                        LogUtil2.logDebug(TAG,now);
                    }
                } else {
                    SharedPrefsHelper.open(context, "sp_config").remove("sp_key_special_urls_to_not_accelerated_browser");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.d(TAG,"run:getSpecialUrlToInnerBrowser2:: "+e.toString());
        }
    }

    public static void fetchPluginConfig(Context context) {
        LogUtil2.logDebug(TAG, String.format("fetchPluginConfig:thread(%s)", Thread.currentThread().getName()));
        // Waits on the network reply. Only a non-empty body is stored, so a failed call keeps the
        // earlier value in "global_config".
        String response = NetUtils.postData(ServerUrls.pluginConfigUrl, VipUtil.getApiInfo(context).toString());
        LogUtil2.logDebug(TAG, "fetchPluginConfig/response: " + response);
        if (!TextUtils.isEmpty(response)) {
            SharedPrefsHelper.open(context, "global_config").putString("sp_key_plugin_page_features", response);
        }
    }

    public static void removeImportedWxPkg(Context context, String pkg) {
        try {
            String importPkg = SharedPrefsHelper.open(context, "sp_config").getString("sp_had_import_wx_pkg", "");
            // contains() is a substring test; the exact match is done on the split items below.
            // The result keeps a trailing comma: "a,b," without "a" becomes "b,". A null pkg
            // throws inside the try and changes nothing.
            if (!StringUtils.isEmpty(importPkg) && importPkg.contains(pkg)) {
                String[] pkgs = importPkg.split(",");
                if (pkgs.length == 0) return;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < pkgs.length; i++) {
                    if (!TextUtils.equals(pkgs[i], pkg)) {
                        builder.append(pkgs[i] + ",");
                    }
                }
                SharedPrefsHelper.open(context, "sp_config").putString("sp_had_import_wx_pkg", builder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUnInstallJumpUrl(Context context) {
        String url="";
        try {
            Response<com.galtenor.user.account.model.SwitchConfig> response = ApiManager2.create(AccountApi.class)
                    .getConfigByKey("opUnstallLink").execute().getResponse();
            Log.i(TAG, "getUnInstallJumpUrl: response "+response);
            // Returns "" when the request fails, has no data or throws.
            if(response!=null && response.isSuccess() && response.getData()!=null){
                com.galtenor.user.account.model.SwitchConfig switchConfig = response.getData();
                url = switchConfig.getUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private static String appName="";
    public static String getAppName(){
        if(StringUtils.isEmpty(appName)){
            // "OurPlay" survives only if the lookup throws; a successful lookup replaces it,
            // whatever it returns. Once the value is non-empty it is cached for the life of the
            // process.
            appName="OurPlay";
            try {
                appName = AppContext.getApplication().getApplicationInfo()
                        .loadLabel(AppContext.getApplication().getPackageManager()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appName;
    }

    public static void fetchServiceProviderIp() {
        try {
            Response<com.galtenor.user.account.model.SwitchConfig> response = ApiManager2.create(AccountApi.class)
                    .getConfigByKey("operatorDetectDomain").execute().getResponse();
            if (response != null && response.isSuccess() && response.getData() != null) {
                com.galtenor.user.account.model.SwitchConfig switchConfig = response.getData();
                String domain = switchConfig.getDomain();
                if (TextUtils.isEmpty(domain)) return;
                HttpDnsResolver httpDnsResolver=new HttpDnsResolver(2000L);
                List<InetAddress> addressList = httpDnsResolver.lookup(domain);
                if (addressList != null && addressList.size() > 0) {
                    StringBuilder ipBuilder = new StringBuilder();
                    for (InetAddress address : addressList) {
                        ipBuilder.append(address.getHostAddress() + ",");
                    }
                    if (ipBuilder.length() > 0) {
                        ipBuilder.deleteCharAt(ipBuilder.length() - 1);
                    }
                    SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                            .putString("dns_ip_info", ipBuilder.toString());
                    Log.i(TAG, "fetchServiceProviderIp: response "+response +" ip "+ipBuilder.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件中第一行含有key的内容里 key 之后 ">" 与 "<" 之间的文本
     */
    public static String getGameData(Context context, String packageName, String filePath, String key) {
        LogUtil2.logError(TAG, "getGameData packageName = " + packageName + ", filePath = " + filePath + ", key = " + key);
        if (TextUtils.isEmpty(filePath)) {
            LogUtil2.logError(TAG, "getGameData empty filePath");
            return null;
        }
        // Returns null for an empty path, a missing file, an empty key, no matching line or a read
        // error.
        File cfg = new File(filePath);
        if (!cfg.exists()) {
            LogUtil2.logError(TAG, "getGameData not exists filePath = " + filePath);
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            LogUtil2.logError(TAG, "getGameData file without key filePath = " + filePath);
            return null;
        }
        FileInputStream fis = null;
        String data = null;
        try {
            fis = new FileInputStream(cfg);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            final BufferedReader br = new BufferedReader(isr);
            String line;
            int index;
            int end;
            int start;
            // Only the first line containing key is used. A missing ">" or "<" after it ends the
            // search with null instead of trying later lines. For <string name="k">v</string> with
            // key name="k" the result is "v".
            while ((line = br.readLine()) != null) {
                index = line.indexOf(key);
                if (index < 0) {
                    continue;
                }
                end = line.indexOf(">", index);
                if (end <= 0) {
                    break;
                }
                start = line.indexOf("<", end);
                if (start <= 0) {
                    break;
                }
                data = line.substring(end + 1, start);
                LogUtil2.logError(TAG, "getGameData line= " + line + ", data = " + data);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the FileInputStream releases the file; the readers built on it hold no file
            // handle of their own.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static String getAppPackagesJson(Context context) {
        // 获取盒子内应用列表
        List<GaltenorAppInfo> initialData = AppRepository.getInstance(context).getAllApps();
        JSONArray jsonArray = new JSONArray();
        if (initialData != null && initialData.size() > 0) {
            for (GaltenorAppInfo galtenorAppInfo : initialData) {
                boolean isNativeVpnPkg = NativeVpnHelper.isNativeVpnPackage(galtenorAppInfo.getAppPackageName());
                // Plugin packages (index other than -1), native VPN packages, uninstalled apps and
                // assisted packages are left out. With no apps, the result is "[]".
                int index = PluginUtil.getPluginIndex(galtenorAppInfo.getAppPackageName());
                //不需要上报的包以及插件包不需要上报
                if (index != -1 || isNativeVpnPkg || !galtenorAppInfo.isInstalled() || PluginUtil.isAssistedPackage(galtenorAppInfo.getAppPackageName())) {
                    continue;
                }
                jsonArray.put(galtenorAppInfo.appPackageName);
            }
        }
        return jsonArray.toString();
    }

    /**
     * 白名单游戏中没有非推荐应用时，加载白名单信息
     */
    public static void checkNonRecommendGames() {
        List<AppNativeImportWhiteGame> games = AppRepository.getInstance(
                AppContext.getApplication()).getImportWhiteGames();
        if (games == null || games.isEmpty()) {
            return;
        }
        int count = 0;
        for (AppNativeImportWhiteGame g : games) {
            if (!g.isRecommendApp) {
                count++;
            }
        }
        // Loads white-list info only when the list is non-empty and every game is recommended. An
        // empty list loads nothing.
        if (count == 0) {
            loadWhiteNativeInfos(AppContext.getApplication());
        }
    }

    /**
     * 获取引导反馈页面的问题分类列表
     */
    public static List<QuestionCategoryBean> fetchQuestionCategories() {
        List<QuestionCategoryBean> categories = null;
        try {
            // execute() is synchronous, so this must not run on the main thread. Returns null on
            // an exception, a non-success response or an empty body.
            retrofit2.Response<ResponseData<List<QuestionCategoryBean>>> response = ApiManager.getInstance()
                    .createGameApi(AppContext.getApplication(), 5000L, 5000L, "https://gapi.service.example/")
                    .getQuestionCategories().execute();
            if (response.isSuccessful()) {
                ResponseData<List<QuestionCategoryBean>> body = response.body();
                if (body != null) {
                    categories = body.data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    public static void requestFreeVip(final Context context, final TextView accelerateBtn) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final Response<String> response = ApiManager2.create(ServerApi.class).getVipActivityIssue("3").execute().getResponse();
                LogUtil2.d("GSUtil", "ABCF getFreeVip  " + response);
                // The network call runs on the io pool. Preference writes and UI changes go to the
                // main thread because they touch the view.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // When response is null, nothing is written and no view changes. A
                            // failure response hides the button and stores -1.
                            if (response != null && response.isSuccessful() && response.getData() != null) {
                                JSONObject body = new JSONObject(response.getData());
                                long endTime = body.optInt("vipEndTime", 0);
                                int isVip = body.optInt("isVip");
                                // From API 11, MODE_MULTI_PROCESS is used so other processes
                                // reading USERINFO see the new end time.
                                SharedPreferences userInfo = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                                UserInfoHelper.getInstance().putEncryptedString(userInfo, "END_TIME", endTime + "");
                                VipManager.getInstance(context).updateVipLevel(isVip);
                                RxBus.getInstance().post(new PayModels.Label("refresh_accelerate_ui"));
                                // On success the one-day VIP end time is stored only if the key is
                                // absent. A failure always overwrites it with -1.
                                if (!SharedPrefsHelper.open(context, "sp_config").contains("sp_key_buy_one_day_vip")) {
                                    SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_buy_one_day_vip", endTime);
                                }

                                if (context != null && context instanceof FragmentActivity) {
                                    FragmentActivity act = (FragmentActivity) context;
                                    DialogUtil.showFreeVipDialog(act);
                                }
                                accelerateBtn.setVisibility(View.GONE);
                            } else {
                                if (response != null) {
                                    SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_buy_one_day_vip", -1L);
                                    String err = TextUtils.isEmpty(response.getMessage()) ? context.getResources().getString(R.string.server_busy) : response.getMessage();
                                    ToastUtil.showToast(context, err);
                                    accelerateBtn.setVisibility(View.GONE);
                                    RxBus.getInstance().post(new PayModels.Label("refresh_accelerate_ui"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 检查是否存在已启动的应用，包括国内-应用，国内-游戏，海外-应用，海外-游戏
     *
     * @return 按位组合：1 应用，2 游戏，4 国内-应用，8 国内-游戏，16 海外-应用，32 海外-游戏
     */
    public static int getLaunchAppState(Context context) {
        int appState = 0;//初始状态
        List<AppStartedInfo> startedApps = AppRepository.getInstance(context).getStartedApps();
        if (!ListUtil.isEmpty(startedApps)) {
            List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
            Map<String, GaltenorAppInfo> allAppsMap = new HashMap<>();
            if (!ListUtil.isEmpty(allApps)) {
                for (GaltenorAppInfo appInfo : allApps) {
                    allAppsMap.put(appInfo.appPackageName, appInfo);
                }
            }
            // One LaunchState is reused for every entry. Both fields are set before each
            // getLaunchFlags call, so no value carries over.
            LaunchState launchState = new LaunchState();
            for (AppStartedInfo appInfo : startedApps) {
                launchState.setAppOrGame(appInfo.appOrGame);
                launchState.setApkFrom(appInfo.appFrom);
                int launchFlags = getLaunchFlags(launchState);
                if (launchFlags != 0) {
                    // OR-merging makes repeated entries harmless. Example: an overseas app (17)
                    // and a domestic game (10) give 27.
                    appState = appState | launchFlags;
                } else {
                    //未识别时使用已安装应用的信息再判断一次
                    GaltenorAppInfo galtenorAppInfo = allAppsMap.get(appInfo.packageName);
                    // The fallback is used only when the started record gives 0 and the package is
                    // in the full app list. Otherwise the entry adds nothing.
                    if (galtenorAppInfo != null) {
                        launchState.setAppOrGame(galtenorAppInfo.getAppOrGame());
                        launchState.setApkFrom(galtenorAppInfo.getApkFrom());
                        launchFlags = getLaunchFlags(launchState);
                        if (launchFlags != 0) {
                            appState = appState | launchFlags;
                        }
                    }
                }
            }
        }
        Log.d("GSUtil", "getLaunchAppState: result=" + appState);
        return appState;
    }

    /**
     * Sets a type bit (1 app, 2 game), plus a source bit when apkFrom is known. 2 means domestic
     * (4 or 8), and 0 or 1 means overseas (16 or 32). Any other appOrGame gives 0. Example: a game
     * with apkFrom 2 gives 8|2 = 10.
     */
    public static int getLaunchFlags(LaunchState launchState) {
        int launchFlags = 0;
        if (launchState.getAppOrGame() == 1) {
            //应用
            if (launchState.getApkFrom() == 2) {
                launchFlags = 4 | 1;
            } else if (launchState.getApkFrom() == 0 || launchState.getApkFrom() == 1) {
                launchFlags = 16 | 1;
            } else {//其他来源
                launchFlags = 1;
            }
        } else if (launchState.getAppOrGame() == 0) {
            //游戏
            if (launchState.getApkFrom() == 2) {
                launchFlags = 8 | 2;
            } else if (launchState.getApkFrom() == 0 || launchState.getApkFrom() == 1) {
                launchFlags = 32 | 2;
            } else {//其他来源
                launchFlags = 2;
            }
        }
        return launchFlags;
    }

    public static void reportAppStartResult(int launchState) {
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> statusMap = new HashMap<>();
                // 2 means not started and 1 means started. Every key is always sent, so a missing
                // bit reports 2, not an absent value.
                statusMap.put("is_start_app", 2);
                statusMap.put("is_start_game", 2);
                statusMap.put("is_start_app_gn", 2);
                statusMap.put("is_start_game_gn", 2);
                statusMap.put("is_start_app_hw", 2);
                statusMap.put("is_start_game_hw", 2);
                if ((launchState & 1) == 1) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchApp");
                    statusMap.put("is_start_app", 1);
                }
                if ((launchState & 2) == 2) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchGame");
                    statusMap.put("is_start_game", 1);
                }
                if ((launchState & 4) == 4) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchMainLandApp");
                    statusMap.put("is_start_app_gn", 1);
                }
                if ((launchState & 8) == 8) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchMainLandGame");
                    statusMap.put("is_start_game_gn", 1);
                }
                if ((launchState & 16) == 16) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchOverseaApp");
                    statusMap.put("is_start_app_hw", 1);
                }
                if ((launchState & 32) == 32) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchOverseaGame");
                    statusMap.put("is_start_game_hw", 1);
                }
                BiManager.setPublicPresetParam(statusMap);
            }
        });
    }

    public static ResponseData<RealNameInfo> verifyRealName(String userName, String idCard) {
        if (!NetworkStateUtils.isNetworkAvailable(AppContext.getApplication())) {
            // When offline, the code returns code -101 with a local message and does not send a
            // request.
            ResponseData responseData = new ResponseData();
            responseData.code = -101;
            responseData.msg = AppContext.getApplication().getResources().getString(R.string.network_disconnect_please_check);
            return responseData;
        }
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("rid", UserInfoHelper.getInstance().getRid(AppContext.getApplication()));
        requestBody.put("aid", GameUtil.getIntance().getAndroidId(AppContext.getApplication()));
        requestBody.put("name", userName);
        requestBody.put("idCard", idCard);

        ResponseCallExecutor executor = new ResponseCallExecutor(AppContext.getApplication());
        executor.setCall(ApiManager.getInstance()
                .createApi(AppContext.getApplication(), 15000L, 15000L, "https://api.service.example/")
                .verifyRealName(requestBody));
        return (ResponseData<RealNameInfo>) executor.execute2();
    }

    /**
     * 已标记 sp_key_is_sy_friends 或未安装微信时返回 true
     */
    public static boolean isWeChatShareNeeded() {
        boolean sySuc = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                .getBoolean("sp_key_is_sy_friends", false);
        //未安装微信
        boolean notInstalledWeChat = !PackageManagerHelper.getInstance(AppContext.getApplication())
                .isAppInstalled("com.tencent.mm");
        return sySuc || notInstalledWeChat;
    }

    public static WXconfig fetchWxConfig(String versionCode) {
        Response<NewWxConfig> response = ApiManager2.create(ServerApi.class).getWxGuideConfig(NewWxConfig.getRequestBody(versionCode)).execute().getResponse();
        // Synchronous call. Returns null when there is no response or no data.
        return (response != null && response.getData() != null) ? response.getData().findNewWxConfig(versionCode) : null;
    }

    //检查游戏是否需要更新，延迟确认仍在前台后打开更新页面
    public static void checkAndShowGameUpdate(Context context, final String pkg) {

        if (TextUtils.isEmpty(pkg)) {
            Log.e("GSUtil", String.format("checkAndShowGameUpdate:thread(%s) invalid pkg",
                    Thread.currentThread().getName()));
            return;
        }
        final Context appContext = context;

        boolean needRemovePlugin = PluginStateFunction.needRemovePlugin(appContext, pkg);
        boolean needVpn = GameTypeHelper.getInstance().needsVmHandling(pkg, appContext);
        boolean needsUpdate = needRemovePlugin || needVpn;

        LogUtil2.d("GSUtil", "checkAndShowGameUpdate:pkg = " + pkg
                + ", noPlugin = " + needRemovePlugin
                + ",needVpn = " + needVpn
                + ", mIgnoreGameUpdate = " + hasLoaded);

        // Registered plugins, preinstalled packages and web packages never get the update dialog,
        // even when removal or VPN handling is needed.
        if (needsUpdate
                && !PluginUtil.isRegisteredPlugin(pkg)
                && !PluginUtil.isPreinstalledPackage(pkg)
                && !PluginUtil.isWebPackage(pkg)) {

            boolean gamesNeedsUpdate = needsGameUpdate(context, pkg);
            LogUtil2.d("GSUtil", "checkAndShowGameUpdate:pkg = " + pkg
                    + ", needUpdate = " + gamesNeedsUpdate
                    + ",mCurrentForgroundGamePkg=" + cachedStatus);

            if (gamesNeedsUpdate) {
                // The thread is created once, on first use, and lives for the rest of the process.
                // All later checks queue on the same looper.
                if (mainHandler == null) {
                    HandlerThread checker = new HandlerThread("checkBackgroudGames");
                    checker.start();
                    mainHandler = new Handler(checker.getLooper());
                }

                long delay;
                if (needVpn) {
                    delay = 4000L;
                } else {
                    delay = 4500L;
                }
                // The delay lets the game finish launching before the foreground check. The
                // runnable runs on the checkBackgroudGames thread, not the UI thread, so any UI
                // work must go through startActivity.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String currForgroundPkg = getForegroundPackage();
                        boolean forground = TextUtils.equals(currForgroundPkg, pkg);
                        LogUtil2.d("GSUtil", "checkAndShowGameUpdate:check pkg = " + pkg
                                + ", forground = " + forground
                                + ", mIgnoreGameUpdate = " + hasLoaded);

                        if (needVpn) {
                            boolean draw = false;
                            String topActivity = GameUtil.getTopActivity(appContext);
                            LogUtil2.d("GSUtil", "checkAndShowGameUpdate:check needVpn pkg = " + pkg
                                    + ", topActivity = " + topActivity);
                            if (!TextUtils.isEmpty(topActivity)) {
                                draw = topActivity.contains("com.galtenor.kxqp.platform.proxy.gameplugin");
                            }

                            if (!draw) {
                                // In the VPN path the dialog is shown whenever updates are not
                                // being ignored, even if the foreground package differs from pkg.
                                // The proxy activity check only lets it show despite the ignore
                                // flag.
                                draw = !hasLoaded;
                            }
                            forground = draw;
                        } else {
                            // Outside the VPN path, the dialog needs both conditions: pkg must be
                            // the foreground package and the top activity must be the plugin
                            // proxy.
                            if (forground) {
                                boolean draw = false;
                                String topActivity = GameUtil.getTopActivity(appContext);
                                LogUtil2.d("GSUtil", "checkAndShowGameUpdate:check pkg = " + pkg +
                                        ", topActivity = " + topActivity);
                                if (!TextUtils.isEmpty(topActivity)) {
                                    draw = topActivity.contains("com.galtenor.kxqp.platform.proxy.gameplugin");
                                }

                                forground = draw;
                            }
                        }
                        LogUtil2.d("GSUtil", "checkAndShowGameUpdate:check final pkg = " + pkg
                                + ", forground = " + forground);

                        if (forground) {
                            startPluginUpdateActivity(appContext, pkg);
                        } else {
                            // Clearing the timestamp when the dialog is not shown means the next
                            // launch of this package is checked at once, not after the 20-second
                            // window.
                            removeUpdateCheckRecord(pkg);
                        }
                    }
                }, delay);
            }
        }
    }

    public static void setIgnoreGameUpdate(boolean ignore) {
        // When true, the VPN path shows the dialog only if the plugin proxy is on top.
        hasLoaded = ignore;
    }

    private static boolean needsGameUpdate(Context context, String gamePackage) {
        Log.d("GSUtil", String.format("gamesNeedsUpdate:thread(%s) gamePackage(%s)",
                Thread.currentThread().getName(), gamePackage));

        if (TextUtils.isEmpty(gamePackage)) {
            return false;
        }
        boolean result = false;
        Long lastUpdateTime = timeCache.get(gamePackage);
        if (lastUpdateTime != null && lastUpdateTime > 0) {
            // 20秒之内已检查过
            long currTime = System.currentTimeMillis();
            // Math.abs keeps the throttle working if the clock moves backwards. For example, a
            // check at 100000 ms followed by one at 115000 ms is skipped, because 15000 is less
            // than 20000.
            if (Math.abs(currTime - lastUpdateTime) < 20000) {
                return false;
            }
        }

        try {
            // The timestamp is stored before the provider call, so a call that throws or returns
            // null still suppresses another check of this package for 20 seconds.
            timeCache.put(gamePackage, System.currentTimeMillis());
            ContentResolver resolver = context.getContentResolver();
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(context.getPackageName() + ":OuterDateProvider")
                    .build();
            String method = "METHOD_PKG_NEEDS_UPDATE";
            Bundle reqBundle = new Bundle();
            reqBundle.putString("pkgName", gamePackage);
            Bundle resDataBundle = resolver.call(uri, method, null, reqBundle);

            if (resDataBundle != null) {
                result = resDataBundle.getBoolean("result");
                Log.d("GSUtil", String.format("PgamesNeedsUpdate:thread(%s) result(%s)",
                        Thread.currentThread().getName(), result));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void removeUpdateCheckRecord(String gamePackage) {
        if (TextUtils.isEmpty(gamePackage)) {
            return;
        }
        timeCache.remove(gamePackage);
    }

    private static void startPluginUpdateActivity(Context context, String gamePackage) {
        Log.d("GSUtil", String.format("PluginUpdateDelegate/startPluginUpdateActivity:thread(%s)",
                Thread.currentThread().getName()));

        Intent intenmt = new Intent();
        // "lan" is 0 for any language ending in "zh" and 1 for all others.
        if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            intenmt.putExtra("lan", 0);
        } else {
            intenmt.putExtra("lan", 1);
        }
        intenmt.setComponent(new ComponentName(context.getPackageName(),
                "com.galtenor.kxqp.gs.update.ActivityPluginUpdate"));
        intenmt.putExtra("pkg", gamePackage);
        intenmt.putExtra("orientation", 0);
        // NEW_TASK is required because the context may be an application context. A failed start
        // is swallowed, and the update record is kept.
        intenmt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intenmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求并保存韩化提醒信息
     */
    public static String requestHanHuaTips(Context context) {
        JSONArray requestReuslt = new JSONArray();
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        removeMarketLocalApps(appInfos);
        StringBuffer pkgs = new StringBuffer();
        JSONArray pkgInfos = new JSONArray();
        if (appInfos != null) {
            GameTypeHelper mainHelper = GameTypeHelper.getInstance();
            GameAttributesHelper.getInstance().init2(context);
            int index = 0;
            for (GaltenorAppInfo appInfo : appInfos) {
                boolean isOtherAppWithVipFlag = mainHelper.isVipFlag128(appInfo.getAppPackageName(), context);
                boolean isNativeVpnPkg = NativeVpnHelper.isNativeVpnPackage(appInfo.getAppPackageName());
                int index2 = PluginUtil.getPluginIndex(appInfo.getAppPackageName());
                // && binds tighter than ||, so an app flagged by isVipFlag128 is included even
                // when it is a plugin package (index2 != -1). The other conditions only apply to
                // non-plugin packages.
                if (index2 == -1 && (TextUtils.equals(appInfo.getGameType(), "1")
                        || TextUtils.equals(appInfo.getGameType(), "5")
                        || TextUtils.equals(appInfo.getGameType(), "7")
                        || appInfo.loseObb()
                        || isNativeVpnPkg
                )
                        || isOtherAppWithVipFlag
                ) {
                    Log.d("GSUtil", "requestHanHuaTip appInfo : " + appInfo);
                    // An externally installed package is skipped when the config is off, unless it
                    // carries the VIP flag.
                    if (!isOtherAppWithVipFlag
                            && GamePluginUtils.isInstallPositionExternal(context, appInfo.getAppPackageName(), appInfo.getUid())
                            && !GamePluginUtils.isConfigEnabled(context)) {
                        continue;
                    }
                    if (isNativeVpnPkg) {
                        // Native VPN packages add their own entries and return the new index. The
                        // next package then gets a "||" separator, because index counts entries,
                        // not loop passes.
                        index = NativeVpnHelper.appendVpnUpdateData(context, pkgs, index, pkgInfos);
                        continue;
                    }
                    if (GamePluginUtils.isInstallPositionExternal(context, appInfo.getAppPackageName(), appInfo.getUid())
                            && GamePluginUtils.isConfigEnabled(context)
                            && !appInfo.haveApkInstalled()) {
                        continue;
                    }
                    if (MainHelper.installedApps.containsKey(appInfo.getAppPackageName())) {
                        Log.d("GSUtil", "requestHanHuaTip b64 contain : " + appInfo);
                        continue;
                    }
                    // Packages are joined as "a||b||c". The separator is only added once index >
                    // 0, so there is no leading "||".
                    pkgs.append((index > 0 ? "||" : "") + appInfo.getAppPackageName());
                    JSONObject pkgInfo = new JSONObject();
                    try {
                        pkgInfo.put("pkg", appInfo.getAppPackageName());
                        pkgInfo.put("ver", appInfo.getVersionCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pkgInfos.put(pkgInfo);
                    index++;
                }
            }

            String hanhua = pkgs.toString();
            if (!TextUtils.isEmpty(hanhua)) {
                LogUtil2.d("GSUtil", "requestHanHuaTip pkgs : " + hanhua);
                LogUtil2.d("GSUtil", "requestHanHuaTip pkgInfos : " + pkgInfos.toString());
                String result = fetchHanHuaAppInfo(context, hanhua, pkgInfos, true);
                try {
                    saveHanHuaTips(context, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return requestReuslt.toString();
    }

    private static void saveHanHuaTips(Context context, String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray pkgs = jsonObject.optJSONArray("pkgs");
            // 拉取过来的游戏列表
            Map<String, HanHuaInfo> hanHuaInfoMap = new HashMap<>();


            // 本地的韩化游戏列表,判断缓存数据
            String sHanHuaTips = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                    .getString("sp_key_show_han_hua_tip", "");
            Map<String, HanHuaInfo> localSaveTipsList = new HashMap<>();
            if (!TextUtils.isEmpty(sHanHuaTips)) {
                try {
                    // If the stored JSON is corrupt, the code continues with an empty map, so
                    // every show count is reset.
                    localSaveTipsList = ApiManager2.getGson().fromJson(sHanHuaTips, new TypeToken<HashMap<String, HanHuaInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    localSaveTipsList = new HashMap<>();
                }
            }
            if (pkgs == null || pkgs.length() == 0) {

                // An empty or missing "pkgs" array clears all stored tips.
                SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                        .putString3("sp_key_show_han_hua_tip", "");
            } else {
                // 有韩化时，缓存显示的次数

                List<HanHuaInfo> hanHuaInfoList = new ArrayList<>();
                for (int i = 0; i < pkgs.length(); i++) {
                    JSONObject pkgJson = pkgs.optJSONObject(i);
                    String pkg = pkgJson.optString("pkg");
                    int is_zh_tip = pkgJson.optInt("is_zh_tip");
                    String content = pkgJson.optString("content");
                    String title = pkgJson.optString("title");
                    int vc = pkgJson.optInt("ver");
                    HanHuaInfo hanHuaInfo = new HanHuaInfo(pkg, title, content, vc, 0);
                    // Only entries with is_zh_tip == 1 are kept. Every other package drops out of
                    // the saved map, along with its show count.
                    if (is_zh_tip == 1) {
                        hanHuaInfoMap.put(pkg, hanHuaInfo);
                        hanHuaInfoList.add(hanHuaInfo);
                    }
                }
                if (hanHuaInfoList.size() > 0) {
                    for (HanHuaInfo hanHuaInfo : hanHuaInfoList) {
                        // The list holds the same objects as hanHuaInfoMap, so setting the show
                        // count here changes what gets saved below. An entry with the same version
                        // keeps its local count. A new version or a new package starts at 0.
                        if (localSaveTipsList.get(hanHuaInfo.getPkg()) != null) {
                            // 判断版本号是否一致，若一致直接使用本地的显示次数，若不一致，清空显示次数
                            hanHuaInfo.setShowTime(
                                    hanHuaInfo.getVc() == localSaveTipsList.get(hanHuaInfo.getPkg()).getVc()
                                            ? localSaveTipsList.get(hanHuaInfo.getPkg()).getShowTime()
                                            : 0);
                        }
                    }
                }
                SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                        .putString3("sp_key_show_han_hua_tip",
                                ApiManager2.getGson().toJson(hanHuaInfoMap));
            }

            // The refresh broadcast is sent both when tips are cleared and when they are saved.
            Intent broadcast = new Intent();
            broadcast.setAction(AppContext.getApplication().getPackageName() + ".ACTION_REFRESH_NOTICE_MSG");
            context.sendBroadcast(broadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the game is marked as one that starts only natively (through the native VPN), the
     * flag setNativeVpnUnableStarted keeps per package.
     */
    public static boolean isPackageExcluded(Context context, String packageName) {
        return SharedPrefsHelper.open(context, "extractInfo")
                .getBoolean("sp_key_native_vpn_and_op_unable_started_" + packageName, false);
    }

    /**
     * 获取上报的code信息
     */
    private static class ReportCodes {
        /**
         * 设备类型上报 code：车机 13-1-4，PC 13-1-5，平板 13-1-6
         */
        public static String getDeviceTypeCode(Context context) {
            SparseArray<String> deviceArray = new SparseArray<>();
            deviceArray.put(DeviceInfo.Type.CAR, "13-1-4");
            deviceArray.put(DeviceInfo.Type.PCW, "13-1-5");
            deviceArray.put(DeviceInfo.Type.PAD, "13-1-6");
            deviceArray.put(DeviceInfo.Type.OTHER, "13-1-2");
            int deviceId = ApkInfo.getDeviceType(context);
            // Any device type not in the array returns "未知".
            if (StringUtils.isEmpty(deviceArray.get(deviceId))) {
                return "未知";
            }
            return deviceArray.get(deviceId);
        }

        /**
         * 13-3-2	小屏
         * 13-3-3	大屏
         */
        public static String getScreenSizeCode(Context context) {
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Both large and xlarge screens count as big screens (13-3-3).
            boolean xlScreenFlag = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            if (xlScreenFlag) {
                return "13-3-3";
            } else {
                return "13-3-2";
            }
        }

        /**
         * 获取运营商code
         */
        public static String getCarrierCode(Context context) {
            Map<String, String> carrierCodeMap = new HashMap<>();
            carrierCodeMap.put("未知", "13-4-0");
            carrierCodeMap.put("中国移动", "13-4-1");
            carrierCodeMap.put("中国联通", "13-4-2");
            carrierCodeMap.put("中国电信", "13-4-3");
            String mno = DeviceUtil.getOperatorName(context, 0);
            // Any operator name not in the map, including null, gets the 未知 code 13-4-0.
            if (StringUtils.isEmpty(carrierCodeMap.get(mno))) {
                return carrierCodeMap.get("未知");
            }
            return carrierCodeMap.get(mno);
        }
    }

    // ---- Other names the callers use for the operations above ----

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean checkNativeInstall(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static String getForegroundPackage() {
        return getForgroundGame();
    }

    public static String getCurrentPackage() {
        return getForgroundGame();
    }

    public static String getCurrentPackageName() {
        return getForgroundGame();
    }

    public static boolean isAppForeground(Context context, String pkg) {
        return isGameRunningForground(context, pkg);
    }

    public static boolean isGameInForeground(Context context, String pkg) {
        return isGameRunningForground(context, pkg);
    }

    public static boolean isPackageForeground(Context context, String pkg) {
        return isGameRunningForground(context, pkg);
    }

    public static boolean isForegroundPkg(Context context, String pkg) {
        return isGameRunningForground(context, pkg);
    }

    public static boolean isGameProcessForeground(Context context) {
        return !TextUtils.isEmpty(getForgroundGame());
    }

    public static PackageInfo getApkPackageInfo(Context context, String apkPath) {
        return getPackageInfoFromApk(context, apkPath);
    }

    public static VersionBean getApkVersion(Context context, String apkPath) {
        return getVersionBean(context, apkPath);
    }

    public static VersionBean readVersionBean(Context context, String path) {
        return getVersionBean(context, path);
    }

    public static ArrayList<VersionBean> getLocalPluginVersions(Context context) {
        return getVersionBeans(context);
    }

    public static List<GaltenorAppInfo> getInstalledApps(Context context) {
        return getUserApps(context);
    }

    public static AppEntry loadGameInfo(Context context, String packageName, String apkPath, VersionManager versionManager) {
        return buildGameFromApkPath(context, packageName, apkPath, versionManager);
    }

    public static AppEntry loadNativeGameInfo(Context context, VersionManager versionManager, String packageName) {
        return buildInstalledGameInfo(context, versionManager, packageName);
    }

    public static String getShare(String packageName, Context context) {
        return fetchShareList(packageName, context);
    }

    public static String getShareInfo(String packageName, Context context) {
        return fetchShareList(packageName, context);
    }

    public static List<PaymentChannel> getCachedPayChannels(Context context) {
        return getBuyGoogleAccountPayList(context);
    }

    public static GGAccBean getCouponAccountBean(Context context) {
        return getCouponsGoogleAccount(context);
    }

    public static String getResponseMessage(Context context, ResponseData2 data) {
        return formatResponseMessage(context, data);
    }

    public static String getResponseMsg(Context context, ResponseData2 data) {
        return formatResponseMessage(context, data);
    }

    public static String getErrorMessage(Context context, ResponseData2 data) {
        return formatResponseMessage(context, data);
    }

    public static AppNativeImportWhiteGame toWhiteGame(AppInfo appInfo) {
        return toNativeImportWhiteGame(appInfo);
    }

    public static void senBrowser(Context context, String url) {
        openUrlInBrowser(context, url);
    }

    /**
     * Copies the apk to the package's temp apk path for a system install, so the installer reads a
     * file of this app. Returns the copy, or the given path when copying fails.
     */
    public static String copyApkToTempPath(Context context, String pkg, String apkPath) {
        String tempPath = PathUtil.getTempApkPath(context, pkg);
        if (TextUtils.equals(tempPath, apkPath)) {
            return apkPath;
        }
        return FileUtil.copyFile(apkPath, tempPath) ? tempPath : apkPath;
    }

    public static GoogleAppDownloadInfo requestDownloadInfo(int[] gameStatus, Context context) {
        return fetchGoogleAppInfo(gameStatus, context);
    }

    public static void setStartGameAboutFlag(Context context, String pkg, int type) {
        saveStartGameFlag(context, pkg, type);
    }

    public static boolean getPrepareEnvironmentStatus(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static void setPrepareEnvironment(Context context, boolean status) {
        setPrepareEnvironmentResult(context, status);
    }

    public static void clearPackageData(String pkg) {
        resetPackageData(pkg);
    }

    /**
     * The app's data folder.
     */
    public static String getDataDir(Context context) {
        return PathUtil.getDataPkgPath(context);
    }

    /**
     * A view intent that asks the system installer to install the APK at the uri.
     */
    public static Intent getInstallIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    // ---- regions (cities) ----

    public static int getCityIndex(Context context) {
        return getPreVpnRegionIndex(context);
    }

    public static int getCurrentCityIndex(Context context) {
        return getPreVpnRegionIndex(context);
    }

    public static int getPreReginVpnIndex(Context context) {
        return getPreVpnRegionIndex(context);
    }

    public static int getSelectedRegionId(Context context) {
        return getPreVpnRegionIndex(context);
    }

    public static void setCityIndex(Context context, int index) {
        saveVpnRegionId(context, index);
    }

    public static void saveReginVpnId(Context context, int index) {
        saveVpnRegionId(context, index);
    }

    public static CityBean getCity(Context context, int index) {
        return getRegionBean(context, index);
    }

    public static CityBean getCityById(Context context, int index) {
        return getRegionBean(context, index);
    }

    public static CityBean getRegionBeanAt(Context context, int index) {
        return getRegionBean(context, index);
    }

    public static String getCityName(Context context, int index) {
        return getRegionName(context, index);
    }

    public static String getCurrentCityName(Context context) {
        return getRegionName(context, getPreVpnRegionIndex(context));
    }

    public static CityBean getCityBean(Context context, String id) {
        return getCityBeanById(context, id);
    }

    public static List<CityBean> getCityBeanByIds(Context context, List<String> ids) {
        return filterCityBeans(context, ids);
    }

    public static List<CityBean> getCityBeansByIds(Context context, List<String> ids) {
        return filterCityBeans(context, ids);
    }

    public static String getCurrentCityId(Context context) {
        return getCurrentRegionId(context);
    }

    public static String getPreReginVpnId(Context context) {
        return getCurrentRegionId(context);
    }

    public static CityBean getCurrentRegion(Context context) {
        return getCurrentCityBean(context);
    }

    public static CityBean getDefaultCity(Context context) {
        return getCityBeanById(context, getDefaultRegionId(context));
    }

    public static int getPreReginVpnType(Context context) {
        return getRegionType(context);
    }

    public static int getReginVpnIndexById(Context context, String regionId) {
        return getRegionIndexById(context, regionId);
    }

    public static int getOptimalCityIndex(Context context) {
        return findCityIndex(context, CityBean.OPTIMAL_NODE_ID);
    }

    public static boolean isOptimalNodeMode(Context context) {
        return isAutoConnectOptimalProxy(context);
    }

    public static boolean isSelectOptimalProxy(Context context) {
        return isAutoConnectOptimalProxy(context);
    }

    public static void applyReginBeanBox(Context context, ReginBean.ReginBeanBox box) {
        saveOrUpdateRegionBox(context, box);
    }

    /**
     * The node last stored for the game, without a request.
     */
    public static ReginBean getReginBean(Context context, String pkg) {
        ReginBean.ReginBeanBox box = getLastReginBox(context, pkg);
        return box == null ? null : box.reginBean;
    }

    /**
     * The city last chosen for the game, else the current region.
     */
    public static String getSwitchCityId(Context context, String pkg) {
        CityBean city = getLastCityBean(context, pkg);
        return city != null ? city.getId() : getCurrentRegionId(context);
    }

    public static String getLastAreaId(Context context, String pkg) {
        CityBean city = getLastCityBean(context, pkg);
        return city == null ? null : city.getId();
    }

    // ---- Google accounts ----

    public static List<AccountItem> getAccountList(Context context) {
        return getGoogleAccountsCache(context);
    }

    public static int getAccountCount(Context context) {
        List<AccountItem> accounts = getGoogleAccountsCache(context);
        return accounts == null ? 0 : accounts.size();
    }

    public static int getGoogleAccountCount(Context context) {
        return getAccountCount(context);
    }

    public static List<AccountItem> getGoogleAccounts() {
        return getAllAccounts();
    }

    public static boolean isGoogleLogin() {
        return hasLoginAccounts();
    }

    // ---- Other names the callers use: switches, environment state, accounts and regions ----

    /**
     * A server-pushed switch, stored as a boolean under "sp_key_" + its name in sp_total_info;
     * off until the config pull writes it.
     */
    public static boolean isSwitchOn(Context context, String name) {
        return SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_" + name, false);
    }

    public static boolean isAccountAddable(Context context) {
        return isSwitchOn(context, "is_account_addable");
    }

    public static boolean isAccountReceiveEnabled(Context context) {
        return isSwitchOn(context, "is_account_receive_enabled");
    }

    public static boolean isAddGamesDescEnabled(Context context) {
        return isSwitchOn(context, "is_add_games_desc_enabled");
    }

    public static boolean isAutoCheckEnabled(Context context) {
        return isSwitchOn(context, "is_auto_check_enabled");
    }

    public static boolean isAutoCheckTopGames(Context context) {
        return isSwitchOn(context, "is_auto_check_top_games");
    }

    public static boolean isBuyEnabled(Context context) {
        return isSwitchOn(context, "is_buy_enabled");
    }

    public static boolean isBuyStateEnabled(Context context) {
        return isSwitchOn(context, "is_buy_state_enabled");
    }

    public static boolean isCategoryEnabled(Context context) {
        return isSwitchOn(context, "is_category_enabled");
    }

    public static boolean isCc1Style(Context context) {
        return isSwitchOn(context, "is_cc1_style");
    }

    public static boolean isCommentTabEnabled(Context context) {
        return isSwitchOn(context, "is_comment_tab_enabled");
    }

    public static boolean isCommonRankPageEnabled(Context context) {
        return isSwitchOn(context, "is_common_rank_page_enabled");
    }

    public static boolean isCompliance(Context context) {
        return isSwitchOn(context, "is_compliance");
    }

    public static boolean isComplianceMode(Context context) {
        return isSwitchOn(context, "is_compliance_mode");
    }

    public static boolean isExtraDataEnabled(Context context) {
        return isSwitchOn(context, "is_extra_data_enabled");
    }

    public static boolean isFirstChannel(Context context) {
        return isSwitchOn(context, "is_first_channel");
    }

    public static boolean isFourthChannel(Context context) {
        return isSwitchOn(context, "is_fourth_channel");
    }

    public static boolean isGAccountReceiverEnabled(Context context) {
        return isSwitchOn(context, "is_g_account_receiver_enabled");
    }

    public static boolean isGameAccountEntranceEnabled(Context context) {
        return isSwitchOn(context, "is_game_account_entrance_enabled");
    }

    public static boolean isGamerVideoEnabled(Context context) {
        return isSwitchOn(context, "is_gamer_video_enabled");
    }

    public static boolean isGiftEntranceHidden(Context context) {
        return isSwitchOn(context, "is_gift_entrance_hidden");
    }

    public static boolean isGlobalSearchAddEnabled(Context context) {
        return isSwitchOn(context, "is_global_search_add_enabled");
    }

    public static boolean isGoogleBuild(Context context) {
        return isSwitchOn(context, "is_google_build");
    }

    public static boolean isGpEnabled(Context context) {
        return isSwitchOn(context, "is_gp_enabled");
    }

    public static boolean isGuideEnabled(Context context) {
        return isSwitchOn(context, "is_guide_enabled");
    }

    public static boolean isGuidePopupModal(Context context) {
        return isSwitchOn(context, "is_guide_popup_modal");
    }

    public static boolean isImageIndicatorEnabled(Context context) {
        return isSwitchOn(context, "is_image_indicator_enabled");
    }

    public static boolean isImportLabelEnabled(Context context) {
        return isSwitchOn(context, "is_import_label_enabled");
    }

    public static boolean isImportNoticeDisabled(Context context) {
        return isSwitchOn(context, "is_import_notice_disabled");
    }

    public static boolean isInnerLoginDialogEnabled(Context context) {
        return isSwitchOn(context, "is_inner_login_dialog_enabled");
    }

    public static boolean isInnerLoginEnabled(Context context) {
        return isSwitchOn(context, "is_inner_login_enabled");
    }

    public static boolean isLocalAppVisible(Context context) {
        return isSwitchOn(context, "is_local_app_visible");
    }

    public static boolean isLoginGaVipEnabled(Context context) {
        return isSwitchOn(context, "is_login_ga_vip_enabled");
    }

    public static boolean isNativeAppImport(Context context) {
        return isSwitchOn(context, "is_native_app_import");
    }

    public static boolean isNativeGuideEnabled(Context context) {
        return isSwitchOn(context, "is_native_guide_enabled");
    }

    public static boolean isNewDetailStyle(Context context) {
        return isSwitchOn(context, "is_new_detail_style");
    }

    public static boolean isNewDetailUi(Context context) {
        return isSwitchOn(context, "is_new_detail_ui");
    }

    public static boolean isNewRankingHeader(Context context) {
        return isSwitchOn(context, "is_new_ranking_header");
    }

    public static boolean isOnlineSearchEnabled(Context context) {
        return isSwitchOn(context, "is_online_search_enabled");
    }

    public static boolean isPlayCountEnabled(Context context) {
        return isSwitchOn(context, "is_play_count_enabled");
    }

    public static boolean isPopupModal(Context context) {
        return isSwitchOn(context, "is_popup_modal");
    }

    public static boolean isPoxyCardPaid(Context context) {
        return isSwitchOn(context, "is_poxy_card_paid");
    }

    public static boolean isPriceDetailStyle(Context context) {
        return isSwitchOn(context, "is_price_detail_style");
    }

    public static boolean isRankInfoEnabled(Context context) {
        return isSwitchOn(context, "is_rank_info_enabled");
    }

    public static boolean isRankLabelEnabled(Context context) {
        return isSwitchOn(context, "is_rank_label_enabled");
    }

    public static boolean isRechargeEntranceEnabled(Context context) {
        return isSwitchOn(context, "is_recharge_entrance_enabled");
    }

    public static boolean isRecommendListEnabled(Context context) {
        return isSwitchOn(context, "is_recommend_list_enabled");
    }

    public static boolean isRecordManagerEnabled(Context context) {
        return isSwitchOn(context, "is_record_manager_enabled");
    }

    public static boolean isSearchHidden(Context context) {
        return isSwitchOn(context, "is_search_hidden");
    }

    public static boolean isSearchInstallSyncEnabled(Context context) {
        return isSwitchOn(context, "is_search_install_sync_enabled");
    }

    public static boolean isSecondChannel(Context context) {
        return isSwitchOn(context, "is_second_channel");
    }

    public static boolean isServerSearchEnabled(Context context) {
        return isSwitchOn(context, "is_server_search_enabled");
    }

    public static boolean isShareLikeEnabled(Context context) {
        return isSwitchOn(context, "is_share_like_enabled");
    }

    public static boolean isSimpleButtonMode(Context context) {
        return isSwitchOn(context, "is_simple_button_mode");
    }

    public static boolean isSimpleDownloadButton(Context context) {
        return isSwitchOn(context, "is_simple_download_button");
    }

    public static boolean isStrategyEnabled(Context context) {
        return isSwitchOn(context, "is_strategy_enabled");
    }

    public static boolean isTenPointScore(Context context) {
        return isSwitchOn(context, "is_ten_point_score");
    }

    public static boolean isThirdChannel(Context context) {
        return isSwitchOn(context, "is_third_channel");
    }

    public static boolean isVipAccessDialogShown(Context context) {
        return isSwitchOn(context, "is_vip_access_dialog_shown");
    }

    public static boolean isVipHidden(Context context) {
        return isSwitchOn(context, "is_vip_hidden");
    }

    public static boolean isVipPurchaseHidden(Context context) {
        return isSwitchOn(context, "is_vip_purchase_hidden");
    }

    public static boolean isWaitGmsEnabled(Context context) {
        return isSwitchOn(context, "is_wait_gms_enabled");
    }

    public static boolean isYalpEnabled(Context context) {
        return isSwitchOn(context, "is_yalp_enabled");
    }

    public static boolean isYalpSplitEnabled(Context context) {
        return isSwitchOn(context, "is_yalp_split_enabled");
    }

    public static boolean needWaitGmsOnImport(Context context) {
        return isSwitchOn(context, "need_wait_gms_on_import");
    }

    public static boolean shouldShowSearchHint(Context context) {
        return isSwitchOn(context, "should_show_search_hint");
    }

    public static boolean supportsSplitDownload(Context context) {
        return isSwitchOn(context, "supports_split_download");
    }

    public static boolean useBasicPermissionDialog(Context context) {
        return isSwitchOn(context, "use_basic_permission_dialog");
    }

    public static boolean useCategoryRank(Context context) {
        return isSwitchOn(context, "use_category_rank");
    }

    public static boolean useFeedbackAndHelp(Context context) {
        return isSwitchOn(context, "use_feedback_and_help");
    }

    public static boolean useFeedbackQuestions(Context context) {
        return isSwitchOn(context, "use_feedback_questions");
    }

    public static boolean useShortBanner(Context context) {
        return isSwitchOn(context, "use_short_banner");
    }

    public static boolean hideImportSearch(Context context) {
        return isSwitchOn(context, "hide_import_search");
    }

    // The prepare-environment flag under the names callers use; status is the default when unset.

    public static boolean checkGms(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean checkGmsReady(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isEnvUnavailable(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isEnvironmentAbnormal(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isGmsEnabled(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isGmsInstalling(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isGmsMissing(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isGmsNotReady(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isPreparingEnvironment(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isDownloadEnabled(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isRestricted(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isRestricted(Context context) {
        return isPrepareEnvironmentResult(context, false);
    }

    public static boolean getGmsInfo(Context context) {
        return isPrepareEnvironmentResult(context, false);
    }

    public static boolean getGmsState(Context context) {
        return isPrepareEnvironmentResult(context, false);
    }

    public static boolean hasRoot(Context context) {
        return isPrepareEnvironmentResult(context, false);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean applyAccountConfig(Context context, int galtenorServer, String config) {
        return switchGoogleAccount(context, galtenorServer, config);
    }

    public static boolean applyPreAccount(Context context, int galtenorServer, String config) {
        return switchGoogleAccount(context, galtenorServer, config);
    }

    public static boolean applyPreAccountConfig(Context context, int galtenorServer, String config) {
        return switchGoogleAccount(context, galtenorServer, config);
    }

    public static boolean handleAccountConfig(Context context, int galtenorServer, String config) {
        return switchGoogleAccount(context, galtenorServer, config);
    }

    public static boolean restoreAccountConfig(Context context, int galtenorServer, String config) {
        return switchGoogleAccount(context, galtenorServer, config);
    }

    public static boolean restoreAccount(Context context, int galtenorServer, String config) {
        return switchGoogleAccount(context, galtenorServer, config);
    }

    /**
     * Clears the gms stage: the account config goes back to the given one ("none" resets it).
     */
    public static boolean setGmsStage(Context context, int galtenorServer, String config) {
        return switchGoogleAccount(context, galtenorServer, config);
    }

    public static void initAccountState(Context context, boolean force) {
        if (force) {
            switchGoogleAccount(context, 0, "none");
        } else {
            initDefaultAccountIfEmpty(context);
        }
    }

    public static List<AccountItem> getAccounts() {
        return getAllAccounts();
    }

    public static List<AccountItem> getCachedAccounts(Context context) {
        return getGoogleAccountsCache(context);
    }

    public static void saveAccounts(Context context, List<AccountItem> accounts) {
        cacheGoogleAccounts(context, accounts);
    }

    public static void saveAccountCount(Context context, int count) {
        setGoogleAccountLoginCount(context, count);
    }

    /**
     * The google accounts the user bought, from the server account cache; null when none is cached.
     */
    public static List<AccountBean> getPurchasedAccounts(Context context) {
        Map<String, AccountBean> map = getServerGoogleAccountCache(context);
        return map == null ? null : new ArrayList<>(map.values());
    }

    public static boolean isAccountBought() {
        return isBoughtGoogleAccountDown(AppContext.getApplication());
    }

    public static CityBean findCityBean(Context context, String regionId) {
        return getCityBeanById(context, regionId);
    }

    public static int getRegionId(Context context, String regionId) {
        return getRegionIndexById(context, regionId);
    }

    public static void setRegionId(Context context, int regionIndex) {
        saveVpnRegionId(context, regionIndex);
    }

    public static WXconfig getVipAccessConfig(Context context, int type) {
        return getWxConfig(context, String.valueOf(type));
    }

    public static String getUserKey(Context context) {
        return UserInfoHelper.getInstance().getUserId(context);
    }

    public static List<GaltenorAppInfo> getAppList(Context context) {
        return getUserApps(context);
    }

    public static void openInBrowser(Context context, String url) {
        openUrlInBrowser(context, url);
    }

    public static String getApkPath(Context context, String pkg) {
        return PathUtil.getApkPath(context, pkg);
    }

    public static com.galtenor.kxqp.ui.detail.RankingDetailInfo fetchAppDetail(Context context, String pkg) {
        ResponseData<com.galtenor.kxqp.ui.detail.RankingDetailInfo> response =
                com.galtenor.kxqp.community.model.api.CommunitySource.fetchAppDetail(context, pkg);
        return response == null ? null : response.data;
    }

    public static boolean isLoggedIn(Context context) {
        return UserInfoHelper.getInstance().isLogin(context);
    }

    public static void refreshVipInfo(Context context) {
        refreshVoucherInfo(context);
    }

    public static boolean isAccountReceiverEnabled(Context context) {
        return isSwitchOn(context, "is_account_receiver_enabled");
    }

    public static boolean isCommentEnabled(Context context) {
        return isSwitchOn(context, "is_comment_enabled");
    }

    public static boolean isDisplaySettingEnabled(Context context) {
        return isSwitchOn(context, "is_display_setting_enabled");
    }

    public static boolean isFreeAccountEnabled(Context context) {
        return isSwitchOn(context, "is_free_account_enabled");
    }

    public static boolean isFreeInstallLimited(Context context) {
        return isSwitchOn(context, "is_free_install_limited");
    }

    public static boolean isGooglePlaySwitchEnabled(Context context) {
        return isSwitchOn(context, "is_google_play_switch_enabled");
    }

    public static boolean isHotListEnabled(Context context) {
        return isSwitchOn(context, "is_hot_list_enabled");
    }

    public static boolean isHotWordsEnabled(Context context) {
        return isSwitchOn(context, "is_hot_words_enabled");
    }

    public static boolean isKeywordSearchEnabled(Context context) {
        return isSwitchOn(context, "is_keyword_search_enabled");
    }

    public static boolean isNewStoreEnabled(Context context) {
        return isSwitchOn(context, "is_new_store_enabled");
    }

    public static boolean isNewStyle(Context context) {
        return isSwitchOn(context, "is_new_style");
    }

    public static boolean isNewbieSwitchEnabled(Context context) {
        return isSwitchOn(context, "is_newbie_switch_enabled");
    }

    public static boolean isRecordEnabled(Context context) {
        return isSwitchOn(context, "is_record_enabled");
    }

    public static boolean isRegisterHidden(Context context) {
        return isSwitchOn(context, "is_register_hidden");
    }

    public static boolean isRegisterSwitchHidden(Context context) {
        return isSwitchOn(context, "is_register_switch_hidden");
    }

    public static boolean isResetSearchFilterEnabled(Context context) {
        return isSwitchOn(context, "is_reset_search_filter_enabled");
    }

    public static boolean isSearchKeyResultEnabled(Context context) {
        return isSwitchOn(context, "is_search_key_result_enabled");
    }

    public static boolean isSignEnabled(Context context) {
        return isSwitchOn(context, "is_sign_enabled");
    }

    public static boolean isVipEnabled(Context context) {
        return isSwitchOn(context, "is_vip_enabled");
    }

    public static boolean showGuideImportDesc(Context context) {
        return isSwitchOn(context, "show_guide_import_desc");
    }

    public static boolean useFreeInstallPager(Context context) {
        return isSwitchOn(context, "use_free_install_pager");
    }

    public static boolean isDisconnected(Context context) {
        return isDisconnectionEnabled(context);
    }

    public static boolean isGmsReady(Context context, boolean status) {
        return isPrepareEnvironmentResult(context, status);
    }

    public static boolean isGooglePlayReady(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    public static boolean isGoogleAccountDownloaded() {
        return isAccountBought();
    }

    /**
     * Fetches the voucher info now; call off the main thread.
     */
    public static void syncVoucherInfo(Context context) {
        fetchVoucherInfo(context);
    }

    /**
     * The area a game is accelerated in: the city last chosen for it, else the current region.
     */
    public static String getGameArea(Context context, String pkg) {
        return getSwitchCityId(context, pkg);
    }

    public static ProxyServerCheckResult checkServerProxy(Context context, ProxyServerCheckRequest requestBean) {
        return checkProxyServer(context, requestBean);
    }

    public static String getCityConfig(Context context) {
        return fetchCityList(context);
    }

    public static String getRegionConfig(int[] ints, String[] strings, Context context) {
        return fetchProxyConfig(ints, strings, context);
    }

    public static String queryObbInfo(Context context, String pkgName, long verCode, JSONObject extraData) {
        return getObbInfoWithParams(context, pkgName, verCode, extraData);
    }

    public static void updateObbVersion(Context context, String lib, long version) {
        uploadObbVersionMismatch(context, lib, version);
    }

    public static String reportDownloaderManagerInfo(Context context, String params) {
        return reportGpDownloader(context, params);
    }

    public static String queryAppDownloadInfo(Context context, String packageName, JSONArray gameProvider,
                                              boolean usePkgChannel, AppDownLoadInfoBean bean, boolean isZhBean) {
        return fetchTouristPlayAppInfoDownload(context, packageName, gameProvider, usePkgChannel, bean, isZhBean);
    }

    public static boolean getGpJumpMode(Context context) {
        return hasAppToKill(context);
    }

    public static boolean findLauncherAuthorities(Context context) {
        return hasAppToKill(context);
    }

    public static String getGpStartMode(Context context) {
        return getCurrentRegionId(context);
    }

    public static void refreshSpecialUrls(Context context) {
        fetchSpecialUrlsToBrowser(context);
    }

    public static void refreshPluginPageFeatures(Context context) {
        fetchPluginConfig(context);
    }

    public static boolean checkBackgroundPermission(Context context) {
        return needsBackgroundViewPermission(context);
    }

    public static void onGoogleAppInstalled(String packageName, Context context) {
        onGameInstalled(context, packageName);
    }

    public static boolean applyAccelerate(Context context, int type, String pkg, String reason, String contact) {
        return reportApplyAccelerate(context, type, pkg, reason, contact);
    }

    public static String getLibFilePath(Context context, String libName) {
        return PathUtil.getApkPath(context, libName);
    }

    public static void reportCopyFailure(Context context, String pkgName, String apkPath, int ret, String errorDes, int position) {
        reportAppInstallStuck(context, pkgName, apkPath, ret, errorDes, position);
    }

    /**
     * Counts a game start in "last_app_and_count", as GameUtil2.launchGame does for a local game:
     * the counter stops at 4, and the first start sets the launched flag and FIRST_START_APP_TIME.
     */
    public static void recordGameLaunch(Context context, String pkg) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "last_app_and_count");
        int startGameTime = sp.getInt("sp_key_start_game_time", 0);
        if (startGameTime < 4) {
            sp.putInt2("sp_key_start_game_time", startGameTime + 1);
        }
        if (!sp.getBoolean("sp_key_has_Launched_game", false)) {
            sp.putBoolean2("sp_key_has_Launched_game", true);
            sp.putLong3("FIRST_START_APP_TIME", System.currentTimeMillis() + 604800000L);
        }
    }

    /** Whether the accelerate page is in front (true) or has stopped after starting a game (false). */
    public static void setAccelerateFlag(boolean accelerating) {
        accelerateFlag = accelerating;
    }

    /**
     * The games whose plugin goes into the assistant (PlatSdkHelper.needPluginInAssistant); their
     * installed plugin versions are kept in "sp_flow_plugin_version" under the package name.
     */
    public static List<String> getPluginLibNames(Context context) {
        List<String> names = new ArrayList<>();
        List<GaltenorAppInfo> apps = AppRepository.getInstance(context).getAllApps();
        if (apps != null) {
            for (GaltenorAppInfo app : apps) {
                if (PlatSdkHelper.needPluginInAssistant(context, app.getAppPackageName())) {
                    names.add(app.getAppPackageName());
                }
            }
        }
        return names;
    }

    public static void removeAppData(Context context, String packageName) {
        AppRepository.getInstance(context).removeApp(packageName);
    }

    /**
     * Counts one more start of the game in the started-apps table, off the calling thread.
     */
    public static void recordStartedGame(final Context context, final String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                AppStartedInfo info = new AppStartedInfo();
                info.packageName = pkg;
                info.startTime = System.currentTimeMillis();
                AppRepository.getInstance(context).recordAppStart(info);
            }
        });
    }

    // ---- names the start path calls; each hands on to the operation above ----

    /** A lost assistant-type game can be imported again only while its native install is there. */
    public static boolean canReimport(Context context, String pkg) {
        return isPackageInstalled(context, pkg);
    }

    /** 1 when the current line is a VIP line (CityBean type), as the logout path reads it. */
    public static int getAccelerateMode(Context context) {
        return getRegionType(context);
    }

    /** The encrypted code info, which callers pass to VipUtil.decryptInfo. */
    public static String getCnCodeInfo(int num, Context context) {
        return requestGgCode(num, context);
    }

    /** The index of the city in the filtered list, which saveRegionInfo stores. */
    public static int getRegionInfo(Context context, String cityId) {
        return getRegionIndexById(context, cityId);
    }

    public static void saveRegionInfo(Context context, int regionIndex) {
        saveVpnRegionId(context, regionIndex);
    }

    /** The local allow flag that AntiAddictionFunction reads at the same point of the launch. */
    public static boolean isAccelerateNeedRealName(Context context) {
        return isAllowStartGame(context);
    }

    /** The engine's own running check, beside PlatSdk's process list. */
    public static boolean isAppProcessAlive(Context context, String pkg) {
        return GameUtil.isRunning(pkg);
    }

    /** An assistant-type game is complete only while the assistant holds its file. */
    public static boolean isInstallValid(Context context, String pkg) {
        GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(pkg);
        return info != null && !PlatSdkHelper.isAssistantMissing(context)
                && PlatSdkHelper.isFileExistsInAssistant(context, info.getPath());
    }

    /** Before a start: the default account, as StartConsumer does at the same point. */
    public static void prepareGameStart(Context context) {
        initDefaultAccountIfEmpty(context);
    }

    /** After a proxy switch: LaunchViewModel.switchProxyV2 ends with the same account reset. */
    public static void notifyProxySwitched() {
        resetGoogleAccountIfNone();
    }

    /** The first-start time of the game, kept once per package. */
    public static void recordGameClick(Context context, String pkg) {
        recordFirstStartTime(context, pkg);
    }


    /** The Google accounts signed in inside the space, joined with ";" as MineFragment reports them. */
    public static void reportGoogleAccounts(Context context, int type, List<String> accounts) {
        StatisticsManager2.getInstance().reportGoogleAccounts(context, type, TextUtils.join(";", accounts));
    }

    /** The attribute check of a natively installed game, under the name OurPlayNativeVpnInterceptor uses. */
    public static void getNativeUnableAndInstallNativeVpnApkGameType(Context context, String pkg) {
        reportGameAttributes(context, pkg);
    }

    /** A start inside the space clears the package's native-only start mark. */
    public static void markGameStarting(Context context, String pkg, boolean unableStarted) {
        setNativeVpnUnableStarted(context, pkg, unableStarted);
    }

    /**
     * Whether the user's IP is in mainland China (InitObserver.getUserLocByIP stores it); such a
     * user is kept off the "cn" lines. defValue answers before the first lookup.
     */
    public static boolean isNeedProxy(boolean defValue) {
        return SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                .getBoolean("sp_key_user_ip_in_mainland", defValue);
    }

    /** The Play Store's URL white list, fetched and stored by fetchVendingWhiteUrls. */
    public static void refreshVendingWhiteUrlList(Context context) {
        fetchVendingWhiteUrls(context);
    }

    /** The engine's state of the app for user 0 (PlatSdk.updateAppState). */
    public static void setAppState(Context context, String pkg, int state) {
        PlatSdk.getInstance().updateAppState(context, pkg, 0, state);
    }

    /**
     * Whether the user has launched a game: the "active user" value that the promotion requests
     * send (AccelerateViewModel passes hasLaunchedGame at the same place).
     */
    public static boolean isPayInstalled(Context context) {
        return hasLaunchedGame(context);
    }

    public static String getCurrentRegionId() {
        return getCurrentRegionId(AppContext.getApplication());
    }

    /** The node of the region with this id among the loaded proxy targets, or null. */
    public static ReginBean getRegionBean(Context context, String regionId) {
        return com.galtenor.kxqp.gs.bean.ProxyConfigHelper.getConfigBeanByAreaId(
                com.galtenor.kxqp.gs.acl.ProxyConfig.getInstance().getLoadTargets(), regionId);
    }

    /**
     * Looks at the apps that run in the virtual space besides the game that comes back to the
     * foreground (onCreate: the game's first start) and logs each of them.
     */
    public static void checkBackgroundApps(Context context, String pkg, boolean onCreate) {
        List<android.app.ActivityManager.RunningAppProcessInfo> processes =
                GameLibManager.getInstance().getRunningProcesses(0);
        if (processes == null) {
            return;
        }
        for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
            if (process != null && !TextUtils.equals(process.processName, pkg)) {
                LogUtil.d("GSUtil", "checkBackgroundApps: " + process.processName + " runs behind " + pkg
                        + (onCreate ? " (start)" : ""));
            }
        }
    }

    /** The city selected now (the stored region index), when no game is named. */
    public static CityBean getLastCityBean(Context context) {
        return getCurrentCityBean(context);
    }

    // ---- members the start, proxy and account paths call ----

    /**
     * The web Play Store plugin is installed and set up; kept in sp_total_info so it is known after
     * a restart (nothing reads it yet).
     */
    public static void markWebGoogleAvailable(Context context) {
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_web_google_available", true);
    }

    /**
     * Before a proxy refresh: the shared ProxyConfig is seeded again from the stored city list and
     * proxy configs, as ProxyConfigHelper does when it is created.
     */
    public static void prepareProxyRefresh() {
        Context context = AppContext.getApplication();
        com.galtenor.kxqp.gs.bean.ProxyConfigHelper helper = com.galtenor.kxqp.gs.bean.ProxyConfigHelper.getInstance(context);
        List<CityBean> cities = JsonUtil.parseCityBeans(SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", ""), true);
        com.galtenor.kxqp.gs.acl.ProxyConfig.getInstance().apply(cities, helper.getProxyConfig()).loadRegions(helper.getRegisterConfig());
    }

    /**
     * Before switching to a chosen city: the disconnected mode ends, as refreshProxyConfig clears it
     * before it connects.
     */
    public static void prepareSwitchProxy(Context context) {
        if (isDisconnected(context)) {
            SharedPrefsHelper.open(context, "sp_total_info").remove("sp_disconnectioin");
        }
    }

    /** The versions and obb/split files of a game (CustomIntentService.reportGameInfo), as a statistics event. */
    public static void reportGameInfo(final Context context, final String request) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("game info")
                .setStringKey1(request)
                .buildImmediate(context);
    }

    /** A game started natively keeps the current region as its own until a city is chosen for it. */
    public static void saveDefaultRegion(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        String region = getCurrentRegionId(context);
        if (TextUtils.isEmpty(sp.getString("sp_key_config_vpn_pkg_area_prefix" + pkg, "")) && !TextUtils.isEmpty(region)) {
            sp.putString3("sp_key_config_vpn_pkg_area_prefix" + pkg, region);
        }
    }

    /** Loads the signed-in user's info again (after a purchase); call off the main thread. */
    public static void syncUserInfo(Context context) {
        com.galtenor.kxqp.community.helper.UserDataLoader.getInstance(context).startLoad();
    }

    /** A bought account was replaced: the cached bought accounts are fetched again, with the new one. */
    public static void markAccountReplaced(Context context) {
        fetchBoughtGoogleAccount(context);
    }

    /** After the system installed the game, the temp copy made for the installer (copyApkToTempPath) goes. */
    public static void deleteInstalledFiles(Context context, String pkg) {
        deleteTempApk(context, pkg);
    }

    /** The automatic best-line mode, which the accelerate card names "boost region" when no city is shown. */
    public static boolean isBoostEnabled(Context context) {
        return isAutoConnectOptimalProxy(context);
    }

    /** A Google account is set in the space's plugin (the config is neither empty nor "none"). */
    public static boolean isUsingPluginGoogleAccount(Context context) {
        String config = getCurrentGoogleAccount();
        return !TextUtils.isEmpty(config) && !TextUtils.equals("none", config);
    }
}
