/*
 * Collects fixed label strings, grouped as store page, age group, search result, tab, measurement
 * and API call. Prefixes end with an underscore and suffixes start with one, so a label is built
 * by concatenation, e.g. hotTagPrefix plus a tag name.
 */
package com.mibelor.bytedancebi.labels;

public class BiLabels {
    /**
     * Besides store page labels, this group also holds launch page areas and question categories.
     * Its fields are public static but not final, so any code can reassign one and change every
     * label built from it later.
     */
    public static class StorePageLabels {
        public static String storePagePrefix = "商店页发现页_";
        public static String allSuffix = "_全部";
        public static String hotTagPrefix = "商店页发现页_热门标签_";
        public static String bannerPage = "商店页发现页_banner";
        public static String launchLongPressPopup = "启动页_启动栏_长按游戏弹窗_查看详情按钮";
        public static String launchGameCard = "启动页_启动栏_游戏卡片";

        public static String launchFunctionArea = "启动页_功能区";
        public static String launchRecommendArea = "启动页_内容推荐区域";
        public static String launchPopupArea = "启动页_开屏弹窗_任意区域";

        public static String guessQuestion = "猜你想问";
        public static String gameRunIssue = "游戏运行问题";
        public static String googleAccountIssue = "谷歌账号问题";
        public static String rechargeIssue = "充值问题";
    }

    public static class AgeGroupLabels {
        public static String adult = "成年人";
        public static String minor = "未成年人";
        public static String unnamed = "未实名";
    }

    public static class SearchResultLabels {
        public static String searchResultPage = "搜索结果页";
    }

    /**
     * Both labels start with an underscore, so searchResultPage + gameTab gives "搜索结果页_游戏tab".
     */
    public static class TabLabels {
        public static String gameTab = "_游戏tab";
        public static String reviewTab = "_评价tab";
    }

    /**
     * Sits directly on BiLabels rather than in a nested group.
     */
    public static String writeReviewArea = "书写评价区";

    public static class MeasurementLocal {
        public static String packageDownload = "套件下载";
    }

    public static class ApiLabels {
        public static String callApi = "调用发送api";
        public static String serverCallback = "收到服务端回调";
    }
}
