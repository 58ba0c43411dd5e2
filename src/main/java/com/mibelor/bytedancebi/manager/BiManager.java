/*
 * Sets up the AppLog analytics SDK and feeds it this app's values. init builds an InitConfig, adds
 * an AB-config observer, calls AppLog.init and then runs the uqid, ABI and AB-allocation checks.
 * Those checks send values either as public header params through setHeaderInfo, one key per call,
 * or as user profile params through profileSet. AB results can be read straight from AppLog,
 * flattened to a set of strings by getAllAbInfo, or awaited through checkAbConfig, whose single
 * stored callback the observer runs once the first remote AB config arrives. All state is static
 * and init must run first, because checkAndSetUQID and setOPUID do nothing while
 * applicationContext is null.
 */
package com.mibelor.bytedancebi.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.mibelor.bytedancebi.BytedanceTrackProvider;
import com.mibelor.tracker.TrackerHub;
import com.mibelor.tracker.pv.ActivityTracker;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.IEncryptor;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UriConfig;
import com.mibelor.bytedancebi.util.Encryptor;
import com.mibelor.bytedancebi.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.AppContext;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字节跳动BI的处理类
 */
public class BiManager {
    public static final String TAG = "BiManager";
    /**
     * Set to true by the observer's onRemoteAbConfigGet and never cleared in this class; read only
     * by isRemoteConfigGet.
     */
    private static boolean remoteConfigGet = false;

    /**
     * 我们应用内的自定义参数
     */
    public final static String UQID = "uqid";//设备唯一标识
    /**
     * Of the key constants in this class, only UQID, OP_USER_UQID, APP_MAIN_ABI, APP_SUB_ABI,
     * ASSISTANT_APP_VERSION, AB_FIRST_ALLOCATION_2, ANDROID_ID, OP_USER_AID, OP_USER_ID and
     * INTENT_AB_INFO_CHANGE are used inside it.
     */
    public static final String PLAY_VERSION = "play_version";//应用版本 int
    public static final String APP_VERSION = "app_int_version";//应用versionCode
    public static final String APPLICABLE_GOODS_TYPE = "applicable_goods_type";
    public static final String MAIN_CURRENT_CHANNEL = "app_int_channel";
    public static final String SUB_CURRENT_CHANNEL = "app_sub_channel";
    public static final String MAIN_FIRST_CHANNEL = "app_reg_channel";
    public static final String SUB_FIRST_CHANNEL = "app_reg_sub_channel";
    public static final String GAMES_VERSION = "games_version";
    public static final String OAID = "oaid";
    public static final String ANDROID_ID = "androidId";
    /**
     * checkAndSetAbi fills APP_MAIN_ABI with "32位" or "64位" for the running process, and fills
     * APP_SUB_ABI with the opposite label only when the companion package is installed.
     */
    public static final String APP_MAIN_ABI = "app_main_abi";// 应用ABI
    public static final String APP_SUB_ABI = "app_sub_abi";// 副游戏ABI
    public static final String AB_FIRST_ALLOCATION = "ab_first_allocation";//初次分配到的所有AB
    /**
     * Sent by checkAndSetAbFirstAllocation as a JSON array holding the stored keys whose expiry
     * time has not yet passed.
     */
    public static final String AB_FIRST_ALLOCATION_2 = "ab_first_allocation_2";//初次分配到的所有AB，仅保留未过期的
    public static final String ASSISTANT_APP_VERSION = "sub_app_int_version";//副应用版本号
    public static final String LOCAL_QQ = "local_qq";// 是否绑定 qq
    public static final String LOCAL_VX = "local_vx";// 是否绑定 微信
    public static final String NOW_GAME_NUM_INT = "now_game_num_int";// 当前所有云游戏数量
    public static final String SET_CHECK_IN_DAYS = "set_check_in_days";// 每日任务累计签到天数
    public static final String OVERSEAS_GAME_INSTALL_NUM = "overseas_game_install_num";// 用户安装的海外游戏（custom)的数量
    public static final String TOTAL_OVERSEAS_GAME_INSTALL_NUM = "total_overseas_game_install_num";// 谷歌云下载的总量（总)
    public static final String USER_OVERSEAS_GAME_INSTALL_NUM = "user_overseas_game_install_num";// 用户安装的海外游戏（总)的数量
    public static final String GAME_INSTALL_NUM = "game_install_num"; //安装的游戏的数量
    public static final String AB_INFO = "ab_new_info"; //当前ab的所有信息
    public static final String AB_TEST = "reg_ab"; //当前 AB 的信息，在同一购买组中会有多个AB信息

