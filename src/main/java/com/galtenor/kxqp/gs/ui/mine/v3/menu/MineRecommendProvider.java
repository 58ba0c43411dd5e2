/*
 * Builds the JSON for the recommended-services menu on the mine page from a bundled asset, then
 * adjusts its "items" list to the current device, account and feature-switch state. buildJson
 * loads the asset with loadConfig, then processItems runs filterHiddenItems before
 * applyItemActions on the same list, so items the filter drops are never decorated. Both passes
 * walk the list backwards, so a removal does not shift the indices still to be visited.
 * buildJsonFor returns one raw item by id from a fresh load, with no filtering or decoration. The
 * public static helpers each fill one field (update count, red dot, voucher count, diamond
 * subtitle, plugin entry) on a given or newly created object.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.bean.DiamondSwitch;
import com.galtenor.kxqp.gs.diamond.bean.MyDiamondAccount;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.mine.v3.page.MinePageLoader;
import com.galtenor.kxqp.gs.ui.update.UpdateAppHelper;
import com.galtenor.kxqp.gs.ui.update.local.LocalAppRepository;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.NetworkHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * getConfigPath is the one overridable source of the asset; a subclass can reuse all filtering and
 * decoration for another file with the same "items" schema.
 */
public class MineRecommendProvider implements MinePageLoader.ParamMineItem {

    @Override
    public JSONObject buildJson(Context context) {
        // loadConfig yields null for a missing, empty or unparsable asset, and processItems
        // returns at once on null, so buildJson then returns null.
        final JSONObject jsonObject = loadConfig(context);
        processItems(context, jsonObject);
        return jsonObject;
    }

