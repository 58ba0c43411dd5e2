/*
 * Keeps a process-wide set of feature flags backed by the "switcher" SharedPreferences file. The
 * constructor loads them once, and pullSwitch refreshes them from a server response. syncSwitch
 * posts the caller's parameter and applies the returned data: diamond, port and lag-popup
 * settings, the 32-bit download flag and the tab switches. It decodes the "switcher" bit field
 * into eleven flags, writes each to preferences and to its field, and posts notifySwitchChanged to
 * the main thread when any of those changed. Nine flags are stored as "true"/"false" strings and
 * the rest as booleans or an int, so each key must be read with the type it was written with.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置
 *
 */
public class SwitchConfig {

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SwitchConfig instance;
    public static String userAreaKey = "userArea";
    /**
     * Static and not final. It is the fallback for userArea when nothing is stored, and it holds
     * Java's default 0 until it is assigned.
     */
    public static int defaultUserArea;
    /**
     * Preference keys for the flags; the plain "switcher" key is written inline in loadSwitcher
     * and syncSwitch.
     */
    private String complianceNoDataKey = "switcher_compliance_no_data_content";
    private String complianceTabKey = "switcher_compliance_tab";
    private String complianceImportUninstallKey = "switcher_compliance_import_and_uninstall_content";
    private String complianceStoreTabKey = "switcher_compliance_store_tab";
    private String gpPgDisplayKey = "switcher_gp_pg_display";
    private String notShUserKey = "switcher_is_not_sh_user";
    private String simAllowedKey = "switcher_is_sim_allowed";
    private String googleFwKey = "switcher_show_google_fw";
    private String statisticsApkKey = "switcher_statistics_apk_file";
    private String tipsOnSearchBoxKey = "switcher_tips_on_search_box";
    private String lite32BitKey = "switcher_lite_install_assistant_32bit";
    private String computeModeKey = "switcher_compute_mode";
    private String computeModePayKey = "switcher_compute_mode_pay";
    private String sellStoreCacheKey = "switcher_sell_store_cache";
    /**
     * Cached string forms of the flags. Each loadX method overwrites its field with the stored
     * value, and that value becomes the default on the next read.
     */
    private String switcherValue = "false";
    private String complianceValue = "false";
    private String complianceNoDataValue = "false";
    private String complianceImportValue = "false";
    private String complianceStoreValue = "false";
    private String gpPgValue = "false";
    private String notShUserValue = "false";
    private String simAllowedValue = "false";
    private String googleFwValue = "false";
    private SwitchValueCallback switchCallback = null;
    private SwitchDataCallback dataCallback;
    /**
     * switcher
     */
    private boolean switcherEnabled = false;
    private boolean complianceEnabled = false;
    private boolean complianceNoticeEnabled = false;
    private boolean deleteImportEnabled = false;
    private boolean complianceStoreTabEnabled = false;
    private boolean gpPgDisplayEnabled = false;
    private boolean notShUserEnabled = false;
    private boolean simAllowedEnabled = false;
    private boolean googleFwEnabled = false;
    private boolean statisticsApkEnabled = false;
    private boolean tipsOnSearchBoxEnabled = false;
    /**
     * Defaults to true, as load32Bit and syncSwitch do, because both treat a missing
     * downloadSwitch as enabled.
     */
    private boolean lite32BitEnabled = true;
    /**
     * Tab switches (store, rank, community); on until the server turns them off.
     */
    private boolean computeModeEnabled = true;
    private boolean computeModePayEnabled = true;
    private boolean sellStoreCacheEnabled = true;

    private Context context;
    /**
     * All keys live in the single private "switcher" file, which the static getUserArea also
     * reads.
     */
    private final SharedPreferences prefs;
    /**
     * Guarded by this instance's lock in addSwitchListener, removeSwitchListener and
     * copyListeners.
     */
    private List<SwitchChangeListener> switchListeners;
    //用户所在地区
    private int userArea = defaultUserArea;

