/*
 * Runs a keyword search for a city on a background thread, keeps the filtered results in memory
 * and hands them back in pages of 15 on the main thread. loadPage drives fetchPage. Page 0 queries
 * SearchProvider, and parseResult merges remote items with installed apps and builds a property
 * block; results and pageCount are then reset. Later pages only slice the stored results, so page
 * 0 must be loaded first. Page 0 is wrapped with its property in a first-page object, while other
 * pages are a bare one-column page model; errorMessage is cleared when each load starts and set
 * during it.
 */
package com.galtenor.kxqp.gs.ui.search.result.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.provider.SearchProvider;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.container.type.LayoutType;
import com.galtenor.kxqp.gs.ui.search.result.LoginStateHelper;
import com.galtenor.kxqp.gs.ui.search.result.model.support.InstalledAppSource;
import com.galtenor.kxqp.gs.ui.search.result.model.support.ResultPropertyBuilder;
import com.galtenor.kxqp.gs.ui.search.result.model.support.SearchQuery;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultModel {
    private String keyword;
    private String cityCode;

    /**
     * Holds the full filtered result set from the last successful page-0 load; later pages are cut
     * from it and applyItemChanges edits it in place.
     */
    private List<JSONObject> results = new ArrayList<>();

    //总页数
    private int pageCount;

    /**
     * Set on the worker thread when the network is down, the server code is not 1 or the remote
     * search finds nothing; read it after the listener has fired.
     */
    private String errorMessage;

    /**
     * Static and also read by SearchQuery and ResultPropertyBuilder; when true, fixed sample items
     * and links are added to the output.
     */
    public static boolean demoMode;

    public String getErrorMessage() {
        return errorMessage;
    }

    public interface OnResultListener {
        void onResult(JSONObject result);
    }

    public SearchResultModel(String keyword, CityBean cityBean) {
        setParams(keyword, cityBean);
    }

    public void setParams(String keyword, CityBean cityBean) {
        this.keyword = keyword;
        // Only the prefix that StringUtils.extractPrefix takes from the city id is kept. With no
        // city the code is null, which makes SearchQuery skip the remote search.
        cityCode = cityBean != null ? StringUtils.extractPrefix(cityBean.getId()) : null;
    }

    public void loadPage(Context context, int page, OnResultListener listener) {
        // Keyword and city are copied before going off-thread, so a setParams call during a load
        // does not change the query in flight.
        final String cityCode = this.cityCode;
        final String keyword = this.keyword;
        errorMessage = null;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject result = fetchPage(context, page, keyword, cityCode);
                // When page 0 comes back empty or null, an empty first-page object is built, so
                // the listener never gets null for page 0; later pages can deliver null.
                if (page == 0 && ListUtil.isEmpty(result)) {
                    // 内部对第一页构建处理
                    result = buildFirstPage(new ArrayList<>(), null, false);
                }
                JSONObject finalResult = result;
                // The listener is called on the main thread, after the IO-thread work has
                // finished.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(finalResult);
                    }
                });
            }
        });
    }

    /**
     * Only page 0 touches the network and rebuilds results and pageCount. Any other page is a
     * slice of what page 0 stored, so requesting it first gives null.
     */
    private JSONObject fetchPage(Context context, int page, String keyword, String cityCode) {
        JSONObject resultProperty = null;
        // 初始化阶段和第一页加载
        if (page == 0) {
            // 网络异常
            if (!NetworkStateUtils.isNetworkConnected(context)) {
                errorMessage = context.getString(R.string.net_unusable);
                return null;
            }
            // 第一次加载
            JSONObject data = null;
            try {
                String json = SearchProvider.searchWithCache(context, keyword, cityCode, 0);
                // Exceptions from the provider or from parsing are only logged and turn into a
                // null result; errorMessage keeps whatever parseResult last set.
                data = parseResult(context, keyword, cityCode, json);
            } catch (Exception e) {
                Log.d("SearchResultModel", "failed in getSearchResult : " + e.getMessage());
            }
            if (data == null) {
                return null;
            }
            resultProperty = data.getJSONObject("property");
            List<JSONObject> items = (List) data.get("items");
            items = filterOwnPackages(items);
            // results is cleared only after a successful parse, so a failed page-0 load keeps the
            // previous results.
            results.clear();
            if (items != null) {
                results.addAll(items);
            }
            int size = results.size();
            // Ceiling division by the page size of 15: 31 items give 31/15 = 2, plus 1 for the
            // remainder, so 3 pages; 30 items give exactly 2.
            this.pageCount = size / 15 + (size % 15 == 0 ? 0 : 1);
        }
        List<JSONObject> items = pageSlice(page);
        // On page 0 a null slice is kept, so an empty first page can still be built around the
        // property block.
        if (items == null && page != 0) {
            return null;
        }
        // With 3 pages, page 1 gets hasMore true and page 2 gets false.
        boolean hasMore = (page + 1) < pageCount;
        return page == 0
                ? buildFirstPage(items, resultProperty, hasMore)
                : buildPage(items, null, hasMore);
    }

    /**
     * 过滤自己相应的包名
     */
    private List<JSONObject> filterOwnPackages(List<JSONObject> items) {
        if (items == null || items.size() == 0) {
            return items;
        }
        List<JSONObject> result = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            JSONObject item = items.get(index);
            String id = item.getString("id");
            if (StringUtils.isEmpty(id) || !id.contains("com.mibelor.gspace")) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns null past the last page, while a begin equal to the list size gives an empty
     * sublist. The sublist is a view backed by results. For 31 items, page 2 has begin 30 and end
     * capped from 45 to 31, so it holds one item.
     */
    private List<JSONObject> pageSlice(int pageIndex) {
        if (pageIndex >= pageCount) {
            return null;
        }

        int begin = pageIndex * 15;
        if (begin > results.size()) {
            return null;
        }
        int end = begin + 15;
        end = end > results.size() ? results.size() : end;
        return results.subList(begin, end);
    }

    /**
     * Expects a response whose "code" is 1. A missing code reads as 0 and is treated as failure,
     * with errorMessage taken from "msg".
     */
    private JSONObject parseResult(Context context, String keyword, String cityCode, String result) {
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        JSONObject json = JSON.parseObject(result);
        if (json == null) {
            return null;
        }
        int code = json.getIntValue("code");
        if (code != 1) {
            errorMessage = json.getString("msg");
            return null;
        }

        JSONObject data = new JSONObject();

        // JSON 全局搜索
        SearchQuery query = new SearchQuery();
        // The query is given the whole response text, not the user keyword, together with the city
        // code.
        query.setQuery(result, cityCode);
        List<JSONObject> remoteItems = query.search(context);

        // 合并本地游戏
        InstalledAppSource appSource = new InstalledAppSource();
        appSource.setKeyword(keyword);
        // Remote items are passed in as candidates, so an installed app that matches one of them
        // by id can be picked up.
        appSource.setCandidates(remoteItems);
        List<JSONObject> localItems = appSource.load(context);
        List<JSONObject> items = mergeResults(remoteItems, localItems);

        // 从结果集提出GP游戏，未登录时从结果集移除
        List<JSONObject> gpItems = extractGpGames(context, items);
        // extractGpGames ran on the merged list just above, so installed apps are included and GP
        // items may already have been removed from items here.
        data.put("items", items);

        // 构建property
        boolean noResult = ListUtil.isEmpty(remoteItems);
        // Only the remote list decides the no-result state, so installed matches alone still show
        // the no-result message.
        if (noResult) {
            errorMessage = context.getString(R.string.no_result);
        }
        ResultPropertyBuilder builder = new ResultPropertyBuilder();
        JSONObject property = builder.build(context, json, noResult);
        // GP游戏
        if (!ListUtil.isEmpty(gpItems)) {
            property.put("gpGames", gpItems);
        }

        // property is left out when nothing passed ResultPropertyBuilder's checks and there are no
        // GP items.
        if (!property.isEmpty()) {
            data.put("property", property);
        }
        return data;
    }

    /**
     * Output shape is {property?, items: [pageModel]}. loadMoreData is removed from property and
     * moved onto the page model, which changes property in place. Without a property, a loadMore
     * is made whose showNoResult is true only for an empty list.
     */
    private JSONObject buildFirstPage(List<JSONObject> items, JSONObject property, boolean hasMore) {
        JSONObject data = new JSONObject();
        JSONObject loadMore;
        if (property != null) {
            data.put("property", property);
            loadMore = (JSONObject) property.remove("loadMoreData");
        } else {
            boolean noResult = ListUtil.isEmpty(items);
            loadMore = new JSONObject();
            loadMore.put("showNoResult", noResult);
        }
        JSONObject pageModel = buildPage(items, loadMore, hasMore);
        List<JSONObject> childItems = new ArrayList<>();
        childItems.add(pageModel);
        data.put("items", childItems);
        return data;
    }

    private JSONObject buildPage(List<JSONObject> items, JSONObject loadMore, boolean hasMore) {
        JSONObject pageModel = new JSONObject();
        pageModel.put("type", LayoutType.COLUMN);
        pageModel.put("id", "one-column");
        // A null or empty loadMore is left off, so in practice only page 0 carries loadMoreData.
        if (!ListUtil.isEmpty(loadMore)) {
            pageModel.put("loadMoreData", loadMore);
        }
        pageModel.put("hasMore", hasMore);
        pageModel.put("items", items);
        return pageModel;
    }

    /**
     * Changes remoteItems in place. Local items go to the front in their own order, and a remote
     * item with the same id is dropped. Remote [A,B,C] and local [B,X] give [X,A,B,C] after X,
     * then [B,X,A,C] once B replaces the remote B.
     */
    private List<JSONObject> mergeResults(List<JSONObject> remoteItems, List<JSONObject> localItems) {
        if (ListUtil.isEmpty(remoteItems)) {
            return localItems;
        }
        if (ListUtil.isEmpty(localItems)) {
            return remoteItems;
        }

        int uniqueCount = remoteItems.size();

        Map<String, JSONObject> map = new HashMap<>();
        // Walking backwards means that for repeated ids the earliest remote entry is the one left
        // in the map; items with an empty id are not indexed.
        for (int i = uniqueCount - 1; i >= 0; i--) {
            JSONObject item = remoteItems.get(i);
            String pkgName = item.getString("id");
            if (!StringUtils.isEmpty(pkgName)) {
                map.put(pkgName, item);
            }
        }

        for (int j = localItems.size() - 1; j >= 0; j--) {
            JSONObject item = localItems.get(j);
            String pkgName = item.getString("id");
            JSONObject oldItem = map.get(pkgName);
            if (oldItem != null) {
                remoteItems.remove(oldItem);
            }
            remoteItems.add(0, item);
        }

        return remoteItems;
    }

    /**
     * The backward loop keeps the indexes of unvisited items valid while removing, and add(0)
     * keeps gpItems in list order. Logged-in users keep these items in the list and also get them
     * as gpGames; otherwise the items appear only in gpGames.
     */
    private List<JSONObject> extractGpGames(Context context, List<JSONObject> items) {
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        // In demo mode a sample native item is appended before the scan, so it passes through the
        // same check.
        if (demoMode) { // 调试代码
            List<JSONObject> fakeItems = buildVendingEntry();
            items.addAll(fakeItems);
        }

        boolean isLogin = LoginStateHelper.isLoggedIn(context);
        List<JSONObject> gpItems = new ArrayList<>();

        for (int j = items.size() - 1; j >= 0; j--) {
            JSONObject item = items.get(j);
            String id = item.getString("id");
            if (PluginUtil.isVendingOrPlayGames(id)) {
                gpItems.add(0, item);
                if (!isLogin) {
                    items.remove(j);
                }
            }
        }
        return gpItems;
    }

    private List<JSONObject> buildVendingEntry() {
        String name = "vending";
        String iconUrl = "https://pics1.baidu.com/feed/b64543a98226cffc4989e9f21a17e99cf703eaf6.jpeg";
        JSONObject item = InstalledAppSource.buildNativeItem("com.android.vending", name, iconUrl);
        List<JSONObject> items = new ArrayList<>();
        items.add(item);
        return items;
    }

    /**
     * Each changed item needs a non-null id, since equals is called on it. The reverse search
     * finds the last matching entry. Installed mode appends items that are not yet present;
     * otherwise the matching entry is removed.
     */
    public void applyItemChanges(List<JSONObject> changedItems, boolean installedMode) {
        for(JSONObject item : changedItems) {
            String pkgName = item.getString("id");
            int index = -1;
            for(int i = results.size() - 1; i >= 0; i--) {
                if (pkgName.equals(results.get(i).getString("id"))) {
                    index = i;
                    break;
                }
            }
            if (installedMode) {
                //直接加入到队列
                if (index == -1) {
                    results.add(item);
                }
            } else {
                if (index != -1) {
                    results.remove(index);
                }
            }
        }
    }
}
