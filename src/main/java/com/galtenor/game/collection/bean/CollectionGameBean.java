package com.galtenor.game.collection.bean;

import android.text.TextUtils;

import io.github.prototypez.service.main.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A game in a collection, as the collection API returns it.
 */
public class CollectionGameBean {
    public int appId;
    public String pkgName;
    public String appName;
    public String iconUrl;
    public float star;
    public String size;
    /**
     * Comma-separated tags.
     */
    public String tags;
    /**
     * 1 when the game can be downloaded from the list.
     */
    public int isShowLoad;

    public List<String> getTagList() {
        if (TextUtils.isEmpty(tags)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(tags.split(",")));
    }

    public boolean showDownloadButton() {
        return isShowLoad == 1 && !TextUtils.isEmpty(pkgName);
    }

    public AppInfo toAppInfo() {
        AppInfo info = new AppInfo();
        info.pkg = pkgName;
        info.name = appName;
        info.icon = iconUrl;
        info.size = size;
        info.star = star;
        info.isshowload = isShowLoad;
        return info;
    }
}
