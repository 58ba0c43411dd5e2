/*
 * Turns the apps listed by NativeAppRepository into "search-native" result items for a search.
 * setKeyword and setCandidates must be called before load: candidates are indexed by id, and each
 * installed app is matched against that index or, failing that, against the keyword by name.
 * buildNativeItem is also used by other classes to make the same item shape.
 */
package com.galtenor.kxqp.gs.ui.search.result.model.support;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地应用
 */
public class InstalledAppSource {
    String keyword;
    /**
     * Later items with the same id replace earlier ones; a null id is stored under the null key.
     */
    Map<String, JSONObject> itemsById = new HashMap<>();

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCandidates(List<JSONObject> items) {
        itemsById.clear();
        if (items == null) {
            return;
        }
        for (JSONObject item : items) {
            String id = item.getString("id");
            itemsById.put(id, item);
        }
    }

    public List<JSONObject> load(Context context) {
        return loadInstalled(context);
    }

    private List<JSONObject> loadInstalled(Context context) {
        NativeAppRepository repository = NativeAppRepository.getInstance(context);
        List<AddGameBean> validAppList = repository.getAddGameList2();
        if (ListUtil.isEmpty(validAppList)) {
            // Returns null, not an empty list, when no apps are listed.
            return null;
        }
        List<JSONObject> items = new ArrayList<>();
        AppRepository appRepository = AppRepository.getInstance(context);
        // A null keyword becomes "", which every name contains, so in that case every named app
        // matches.
        String key = keyword != null ? keyword.toLowerCase() : "";
        for (AddGameBean item : validAppList) {
            // At the first installed app that is also a remote candidate, one item is added and
            // the loop stops, so apps after it are not examined. Its title comes from the remote
            // bean, or from the app name when that title is empty.
            JSONObject remoteItem = itemsById.get(item.packageName);
            if (remoteItem != null) {
                String name = extractTitle(remoteItem);
                if (StringUtils.isEmpty(name)) {
                    name = item.appName;
                }
                JSONObject localItem = buildNativeItem(item.packageName, name, item.iconPath);
                items.add(localItem);
                // 命中搜索结果中的包后结束遍历
                break;
            } else {
                // 关键字搜索
                String name = item.appName;
                AppExtraBean extraBean = appRepository.getAppExtra(item.packageName);
                // A non-empty apkname from AppRepository takes precedence over the listed app
                // name.
                if (extraBean != null && !StringUtils.isEmpty(extraBean.getApkname())) {
                    name = extraBean.getApkname();
                }
                if (StringUtils.isEmpty(name)) {
                    continue;
                }
                String lowerName = name.toLowerCase();
                // Matching ignores case and works in both directions: key "clash" matches name
                // "Clash Royale", and key "clash royale guide" matches name "clash royale".
                if (lowerName.contains(key) || key.contains(lowerName)) {
                    items.add(buildNativeItem(item.packageName, name, item.iconPath));
                }
            }
        }
        return items;
    }

    /**
     * Wraps a SearchBean under "searchBean" with the package as "id". The bean is marked local and
     * built from the icon url, package and name plus the fixed values "0.00" and 0.0.
     */
    public static JSONObject buildNativeItem(String pkg, String name, String url) {
        SearchBean bean = new SearchBean("", "", url, pkg, "0.00", 0.0, name);
        bean.isLocalApp = true;
        bean.setPkgName(pkg);
        JSONObject item = new JSONObject();
        item.put("type", "search-native");
        item.put("id", pkg);
        item.put("searchBean", bean);
        return item;
    }

    private static String extractTitle(JSONObject item) {
        // Returns null when the item holds no SearchBean under "searchBean".
        if (item == null) {
            return null;
        }
        Object beanObj = item.get("searchBean");
        if (!(beanObj instanceof SearchBean)) {
            return null;
        }
        SearchBean bean = (SearchBean)beanObj;
        return bean.getTitle();
    }
}