    /**
     * 以下是服务器参数
     */
    public static final String OP_USER_ACCOUNT_ID = "op_user_account_id";// 用户账户 id
    public static final String OP_USER_AID = "op_user_aid";//aid
    public static final String OP_USER_CORP_ID = "op_user_corp_id";// 用户对应公司 id
    public static final String OP_USER_EXTERNAL_ID = "op_user_external_id";// 用户 google id
    public static final String OP_USER_ID = "op_user_id";// 用户 op 系统的id
    public static final String OP_USER_UNION_ID = "op_user_union_id";// 用户微信 unionid
    public static final String OP_USER_UQID = "op_user_uqid";// 用户 uqid
    public static final String IS_INSTALL_GMS = "is_install_GMS";// 是否安装了GMS
    public static final String GMS_VERSION = "GMS_version";// GMS的版本
    public static final String IS_LOCAL_GMS = "is_local_GMS";// 是否是本地GMS依赖
    public static final String IS_BOUGHT_GOOGLE_ACCOUNT = "is_bought_google_acc";// 是否购买过谷歌账号
    public static final String BOUGHT_GOOGLE_ACC = "bought_google_acc";// 购买的谷歌账号
    public static final String BOUGHT_GOOGLE_ACC_TIME = "last_bought_google_time";// 最后购买谷歌账号的时间
    public static final String DEVICE_LANGUAGE = "device_language";// 设备语言
    public static final String FIRST_OPEN_TIME = "first_open_time";
    public static final String IS_LOGIN_GOOGLE_ACCOUNT = "is_google_acc_login";
    public static final String LOGIN_GOOGLE_ACC = "login_google_acc";
    public static final String OP_DEVICE_NEW_TIME = "op_device_new_time";
    public static final String IS_VIP = "is_op_vip";
    public static final String IS_LOGIN = "is_op_login";
    public static final String IS_REGISTER = "is_op_register";//用来判断是否是新设备的概念
    public static final String FIRST_VER = "reg_ver";
    public static final String UNION_ID = "union_id";
    public static final String IS_WECHAT_LOGIN = "is_wechat_login";
    public static final String LAST_ASSISTANT_ID = "last_assistant_id";
    public static final String LAST_PAYMENT_DATE = "last_payment_date";
    public static final String CURRENT_SPACE = "storage_space";
    public static final String PAYMENT_NUM = "payment_num";
    public static final String IS_START_GAME = "is_start_game";
    public static final String IS_START_APP = "is_start_app";
    public static final String ENTER_GAME_PAGE = "enter_game_page";
    public static final String IS_START_GAME_GN = "is_start_game_gn";
    public static final String IS_START_GAME_HW = "is_start_game_hw";
    public static final String IS_START_APP_GN = "is_start_app_gn";
    public static final String IS_START_APP_HW = "is_start_app_hw";
    public static final String COUPON_NUM = "coupon_num";
    public static final String COUPON_VALUE = "coupon_value";
    public static final String COUPON_NAME = "coupon_name";
    public static final String IS_COUPON_AVAILABLE = "is_coupon_available";
    public static final String PAYMENT_AMOUNT = "payment_amount";
    public static final String LAST_ACTIVATION_DATE = "last_activation_date";
    public static final String CURRENT_VIP_TYPE = "cur_vip_type";
    public static final String IS_BOUGHT_VIP = "is_bought_vip";
    public static final String FUNCTION_AB = "functionAB";
    public static final String NOTIFICATION_PERMISSION = "is_notification_permission_enabled";
    public static final String IS_DOMAIN_USER = "is_domain_user";//是否是域名区别期间的用户
    public static final String LAST_DOMAIN_TIME = "last_domain_time";//最后一次登陆游戏时间
    public static final String IS_OTHER_VPN = "is_other_vpn";//是否使用其他VPN
    public static final String IS_RESTRICTED_USER = "is_restricted_user";//是否是走域名的受限用户
    public static final String REAL_NAME_STATE = "real_name_state";//实名制状态
    public static final String GAME_DURATION = "game_duration";

