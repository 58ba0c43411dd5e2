package com.galtenor.kxqp.gs.util;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.launch.GmsState;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.receiver.cache.LoginAccountsCache;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.medal.ContextUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class GSUtil {

    private static Map<String, Long> timeCache= new HashMap<>();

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
        boolean disconnectionEnabled = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
        return disconnectionEnabled;
    }

    public static void enableAutoConnectOptimalProxy(Context context) {
        setAutoConnectOptimalProxy(context, true);
    }

    public static void setAutoConnectOptimalProxy(Context context, boolean enabled) {
        SharedPrefsHelper.open(context, "sp_proxy_delay_config").putBoolean2("auto_connect_optimal_proxy_v2", enabled);
    }

    public static boolean isAutoConnectOptimalProxyOn(Context context) {
        boolean on = SharedPrefsHelper.open(context, "sp_proxy_delay_config").getBoolean("auto_connect_optimal_proxy_v2", true);
        return on;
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
        return !ListUtil.isEmpty(LoginAccountsCache.getAccounts());
    }

    public static String getCurrentGoogleAccount() {
        return GameLibManager.getInstance().getAccountConfig(0, "com.google");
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
        int tag = PluginUtil.getPackageIndex(pkgName);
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
            int tag = PluginUtil.getPackageIndex(pkgName);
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
                    updateStartPlatsAndBi(context.getApplicationContext(), packageName, 17);
                    // The broadcast action is this app's package name followed by
                    // VersionManager.codeA.
                    context.sendBroadcast(new Intent(context.getPackageName() + VersionManager.codeA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            gameTypeHelper.transmitTypeToVmAsync(packageName,context);
            GameAttributesHelper.getInstance().initGameAttributes(packageName);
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
            obbInfo = DecryptUtil.decrypt(result, "YOUR_OBB_INFO_KEY",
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

}
