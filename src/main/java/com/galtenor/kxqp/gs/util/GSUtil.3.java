package com.galtenor.kxqp.gs.util;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.UploadApi;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.UpInstallFileBean;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.helper.StringListCache;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.ui.InitialData;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.observable.ResultObservable;
import com.zero.support.core.task.Response;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSUtil {
    // cached HarmonyOS check: -1 not checked yet, 1 harmony, 0 not harmony
    private static int counter = -1;
    private static boolean hasLaunchedGameCache = false;
    private static Map<String, Long> timeCache = new HashMap<>();

    public static String queryUploadClientFile(Context context) {
        String requestInfo = ApiParamBuilder.buildInstallInfoJson(context);
        LogUtil.d("GSUtil", "queryUploadClientFile requestInfo: " + requestInfo);
        // An empty request body means there is nothing to upload, so no network call is made.
        if (TextUtils.isEmpty(requestInfo)) {
            return "";
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestInfo);
        ResultObservable<Response<UpInstallFileBean>> observable = ApiManager2.create(UploadApi.class).uploadCapturedPkg(requestBody).execute();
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
        boolean reportSuccess = !TextUtils.isEmpty(resStr);
        return reportSuccess;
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

}
