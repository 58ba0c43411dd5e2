package com.galtenor.kxqp.gs.util;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.galtenor.kxqp.AppEntry;
import com.galtenor.kxqp.CacheItem;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppInfoUtil;
import com.galtenor.kxqp.util.SystemPropertiesUtil;
import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSUtil {
    private static Map<String, Long> timeMap = new HashMap<>();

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
        appEntry.downloadStatus = "1";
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
        String val = SystemPropertiesUtil.get("persist.sys.locale");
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
                        GameTypeHelper.getInstance().removeMainType2(info.getAppPackageName(), context);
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
                                        AppRepository.getInstance(context).addApp2(lastInfo);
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
                        GameTypeHelper.getInstance().removeMainType2(galtenorAppInfo.getAppPackageName(), context);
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
                                            AppRepository.getInstance(context).addApp2(lastInfo);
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


}
