/*
 * Static helpers that read update entries either from ResponseData or from a prefs copy. They keep
 * only entries whose package maps to a compliant app in AppRepository and parse the survivors into
 * GaltenorAppInfo items. getUnignoredUpdateApps builds an index of that list and returns
 * repository apps that have a rollback running and are absent from it; countUpdates counts that
 * result using the cached copy.
 */
package com.galtenor.kxqp.gs.ui.update;

import android.content.Context;

import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppHelper {
    /**
     * 对更新列表进行合规性过滤
     * @return 仅包含合规应用的数组，输入为 null 时返回 null
     */
    public static JSONArray filterCompliantApps(Context context, JSONArray updateArray) {
        // For null input it returns null, and getUpdateApps then returns an empty list.
        if (updateArray == null) return null;
        JSONArray filteredArray = new JSONArray();
        for (int i = 0; i < updateArray.length(); i++) {
            JSONObject jo = updateArray.optJSONObject(i);
            // Entries are matched on their pkg field; packages missing from the repository or not
            // compliant are dropped, so the output is never longer than the input.
            String pkg = jo.optString("pkg");
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
            if (appInfo != null && appInfo.isAppCompliant()) {
                filteredArray.put(jo);
            }
        }
        return filteredArray;
    }

    /**
     * 移除包名对应应用不存在或不合规的条目
     */
    public static void removeNonCompliantKeys(Context context, JSONObject existingCache) {
        if (existingCache == null) return;
        // Keys are collected first and removed afterwards, because removing while walking keys()
        // would change the object under its live iterator.
        List<String> toRemove = new ArrayList<>();
        Iterator<String> it = existingCache.keys();
        while (it.hasNext()) {
            String key = it.next();
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(key);
            // Only keys whose app exists and is compliant survive; unknown packages are removed
            // along with non-compliant ones.
            if (appInfo != null && appInfo.isAppCompliant()) continue;
            toRemove.add(key);
        }
        for (String key : toRemove) {
            existingCache.remove(key);
        }
    }

    /**
     * 基于缓存的更新列表，返回 getUnignoredUpdateApps 的数量
     */
    public static int countUpdates() {
        // Passing true reads the prefs copy rather than ResponseData.
        return getUnignoredUpdateApps(true).size();
    }

    public static List<GaltenorAppInfo> getUpdateApps(boolean fromCache) {
        // Starts as an empty array, so when the stored text fails to parse the result is an empty
        // list rather than an error.
        JSONArray updateArray = new JSONArray();
        if (!fromCache) {
            updateArray = ResponseData.getUpdateData(AppContext.getContext());
        } else {
            // Reads from the extractInfo prefs file; an unset key yields the default passed here.
            String itemsJson = SharedPrefsHelper.open(AppContext.getContext(), "extractInfo")
                    .getString("sp_key_update_app_version_copy", "");
            try {
                updateArray = new JSONArray(itemsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<GaltenorAppInfo> list = new ArrayList<>();
        JSONArray compliantUpdates = filterCompliantApps(AppContext.getContext(), updateArray);
        if (compliantUpdates != null) {
            list = RankingItem.pareseRankingItems(AppContext.getContext(), compliantUpdates, true);
        }
        return list;
    }

    /**
     * 建立包名映射
     */
    public static HashMap<String, GaltenorAppInfo> indexByPackage(List<GaltenorAppInfo> apps) {
        HashMap<String, GaltenorAppInfo> packageMapping = new HashMap<>();
        // When a package appears twice, the later item overwrites the earlier one in the map.
        if (apps.size() == 0) return packageMapping;
        for (GaltenorAppInfo appInfo : apps) {
            packageMapping.put(appInfo.getAppPackageName(), appInfo);
        }
        return packageMapping;
    }

    /**
     * 筛选出 isRollBackRunning 为真且不在更新列表中的应用
     */
    public static List<GaltenorAppInfo> getUnignoredUpdateApps(boolean fromCache) {
        List<GaltenorAppInfo> allApps = AppRepository.getInstance(AppContext.getContext()).getAllApps();
        List<GaltenorAppInfo> ignoredApps = new ArrayList<>();
        List<GaltenorAppInfo> updateApps = getUpdateApps(fromCache);
        Map<String, GaltenorAppInfo> map = indexByPackage(updateApps);
        // Example: an app with a rollback running and no entry in the update list is returned. An
        // app that appears in the update list is skipped even if its rollback is running.
        for (GaltenorAppInfo appInfo : allApps) {
            String packageName = appInfo.appPackageName;
            if (RollBackManager.getInstance().isRollBackRunning(packageName)
                    && !map.containsKey(packageName)) {
                ignoredApps.add(appInfo);
            }
        }
        return ignoredApps;
    }
}
