package com.galtenor.game.collection.bean;

import java.util.List;

/**
 * A collection shown in a store category list.
 */
public class CollectionCategoryBean {
    public long cid;
    public String title;
    public String coverUrl;
    public String nickName;
    public String portrait;
    public int likeNum;
    public boolean isLike;
    public int gameCount;
    public List<App> appList;

    public static class App {
        public String apkIcon;
    }
}
