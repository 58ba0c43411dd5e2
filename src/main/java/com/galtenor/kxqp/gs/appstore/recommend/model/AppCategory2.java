package com.galtenor.kxqp.gs.appstore.recommend.model;

import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One row of the store's recommend and category pages: a titled group of apps that opens its
 * full list (AppListDetailActivity) by type, id and version. Gson reads the server's fields; the
 * loader turns the server apps ("list") into appList.
 */
public class AppCategory2 {
    private String title;
    private String type;
    private int id;
    private int version;
    @SerializedName("list")
    public List<AppInfo> serverApps;
    private transient List<AppItem> appList;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public List<AppItem> getAppList() {
        return appList;
    }

    public void setAppList(List<AppItem> appList) {
        this.appList = appList;
    }

    @Override
    public String toString() {
        return "AppCategory2{title='" + title + "', type='" + type + "', id=" + id + ", version=" + version
                + ", apps=" + (appList == null ? 0 : appList.size()) + '}';
    }
}
