/*
 * Holds a set of feature switches in the "switcher" shared preferences and refreshes them from a
 * remote endpoint; getInstance keeps one shared instance. The constructor reads every switch from
 * the preferences once. syncSwitch posts the caller's parameter and decodes the response's
 * "switcher" bit mask into the boolean fields and back into the preferences. It also stores
 * several other settings from the same response. When any mask-derived switch changes, it hands
 * notifyListeners to ThreadPool.mainThread. pullSwitch wraps syncSwitch with a network check and a
 * result callback, and separate setters register the data, VIP activity and pull-result listeners.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


import org.json.JSONException;
import org.json.JSONObject;

import com.galtenor.kxqp.gs.bean.VipActivityInfo;

public class ViewSwitcher {

    /**
     * The application context when the instance was built through getInstance; used for every
     * preferences and network call.
     */
    public Context context;
    /**
     * Preference keys for the string-stored switches. syncSwitch writes each one as "true" or
     * "false", and the matching load method parses it back with Boolean.valueOf; bit 0 uses the
     * literal key "switcher" instead.
     */
    public String noDataContentKey = "switcher_compliance_no_data_content";
    public String complianceTabKey = "switcher_compliance_tab";
    public String importAndUninstallContentKey = "switcher_compliance_import_and_uninstall_content";

    public String complianceStoreTabKey = "switcher_compliance_store_tab";


    public String gpPgDisplayKey = "switcher_gp_pg_display";
    public String isNotShUserKey = "switcher_is_not_sh_user";
    public String isSimAllowedKey = "switcher_is_sim_allowed";

    //是否显示google服务框架
    public String showGoogleFwKey = "switcher_show_google_fw";

    //是否开启配置文件解析统计
    public String statisticsApkFileKey = "switcher_statistics_apk_file";
    //搜索填充热词
    public String tipsOnSearchBoxKey = "switcher_tips_on_search_box";

    //是否禁用后台gms服务
    public String disableGmsBackgroundKey = "switcher_disable_gms_background_running";

    //是否开启轻装助手 (32位)
    public String liteInstallAssistantKey = "switcher_lite_install_assistant_32bit";

    /**
     * Defaults and last-read strings for the string-stored switches. Each load method overwrites
     * its field with the stored string, so a later load falls back to the previously read value,
     * not to "false"; pullSwitch also uses switcherValue as its default.
     */
    public String switcherValue = "false";
    public String complianceValue = "false";
    public String complianceNoDataContentValue = "false";
    public String importAndUninstallContentValue = "false";
    public String complianceStoreTabValue = "false";

    public String gpPgDisplayValue = "false";
    public String isNotShUserValue = "false";
    public String isSimAllowedValue = "false";
    public String showGoogleFwValue = "false";

    /**
     * Guarded by this in addListener, removeListener and notifyListeners; duplicates are kept.
     */
    public List<SwitchListener> listeners;
    public PullResultListener pullResultListener = null;
    public VipActivityListener vipActivityListener;
    public SwitchDataListener switchDataListener;
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed instance.
     */
    public volatile static ViewSwitcher instance = null;
    /**
     * Serves both as the preference key and as the field name read from the response data.
     */
    public static String userAreaKey = "userArea";
    /**
     * A user area of 0 is both the default when nothing is stored and what syncSwitch stores when
     * the response lacks the field.
     */
    public static int userAreaDefault = 0;

    /**
     * In-memory copies of the switches. The constructor fills them from the preferences, and
     * syncSwitch replaces them from the server.
     */
    public boolean switcherEnabled = false;
    public boolean complianceEnabled = false;
    public boolean complianceNoDataContentEnabled = false;
    public boolean importAndUninstallContentEnabled = false;
    public boolean complianceStoreTabEnabled = false;

    public boolean gpPgDisplayEnabled = false;
    public boolean isNotShUserEnabled = false;
    public boolean isSimAllowedEnabled = false;
    public boolean showGoogleFwEnabled = false;
    public boolean statisticsApkFileEnabled = false;
    public boolean tipsOnSearchBoxEnabled = false;
    public boolean disableGmsBackgroundEnabled = false;
    /**
     * Defaults to true, matching loadLiteInstallAssistantEnabled and syncSwitch when
     * "downloadSwitch" is absent.
     */
    public boolean liteInstallAssistantEnabled = true;
    public int userArea = userAreaDefault;

    /**
     * Stays null until a response carries "adServingVipActivity"; setVipActivityListener replays
     * the last value to a new listener.
     */
    public VipActivityInfo vipActivity = null;

    /**
     * Opened with MODE_PRIVATE; getSavedUserArea opens the same "switcher" file with
     * MODE_MULTI_PROCESS.
     */
    public final SharedPreferences prefs;

    /**
     * Reads the stored user area without creating an instance, so it returns 0 until some sync has
     * written the key.
     */
    public static int getSavedUserArea(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("switcher", Context.MODE_MULTI_PROCESS);
        return preferences.getInt(userAreaKey, userAreaDefault);
    }

    /**
     * prefs must be assigned before the load calls, since each one reads it. loadUserArea also
     * sets userArea itself, so the assignment on the next call just repeats it.
     */
    public ViewSwitcher(Context context) {
        this.context = context;
        listeners = new ArrayList<>();

        prefs = this.context.getSharedPreferences("switcher", Context.MODE_PRIVATE);
        switcherEnabled = loadSwitcherEnabled();
        complianceEnabled = loadComplianceEnabled();
        complianceNoDataContentEnabled = loadComplianceNoDataContentEnabled();
        importAndUninstallContentEnabled = loadImportAndUninstallContentEnabled();
        complianceStoreTabEnabled = loadComplianceStoreTabEnabled();
        gpPgDisplayEnabled = loadGpPgDisplayEnabled();
        isNotShUserEnabled = loadIsNotShUserEnabled();
        isSimAllowedEnabled = loadIsSimAllowedEnabled();
        showGoogleFwEnabled = loadShowGoogleFwEnabled();
        statisticsApkFileEnabled = loadStatisticsApkFileEnabled();
        tipsOnSearchBoxEnabled = loadTipsOnSearchBoxEnabled();
        liteInstallAssistantEnabled = loadLiteInstallAssistantEnabled();
        userArea = loadUserArea();
        disableGmsBackgroundEnabled = loadDisableGmsBackgroundEnabled();
    }

    /**
     * Double-checked locking; later calls ignore their context argument and return the first
     * instance.
     */
    public static ViewSwitcher getInstance(Context context) {
        if (instance == null) {
            synchronized (ViewSwitcher.class) {
                if (instance == null) {
                    Context application = context.getApplicationContext();
                    // Falls back to the given context only when getApplicationContext returns
                    // null.
                    context = application != null ? application : context;
                    instance = new ViewSwitcher(context);
                }
            }
        }
        return instance;
    }

    public boolean getSwitcherEnabled() {
        return switcherEnabled;
    }

    /**
     * Same as getSwitcherEnabled: bit 0 of the server mask.
     */
    public boolean isEnabled() {
        return getSwitcherEnabled();
    }

    public boolean getComplianceStoreTabEnabled() {
        return complianceStoreTabEnabled;
    }

    public boolean getComplianceEnabled() {
        return complianceEnabled;
    }

    public boolean getComplianceNoDataContentEnabled() {
        return complianceNoDataContentEnabled;
    }

    public boolean getImportAndUninstallContentEnabled() {
        return importAndUninstallContentEnabled;
    }


    public boolean getDisableGmsBackgroundEnabled() {
        return disableGmsBackgroundEnabled;
    }

    public boolean getLiteInstallAssistantEnabled() {
        return liteInstallAssistantEnabled;
    }

    public boolean getNotShUserEnabled() {
        return isNotShUserEnabled;
    }


    public boolean getSimAllowedEnabled() {
        return isSimAllowedEnabled;
    }


    /**
     * Null is ignored; adding the same listener twice makes it fire twice per change.
     */
    public synchronized void addListener(SwitchListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    /**
     * List.remove drops only the first occurrence of a listener added more than once.
     */
    public synchronized void removeListener(SwitchListener l) {
        if (l != null) {
            listeners.remove(l);
        }
    }

    /**
     * Called on the syncing thread with every accepted data object, before any other field of it
     * is processed.
     */
    public void setSwitchDataListener(SwitchDataListener listener) {
        this.switchDataListener = listener;
    }

    public void setVipActivityListener(VipActivityListener listener) {
        this.vipActivityListener = listener;
        // Replays an already-received activity at once, so a late listener still gets the current
        // value.
        if (listener != null && vipActivity != null) {
            listener.onVipActivityChanged(vipActivity);
        }
    }

    public void setPullResultListener(PullResultListener listener) {
        pullResultListener = listener;
    }

    /**
     * Does nothing while offline. Otherwise it blocks for the whole sync, then reports the stored
     * "switcher" string, whether or not the sync succeeded.
     */
    public void pullSwitch(String param) {
        boolean netUsable = NetworkStateUtils.isNetworkAvailable(context);
        new StringBuilder().append("pullSwitch thread : ").append(Thread.currentThread().getName())
                .append(" netUsable : ").append(netUsable);
        if (netUsable) {
            syncSwitch(param);
            if (pullResultListener != null) {
                // Reports the stored "switcher" string, which is "true" or "false" for bit 0. This
                // can be the value from before the sync, if no attempt reached the switcher block.
                pullResultListener.onPullResult(prefs.getString("switcher", switcherValue));
            }
        }
    }

    public interface PullResultListener {
        void onPullResult(String result);
    }

    public interface SwitchListener {
        void onSwitchChanged();
    }

    public interface VipActivityListener {
        void onVipActivityChanged(VipActivityInfo vipActivityInfo);
    }

    public interface SwitchDataListener {
        void onSwitchData(JSONObject data);
    }

    /**
     * Runs on the calling thread and makes up to three POST attempts, each followed by a 100 ms
     * sleep; a null or empty param returns before any request.
     */
    public final void syncSwitch(String param) {
        if (TextUtils.isEmpty(param)) {
            new StringBuilder().append("syncSwitch invalidate parameter : ").append(param);
            return;
        }
        String result = null;
        int retry = 3;
        // Post-decrement lets the body run for retry values 3, 2 and 1, so exactly three attempts;
        // the sleep also follows the last failed one.
        while (retry-- > 0) {
            result = HttpUtil.post("https://api.market.example/switch/marketcheck", param);
            String.format("syncSwitch:thread(%s) param(%s) result(%s)",
                    Thread.currentThread().getName(), param, result);
            // An empty or null response skips parsing and goes straight to the sleep and next
            // attempt.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "code" counts as 1, so only an explicit 0 is accepted.
                    int code = object.optInt("code", 1);
                    if (code == 0) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            // The whole data object is cached through SwitchCacheUtil before any
                            // listener or field handling.
                            SwitchCacheUtil.save(context, data);
                            if (switchDataListener != null) {
                                switchDataListener.onSwitchData(data);
                            }
                            if (data.has("diamondSwitch")) {
                                // has() passes for any value, but optJSONObject returns null for a
                                // non-object, which is then skipped.
                                JSONObject dsObj = data.optJSONObject("diamondSwitch");
                                if (dsObj != null) {
                                    SharedPrefsHelper.getInstance(context, "sp_diamond").putString("sp_diamond_key_switch", dsObj.toString());
                                }
                            }
                            /**
                             * 炉石
                             */
                            if (data.has("stonePort")) {
                                int port = data.optInt("stonePort");
                                // optInt gives 0 for a non-numeric value, and 0 leaves the
                                // previously stored port untouched.
                                if (port != 0) {
                                    SharedPrefsHelper.getInstance(context, "sp_config").putInt("sp_key_hearthstone_game_port", port);
                                }
                            }
                            if (data.has("gamesLagPopup")) {
                                JSONObject dsObj = data.optJSONObject("gamesLagPopup");
                                LogUtil2.d("ViewSwitcher", "gamesLagPopup " + dsObj);
                                if (dsObj != null) {
                                    SharedPrefsHelper.getInstance(context, "sp_config").putString("sp_games_lag_popup", dsObj.toString());
                                }
                            }
                            if (data.has("gamesSlPopup")) {
                                JSONObject dsObj = data.optJSONObject("gamesSlPopup");
                                if (dsObj != null) {
                                    SharedPrefsHelper.getInstance(context, "sp_config").putString("cdn_limit_popup", dsObj.toString());
                                }
                            }

                            // The VIP listener is invoked on the syncing thread, not through the
                            // main-thread post used for switch listeners.
                            JSONObject vipData = data.optJSONObject("adServingVipActivity");
                            if (vipData != null) {
                                int isAct = vipData.optInt("isAct");
                                String slogan = vipData.optString("slogan");
                                vipActivity = new VipActivityInfo(isAct, slogan);

                                if (vipActivityListener != null) {
                                    vipActivityListener.onVipActivityChanged(vipActivity);
                                }
                            }

                            //读取是否禁止后台运行GMS服务（Google服务框架）
                            boolean disableGmsBackgroundNewValue = data.optInt("disableBgGms", 0) == 1;
                            // optInt defaults to 0, so a response without "disableBgGms" turns the
                            // setting off. It is written only on change and never sets changed, so
                            // switch listeners are not told.
                            if (disableGmsBackgroundNewValue != disableGmsBackgroundEnabled) {
                                disableGmsBackgroundEnabled = disableGmsBackgroundNewValue;
                                prefs.edit().putBoolean(disableGmsBackgroundKey, disableGmsBackgroundEnabled).apply();
                            }

                            //读取是否开启32位apk轻装助手开关
                            boolean liteInstallAssistantNewValue = true;
                            if (data.has("downloadSwitch")) {
                                // Only 0 enables the assistant: "downloadSwitch": 2 gives false,
                                // and an absent field keeps true.
                                liteInstallAssistantNewValue = data.optInt("downloadSwitch") == 0;
                            }
                            // Unlike the GMS setting, this is written on every accepted response,
                            // changed or not.
                            prefs.edit().putBoolean(liteInstallAssistantKey, liteInstallAssistantNewValue).apply();
                            boolean liteInstallAssistantChanged = false;
                            if (liteInstallAssistantNewValue != liteInstallAssistantEnabled) {
                                liteInstallAssistantEnabled = liteInstallAssistantNewValue;
                                liteInstallAssistantChanged = true;
                            }

                            // A lite-assistant change alone also enters this block. The current
                            // bit flags then stand in for the absent "switcher", so they keep
                            // their values.
                            if (data.has("switcher") || liteInstallAssistantChanged) {
                                // Example: "switcher": 515 (0x203) sets bits 0, 1 and 9, so
                                // switcherEnabled, complianceEnabled and statisticsApkFileEnabled
                                // become true and every other flag false.
                                long switch_Value = data.has("switcher") ? data.optLong("switcher") : currentSwitchBits();
                                String.format("ViewSwitcher/syncSwitch:thread(%s) switch_Value(0x%s)",
                                        Thread.currentThread().getName(), Long.toHexString(switch_Value));

                                // Bits 0 to 9 and bit 11 are decoded; bit 10 is not read, and
                                // currentSwitchBits uses the same layout.
                                boolean newValue = ((switch_Value & 0x1) == 0x1);
                                boolean newValue_compliance = ((switch_Value & 0x2) == 0x2);
                                boolean newValue_compliance_notice = ((switch_Value & 0x4) == 0x4);
                                boolean newValue_delete_import_content = ((switch_Value & 0x8) == 0x8);
                                boolean newValue_Compliance_Store_Tab = ((switch_Value & (0x1 << 4)) == (0x1 << 4));
                                boolean newValue_GP_PG_Display = ((switch_Value & (0x1 << 5)) == (0x1 << 5));
                                boolean newValue_Show_IS_Not_SH_User = ((switch_Value & (0x1 << 6)) == (0x1 << 6));
                                boolean newValue_Show_IS_SIM_Allowed = ((switch_Value & (0x1 << 7)) == (0x1 << 7));

                                boolean showGoogleFw = ((switch_Value & (0x1 << 8)) == (0x1 << 8));

                                boolean statisticsApkFile = ((switch_Value & (0x1 << 9)) == (0x1 << 9));

                                boolean tipsOnSearchBox = ((switch_Value & (0x1 << 11)) == (0x1 << 11));

                                // set when any of the switcher bits changed; listeners are notified then
                                boolean changed = false;

                                // Each flag is written to the preferences before the comparison,
                                // so the stored value follows the server even when the field
                                // already matched.
                                prefs.edit().putString("switcher", newValue ? "true" : "false").apply();
                                String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch(%s) newValue(%s)",
                                        Thread.currentThread().getName(), switcherEnabled, newValue);
                                if (newValue != switcherEnabled) {
                                    switcherEnabled = newValue;
                                    changed = true;
                                }

                                prefs.edit().putString(complianceTabKey, newValue_compliance ? "true" : "false").apply();
                                String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_compliance(%s) newValue(%s)",
                                        Thread.currentThread().getName(), complianceEnabled, newValue_compliance);
                                if (newValue_compliance != complianceEnabled) {
                                    complianceEnabled = newValue_compliance;
                                    changed = true;
                                }

                                prefs.edit().putString(noDataContentKey, newValue_compliance_notice ? "true" : "false").apply();
                                String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_compliance_notice(%s) newValue(%s)",
                                        Thread.currentThread().getName(), complianceNoDataContentEnabled, newValue_compliance_notice);
                                if (newValue_compliance_notice != complianceNoDataContentEnabled) {
                                    complianceNoDataContentEnabled = newValue_compliance_notice;
                                    changed = true;
                                }

                                prefs.edit().putString(importAndUninstallContentKey, newValue_delete_import_content ? "true" : "false").apply();
                                String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_delete_import_content(%s) newValue(%s)",
                                        Thread.currentThread().getName(), importAndUninstallContentEnabled, newValue_delete_import_content);
                                if (newValue_delete_import_content != importAndUninstallContentEnabled) {
                                    importAndUninstallContentEnabled = newValue_delete_import_content;
                                    changed = true;
                                }

                                prefs.edit().putString(complianceStoreTabKey, newValue_Compliance_Store_Tab ? "true" : "false").apply();
                                String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_Compliance_Store_Tab(%s) newValue(%s)",
                                        Thread.currentThread().getName(), complianceStoreTabEnabled, newValue_Compliance_Store_Tab);
                                if (newValue_Compliance_Store_Tab != complianceStoreTabEnabled) {
                                    complianceStoreTabEnabled = newValue_Compliance_Store_Tab;
                                    changed = true;
                                }

                                prefs.edit().putString(gpPgDisplayKey, newValue_GP_PG_Display ? "true" : "false").apply();
                                String.format("ViewSwitcher/syncSwitch:thread(%s) mSwitch_GP_PG_Display(%s) newValue(%s)",
                                        Thread.currentThread().getName(), gpPgDisplayEnabled, newValue_GP_PG_Display);
                                if (newValue_GP_PG_Display != gpPgDisplayEnabled) {
                                    gpPgDisplayEnabled = newValue_GP_PG_Display;
                                    changed = true;
                                }

                                prefs.edit().putString(isNotShUserKey, newValue_Show_IS_Not_SH_User ? "true" : "false").apply();
                                String.format("ViewSwitcher/syncSwitch:thread(%s) SWITCHER_IS_NOT_SH_USER(%s) newValue(%s)",
                                        Thread.currentThread().getName(), isNotShUserEnabled, newValue_Show_IS_Not_SH_User);
                                if (newValue_Show_IS_Not_SH_User != isNotShUserEnabled) {
                                    isNotShUserEnabled = newValue_Show_IS_Not_SH_User;
                                    changed = true;
                                }

                                prefs.edit().putString(isSimAllowedKey, newValue_Show_IS_SIM_Allowed ? "true" : "false").apply();
                                if (newValue_Show_IS_SIM_Allowed != isSimAllowedEnabled) {
                                    isSimAllowedEnabled = newValue_Show_IS_SIM_Allowed;
                                    changed = true;
                                }

                                prefs.edit().putString(showGoogleFwKey, showGoogleFw ? "true" : "false").apply();
                                if (showGoogleFw != showGoogleFwEnabled) {
                                    showGoogleFwEnabled = showGoogleFw;
                                    changed = true;
                                }

                                // These two are stored with putBoolean while the earlier flags use
                                // strings; their load methods read them with getBoolean to match.
                                prefs.edit().putBoolean(statisticsApkFileKey, statisticsApkFile).apply();
                                if (statisticsApkFile != statisticsApkFileEnabled) {
                                    statisticsApkFileEnabled = statisticsApkFile;
                                    changed = true;
                                }

                                prefs.edit().putBoolean(tipsOnSearchBoxKey, tipsOnSearchBox).apply();
                                if (tipsOnSearchBox != tipsOnSearchBoxEnabled) {
                                    tipsOnSearchBoxEnabled = tipsOnSearchBox;
                                    changed = true;
                                }

                                // Read even in the lite-assistant-only case, where the key may be
                                // absent and optInt stores 0. A user-area change does not set
                                // changed.
                                int newUserArea = data.optInt(userAreaKey);
                                prefs.edit().putInt(userAreaKey, newUserArea).apply();
                                String.format("ViewSwitcher/syncSwitch:thread(%s) userArea(%s) newValue(%s)",
                                        Thread.currentThread().getName(), userArea, newUserArea);
                                if (userArea != newUserArea) {
                                    userArea = newUserArea;
                                }

                                // Listeners are told only when at least one mask-derived flag
                                // changed; the lite-assistant change alone enters the block but
                                // does not set changed.
                                if (changed) {
                                    ThreadPool.mainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dispatchNotify(ViewSwitcher.this);
                                        }
                                    });
                                }
                                // This return is the only way out before all three attempts are
                                // used. Any other path sleeps and posts again, including an
                                // accepted response with neither "switcher" nor a lite-assistant
                                // change.
                                return;
                            }
                        }

                    }
                } catch (JSONException e) {
                    // A malformed body is only printed; the loop then sleeps and tries again.
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void dispatchNotify(ViewSwitcher switcher) {
        switcher.notifyListeners();
    }

    /**
     * Rebuilds the mask from the current fields so that decoding it yields the same values.
     * Example: with only complianceEnabled and tipsOnSearchBoxEnabled set, 0x2 | 0x800 gives
     * 0x802.
     */
    private long currentSwitchBits() {
        long bits = 0;
        if (switcherEnabled) bits |= 0x1;
        if (complianceEnabled) bits |= 0x2;
        if (complianceNoDataContentEnabled) bits |= 0x4;
        if (importAndUninstallContentEnabled) bits |= 0x8;
        if (complianceStoreTabEnabled) bits |= (0x1 << 4);
        if (gpPgDisplayEnabled) bits |= (0x1 << 5);
        if (isNotShUserEnabled) bits |= (0x1 << 6);
        if (isSimAllowedEnabled) bits |= (0x1 << 7);
        if (showGoogleFwEnabled) bits |= (0x1 << 8);
        if (statisticsApkFileEnabled) bits |= (0x1 << 9);
        if (tipsOnSearchBoxEnabled) bits |= (0x1 << 11);
        return bits;
    }

    /**
     * Copies the list under the lock and calls listeners outside it. This lets a callback add or
     * remove listeners without a ConcurrentModificationException and without holding the lock
     * during the call.
     */
    public final void notifyListeners() {
        List<SwitchListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        Iterator<SwitchListener> iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            SwitchListener listener = iterator.next();
            if (listener != null) {
                listener.onSwitchChanged();
            } else {
                // addListener rejects null, so a null entry found here is removed from the live
                // list and not called.
                synchronized (this) {
                    listeners.remove(null);
                }
            }
        }
    }

    /**
     * Also assigns userArea as a side effect, besides returning the stored value or 0.
     */
    public int loadUserArea() {
        int result = prefs.getInt(userAreaKey, userAreaDefault);
        userArea = result;
        return result;
    }

    public boolean loadDisableGmsBackgroundEnabled() {
        return prefs.getBoolean(disableGmsBackgroundKey, false);
    }

    /**
     * Defaults to true when the key was never written, matching the field's initial value.
     */
    public boolean loadLiteInstallAssistantEnabled() {
        return prefs.getBoolean(liteInstallAssistantKey, true);
    }

    public boolean loadStatisticsApkFileEnabled() {
        return prefs.getBoolean(statisticsApkFileKey, false);
    }

    public boolean loadTipsOnSearchBoxEnabled() {
        return prefs.getBoolean(tipsOnSearchBoxKey, false);
    }

    /**
     * Boolean.valueOf returns true only for "true" in any letter case; any other stored string
     * reads as false.
     */
    public boolean loadSwitcherEnabled() {
        switcherValue = prefs.getString("switcher", switcherValue);
        return Boolean.valueOf(switcherValue);
    }

    public boolean loadComplianceEnabled() {
        complianceValue = prefs.getString(complianceTabKey, complianceValue);
        return Boolean.valueOf(complianceValue);
    }

    public boolean loadComplianceNoDataContentEnabled() {
        complianceNoDataContentValue = prefs.getString(noDataContentKey, complianceNoDataContentValue);
        return Boolean.valueOf(complianceNoDataContentValue);
    }

    public boolean loadComplianceStoreTabEnabled() {
        complianceStoreTabValue = prefs.getString(complianceStoreTabKey, complianceStoreTabValue);
        return Boolean.valueOf(complianceStoreTabValue);
    }

    public boolean loadImportAndUninstallContentEnabled() {
        importAndUninstallContentValue = prefs.getString(importAndUninstallContentKey, importAndUninstallContentValue);
        return Boolean.valueOf(importAndUninstallContentValue);
    }

    public boolean loadGpPgDisplayEnabled() {
        gpPgDisplayValue = prefs.getString(gpPgDisplayKey, gpPgDisplayValue);
        return Boolean.valueOf(gpPgDisplayValue);
    }

    public boolean loadIsNotShUserEnabled() {
        isNotShUserValue = prefs.getString(isNotShUserKey, isNotShUserValue);
        return Boolean.valueOf(isNotShUserValue);
    }

    public boolean loadIsSimAllowedEnabled() {
        isSimAllowedValue = prefs.getString(isSimAllowedKey, isSimAllowedValue);
        return Boolean.valueOf(isSimAllowedValue);
    }

    public boolean loadShowGoogleFwEnabled() {
        showGoogleFwValue = prefs.getString(showGoogleFwKey, showGoogleFwValue);
        return Boolean.valueOf(showGoogleFwValue);
    }

    /**
     * Bit 8 of the last accepted mask, or the stored value when no sync has succeeded yet.
     */
    public boolean getShowGoogleFwEnabled() {
        return showGoogleFwEnabled;
    }

    /**
     * Bit 9 of the last accepted mask; it is stored as a boolean, unlike most other flags.
     */
    public boolean getStatisticsApkFileEnabled() {
        return statisticsApkFileEnabled;
    }

}