    /**
     * Loads every flag from preferences, so the getters return the last synced values before any
     * network call. String flags go through loadX, and the boolean tab flags default to true.
     */
    private SwitchConfig(Context context) {
        this.context = context;
        switchListeners = new ArrayList<>();
        prefs = this.context.getSharedPreferences("switcher", Context.MODE_PRIVATE);
        switcherEnabled = loadSwitcher();
        complianceEnabled = loadCompliance();
        complianceNoticeEnabled = loadComplianceNoData();
        deleteImportEnabled = loadComplianceImport();
        complianceStoreTabEnabled = loadComplianceStore();
        gpPgDisplayEnabled = loadGpPgDisplay();
        notShUserEnabled = loadNotShUser();
        simAllowedEnabled = loadSimAllowed();
        googleFwEnabled = loadGoogleFw();
        statisticsApkEnabled = loadStatistics();
        tipsOnSearchBoxEnabled = loadTipsOnSearchBox();
        lite32BitEnabled = load32Bit();
        computeModeEnabled = prefs.getBoolean(computeModeKey, true);
        computeModePayEnabled = prefs.getBoolean(computeModePayKey, true);
        sellStoreCacheEnabled = prefs.getBoolean(sellStoreCacheKey, true);
        userArea= loadUserArea();

    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads from both creating one.
     */
    public static SwitchConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (SwitchConfig.class) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold an Activity;
                    // the passed context is used only when it has none.
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext == null) {
                        applicationContext = context;
                    }
                    instance = new SwitchConfig(applicationContext);
                }
            }
        }
        return instance;
    }

    public boolean isSwitcherEnabled() {
        return switcherEnabled;
    }

    /**
     * 合规TAB是否显示
     */
    public boolean isComplianceEnabled() {
        return complianceEnabled;
    }

    /**
     * 无数据说明是否显示
     */
    public boolean isComplianceNoticeEnabled() {
        return complianceNoticeEnabled;
    }

    /**
     * 删除导入是否显示的开关
     */
    public boolean isDeleteImportEnabled() {
        return deleteImportEnabled;
    }

    /**
     * 合规应用TAB是否显示
     */
    public boolean isComplianceStoreTabEnabled() {
        return complianceStoreTabEnabled;
    }

    public boolean isNotShUserEnabled() {
        return notShUserEnabled;
    }

    /**
     * 是否允许SIM
     */
    public boolean isSimAllowedEnabled() {
        return simAllowedEnabled;
    }

    /**
     * 是否显示fw
     */
    public boolean isGoogleFwEnabled() {
        return googleFwEnabled;
    }

    public boolean isStatisticsApkEnabled() {
        return statisticsApkEnabled;
    }

    public boolean is32BitEnabled() {
        return lite32BitEnabled;
    }

    public boolean isComputeMode() {
        return computeModeEnabled;
    }

    public boolean isComputeModePay() {
        return computeModePayEnabled;
    }

    public boolean isSellStoreCache() {
        return sellStoreCacheEnabled;
    }

    /**
     * 设置配置变化监听
     */
    public synchronized void addSwitchListener(SwitchChangeListener listener) {
        // Null is ignored. The same listener added twice is called twice, and each remove call
        // drops one entry.
        if (listener != null) {
            switchListeners.add(listener);
        }
    }

    /**
     * 移除配置变化监听
     */
    public synchronized void removeSwitchListener(SwitchChangeListener listener) {
        if (listener != null) {
            switchListeners.remove(listener);
        }
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case; anything else, including the
     * cached default "false", gives false.
     */
    public boolean loadSwitcher() {
        switcherValue = prefs.getString("switcher", switcherValue);
        return Boolean.valueOf(switcherValue);
    }

    public boolean loadCompliance() {
        complianceValue = prefs.getString(complianceTabKey, complianceValue);
        return Boolean.valueOf(complianceValue);
    }

    public boolean loadComplianceNoData() {
        complianceNoDataValue = prefs.getString(complianceNoDataKey, complianceNoDataValue);
        return Boolean.valueOf(complianceNoDataValue);
    }

    public boolean loadComplianceImport() {
        complianceImportValue = prefs.getString(complianceImportUninstallKey, complianceImportValue);
        return Boolean.valueOf(complianceImportValue);
    }

    public boolean loadComplianceStore() {
        complianceStoreValue = prefs.getString(complianceStoreTabKey, complianceStoreValue);
        return Boolean.valueOf(complianceStoreValue);
    }

    public boolean loadGpPgDisplay() {
        gpPgValue = prefs.getString(gpPgDisplayKey, gpPgValue);
        return Boolean.valueOf(gpPgValue);
    }

    public boolean loadNotShUser() {
        notShUserValue = prefs.getString(notShUserKey, notShUserValue);
        return Boolean.valueOf(notShUserValue);
    }

    public boolean loadSimAllowed() {
        simAllowedValue = prefs.getString(simAllowedKey, simAllowedValue);
        return Boolean.valueOf(simAllowedValue);
    }

    public boolean loadGoogleFw() {
        googleFwValue = prefs.getString(googleFwKey, googleFwValue);
        return Boolean.valueOf(googleFwValue);
    }

    /**
     * syncSwitch writes these keys with putBoolean, so they are read with getBoolean; reading one
     * key as both a string and a boolean makes SharedPreferences throw ClassCastException.
     */
    public boolean loadStatistics() {
        return prefs.getBoolean(statisticsApkKey, false);
    }

    public boolean loadTipsOnSearchBox() {
        return prefs.getBoolean(tipsOnSearchBoxKey, false);
    }
    /**
     * true when the key has never been stored.
     */
    public boolean load32Bit() {
        return prefs.getBoolean(lite32BitKey, true);
    }
    /**
     * Also sets the userArea field as a side effect.
     */
    public int loadUserArea() {
        userArea = prefs.getInt(userAreaKey, defaultUserArea);
        return userArea;
    }

    /**
     * 拉取开关
     */
    public void fetchSwitchAsync(String param) {
        // Runs pullSwitch on ThreadPool's io pool, so the network posts and their retries stay off
        // the caller's thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                pullSwitch(param);
            }
        });
    }

    /**
     * 拉取开关
     */
    public void pullSwitch(String param) {
        // Without a connection nothing is posted, and switchCallback is not called.
        boolean netUsable = NetworkStateUtils.isNetworkConnected(context);
        Log.d("ViewSwitcher", "pullSwitch thread : " + Thread.currentThread().getName() + " netUsable : " + netUsable);
        if (netUsable) {// 有网才同步

            syncSwitch(param);
            // Called after syncSwitch whether or not it succeeded, with the stored switcher
            // string, so after a failed sync it receives the previous value. It runs on the
            // pulling thread.
            if (switchCallback != null) {
                switchCallback.onValueReceived(prefs.getString("switcher", switcherValue));
            }
        }
    }

    /**
     * 同步开关到本地
     */
    private void syncSwitch(String param) {
        // An empty parameter returns before any request is made.
        if (TextUtils.isEmpty(param)) {
            Log.d("ViewSwitcher", "syncSwitch invalidate parameter : " + param);
            return;
        }
        long switch_Value;
        boolean mSwitch;
        boolean mSwitch_compliance;
        boolean mSwitch_notice;
        boolean mSwitch_delete_import_content;
        boolean mSwitch_Compliance_Store_Tab;
        boolean mSwitch_GP_PG_Display;
        boolean mSwitch_is_user;
        boolean mSwitch_is_sim_allowed;
        boolean mSwitch_google_fw;

        boolean statisticsApk;
        boolean tipsOnSearchBox;
        // Set when any flag decoded from the bit field differs from its field; listeners are told
        // only in that case.
        boolean notify = false;
        String result = null;
        // Up to three posts. Each pass that does not reach the return below sleeps 100 ms and
        // counts down.
        int count = 3;
        while (count > 0) {
            result = NetUtils.postData("https://api.switch-config.example/switch/marketcheck", param);
            Log.d("ViewSwitcher", String.format("syncSwitch:thread(%s) param(%s) result(%s)", Thread.currentThread().getName(), param, result));
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing code defaults to 1, so only an explicit 0 counts as success.
                    int code = jsonObject.optInt("code", 1);
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // The data goes to NetworkHelper and dataCallback before any flag here
                            // is applied, so the callback sees the raw data while the getters
                            // still hold the old values.
                            NetworkHelper.applyServerData(context,data);
                            if (dataCallback != null) {
                                dataCallback.onDataReceived(data);
                            }
                            // diamondSwitch is stored as JSON text only when it is an object; any
                            // other value is ignored.
                            if (data.has("diamondSwitch")) {
                                JSONObject diamondJson = data.optJSONObject("diamondSwitch");
                                if (diamondJson != null) {
                                    SharedPrefsHelper.open(context, "sp_diamond").putString3("sp_diamond_key_switch", diamondJson.toString());
                                }
                            }
                            if (data.has("stonePort")) {
                                int port = data.optInt("stonePort");
                                // A port of 0, which optInt also returns for a non-numeric value,
                                // leaves the stored port unchanged.
                                if(port != 0){
                                    SharedPrefsHelper.open(context, "sp_config").putInt2("sp_key_hearthstone_game_port", port);
                                }
                            }
                            if (data.has("gamesLagPopup")) {
                                JSONObject lagJson = data.optJSONObject("gamesLagPopup");
                                if(lagJson != null){
                                    SharedPrefsHelper.open(context, "sp_config").putString3("sp_games_lag_popup", lagJson.toString());
                                }
                            }
                            //32位下载
                            boolean download32Bit = !(data.has("downloadSwitch") && data.optInt("downloadSwitch") != 0);
                            //32位下载开关
                            prefs.edit().putBoolean(lite32BitKey, download32Bit).apply();
                            // download32Bit is true when downloadSwitch is missing or 0, and false
                            // for any other number; for example, downloadSwitch 1 stores false. It
                            // is saved before the comparison, and a change forces the bit field
                            // below to be applied again.
                            boolean lite32BitChanged = false;
                            if (lite32BitEnabled != download32Bit) {
                                lite32BitEnabled = download32Bit;
                                lite32BitChanged = true;
                            }
                            // Tab switches: 1 turns on, any other number off; a missing key keeps the stored value.
                            if (data.has("computeMode")) {
                                // For example, computeMode 2 turns the switch off. These changes
                                // update fields and preferences but do not set notify.
                                computeModeEnabled = data.optInt("computeMode") == 1;
                                prefs.edit().putBoolean(computeModeKey, computeModeEnabled).apply();
                            }
                            if (data.has("computeModePay")) {
                                computeModePayEnabled = data.optInt("computeModePay") == 1;
                                prefs.edit().putBoolean(computeModePayKey, computeModePayEnabled).apply();
                            }
                            if (data.has("sellStoreCache")) {
                                sellStoreCacheEnabled = data.optInt("sellStoreCache") == 1;
                                prefs.edit().putBoolean(sellStoreCacheKey, sellStoreCacheEnabled).apply();
                            }
                            // If only the 32-bit value changed and "switcher" is absent, the
                            // current flags stand in for it, so they keep their values.
                            if (data.has("switcher") || lite32BitChanged) {
                                // Example: switcher 0x203 sets switcherEnabled, complianceEnabled
                                // and statisticsApkEnabled and clears the other eight. Bit 0x400
                                // is not read here, and currentSwitchBits never sets it.
                                switch_Value = data.has("switcher") ? data.optLong("switcher") : currentSwitchBits();
                                Log.d("ViewSwitcher",String.format("ViewSwitcher/syncSwitch:thread(%s) switch_Value(0x%s)",
                                        Thread.currentThread().getName(),Long.toHexString(switch_Value)));
                                mSwitch = (switch_Value & 0x1) == 0x1;
                                mSwitch_compliance = (switch_Value & 0x2) == 0x2;
                                mSwitch_notice = (switch_Value & 0x4) == 0x4;
                                mSwitch_delete_import_content = (switch_Value & 0x8) == 0x8;
                                mSwitch_Compliance_Store_Tab = (switch_Value & 0x10) == 0x10;
                                mSwitch_GP_PG_Display = (switch_Value & 0x20) == 0x20;
                                mSwitch_is_user = (switch_Value & 0x40) == 0x40;
                                mSwitch_is_sim_allowed = (switch_Value & 0x80) == 0x80;
                                mSwitch_google_fw = (switch_Value & 0x100) == 0x100;
                                statisticsApk = (switch_Value & 0x200) == 0x200;
                                tipsOnSearchBox = (switch_Value & 0x800) == 0x800;

                                // Each flag is written to preferences even when unchanged, and
                                // only then compared with its field to decide whether to notify.
                                prefs.edit().putString("switcher", mSwitch ? "true" : "false").apply();
                                Log.d("ViewSwitcher",String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch(%s) newValue(%s)",
                                        Thread.currentThread().getName(),this.switcherEnabled,mSwitch));
                                if (mSwitch != switcherEnabled) {
                                    switcherEnabled = mSwitch;
                                    notify = true;
                                }
                                prefs.edit().putString(complianceTabKey, mSwitch_compliance ? "true" : "false").apply();
                                Log.d("ViewSwitcher",String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_compliance(%s) newValue(%s)",
                                        Thread.currentThread().getName(),this.complianceEnabled,mSwitch_compliance));
                                if (mSwitch_compliance != complianceEnabled) {
                                    complianceEnabled = mSwitch_compliance;
                                    notify = true;
                                }
                                prefs.edit().putString(complianceNoDataKey, mSwitch_notice ? "true" : "false").apply();
                                Log.d("ViewSwitcher",String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_compliance_notice(%s) newValue(%s)",
                                        Thread.currentThread().getName(),this.complianceNoticeEnabled,mSwitch_notice));
                                if (mSwitch_notice != complianceNoticeEnabled) {
                                    complianceNoticeEnabled = mSwitch_notice;
                                    notify = true;
                                }
                                prefs.edit().putString(complianceImportUninstallKey, mSwitch_delete_import_content ? "true" : "false").apply();
                                Log.d("ViewSwitcher",String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_delete_import_content(%s) newValue(%s)",
                                        Thread.currentThread().getName(),this.deleteImportEnabled,mSwitch_delete_import_content));
                                if (mSwitch_delete_import_content != deleteImportEnabled) {
                                    deleteImportEnabled = mSwitch_delete_import_content;
                                    notify = true;
                                }
                                prefs.edit().putString(complianceStoreTabKey, mSwitch_Compliance_Store_Tab ? "true" : "false").apply();
                                Log.d("ViewSwitcher",String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_Compliance_Store_Tab(%s) newValue(%s)",
                                        Thread.currentThread().getName(),this.complianceStoreTabEnabled,mSwitch_Compliance_Store_Tab));
                                if (mSwitch_Compliance_Store_Tab != complianceStoreTabEnabled) {
                                    complianceStoreTabEnabled = mSwitch_Compliance_Store_Tab;
                                    notify = true;
                                }

                                prefs.edit().putString(gpPgDisplayKey, mSwitch_GP_PG_Display ? "true" : "false").apply();
                                Log.d("ViewSwitcher",String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_GP_PG_Display(%s) newValue(%s)",
                                        Thread.currentThread().getName(),this.gpPgDisplayEnabled,mSwitch_GP_PG_Display));
                                if (mSwitch_GP_PG_Display != gpPgDisplayEnabled) {
                                    gpPgDisplayEnabled = mSwitch_GP_PG_Display;
                                    notify = true;
                                }
                                prefs.edit().putString(notShUserKey, mSwitch_is_user ? "true" : "false").apply();
                                Log.d("ViewSwitcher",String.format("ViewSwitcher/syncSwitch:thread(%s) SWITCHER_IS_NOT_SH_USER(%s) newValue(%s)",
                                        Thread.currentThread().getName(),this.notShUserEnabled,mSwitch_is_user));
                                if (mSwitch_is_user != notShUserEnabled) {
                                    notShUserEnabled = mSwitch_is_user;
                                    notify = true;
                                }
                                prefs.edit().putString(simAllowedKey, mSwitch_is_sim_allowed ? "true" : "false").apply();
                                if (mSwitch_is_sim_allowed != simAllowedEnabled) {
                                    simAllowedEnabled = mSwitch_is_sim_allowed;
                                    notify = true;
                                }
                                prefs.edit().putString(googleFwKey, mSwitch_google_fw ? "true" : "false").apply();
                                if (mSwitch_google_fw != googleFwEnabled) {
                                    googleFwEnabled = mSwitch_google_fw;
                                    notify = true;
                                }
                                prefs.edit().putBoolean(statisticsApkKey, statisticsApk).apply();
                                if (statisticsApk != statisticsApkEnabled) {
                                    statisticsApkEnabled = statisticsApk;
                                    notify = true;
                                }
                                prefs.edit().putBoolean(tipsOnSearchBoxKey, tipsOnSearchBox).apply();
                                if(tipsOnSearchBox != tipsOnSearchBoxEnabled){
                                    tipsOnSearchBoxEnabled = tipsOnSearchBox;
                                    notify = true;
                                }

                                // optInt gives 0 when userArea is absent, and that 0 is stored and
                                // adopted; a change in area does not set notify.
                                int userAreaCurrent = data.optInt(userAreaKey);
                                //用户所在地信息
                                prefs.edit().putInt(userAreaKey, userAreaCurrent).apply();
                                Log.d("ViewSwitcher",String.format("ViewSwitcher/syncSwitch:thread(%s) userArea(%s) newValue(%s)",
                                        Thread.currentThread().getName(),this.userArea,userAreaCurrent));
                                if (userAreaCurrent != userArea) {
                                    userArea = userAreaCurrent;
                                }
                                if (notify) {
                                    // The fields above were set on this worker thread, but
                                    // listeners run on the main thread through ThreadPool.
                                    ThreadPool.mainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifySwitchChanged();
                                        }
                                    });
                                }
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count--;
        }
    }

    /**
     * Runs on the main thread. Iterates over a copy of the listeners; null entries are skipped.
     */
    private void notifySwitchChanged() {
        // Working on a copy lets a listener add or remove listeners inside onSwitchChanged without
        // a ConcurrentModificationException.
        Iterator<SwitchChangeListener> iterator = copyListeners().iterator();
        while (iterator.hasNext()) {
            SwitchChangeListener listener = iterator.next();
            if (listener != null) {
                listener.onSwitchChanged();
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Rebuilds the bit field from the current flags with the same masks the decoder uses, so
     * decoding the result leaves every flag as it was; for example, only switcherEnabled and
     * googleFwEnabled set gives 0x101.
     */
    private long currentSwitchBits() {
        long bits = 0;
        if (switcherEnabled) bits |= 0x1;
        if (complianceEnabled) bits |= 0x2;
        if (complianceNoticeEnabled) bits |= 0x4;
        if (deleteImportEnabled) bits |= 0x8;
        if (complianceStoreTabEnabled) bits |= 0x10;
        if (gpPgDisplayEnabled) bits |= 0x20;
        if (notShUserEnabled) bits |= 0x40;
        if (simAllowedEnabled) bits |= 0x80;
        if (googleFwEnabled) bits |= 0x100;
        if (statisticsApkEnabled) bits |= 0x200;
        if (tipsOnSearchBoxEnabled) bits |= 0x800;
        return bits;
    }

    /**
     * The snapshot is taken under the same lock that add and remove use.
     */
    private synchronized List<SwitchChangeListener> copyListeners() {
        return new ArrayList<>(switchListeners);
    }

    /**
     * Replaces any earlier callback; passing null stops the value notifications.
     */
    public void setSwitchCallback(SwitchValueCallback callback) {
        this.switchCallback = callback;
    }

    public interface SwitchValueCallback {
        void onValueReceived(String value);
    }

    public interface SwitchDataCallback {
        void onDataReceived(JSONObject data);
    }

    public interface SwitchChangeListener {
        void onSwitchChanged();
    }

    /**
     * A static read that does not create the singleton. From API level 11 it opens the file with
     * MODE_MULTI_PROCESS, which makes Android reload it from disk, so a value written by another
     * process is seen; lower levels use MODE_PRIVATE.
     */
    public static int getUserArea(Context context){
        int sdkINT = Build.VERSION.SDK_INT;
        int FORWARD_ANDROID_NEW = 11;
        int modeCompat = sdkINT < FORWARD_ANDROID_NEW ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences preferences = context.getSharedPreferences("switcher", modeCompat);
        return preferences.getInt(userAreaKey, defaultUserArea);
    }

    /**
     * syncSwitch calls this on the worker thread with the response's data object, before applying
     * any flags.
     */
    public void setDataCallback(SwitchDataCallback callback) {
        this.dataCallback = callback;
    }
}
