/*
 * Turns AddGameBean lists into the nested fastjson JSONObject trees that the card container
 * renders, and filters installed apps by name. buildInstalledList keeps its inner card list in the
 * items field. filterByName therefore only has data after that call, and it reuses those same card
 * objects. Each filter run refills matchedIds with the package names it matched, and the caller
 * reads them afterwards. Every group made here has type and id GROUP_ID with its cards under
 * "items". Full results wrap that group once more, in an outer object whose "items" list holds
 * only the group.
 */
package com.galtenor.kxqp.gs.ui.add.installed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.ui.add.installed.item.InstalledAppCard;
import com.galtenor.kxqp.gs.ui.add.installed.item.SearchHintCard;
import com.galtenor.kxqp.gs.ui.container.card.BannerCard2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据 JSON 构造器
 */
public class InstalledAppJsonBuilder {
    /**
     * The same string is the group's type and its id, so callers look cards up with
     * findItem(GROUP_ID, id).
     */
    public static final String GROUP_ID = BannerCard2.TYPE;
    private Context context;
    /**
     * The inner card list from the last buildInstalledList call. It is null when that input was
     * null or empty, so filtering then returns null.
     */
    private List<JSONObject> items;
    /**
     * Package names that the latest filterByName call matched. getMatchedIds returns this list
     * itself, not a copy.
     */
    private List<String> matchedIds = new ArrayList<>();

    public InstalledAppJsonBuilder(Context context) {
        this.context = context;
    }

    /**
     * 构造已安装应用数据
     *
     * @param list 已安装的应用列表
     * @return 结果数据
     */
    public JSONObject buildInstalledList(List<AddGameBean> list) {
        JSONObject group = buildItems(list, InstalledAppCard.TYPE);
        JSONObject resultJson = wrapItems(group);
        // Stores the card list rather than the wrapped result, so filterApps can walk the card
        // JSONs directly and regroup the matches.
        items = group != null ? (List<JSONObject>) group.get("items") : null;
        return resultJson;
    }

    /**
     * Makes one "search-item" card per bean that has a SearchBean, then appends the search hint
     * card last. The group is returned without the outer wrapper that buildInstalledList adds.
     */
    public JSONObject buildSearchList(List<AddGameBean> list) {
        JSONObject group = buildSearchItems(list, "search-item");
        // buildSearchItems gives null for a null or empty list, and an empty group takes its place
        // so the hint card still has a list to join.
        if (ListUtil.isEmpty(group)) {
            group = wrapGroup(new ArrayList<>());
        }
        List<JSONObject> items = (List<JSONObject>) group.get("items");
        items.add(buildSearchHint());
        return group;
    }

    /**
     * 过滤数据
     *
     * @param keywords 搜索关键词
     * @return 结果数据
     */
    public JSONObject filterByName(String keywords) {
        // Cleared before filtering so ids from an earlier keyword do not linger. An empty keyword
        // adds nothing, which leaves this empty.
        matchedIds.clear();
        return filterApps(items, keywords);
    }

    public List<String> getMatchedIds() {
        return matchedIds;
    }

    /**
     * Returns null when there are no cards or nothing matches, and returns every card when the
     * keyword is empty. Cards without an AddGameBean or with an empty appName are skipped.
     */
    private JSONObject filterApps(List<JSONObject> items, String keywords) {
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        if (StringUtils.isEmpty(keywords)) {
            return buildResult(items);
        }

        List<JSONObject> results = new ArrayList<>();
        for (JSONObject item : items) {
            Object result = item.get("addGameBean");
            if (!(result instanceof AddGameBean)) {
                continue;
            }
            AddGameBean addGameBean = (AddGameBean) result;
            String appName = addGameBean.appName;
            if (StringUtils.isEmpty(appName)) {
                continue;
            }
            // The match ignores case and looks for a substring. For example, "craft" matches
            // "MineCraft" because "MINECRAFT" contains "CRAFT".
            if (appName.toUpperCase().contains(keywords.toUpperCase())) {
                results.add(item);
                // The id is the package name set in buildItems, and InstalledAppManager uses it to
                // drop these apps from the remote list.
                matchedIds.add(item.getString("id"));
            }
        }
        return buildResult(results);
    }

    /**
     * The bean itself is stored under "addGameBean" for InstalledAppCard.bindView and for
     * filterApps. Its packageName becomes the card id.
     */
    private JSONObject buildItems(List<AddGameBean> list, String type) {
        if (ListUtil.isEmpty(list)) {
            return null;
        }
        List<JSONObject> items = new ArrayList<>();
        for (AddGameBean bean : list) {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("id", bean.packageName);
            json.put("addGameBean", bean);
            items.add(json);
        }
        return wrapGroup(items);
    }

    /**
     * Beans without a SearchBean are skipped, so a non-empty input can still give a group whose
     * items list is empty.
     */
    private JSONObject buildSearchItems(List<AddGameBean> list, String type) {
        if (ListUtil.isEmpty(list)) {
            return null;
        }
        List<JSONObject> items = new ArrayList<>();
        for (AddGameBean bean : list) {
            SearchBean searchBean = bean.getSearchBean();
            if (searchBean == null) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("id", searchBean.getPkgName());
            json.put("searchBean", searchBean);
            items.add(json);
        }
        return wrapGroup(items);
    }

    /**
     * The hint card uses its type string as its id too.
     */
    private JSONObject buildSearchHint() {
        JSONObject json = new JSONObject();
        json.put("type", SearchHintCard.TYPE);
        json.put("id", SearchHintCard.TYPE);
        return json;
    }

    private JSONObject wrapGroup(List<JSONObject> items) {
        JSONObject group = new JSONObject();
        group.put("type", BannerCard2.TYPE);
        group.put("id", GROUP_ID);
        group.put("items", items);
        return group;
    }

    /**
     * A null group gives a null result, so "no data" passes straight through to the caller.
     */
    private JSONObject wrapItems(JSONObject item) {
        if (item == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        List<JSONObject> items = new ArrayList<>();
        items.add(item);
        json.put("items", items);
        return json;
    }

    /**
     * 构造查询结果数据
     *
     * @param list 条目列表
     * @return 结果数据
     */
    private JSONObject buildResult(List<JSONObject> list) {
        if (ListUtil.isEmpty(list)) {
            return null;
        }
        JSONObject sub = wrapGroup(list);
        return wrapItems(sub);
    }
}
