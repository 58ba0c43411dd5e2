/*
 * Wraps a tagged list of games from the server and converts it into client app models, checking
 * each one against the installed apps.
 */
package com.galtenor.kxqp.bean;

import android.content.Context;

import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameTagContentBean implements Serializable {
    @SerializedName("list")
    public List<GameTagItemBean> items;

    /**
     * 将数据模型转换为客户端数据模型
     *
     * @return 转换后的列表，没有数据时为null
     */
    public List<GaltenorAppInfo> convert2AppInfo(Context context) {
        // A null or empty list gives null rather than an empty list, so callers must handle null.
        if (items == null || items.size() <= 0) {
            return null;
        }
        // 先构造一个已经安装的app hashmap,然后自己构造的数据模型用来比对，确定是否已经安装
        Map<String, GaltenorAppInfo> installedMap = new HashMap<>();
        // Keys each installed app by package name; if two share a name, the later one in
        // getAppInfos wins.
        for (GaltenorAppInfo item : InitialData.getInstance(context).getAppInfos()) {
            installedMap.put(item.getAppPackageName(), item);
        }
        List<GaltenorAppInfo> list = new ArrayList<>();
        if (!ListUtil.isEmpty(items)) {
            RankingRepository repository = RankingRepository.getInstance(context);
            for (GameTagItemBean itemBean : this.items) {
                // RankingRepository builds each model with the installed map, and tags and country
                // are then set from the item, overriding whatever the conversion left there.
                // Output order follows items.
                GaltenorAppInfo appInfo = repository.convertAppInfo(installedMap, itemBean);
                appInfo.tag = itemBean.tags;
                appInfo.country = itemBean.country;
                list.add(appInfo);
            }
        }
        return list;
    }
}
