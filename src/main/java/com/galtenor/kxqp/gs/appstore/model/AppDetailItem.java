package com.galtenor.kxqp.gs.appstore.model;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * 编辑推荐合集中的一个应用
 */
public class AppDetailItem {
    public String name;
    public String pkgname;
    public String icon;
    public String publisher;
    public String star;
    public String download;
    public String sketch;
    public List<String> recommend;
    public List<SnapShotItem> imgs;
    public String downloadByPlayTag;
    public List<String> area;
    public String lowGms;
    public String price;
    public String ver;
    public String size;
    /** 与本地应用合并后的信息，由列表加载时写入 */
    public GaltenorAppInfo eAppInfo;

    /** 截图：地址与宽高 */
    public static class SnapShotItem {
        public String img;
        public String w;
        public String h;
    }
}
