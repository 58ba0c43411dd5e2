/*
 * Assembles the mine page as {"items":[...]} from an ordered list of MineItem builders, each
 * returning one entry or null to hide it. loadCachedPage, loadPage and loadItem do their work on
 * ThreadPool.io and deliver the result on the main thread through onCached, onBuilt and onItem.
 * buildPage saves each non-empty page to the "op_mine_page" preferences when the switcher is on.
 * readCachedPage reads that cache, falling back to a bundled asset, so a caller can show cached
 * content before the fresh build arrives. insertAchieveItem changes the shared item list and only
 * takes effect if it runs before loadPage.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.GamesCommunityHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.GameAchieveItem;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.GameMallItem;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.ManitoServiceItem;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.MineRecommendProvider;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.MsgHintItem;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.OtherServiceItem;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.PlanetServiceItem;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.UserInfoProvider;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.VipMemberItem;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.im.FighterTextHelper;

import java.util.ArrayList;
import java.util.List;

public class MinePageLoader {

    /**
     * onCached may receive null when there is no cache or asset, or the JSON fails to parse.
     * onItem receives null for an unknown item name.
     */
    public interface MineItemCallback {
        void onCached(JSONObject jsonObject);

        void onBuilt(JSONObject jsonObject);

        void onItem(JSONObject jsonObject);
    }

    public interface MineItem {

        JSONObject buildJson(Context context);
    }

    /**
     * A builder that also takes a string; getParamItemData passes its pkg argument through as that
     * string.
     */
    public interface ParamMineItem extends MineItem {

        JSONObject buildJsonFor(Context context, String str);
    }

    /**
     * Built once per loader, with optional entries decided by feature flags at that moment. List
     * order is the order of entries on the page.
     */
    List<MineItem> items = createItems();

    public void insertAchieveItem(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (!list.contains("BK")) {
            return;
        }
        // An index of 0 means no MineRecommendProvider was found; position 0 holds MsgHintItem
        // here. With [MsgHint, UserInfo, Vip, Recommend, ...] the index is 3, so the achievement
        // lands just before the recommend block. Each call inserts another instance.
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            MineItem item = items.get(i);
            if (item instanceof MineRecommendProvider) {
                index = i;
                break;
            }
        }
        if (index != 0) {
            items.add(index, new GameAchieveItem());
        }
    }

    public void loadCachedPage(final Context context, final MineItemCallback callback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final JSONObject object = readCachedPage(context);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCached(object);
                    }
                });
            }
        });
    }

    public void loadPage(final Context context, final MineItemCallback callback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final JSONObject object = buildPage(context);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBuilt(object);
                    }
                });
            }
        });
    }

    public void loadItem(final Context context, final String item, final MineItemCallback callback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final JSONObject object = getItemData(context, item);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItem(object);
                    }
                });
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and creates a fresh builder each call, independent
     * of the items list.
     */
    public JSONObject getItemData(Context context, String item) {
        MineItem mineItem = createItem(item);
        if (mineItem == null) {
            return null;
        }
        return mineItem.buildJson(context);
    }

    public JSONObject getParamItemData(Context context, String item, String pkg) {
        MineItem mineItem = createItem(item);
        // Names that map to no builder, or to a builder without the extra parameter, give null.
        if (!(mineItem instanceof ParamMineItem)) {
            return null;
        }
        return ((ParamMineItem) mineItem).buildJsonFor(context, pkg);
    }

    private List<MineItem> createItems() {
        List<MineItem> items = new ArrayList<>();
        items.add(new MsgHintItem());
        items.add(new UserInfoProvider(true));
        items.add(new VipMemberItem());
        items.add(new MineRecommendProvider());
        items.add(new GameMallItem());
        if (FighterTextHelper.isFighterFeatureEnabled() && GamesCommunityHelper.voiceRoomEnabled) {
            items.add(new ManitoServiceItem());
        }
        if (CommunityHelper2.isCommunityEnabled()) {
            items.add(new PlanetServiceItem());
        }
        items.add(new OtherServiceItem());
        return items;
    }

    /**
     * "user-info" uses the no-argument UserInfoProvider constructor, while the page list uses
     * UserInfoProvider(true). "game-achieve" can be built here even when insertAchieveItem never
     * added it. A null name throws NullPointerException.
     */
    private MineItem createItem(String item) {
        switch (item) {
            case "user-info":
                return new UserInfoProvider();
            case "msg-hint":
                return new MsgHintItem();
            case "vip-member":
                return new VipMemberItem();
            case "recommend-service":
                return new MineRecommendProvider();
            case "game-mall":
                return new GameMallItem();
            case "other-service":
                return new OtherServiceItem();
            case "manito-service":
                return new ManitoServiceItem();
            case "planet-service":
                return new PlanetServiceItem();
            case "game-achieve":
                return new GameAchieveItem();
            default:
                return null;
        }
    }

    private JSONObject readCachedPage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("op_mine_page", Context.MODE_PRIVATE);
        String json = sp.getString("mine_page_cache_data", null);
        // A missing or empty cache falls back to the bundled page config asset.
        if (TextUtils.isEmpty(json)) {
            json = AssetJsonReader.readAssetText(context, "config/mine/mine_page_config.json");
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject object = null;
        // Malformed JSON is swallowed and yields null.
        try {
            object = JSON.parseObject(json);
        } catch (Exception ignored) {
        }
        return object;
    }

    private JSONObject buildPage(Context context) {
        JSONObject pageJson = new JSONObject();
        List<Object> itemJsons = new ArrayList<>();
        // Builders run in list order on the calling thread; null results are dropped, so hidden
        // entries leave no gap.
        for (MineItem item : items) {
            JSONObject json = item.buildJson(context);
            if (json != null) {
                itemJsons.add(json);
            }
        }
        pageJson.put("items", itemJsons);
        try {
            boolean openSwitcher = SwitchConfig.getInstance(context).isSwitcherEnabled();
            // An empty page or a disabled switcher leaves the previous cache in place. apply()
            // writes in the background, and any exception is swallowed so the built page is still
            // returned.
            if (itemJsons.size() > 0 && openSwitcher) {
                SharedPreferences sp = context.getSharedPreferences("op_mine_page", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("mine_page_cache_data", pageJson.toString());
                editor.apply();
            }
        } catch (Exception ignored) {
        }
        return pageJson;
    }
}
