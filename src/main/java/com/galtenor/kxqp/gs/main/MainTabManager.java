/*
 * Builds the list of bottom tabs for the main screen. The list is read from a bundled JSON asset
 * or, if that gives nothing, from a fixed default set, and it is cached after the community title
 * is refreshed. Every loadTabs call then recomputes each item's visible and selected flags from
 * SwitchConfig. For packages that PackageChecker recognises, it also reorders and prunes the list
 * through adjustTabs. The cached list is its own ArrayList, but its TabItem objects are the same
 * ones handed to callers, so later field changes also show up in the cache.
 */
package com.galtenor.kxqp.gs.main;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.view.other.MyTabLayout;
import com.galtenor.kxqp.gs.view.other.MyTabLayout.TabGroup;
import com.galtenor.kxqp.gs.view.other.MyTabLayout.TabItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主页底部Tab配置管理器
 * 负责加载、调整和过滤Tab配置
 */
public class MainTabManager {

    /**
     * Last fully loaded tab list, after the community title update; null or empty means the next
     * loadTabs call reads the asset again.
     */
    private List<MyTabLayout.TabItem> tabCache;

    /**
     * 加载Tab列表
     * @param context 上下文
     * @param forceReload 是否强制重新加载
     * @return Tab列表
     */
    public List<MyTabLayout.TabItem> loadTabs(Context context, boolean forceReload) {
        List<MyTabLayout.TabItem> tabs;
        // A reload happens on request or whenever nothing is cached; an empty or unreadable asset
        // falls back to the five default tabs.
        if (forceReload || ListUtil.isEmpty(tabCache)) {
            tabs = loadTabConfig(context);
            if (ListUtil.isEmpty(tabs)) {
                tabs = createDefaultTabs();
            }
            tabCache = new ArrayList<>(updateCommunityTabTitle(tabs));
        } else {
            // Callers get their own list, so removals made by adjustTabs never shrink the cache,
            // though the items inside are shared.
            tabs = new ArrayList<>(tabCache);
        }
        SwitchConfig switchConfig = SwitchConfig.getInstance(context);
        // Runs on cached and fresh lists alike, so the flags follow the current SwitchConfig
        // values on every call.
        applyTabVisibility(tabs, switchConfig);
        if (PackageChecker.Companion.getInstance().isKnownPackage(context)) {
            adjustTabs(tabs);
        }
        return tabs;
    }

    /**
     * 调整Tab配置
     * 启动Tab移到首位并改为加速Tab，移除商店Tab，特定运行环境下移除社区Tab
     * @param tabs Tab列表
     */
    public void adjustTabs(List<MyTabLayout.TabItem> tabs) {
        if (tabs == null) {
            return;
        }
        // Only the launch position is kept as an index; appStore and community are kept by
        // reference because moving launch shifts positions. If several items are launch, the last
        // one found wins. With the default order [appStore, rank, launch, community, my], launch
        // moves first to give [launch, appStore, rank, community, my]. Removing appStore leaves
        // [launch, rank, community, my], and when isFunPlayRuntime is true community is dropped as
        // well, leaving [launch, rank, my].
        int index = -1;
        TabItem appStore = null;
        TabItem community = null;
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tabItem = tabs.get(i);
            if (tabItem.tabId.equals("launch")) {
                index = i;
            }
            if (tabItem.tabId.equals("appStore")) {
                appStore = tabItem;
            }
            if (tabItem.tabId.equals("community")) {
                community = tabItem;
            }
        }

        if (index != -1) {
            // The moved item keeps its tabId and className; only its title and icons are replaced.
            TabItem tabItem = tabs.remove(index);
            tabItem.title = "accelerate";
            tabItem.icon = "tab_image_home_unchecked_new_store";
            tabItem.selectedIcon = "tab_image_home_checked_new_store";
            tabs.add(0, tabItem);
        }

        if (appStore != null) {
            tabs.remove(appStore);
        }