    public static final String APP_AD_SUB_CHANNEL = "app_ad_sub_channel";//点亮广告副渠道号
    public static final String OP_ACTIVATION_MAIN_CHANNEL = "op_activation_channel";//用户激活时的主渠道号
    public static final String OP_ACTIVATION_SUB_CHANNEL = "op_activation_sub_channel";//用户激活时的副渠道号
    public static final String KEY_INTENT_AB_INFO_SYNC_CONFIG = "action_ab_info_sync_config";
    /**
     * Appended with no separator to the package name to form the broadcast action, so package
     * "pkg" gives the action "pkgaction_ab_info_change".
     */
    public static final String INTENT_AB_INFO_CHANGE = "action_ab_info_change";

    /**
     * Assigned from the Application in init and null until then; checkAndSetUQID and setOPUID
     * return early while it is null.
     */
    public static Context applicationContext;

    /**
     * Set to true once init has called AppLog.init and run the three checks; this class never
     * reads it.
     */
    public static boolean mInited;
    public static void init(Application application,String appkey) {
        // Order matters: the context is stored first because checkAndSetUQID needs it, the
        // observer is added before AppLog.init, and the uqid, ABI and AB checks run after
        // AppLog.init so their calls reach an initialized AppLog.
        applicationContext = application;
        addAbListener();
        //appkey 为字节生成,数据上报需要。其他用不到。
        InitConfig _config = new InitConfig("YOUR_APP_ID", appkey);
        // Automatic tracking in AppLog stays off; tracking is hooked up instead at the end of init
        // through TrackerHub and ActivityTracker.
        _config.setAutoTrackEnabled(false);

        _config.setUriConfig(UriConfig.createByDomain("https://applog.example", null));
        //可选，设置Logger，实现自定义的AppLog的log信息输出
        _config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                // AppLog's own log lines go through LogUtil2, so they are printed only while
                // LogUtil2.enabled is true.
                LogUtil2.logDebug("BiManager","s:"+s+" throwable:"+throwable);
            }
        });

        //可选，设置加密
        _config.setEncryptor(new IEncryptor() {
            @Override
            public byte[] encrypt(byte[] bytes, int i) {
                //App可以根据i的值，采取不同的加密手段
                return Encryptor.encrypt(bytes,i); //返回其加密后的数据
            }
        });

        //可选，调整数据加密模式，默认开启。
        AppLog.setEncryptAndCompress(true);

        // 可选，选择手动触发start时，修改为false，程序将不会自动start。
        _config.setAutoStart(false);
        //ab测试
        _config.setAbEnable(true);
        //h5_bridge
        _config.setH5BridgeEnable(true);
        // Only the single host listed here may use the H5 bridge enabled above; H5 collection
        // itself stays off.
        _config.setH5BridgeAllowlist(Arrays.asList("h5.webapp.example"));
        _config.setH5CollectEnable(false);
        AppLog.init(applicationContext, _config);
        // Mode 0 is MODE_PRIVATE and 4 is MODE_MULTI_PROCESS, which exists from API 11; the flag
        // read here lets checkAndSetUQID skip its work once an earlier launch has already sent the
        // uqid.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            setUqid = applicationContext.getSharedPreferences("hello", 0).getBoolean("sp_key_bi_is_set_uqid", false);
        } else {
            setUqid = applicationContext.getSharedPreferences("hello", 4).getBoolean("sp_key_bi_is_set_uqid", false);
        }
        LogUtil2.logDebug("BiManager", " setUqid:" + setUqid);
        checkAndSetUQID();
        checkAndSetAbi(applicationContext);
        checkAndSetAbFirstAllocation();
        mInited = true;
        // View and page tracking send their events through AppLog.
        TrackerHub.setTrackerClass(BytedanceTrackProvider.class);
        // Registered on the Application so the lifecycle of each activity created after this call
        // reaches ActivityTracker.
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
        // Sent on every init, so this profile value is set back to "正常" each time init runs.
        setUserPresetParam("is_user_uninstall", "正常");
    }

    /**
     * 设置uuid
     */
    public static void setUUID(String UUID) {
        LogUtil2.logDebug(TAG, "setUUID :" + UUID);
        // Passed straight to AppLog with no empty check, unlike setOPUID and setAndroidId.
        AppLog.setUserUniqueID(UUID);
    }


    /**
     * Loaded from the "hello" preferences in init and set to true and saved by checkAndSetUQID
     * once a non-empty uqid has been sent; while it is true, checkAndSetUQID does nothing.
     */
    public static boolean setUqid;

    /**
     * 设置UQID
     */
    public static void checkAndSetUQID() {
        // Before init nothing can be read, so the call is a no-op.
        if (applicationContext == null) {
            return;
        }
        if (!setUqid) {
            SharedPreferences pref;
            // Same preference file and mode choice as in init, so the flag written below is the
            // one init reads on the next launch.
            if (android.os.Build.VERSION.SDK_INT < 11) {
                pref = applicationContext.getSharedPreferences("hello", 0);
            } else {
                pref = applicationContext.getSharedPreferences("hello", 4);
            }
            String uqid = pref.getString("statistics_uqid", "");
            LogUtil2.logDebug(TAG, " uqid:" + uqid);
            // An empty or missing uqid leaves setUqid false, so a later call tries again.
            if (!TextUtils.isEmpty(uqid)) {
                // The same uqid goes out twice: once as a public header param and once as a user
                // profile param under its own key.
                setPublicPresetParam(UQID, uqid);//公共参数
                setUserPresetParam(OP_USER_UQID, uqid);//用户参数
                setUqid = true;
                // apply writes to disk asynchronously; the in-memory setUqid already stops repeats
                // within this process.
                pref.edit().putBoolean("sp_key_bi_is_set_uqid", setUqid).apply();
            }

        }

    }

    /**
     * 按照规则设置ABI
     * 目的：方便上层判断 某个 ABI是否安装。
     */
    public static void checkAndSetAbi(Context context) {
        // ra ends true when the running process is judged 64-bit, and each API-level branch below
        // decides it in its own way.
        boolean ra; // 记录 Android 是否为 64 位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23 and up ask the platform directly.
            ra = android.os.Process.is64Bit();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ra = true;
                try {
                    ClassLoader cl = context.getClassLoader();
                    // On API 21 and 22, ClassLoader.findLibrary is called by reflection to find
                    // the path the "art" library would load from; a path containing "lib64" means
                    // 64-bit.
                    Method findMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                    Object artObj = findMethod.invoke(cl, "art");
                    if (artObj != null && ((String) artObj).contains("lib64")) {
                        ra = true;
                    } else {
                        ra = false;
                    }
                } catch (Exception e) {
                    // If reflection fails, the first and preferred entry of Build.SUPPORTED_ABIS
                    // decides: "arm64-v8a" gives true, while "armeabi-v7a" or an empty array gives
                    // false.
                    String abi64 = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String[] allSupportAbi = Build.SUPPORTED_ABIS;
                        if (allSupportAbi.length > 0) {
                            abi64 = allSupportAbi[0];
                        }
                    } else {
                        abi64 = Build.CPU_ABI;
                    }
                    if (abi64 == null || !abi64.contains("arm64")) {
                        ra = false;
                    } else {
                        ra = true;
                    }
                }
            } else {
                // Below API 21 the process is always treated as 32-bit.
                ra = false;
            }
        }

        String packageName = context.getPackageName();
        String subPkgName; // 另一 ABI 的包名

        // Example: package "pkg" running 64-bit sends "64位" and looks for "pkg.b32"; running
        // 32-bit it sends "32位" and looks for "pkg.b64".
        if (!ra) {
            // 32 位，副包为 64 位
            subPkgName = packageName + ".b64";
            setPublicPresetParam(APP_MAIN_ABI,"32位");
        } else {
            // 64 位，副包为 32 位
            subPkgName = packageName + ".b32";
            setPublicPresetParam(APP_MAIN_ABI,"64位");
        }

        //查询另一 ABI 的包是否安装
        try {
            PackageManagerHelper packageManagerHelper = PackageManagerHelper.getInstance(context);
            PackageInfo packageInfo =packageManagerHelper.getNativePackageInfo(subPkgName, 0);
            Log.d(TAG, "checkAndSetAbi: PackageInfo="+packageInfo);
            // The sub ABI and the companion's versionCode are sent only when that package is
            // found; a null result or any exception leaves both unset.
            if (packageInfo!=null){
                setPublicPresetParam(APP_SUB_ABI, ra?"32位":"64位");
                setPublicPresetParam(ASSISTANT_APP_VERSION, packageInfo.versionCode);
            }
        } catch (Exception ignore) {
            // ignore
        }
    }


    /**
     * 设置AB 在同一分组下的的首次分配结果。该结果有时间位。
     * 因此于设置之前计算那些是无效的。并重新设置进去。
     */
    public static void checkAndSetAbFirstAllocation() {
        try {
            Set<String> groupAb = new HashSet<>();
            // The stored value is a JSON map from AB key to expiry time in epoch milliseconds,
            // both kept as strings.
            String strFromSp = SharedPrefsHelper.open(AppContext.getApplication(),"bi_ab_config")
                    .getString("bi_ab_config_in_group_in_time","");
            // With nothing stored, an empty array is still sent, so AB_FIRST_ALLOCATION_2 is set
            // on every path that does not throw.
            if (TextUtils.isEmpty(strFromSp)){
                setPublicPresetParam(AB_FIRST_ALLOCATION_2,new JSONArray(groupAb));
                return;
            }

            // A malformed string makes Gson throw, which lands in the catch below, and then
            // nothing is sent.
            Map<String,String> strAbConfig = ApiManager2.getGson().fromJson(strFromSp,new TypeToken<HashMap<String,String>>(){}.getType());
            if (null == strAbConfig || 0 == strAbConfig.size()){
                setPublicPresetParam(AB_FIRST_ALLOCATION_2,new JSONArray(groupAb));
                return;
            }
            long current = System.currentTimeMillis();
            Iterator<Map.Entry<String,String>> updateSp = strAbConfig.entrySet().iterator();
            boolean isUpdateSp = false;
            while (updateSp.hasNext()){
                Map.Entry<String, String> entry = updateSp.next();
                // Example: at current 1000, {"a":"2000","b":"500"} keeps "a" in groupAb and
                // removes "b"; a non-numeric value throws NumberFormatException and ends the whole
                // method through the catch.
                long value = Long.valueOf(entry.getValue());
                // An entry whose expiry equals the current time counts as expired.
                if (current < value){// 未过期,则保留
                    groupAb.add(entry.getKey());
                }else{// 过期则移除
                    // Removing through the iterator is what allows entries to be deleted during
                    // the loop without a ConcurrentModificationException.
                    updateSp.remove();
                    isUpdateSp = true;
                }
            }

            // The stored map is rewritten only when at least one entry expired; in the example
            // above it becomes {"a":"2000"}.
            if (isUpdateSp){
                //只有在更新了的情况下才重新设置进去。
                SharedPrefsHelper.open(AppContext.getApplication(),"bi_ab_config")
                        .putString("bi_ab_config_in_group_in_time", ApiManager2.getGson().toJson(strAbConfig));
            }

            // groupAb is a HashSet, so the order of keys in the sent array is not defined.
            setPublicPresetParam(AB_FIRST_ALLOCATION_2,new JSONArray(groupAb));
        }catch (Exception ignore){
            ignore.printStackTrace();
        }
    }

    /**
     * 设置op_user_id
     */
    public static void setOPUID(String op_user_id) {
        // Unlike setAndroidId, this needs init to have run and sends only a public header param,
        // not a user profile param.
        if (applicationContext != null && !TextUtils.isEmpty(op_user_id)) {
            LogUtil2.logDebug(TAG, " opuid:" + op_user_id);
            setPublicPresetParam(OP_USER_ID, op_user_id);
        }
    }


    /**
     * 设置android_id
     */
    public static void setAndroidId(String android_id) {
        // A null or empty id is dropped; otherwise it is sent both as the public ANDROID_ID header
        // and as the OP_USER_AID profile value.
        if (!TextUtils.isEmpty(android_id)) {
            LogUtil2.logDebug(TAG, " androidId:" + android_id);
            setPublicPresetParam(ANDROID_ID, android_id);
            setUserPresetParam(OP_USER_AID, android_id);
        }
    }

    /**
     * 设置公共预设属性
     */
    public static <T> void setPublicPresetParam(String key, T value) {
        LogUtil2.logDebug(TAG, "setPublicPresetParam key:" + key + " value:" + value);
        // Each call wraps a single key in a new map, so every call hands exactly one entry to
        // AppLog.setHeaderInfo.
        Map<String, Object> r = new HashMap<String, Object>();
        r.put(key, value);
        AppLog.setHeaderInfo((HashMap<String, Object>) r);
    }

    /**
     * 设置设置用户预设属性
     */
    public static void setUserPresetParam(String key, Object value) {
        LogUtil2.logDebug(TAG, "setUserPresetParam key:" + key + " value:" + value);

        JSONObject jsonObject = new JSONObject();
        try {
            // org.json throws JSONException for a null key or a non-finite double; the exception
            // is only printed and the empty object is still passed to profileSet.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.profileSet(jsonObject);
    }

    /**
     * 设置公共预设属性
     */
    public static void setPublicPresetParam(Map<String, Object> map) {
        LogUtil2.logDebug(TAG, "setPublicPresetParam map:" + map);
        // The map is cast to HashMap, so a caller must pass a HashMap or a subclass of it, or the
        // cast throws ClassCastException.
        AppLog.setHeaderInfo((HashMap<String, Object>) map);
    }

    /**
     * 获取设置的公共预设属性
     *
     * @return Map<String,Object>
     */
    public static Map<String, Object> getPublicPresetParam() {
        return AppLog.getCustomHeaderInfo();
    }

    /**
     * 获取所有ab测试信息
     *
     * @return JSONObject
     */
    public static JSONObject getAllAbTestConfig() {
        return AppLog.getAllAbTestConfigs();
    }

    /**
     * 获取所有ab测试信息
     * 用户上传 BI服务器使用，所以返回值是set<String>形式
     * 若需要直接存储，请使用{@link BiManager#getAllAbTestConfig}
     *
     * @return Set<String>
     */
    public static Set<String> getAllAbInfo() {
        // An empty set comes back when AppLog returns null or empty text, and repeated values
        // collapse into one because the result is a set.
        Set<String> strings = new HashSet<>();
        JSONObject json_obj = getAllAbTestConfig();
        if (json_obj != null) {
            String str = json_obj.toString();
            if (!TextUtils.isEmpty(str)) {
                // Values are pulled from the JSON text by splitting rather than by parsing. For
                // text such as {"k":{"val":"x","vid":"1"}}, the comma pieces are {"k":{"val":"x"
                // and "vid":"1"}}; only the first contains "val", its colon split gives three
                // parts, and the third part with its quotes removed, x, is added. Pieces that do
                // not split into exactly three parts are skipped.
                String strKeyValue[] = str.split(",");
                if (strKeyValue.length != 0) {
                    for (String keyValue : strKeyValue) {
                        if (!TextUtils.isEmpty(keyValue) &&
                                keyValue.contains("val")) {
                            String[] kvArray = keyValue.split(":");
                            if (kvArray.length == 3
                                    && !TextUtils.isEmpty(kvArray[2])) {
                                strings.add(kvArray[2].replace("\"", ""));
                            }
                        }
                    }
                }
            }
        }
        return strings;
    }

    public static JSONObject getAllHeader() {
        return AppLog.getHeader();
    }

    public static String getSSID() {
        return AppLog.getSsid();
    }

    public static String getDevicesId() {
        return AppLog.getDid();
    }


    public static boolean isByteSwitch(String test, boolean defaultValue) {
        // On an exception or a null from AppLog the default is returned.
        Boolean value = defaultValue;
        try {
            value = AppLog.getAbConfig(test, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value != null ? value : defaultValue;
    }

    public static String getByteSwitch(String test, String defaultValue) {
        // Unlike isByteSwitch, a null from AppLog is returned as it is; only an exception leaves
        // defaultValue in place.
        String value = defaultValue;
        try {
            value = AppLog.getAbConfig(test, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void addAbListener() {
        // Of the observer's callbacks, only onRemoteAbConfigGet does any work; the others are
        // empty.
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String s, String s1, String s2) {

            }

            @Override
            public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {
            }

            @Override
            public void onRemoteIdGet(boolean b, String s, String s1, String s2, String s3, String s4, String s5) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {
                Log.d(TAG, "onRemoteAbConfigGet: changed " + b + "  abConfig " + jsonObject);
                // Written outside the lock, unlike sHasAbConfig below.
                remoteConfigGet = true;
                Runnable pending;
                // Setting the flag and taking the pending runnable under the BiManager.class lock,
                // the same lock checkAbConfig holds, means a caller's runnable is either handed
                // over here and run at most once, or checkAbConfig sees true and returns true.
                synchronized (BiManager.class) {
                    sHasAbConfig = true;
                    pending = sAbConfigRunnable;
                    sAbConfigRunnable = null;
                }
                // The runnable runs outside the lock, so other threads calling checkAbConfig are
                // not held while it runs.
                if (pending != null) {
                    pending.run();
                }
                // The broadcast goes out only when b reports a change, and setPackage limits
                // delivery to this app's own receivers.
                if (b) {
                    Intent intent = new Intent(AppContext.getApplication().getPackageName() + INTENT_AB_INFO_CHANGE);
                    intent.setPackage(AppContext.getApplication().getPackageName());
                    AppContext.getApplication().sendBroadcast(intent);
                }
            }

            @Override
            public void onAbVidsChange(String s, String s1) {

            }
        });
    }

    /**
     * 是否已经获取了 ab ID，如果获取了则返回 true，否则返回 false（例如首次安装需要等待服务器下发数据）
     *
     * @return
     */
    public static boolean isRemoteConfigGet() {
        return remoteConfigGet;
    }

    /**
     * Holds at most one pending callback; a second checkAbConfig call before the config arrives
     * replaces the first, which then never runs.
     */
    private static Runnable sAbConfigRunnable;
    /**
     * Becomes true on the first onRemoteAbConfigGet and is never set back to false in this class.
     */
    private static boolean sHasAbConfig = false;
    /**
     * 获取过 广告 ab 配置
     *
     * @param runnable 输入回调，若需要传递数据，可在调用处写一个 runnable
     *                 <p>
     * @return boolean true 已经获取过，可以直接拿数据，false 还没获取过，回调会被存储，获取到数据后，会自动的执行
     */
    public static synchronized boolean checkAbConfig(Runnable runnable) {
        // When the config is already present, the runnable is not run here; the true result tells
        // the caller to act now, and any stored runnable is dropped. Passing null while waiting
        // clears the pending one.
        if (!sHasAbConfig) {
            sAbConfigRunnable = runnable;
        } else {
            sAbConfigRunnable = null;
        }
        return sHasAbConfig;
    }
}
