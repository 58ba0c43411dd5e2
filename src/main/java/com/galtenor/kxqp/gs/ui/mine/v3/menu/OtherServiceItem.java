/*
 * Builds the "other services" block of the mine page from the asset
 * config/mine/mine_other_service.json, using the MineRecommendProvider machinery it extends. It
 * overrides filterHiddenItems to drop entries whose switches, network or A/B conditions are not
 * met, and applyItemActions to set the Google suite title and the settings red dot. buildJson then
 * adds a fixed margin style to whatever the parent returns.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.menu;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.NetworkHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;

import java.util.List;

public class OtherServiceItem extends MineRecommendProvider {

    public OtherServiceItem() {
        super();
    }

    @Override
    public JSONObject buildJson(Context context) {
        // The parent may return null, which addStyle passes over, so a hidden block stays hidden.
        JSONObject json = super.buildJson(context);
        addStyle(json);
        return json;
    }

    private void addStyle(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject style = new JSONObject();
        style.put("margin", new int[]{12, 12, 12, 12});
        json.put("style", style);
    }

    @Override
    protected void filterHiddenItems(Context context, List<JSONObject> list) {
        boolean openSwitcherConfig = SwitchConfig.getInstance(context).isSwitcherEnabled();
        boolean googlePinEnable = openSwitcherConfig && loadConfig(context);
        // This works out to "feature not disabled, or switcher on". The main-version check below
        // then hides the community entry regardless.
        boolean officialCommunityAvailable = !(PluginUtil.isFeatureDisabled() && !openSwitcherConfig);
        boolean networkConnected = NetworkHelper.isNetworkAvailable(context);
        if (PackageChecker.Companion.getInstance().isMainVersion()) {
            officialCommunityAvailable = false;
        }

        int size = list.size();
        // The loop runs backwards so removing index i does not shift the entries that are still to
        // be checked. Ids with no case here are kept.
        for (int i = size - 1; i >= 0; i--) {
            JSONObject json = list.get(i);
            // Every entry needs an id, because a switch on a null string throws
            // NullPointerException.
            String id = json.getString("id");
            switch (id) {
                case "customerService":
                    if (!openSwitcherConfig) {
                        list.remove(i);
                    }
                    break;
                case "googleSuite":
                    if (!googlePinEnable) {
                        list.remove(i);
                    }
                    break;
                case "officialCommunity":
                    if (!officialCommunityAvailable) {
                        list.remove(i);
                    }
                    break;
                case "gameMall":
                    if (!networkConnected) {
                        list.remove(i);
                    }
                    break;
                case "clearData":
                    // clearData stays only for users in either A/B group who have also launched a
                    // game.
                    boolean targetAbTest = AbTestConfig.isClearDataTestGroup() || AbTestConfig.isClearDataAltGroup();
                    if (!(targetAbTest && GSUtil.hasLaunchedGame(context))) {
                        list.remove(i);
                    }
                    break;
            }
        }
    }

    @Override
    protected void applyItemActions(Context context, List<JSONObject> list) {
        int size = list.size();
        // Only googleSuite and setting entries are changed, in place. Every other entry passes
        // through untouched.
        for (int i = size - 1; i >= 0; i--) {
            JSONObject item = list.get(i);
            String id = item.getString("id");
            switch (id) {
                case "googleSuite":
                    boolean installing = GSUtil.isPrepareEnvironmentResult(context, true);
                    fillGoogleSuiteTitle(context, installing, item);
                    break;
                case "setting":
                    processItems(context, item);
                    break;
            }
        }
    }

    /**
     * Returns true only when SIM-allowed is on, the plugin is available, and the stored timestamp
     * is positive and already in the past. For example, a stored 0 (never written) gives false,
     * and a stored time one hour ahead gives false until that hour has passed.
     */
    public static boolean loadConfig(Context context) {
        boolean openSimAllowed = SwitchConfig.getInstance(context).isSimAllowedEnabled();
        boolean googlePinEnable = openSimAllowed && !PluginUtil.isPluginUnavailable(context);
        if (!googlePinEnable) {
            return false;
        }
        long showTipsTime = SharedPrefsHelper.open(context, "last_app_and_count").getLong("START_APP_SEVEN_DAY", 0L);
        long currentTime = System.currentTimeMillis();
        if (showTipsTime > 0 && currentTime > showTipsTime) {
            googlePinEnable = true;
        } else {
            googlePinEnable = false;
        }
        return googlePinEnable;
    }

    public static JSONObject fillGoogleSuiteTitle(Context context, boolean installing, JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        String title;
        String color;
        // While installing, the entry shows the installing text in green; otherwise it shows the
        // installed text in grey.
        if (installing) {
            title = context.getString(R.string.plugin_download_installing);
            color = "#0FB09A";
        } else {
            title = context.getString(R.string.google_suite_instiled);
            color = "#999999";
        }
        json.put("title", title);
        json.put("titleColor", color);
        return json;
    }

    public static JSONObject processItems(Context context, JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        // The settings entry shows a red dot whenever ApkVersionInfo reports a newer app version.
        json.put("showRedDot", ApkVersionInfo.getInstance(context).hasNewVersion(context));
        return json;
    }

    @Override
    protected String getConfigPath() {
        String configPath = "config/mine/mine_other_service.json";
        return configPath;
    }
}
