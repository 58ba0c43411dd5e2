package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.log.ExLog;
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
import com.galtenor.kxqp.vapp.VirtualAppManager;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;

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
            && PlatSdkHelper.needCompatibleWithTargetSdk(context, Build.VERSION_CODES.P)) {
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
        appInfo.gameType = "1";
        appInfo.extra = null;

        // prefer the label known to the virtual app environment
        VirtualAppManager appManager = VirtualAppManager.getInstance();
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
            appInfo.gameType = "1";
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
        ExLog.log(from, String.format("GSUtil/getGoogleAppInfo:thread(%s)", Thread.currentThread().getName()));
        String BaseUrl = "https://gapi.gameservice.example/";
        FormBody requestBody = new FormBody.Builder()
                .add("sdkInt", String.valueOf(Build.VERSION.SDK_INT))
                .add("issl", String.valueOf(1))
                .add("masterAbi", ArchCompatManager.getInstance(context).is64Bit() ? "b64" : "b32")
                .add("b64", ArchCompatManager.getInstance(context).isCompatSecondary() ? "1" : "0")
                .add("plugin", buildPluginJson(gameStatus))
                .add("SUPPORTED_32_BIT_ABIS", getSupportedAbiJson())
                .add("manufacturer", Build.MANUFACTURER) //The end-user-visible name for the end product
                .add("CPU_ABI_RAM", CpuRamInfo.getCpuAbiRam(context))
                .add("CPU_ABI2_RAM", CpuRamInfo.getCpuAbi2Ram(context))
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
        ExLog.log(from, String.format("GSUtil/getGoogleAppInfo:thread(%s) responseData(%s)", Thread.currentThread().getName(), responseData));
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


}
