package com.galtenor.kxqp.gs.util;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.AppLocalInfo;
import com.galtenor.kxqp.bean.CouponServerBean;
import com.galtenor.kxqp.bean.ProxyServerCheckRequest;
import com.galtenor.kxqp.bean.ProxyServerCheckResult;
import com.galtenor.kxqp.bean.ProxyServerRegionNodesResult;
import com.galtenor.kxqp.bean.VMExternalArrayResult;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bean.WebDownBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.install.InstallClient;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSUtil {
    private static final String TAG = "GSUtil";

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
                //有差异时使用现有数组
                arrayResult.newArray = storeArray;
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
                    .getVoucherInfo());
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
}