        if (PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
            if (community != null) {
                tabs.remove(community);
            }
        }
    }

    /**
     * 从assets加载Tab配置
     */
    private List<TabItem> loadTabConfig(Context context) {
        String json = AssetJsonReader.readAssetText(context, "config/main_tab_config.json");
        TabGroup group = null;
        // Yields null when the asset text is empty or fails to parse, since the exception is
        // swallowed; loadTabs treats null like an empty list.
        if (!TextUtils.isEmpty(json)) {
            try {
                group = JSON.parseObject(json, TabGroup.class);
            } catch (Exception e) {
                //ignore
            }
        }
        return group != null ? group.items : null;
    }

    /**
     * 创建默认Tab配置
     * @return 默认Tab列表
     */
    private static List<MyTabLayout.TabItem> createDefaultTabs() {
        // Fallback set in display order store, rank, launch, community, my. Launch is the only
        // item preset as selected, and community takes its title from CommunityHelper2 when the
        // list is built.
        List<MyTabLayout.TabItem> tabs = new ArrayList<>();
        TabItem store = new TabItem();
        store.tabId = "appStore";
        store.title = "main_store_tab";
        store.icon = "tab_image_home_unchecked_new_store";
        store.selectedIcon = "tab_image_home_checked_new_store";
        store.className = "com.galtenor.kxqp.gs.newappstore.ui.DomesticAndOverseasStoreFragment";
        store.desc = "商店页";
        TabItem rank = new TabItem();
        rank.tabId = "rank";
        rank.title = "ranking";
        rank.icon = "tab_image_rank_unchecked_new_store";
        rank.selectedIcon = "tab_image_rank_checked_new_store";
        rank.className = "com.galtenor.kxqp.bitmap.ui.imp.RankingGroupFragment";
        rank.desc = "";
        TabItem launch = new TabItem();
        launch.tabId = "launch";
        launch.title = "start";
        launch.icon = "tab_image_launch_uncheck_new_store";
        launch.selectedIcon = "tab_image_launch_checked_new_store";
        launch.className = "com.galtenor.kxqp.gs.ui.home.MainFragment";
        launch.selected = true;
        launch.desc = "启动页";
        TabItem community = new TabItem();
        community.tabId = "community";
        community.title = CommunityHelper2.getCommunityNameKey();
        community.icon = "ic_tab_community_normal";
        community.selectedIcon = "ic_tab_community_checked";
        community.className = "com.galtenor.kxqp.community.ui.CommunityHomeFragment";
        community.desc = "";
        TabItem mine = new TabItem();
        mine.tabId = "my";
        mine.title = "main_mine_tab";
        mine.icon = "tab_image_me_unchecked_new_store";
        mine.selectedIcon = "tab_image_me_checked_new_store";
        mine.className = "com.galtenor.kxqp.gs.ui.mine.v3.MineFragment3";
        mine.desc = "我的页面";
        tabs.add(store);
        tabs.add(rank);
        tabs.add(launch);
        tabs.add(community);
        tabs.add(mine);
        return tabs;
    }

    /**
     * 根据配置过滤Tab可见性
     */
    private boolean applyTabVisibility(List<MyTabLayout.TabItem> tabs, SwitchConfig switchConfig) {
        // Returns false only for a null or empty list; otherwise every item is updated in place
        // and none is removed, so hidden tabs stay in the list with visible set to false.
        if (ListUtil.isEmpty(tabs)) {
            return false;
        }
        // Store needs compute mode plus the sell-store cache, rank needs compute mode plus
        // compute-mode pay, community needs the community feature plus compute mode, and any other
        // id is always visible; e.g. computeMode true with sellStoreCache false hides only
        // appStore among these.
        boolean computeMode = switchConfig.isComputeMode();
        boolean computeModePay = switchConfig.isComputeModePay();
        boolean sellStoreCache = switchConfig.isSellStoreCache();
        for (int j = tabs.size() - 1; j >= 0; j--) {
            TabItem tabItem = tabs.get(j);
            String tabId = tabItem.tabId;
            // Every item's selected flag is rewritten here, so a selection from the config file or
            // an earlier call is replaced by this id check.
            tabItem.selected = "launch".endsWith(tabId);
            boolean visible;
            switch (tabId) {
                case "appStore":
                    visible = computeMode && sellStoreCache;
                    break;
                case "rank":
                    visible = computeMode && computeModePay;
                    break;
                case "community":
                    visible = CommunityHelper2.isCommunityEnabled() && computeMode;
                    break;
                default:
                    visible = true;
                    break;
            }
            tabItem.visible = visible;
        }
        return true;
    }

    /**
     * 更新社区Tab标题
     *
     * @param tabs Tab列表
     * @return 更新后的Tab列表
     */
    private List<MyTabLayout.TabItem> updateCommunityTabTitle(List<MyTabLayout.TabItem> tabs) {
        // Only the first community item is touched, and its title is left as it was while the
        // community feature is off; the same list is returned, changed in place.
        if (!ListUtil.isEmpty(tabs)) {
            for (MyTabLayout.TabItem tabItem : tabs) {
                if ("community".equals(tabItem.tabId)) {
                    if (CommunityHelper2.isCommunityEnabled()) {
                        tabItem.title = CommunityHelper2.getCommunityNameKey();
                    }
                    break;
                }
            }
        }
        return tabs;
    }
}
