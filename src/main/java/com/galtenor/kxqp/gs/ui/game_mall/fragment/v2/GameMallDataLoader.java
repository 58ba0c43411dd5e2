/*
 * Fetches the game mall's shop data from a remote service and turns it into an ordered list of
 * card descriptions for a card-based page. loadData runs the synchronous request and the card
 * building on the supplied Handler's thread, then hands the result to ThreadPool.mainThread for
 * delivery to the callback. buildItems stores the agent recharge array and resets paging, so
 * buildAppItems can be called again later to pull further 20-entry pages from that same array.
 * Several cards depend on whether UserInfoHelper reports the user as verified, and prices switch
 * between diamond counts and yuan amounts according to DiamondManager.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter;
import com.galtenor.kxqp.gs.ui.container.card.ImageCard;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.DensityUtil;
import com.galtenor.kxqp.util.ParametersUtil;

import java.util.ArrayList;
import java.util.List;

public class GameMallDataLoader {
    private Handler handler;
    /**
     * Paging state over agentRechargeList: buildItems resets pageIndex to 0 and computes
     * pageCount, and each successful buildAppItems call advances pageIndex by one.
     */
    private int pageSize = 20;
    private int pageIndex = 0;
    private int pageCount;
    private JSONArray agentRechargeList;
    /**
     * Context given at construction; buildVipItems uses it for the plugin check and the han_page
     * string, while the other builders use the context argument passed to loadData.
     */
    private Context context;

    public GameMallDataLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public interface Callback {
        void onResult(JSONObject data);
    }

    /**
     * The callback receives null when the request returned nothing or could not be parsed,
     * otherwise an object whose items list holds the cards in display order.
     */
    public void loadData(final Context context, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final JSONObject data = buildItems(context);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallback(data, callback);
                    }
                });
            }
        });
    }

    private void notifyCallback(JSONObject data, Callback callback) {
        if (callback != null) {
            callback.onResult(data);
        }
    }

    /**
     * Paging is reset before the cards are assembled, so the buildAppItems call in the array below
     * always yields the first page.
     */
    private JSONObject buildItems(Context context) {
        JSONObject remoteData = requestShopInfo(context);
        if (remoteData == null) {
            return null;
        }
        agentRechargeList = remoteData.getJSONArray("agent_recharge");
        pageIndex = 0;
        if (agentRechargeList != null) {
            int count = agentRechargeList.size();
            // Ceiling division: 45 entries with pageSize 20 give 2 + 1 = 3 pages, while 40 entries
            // give exactly 2.
            pageCount = (count / pageSize) + (count % pageSize == 0 ? 0 : 1);
        } else {
            pageCount = 0;
        }

        JSONObject homeData = new JSONObject();
        List<JSONObject> items = new ArrayList<>();
        // Array order is the on-screen card order; builders returning null are dropped, but for
        // unverified users the banner and recharge header return an empty object without a type
        // instead of null, so those still stay in the list.
        final JSONObject[] jsonObjects = {
                buildVipItems(context, remoteData),
                buildTipsItem(context),
                buildGameAccountItem(remoteData),
                buildHeaderItem("game-currency"),
                buildBannerItem(context, remoteData),
                buildHeaderItem("recharge-header"),
                buildAppItems()
        };
        for (JSONObject jsonObject : jsonObjects) {
            if (jsonObject != null) {
                items.add(jsonObject);
            }
        }
        homeData.put("items", items);
        return homeData;
    }

    /**
     * The request body comes from VipUtil.getApiInfo and gains the installed package names and the
     * activity discount value only when at least one app is known; an exception while adding those
     * keys is ignored and the base body is sent.
     */
    private JSONObject requestShopInfo(Context context) {
        final List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
        org.json.JSONObject product = VipUtil.getApiInfo(context);
        if (allApps != null && allApps.size() > 0) {
            org.json.JSONArray installPkgList = new org.json.JSONArray();
            for (GaltenorAppInfo info : allApps) {
                installPkgList.put(info.appPackageName);
            }

            try {
                product.put("install_pkglist", installPkgList);
                product.put("isAct", ParametersUtil.getActivityDiscountValue(context));
            } catch (Exception ignore) {
            }
        }

        // Synchronous call made on the handler's thread, passing 15000 for both timeout arguments.
        String result = NetUtils.postEncrypted("https://api.shop-service.example/coupon/get-games-shopinfo",
                product.toString(), 15 * 1000, 15 * 1000);
        JSONObject data = null;
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        // The response is decrypted by VipUtil and then parsed; any exception leaves data null, so
        // a bad payload is handled like an empty response.
        try {
            JSONObject json = JSON.parseObject(VipUtil.decryptInfo(result));
            if (json != null) {
                data = json.getJSONObject("data");
            }
        } catch (Exception ignore) {
        }
        return data;
    }

    /**
     * The tips card appears only when the A/B flag does not hide it, the friends feature is off
     * and a WXconfig exists for the "gamestore" key.
     */
    private JSONObject buildTipsItem(Context context) {
        if (AbTestConfig.isRattleTipsHidden()) {
            return null;
        }
        if (GSUtil.isSyFriendsEnabled(context)) {
            return null;
        }
        WXconfig wXconfig = GSUtil.getWxConfig(context, "gamestore");
        if (wXconfig == null) {
            return null;
        }
        JSONObject item = new JSONObject();
        item.put("type", "rattle-tips");
        item.put("wXconfig", wXconfig);
        return item;
    }

    /**
     * For unverified users a "recharge-header" request yields an empty object with no type; every
     * other header type is always typed.
     */
    private JSONObject buildHeaderItem(String type) {
        JSONObject item = new JSONObject();
        if (!UserInfoHelper.getInstance().isVerified()) {
            if (TextUtils.equals(type, "recharge-header")) {
                return item;
            }
        }
        item.put("type", type);
        return item;
    }

    /**
     * Unverified users get an empty object; otherwise the banner gets margins of 12, 12, 12, 0, an
     * 8 dp radius converted to pixels, a fixed aspect ratio and the response's notice_list as its
     * slides.
     */
    private JSONObject buildBannerItem(Context context, JSONObject result) {
        JSONObject item = new JSONObject();
        if (!UserInfoHelper.getInstance().isVerified()) {
            return item;
        }
        JSONObject style1 = new JSONObject();
        int left = 12;
        int top = 12;
        int right = 12;
        int bottom = 0;
        style1.put("margin", new int[]{left, top, right, bottom});
        item.put("type", "banner");
        item.put("style", style1);
        item.put("radius", DensityUtil.dip2px(context, 8));
        item.put("ratio", 0.29761904f);
        item.put("disableIndicator", true);
        item.put("list", result.get("notice_list"));
        return item;
    }

    /**
     * Returns the next page of agentRechargeList as one image card section, or null for unverified
     * users, before buildItems has run (pageCount is still 0), or once every page has been
     * consumed.
     */
    public JSONObject buildAppItems() {
        if (!UserInfoHelper.getInstance().isVerified()) {
            return null;
        }
        if (pageIndex >= pageCount) {
            return null;
        }
        // Page bounds: with 45 entries, page 0 covers indices 0 to 20 and page 2 covers 40 to 45
        // after toIndex is clamped to the size.
        int fromIndex = pageIndex * pageSize;
        if (fromIndex > agentRechargeList.size()) {
            return null;
        }
        int toIndex = fromIndex + pageSize;
        if (toIndex > agentRechargeList.size()) {
            toIndex = agentRechargeList.size();
        }
        List<Object> appItems = agentRechargeList.subList(fromIndex, toIndex);
        if (appItems == null) {
            return null;
        }
        final int count = appItems.size();
        // Each entry object is given its card type and its index across all pages, so item 3 of
        // page 1 gets position 23.
        for (int i = 0; i < count; i++) {
            final JSONObject item = (JSONObject) appItems.get(i);
            item.put("type", "app-item");
            item.put("position", pageIndex * pageSize + i);
        }
        JSONObject section = new JSONObject();
        JSONObject style = new JSONObject();
        style.put("margin", new int[]{12, 0, 12, 12});
        style.put("background", "bg_corner16_white_bottom_half");
        // pageIndex is advanced before hasMore is computed, so the section holding the last page
        // reports hasMore as false.
        pageIndex++;
        section.put("type", ImageCard.TYPE);
        section.put("style", style);
        section.put("items", appItems);
        section.put("hasMore", pageIndex < pageCount);
        return section;
    }

    /**
     * Builds the account card from the response's account_list, which must be present because the
     * loop dereferences it; each entry shows either its diamond count or "¥" plus the raw price
     * string, so price "30" becomes "¥30".
     */
    public JSONObject buildGameAccountItem(JSONObject result) {
        JSONObject accountItem = new JSONObject();
        accountItem.put("type", "game-account");
        accountItem.put("id", "game-account");
        accountItem.put("title", "游戏账号");
        accountItem.put("subTitle", "(谷歌/拳头)");
        accountItem.put("benefitIcon", "game_account_icon_v3");
        accountItem.put("benefitTitle", "个人专属");
        List<JSONObject> items = new ArrayList<>();
        final boolean shown = DiamondManager.getInstance().isDiamondShown();
        List<JSONObject> orderList = (List<JSONObject>) result.get("account_list");
        for (JSONObject order :
                orderList) {
            JSONObject item = new JSONObject();
            final String price = order.getString("price");
            final String id = order.getString("id");
            int diamond = order.getIntValue("diamond");
            final Object priceDesc;
            if (shown) {
                priceDesc = DiamondTextFormatter.formatDiamondCount(diamond);
            } else {
                priceDesc = String.format("¥%s", price);
            }

            item.put("id", id);
            item.put("price", price);
            item.put("diamond", diamond);
            item.put("title", order.getString("title"));
            item.put("priceDesc1", priceDesc);
            items.add(item);
        }

        accountItem.put("items", items);
        return accountItem;
    }

    /**
     * 构建VIP列表的卡片数据
     */
    private JSONObject buildVipItems(Context context, JSONObject result) {
        // Returns null, which removes the VIP card, when FlowManager reports spending disabled or
        // the plugin is unavailable.
        if (!FlowManager.isExpenseEnabled() || PluginUtil.isPluginUnavailable(this.context)) {
            return null;
        }
        JSONObject vipItem = new JSONObject();
        vipItem.put("type", "benefit-purchase");
        vipItem.put("title", "VIP会员");
        vipItem.put("subTitle", String.format("(%s)", context.getString(R.string.space)));
        vipItem.put("benefitIcon", "vip_special_line_icon");
        vipItem.put("benefitTitle", "VIP专属路线");
        List<JSONObject> vipItems = new ArrayList<>();
        // The list is attached before it is filled; entries added later still appear because the
        // card holds this same list object.
        vipItem.put("items", vipItems);
        final boolean shown = DiamondManager.getInstance().isDiamondShown();
        List<JSONObject> orderList = (List<JSONObject>) result.get("vip_list");
        final int size = orderList.size();
        for (int i = 0; i < size; i++) {
            JSONObject item = new JSONObject();
            JSONObject order = orderList.get(i);
            final String unitFlag = order.getString("unit_flag");
            final String unitPrice = order.getString("unit_price");
            final String price = order.getString("price");
            final String title = order.getString("title");
            final String id = order.getString("id");
            final String length = order.getString("length");
            int diamond = order.getIntValue("diamond");
            int unitDiamond = order.getIntValue("unitDiamond");
            String priceDesc1;
            final Object priceDesc2;

            // Diamond mode shows the per-unit diamond count over unit_flag plus the total
            // diamonds; otherwise unit_price "3" with unit_flag "月" yields "¥ 3/月", and price "90"
            // yields "¥90".
            if (shown) {
                priceDesc1 = String.format("%s/%s", DiamondTextFormatter.formatDiamondCount(unitDiamond), unitFlag);
                priceDesc2 = DiamondTextFormatter.formatDiamondCount(diamond);
            } else {
                priceDesc1 = String.format("¥ %s/%s", unitPrice, unitFlag);
                priceDesc2 = String.format("¥%s", price);
            }

            item.put("id", id);
            item.put("price", price);
            item.put("title", title);
            item.put("unit_price", unitPrice);
            item.put("unit_flag", unitFlag);
            item.put("diamond", diamond);
            item.put("unitDiamond", unitDiamond);
            item.put("length", length);
            item.put("priceDesc1", priceDesc1);
            item.put("priceDesc2", priceDesc2);
            vipItems.add(item);
        }
        JSONObject his = new JSONObject();
        // The row appended after all plans comes from the first element of the trandlation array,
        // which must exist and be non-empty.
        JSONArray translationList = result.getJSONArray("trandlation");
        JSONObject translation = translationList.getJSONObject(0);
        final int price = translation.getIntValue("price");
        final int id = translation.getIntValue("id");
        final int diamond = translation.getIntValue("diamond");
        final Object priceDesc1;
        if (shown) {
            priceDesc1 = DiamondTextFormatter.formatDiamondCount(diamond);
        } else {
            // The integer price is shown with one decimal, so 6 becomes "¥6.0".
            priceDesc1 = String.format("¥%.1f", (float) price);
        }
        his.put("title", this.context.getString(R.string.han_page));
        his.put("id", String.valueOf(id));
        his.put("diamond", diamond);
        // When the A/B config hides prices, the row keeps its title, id and diamond count but
        // carries neither price nor description text.
        if (!AbTestConfig.isPriceHidden()) {
            his.put("priceDesc1", priceDesc1);
            final String itemDesc = translation.getString("title");
            his.put("itemDesc", itemDesc);
        }
        his.put("hideBottomLine", true);
        vipItems.add(his);
        return vipItem;
    }

}