    private JSONObject loadConfig(Context context) {
        String localConfig = AssetJsonReader.readAssetText(context, getConfigPath());
        if (TextUtils.isEmpty(localConfig)) {
            return null;
        }

        JSONObject jsonObject = null;
        // Parse errors are swallowed, so malformed JSON gives the same null result as a missing
        // file.
        try {
            jsonObject = JSON.parseObject(localConfig);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    private void processItems(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // fastjson's JSONArray implements List, so the list is the live array inside jsonObject
        // and every removal or put below changes the returned object. A config without "items" is
        // returned untouched.
        List<JSONObject> list = (List<JSONObject>) jsonObject.get("items");
        if (list == null) {
            return;
        }

        // Filtering must come first: applyItemActions can remove "welfare" as well, and decorating
        // items that the filter would then drop would be wasted work.
        filterHiddenItems(context, list);
        applyItemActions(context, list);
    }

    protected void applyItemActions(Context context, List<JSONObject> list) {
        // Both values are read once before the loop. The WeChat config is null whenever the
        // friends feature is enabled, which later removes the "welfare" item.
        WXconfig wxConfig = GSUtil.isSyFriendsEnabled(context) ? null : GSUtil.getWxConfig(context, "personal_page");
        boolean shouldShowRedDot = shouldShowGoogleAccountRedDot(context);
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject item = list.get(i);
            String id = item.getString("id");
            int action;
            // These action codes are local to this method and differ from those in
            // filterHiddenItems; for example "diamond" is 11 here but 8 there.
            switch (id) {
                case "updateManager":
                    action = 5;
                    break;
                case "welfare":
                    action = 8;
                    break;
                case "boughtAccount":
                    action = 9;
                    break;
                case "downloadOrClearPlugin":
                    action = 10;
                    break;
                case "diamond":
                    action = 11;
                    break;
                case "myVoucher":
                    action = 12;
                    break;
                default:
                    action = -1;
                    break;
            }
            switch (action) {
                case 8:
                    // "welfare" is kept only with a WeChat config attached. The config's icon
                    // replaces the item's own icon only when it is non-empty.
                    if (wxConfig != null) {
                        item.put("wxConfig", wxConfig);
                        if (!TextUtils.isEmpty(wxConfig.icon)) {
                            item.put("icon", wxConfig.icon);
                        }
                    } else {
                        list.remove(i);
                    }
                    break;
                case 11:
                    putDiamondBalance(context, item);
                    break;
                case 5:
                    putUpdateMessageCount(context, item);
                    break;
                case 9:
                    item.put("showRedDot", shouldShowRedDot);
                    break;
                case 12:
                    putVoucherCount(context, item);
                    break;
                case 10:
                    putPluginItemInfo(context, item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each visibility flag is computed once, not per item. Ids mapping to codes 1, 3, 4, 6, 9 or
     * 12, and unknown ids, reach the default branch and are always kept.
     */
    protected void filterHiddenItems(Context context, List<JSONObject> list) {
        boolean open = SwitchConfig.getInstance(context).isSwitcherEnabled();
        boolean boughtAccountEnabled = shouldShowBoughtAccount(context);
        boolean isDiamondMallEnabled = isDiamondEntranceShown(context);
        boolean isGameMallEnabled = shouldShowGameMall(context);
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject item = list.get(i);
            String id = item.getString("id");
            int action;
            switch (id) {
                case "membershipVoucher":
                    action = 0;
                    break;
                case "creatorCenter":
                    action = 1;
                    break;
                case "screenRecorder":
                    action = 2;
                    break;
                case "taskCenter":
                    action = 3;
                    break;
                case "explorer":
                    action = 4;
                    break;
                case "updateManager":
                    action = 5;
                    break;
                case "commentRank":
                    action = 6;
                    break;
                case "gameMall":
                    action = 7;
                    break;
                case "diamond":
                    action = 8;
                    break;
                case "myVoucher":
                    action = 9;
                    break;
                case "downloadOrClearPlugin":
                    action = 10;
                    break;
                case "boughtAccount":
                    action = 11;
                    break;
                case "honorEntrance":
                    action = 12;
                    break;
                default:
                    action = -1;
                    break;
            }
            // Example: with the switcher off, "membershipVoucher" and "screenRecorder" go here,
            // and "boughtAccount" and "gameMall" go too, because their flags also require the
            // switcher.
            switch (action) {
                case 11:
                    if (!boughtAccountEnabled) {
                        list.remove(i);
                    }
                    break;
                case 8:
                    if (!isDiamondMallEnabled) {
                        list.remove(i);
                    }
                    break;
                case 2:
                case 0:
                    if (!open) {
                        list.remove(i);
                    }
                    break;
                case 7:
                    if (!isGameMallEnabled) {
                        list.remove(i);
                    }
                    break;
                case 5:
                    // The update manager entry is removed for the main app version and kept for
                    // any other.
                    if (PackageChecker.Companion.getInstance().isMainVersion()) {
                        list.remove(i);
                    }
                    break;
                case 10:
                    // Kept only while the plugin feature is on and the cached plugin environment is not already prepared
                    if (AbTestCnHelper.INSTANCE.isPluginSwitchOn() || AbTestCnHelper.INSTANCE.isDc2Enabled()) {
                        if (!AbTestCnHelper.INSTANCE.hasDisposableCache(context) || !GSUtil.isPrepareEnvironmentResult(context, true)) {
                            break;
                        }
                    }
                    // Reached when both plugin switches are off, or when a disposable cache exists
                    // and the environment check passes.
                    list.remove(i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the dot only when the guide preference flag is set and the cached Google account list
     * is null or empty; for example, flag true with two cached accounts gives false.
     */
    private static boolean shouldShowGoogleAccountRedDot(Context context) {
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_permission_guide");
        if (!helper.getBoolean("sp_key_buy_google_account_red_point", false)) {
            return false;
        }
        boolean hasNoGoogleAccount = true;
        List<AccountItem> localGoogleAccount = GSUtil.getGoogleAccountsCache(context);
        if (localGoogleAccount != null && localGoogleAccount.size() > 0) {
            hasNoGoogleAccount = false;
        }
        return hasNoGoogleAccount;
    }

    /**
     * True when the server account cache is non-empty or the entrance preference is set, and in
     * either case only while the switcher is enabled.
     */
    public static boolean shouldShowBoughtAccount(Context context) {
        boolean featureEnabled = !ListUtil.isEmpty(GSUtil.getServerGoogleAccountCache(context));
        SharedPrefsHelper all = SharedPrefsHelper.open(context, "sp_total_info");
        boolean hasGoogleAccountEntry = all.getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
        Log.d("showBoughtAccount", "showBoughtAccount: buy:" + featureEnabled + ",google:" + hasGoogleAccountEntry);
        return (featureEnabled || hasGoogleAccountEntry) && SwitchConfig.getInstance(context).isSwitcherEnabled();
    }

    public static boolean shouldShowGameMall(Context context) {
        return SwitchConfig.getInstance(context).isSwitcherEnabled() && NetworkHelper.isNetworkAvailable(context);
    }

    /**
     * Returns a new object: {"remove": true} when a disposable cache exists and the environment is
     * prepared, otherwise the plugin item fields. Unlike filterHiddenItems, it does not check the
     * plugin switches.
     */
    public static JSONObject buildPluginItemConfig(Context context) {
        JSONObject jsonObject = new JSONObject();

        if (AbTestCnHelper.INSTANCE.hasDisposableCache(context)) {
            if (GSUtil.isPrepareEnvironmentResult(context, true)) {
                jsonObject.put("remove", true);
            } else {
                putPluginItemInfo(context, jsonObject);
            }
        } else {
            putPluginItemInfo(context, jsonObject);
        }

        return jsonObject;
    }

    @Override
    public JSONObject buildJsonFor(Context context, String param) {
        JSONObject jsonObject = loadConfig(context);
        if (jsonObject == null) {
            return null;
        }
        List<JSONObject> list = (List<JSONObject>) jsonObject.get("items");
        if (list == null) {
            return null;
        }
        // Takes the first item whose id equals param; returns null when none matches or when the
        // config or its list is missing.
        JSONObject target = null;
        for (JSONObject object : list) {
            String id = object.getString("id");
            if (param.equals(id)) {
                target = object;
                break;
            }
        }
        return target;
    }

    /**
     * The count sums cloud updates that pass filterCompliantApps, local apps from
     * queryApps(false), and UpdateAppHelper.countUpdates(); for example 2 + 1 + 0 gives 3, which
     * is formatted into update_prop, while 0 gives an empty string.
     */
    private static String getUpdateCountMessage(Context context) {
        List appUpdateList = new ArrayList<>();

        JSONArray cloudData = UpdateAppHelper.filterCompliantApps(context, ResponseData.getUpdateData(context));
        if (cloudData != null) {
            appUpdateList.addAll(RankingItem.pareseRankingItems(context, cloudData, true));
        }
        List localUpdateList = LocalAppRepository.getInstance(context).queryApps(false);
        appUpdateList.addAll(localUpdateList);

        int count = appUpdateList.size() + UpdateAppHelper.countUpdates();
        String updateMessage = count > 0 ?
                String.format(context.getString(R.string.update_prop), count + "") : "";
        return updateMessage;
    }

    /**
     * Like the other put helpers, accepts null by creating a fresh object and returns whichever
     * object was written to.
     */
    public static JSONObject putUpdateMessageCount(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        String countMessage = getUpdateCountMessage(context);
        jsonObject.put("msgCount", countMessage);
        return jsonObject;
    }

    public static JSONObject putRedDotFlag(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        boolean showRedDot = shouldShowGoogleAccountRedDot(context);
        jsonObject.put("showRedDot", showRedDot);
        return jsonObject;
    }

    private void putDiamondBalance(Context context, JSONObject target) {
        try {
            // Uses the instance named "MineFragment". Any exception, such as a null account value,
            // leaves target unchanged. intValue drops any fractional part of the balance.
            DiamondManager manager = DiamondManager.getNamedInstance("MineFragment");
            LiveData<MyDiamondAccount> accountLiveData = manager.getAccountLive();
            if (accountLiveData == null) {
                return;
            }
            MyDiamondAccount account = accountLiveData.getValue();
            int diamond = account.getDiamondRemainder().intValue();
            JSONObject object = buildDiamondSubtitle(context, diamond);
            target.putAll(object);
        } catch (Exception e) {
        }
    }

    /**
     * Returns only a "subTitle" key, so putAll on an item adds or replaces just that field.
     */
    public static JSONObject buildDiamondSubtitle(Context context, int diamond) {
        JSONObject jsonObject = new JSONObject();
        String diamondStr = String.valueOf(diamond);
        jsonObject.put(
                "subTitle",
                String.format(context.getString(R.string.diamond_account_balance), diamondStr)
        );
        return jsonObject;
    }

    /**
     * Always sets id to "downloadOrClearPlugin" and chooses the delete or download icon and title
     * from the disposable-cache state. A null item is returned as null with nothing written.
     */
    public static JSONObject putPluginItemInfo(Context context, JSONObject item) {
        if (item != null) {
            item.put("id", "downloadOrClearPlugin");
            if (AbTestCnHelper.INSTANCE.hasDisposableCache(context)) {
                item.put("icon", "drawable://ic_del_plugin");
                item.put("title", "delete_google_plugin");
            } else {
                item.put("icon", "drawable://ic_download_plugin");
                item.put("title", "download_google_plugin");
            }
        }
        return item;
    }

    /**
     * The manager's own flag wins. Only when it is false does a non-null diamond switch with
     * showType 1 turn the entrance on.
     */
    public static boolean isDiamondEntranceShown(Context context) {
        DiamondManager manager = DiamondManager.getInstance();
        boolean isEntranceShown = manager.isDiamondShown();
        if (!isEntranceShown) {
            DiamondSwitch diamond = manager.getDiamondSwitch(context);
            if (diamond != null) {
                isEntranceShown = diamond.getShowType() == 1;
            }
        }
        return isEntranceShown;
    }

    /**
     * Writes the same "msgCount" key as putUpdateMessageCount. A missing or zero stored count
     * gives an empty string instead of "0".
     */
    public static JSONObject putVoucherCount(Context context, JSONObject target) {
        if (target == null) {
            target = new JSONObject();
        }
        SharedPrefsHelper sharedPrefs = SharedPrefsHelper.open(context, "sp_config");
        int voucherCount = sharedPrefs.getInt("sp_key_voucher_info_usable_count", 0);
        String countStr = voucherCount > 0 ? String.valueOf(voucherCount) : "";
        target.put("msgCount", countStr);
        return target;
    }

    protected String getConfigPath() {
        return "config/mine/mine_recommend_service.json";
    }
}
