/*
 * Carries one search result, filled partly from JSON through Gson field names, and maps it onto a
 * GaltenorAppInfo that it caches in appInfo. getAppInfo builds that object once through toAppinfo
 * and afterwards only refreshes its button text and status, while setAppInfo adopts an object made
 * elsewhere and pushes the price-derived free flag and the market fields into it. updateFrom
 * refreshes every field from a newer bean yet keeps the cached app info, and
 * clearMyAppinfoMarketState can reset that object's download state. The cached app info is the one
 * piece of state these methods share.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds one search entry's fields and builds or adopts the GaltenorAppInfo for it through
 * getAppInfo and setAppInfo.
 */
public class SearchBean {
    private String company;
    private String detail;
    private String price;
    private String title;
    private String name;
    private String icon;
    private String tag;
    private String unit;
    private String highQuality;//高画质游戏标记
    private double star;
    private String pkgName;
    private String online;
    private long size;
    public int apkFrom;//控制渠道
    private int downloadButtonVisible;//操作按钮显隐 0，隐藏；1，显示
    public int market_strategy;//市场下发策略
    public int market_install_local;//市场安装本地标志
    /**
     * Optional extras; toAppinfo reads only the isshowload key from it.
     */
    private JSONObject extraInfo;

    /**
     * Built lazily by getAppInfo or supplied through setAppInfo; once set, updateFrom never
     * replaces it.
     */
    private GaltenorAppInfo appInfo;
    public int subscribe;//标记资讯类游戏包，0 -- 不订阅；1 -- 订阅的
    public List<ThirdLink> thirdLink;//聊天工具链接
    public int hasThird;//0表示没用，1表示使用了第三方的
    public int appId;
    public int subscribeStates;//0表示没有订阅， 1表示已订阅

    public boolean isLocalApp = false;
    public boolean isExistInServer = false;
    public int apk_update_version;//最新版本
    public String appUpdateTime;
    public String datafinder_game_id;//数据收集游戏id
    public boolean isKolEvent = false;//搜索是否走的kol数据上报事件
    public String buttonText;//操作按钮文字
    public int buttonStatus;//按钮状态
    private String matchPkgName;//匹配到小号的名称（有可能是重名的）
    /**
     * Filled from the JSON key isOpLy and passed to the app info as isLy.
     */
    @SerializedName("isOpLy")
    private int businessType;
    public String jumpUrl;//跳转URL
    /**
     * Filled from the JSON key gpClassifyName and passed to the app info as game_tag.
     */
    @SerializedName("gpClassifyName")
    private String gameTag;//游戏标签

    /**
     * Stores icon exactly as passed, without the https: prefix that setIcon adds, so icons set
     * through the two paths differ in form; pkgName, online and size stay unset until their
     * setters run.
     */
    public SearchBean(String company, String detail, String icon, String name, String price, double star, String title) {
        this.company = company;
        this.detail = detail;
        this.icon = icon;
        this.name = name;
        this.price = price;
        this.star = star;
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The prefix is added unconditionally to whatever is passed; a null argument is stored as the
     * text https:null.
     */
    public void setIcon(String icon) {
        this.icon = "https:" + icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getStar() {
        return star;
    }

    /**
     * Takes an int and widens it into the double field, so this setter stores only whole ratings
     * while the constructor accepts fractions.
     */
    public void setStar(int star) {
        this.star = star;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setHighQuality(String highQuality) {
        this.highQuality = highQuality;
    }

    public String getHighQuality() {
        return highQuality;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setHasThird(int hasThird) {
        this.hasThird = hasThird;
    }

    public int getHasThird() {
        return hasThird;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getButtonStatus() {
        return buttonStatus;
    }

    public void setButtonStatus(int buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public String getMatchPkgName() {
        return matchPkgName;
    }

    public void setMatchPkgName(String matchPkgName) {
        this.matchPkgName = matchPkgName;
    }

    /**
     * The first call builds and caches the app info from the current fields; each later call
     * copies only buttonStatus and buttonText into the cached object, so other field changes made
     * after the first call do not reach it.
     */
    public GaltenorAppInfo getAppInfo(Context context){
        if (appInfo == null) {
            appInfo = toAppinfo(context);
        } else {
            appInfo.buttonStatus = buttonStatus;
            appInfo.buttonText = buttonText;
        }
        return appInfo;
    }

    /**
     * appInfo must not be null, since it is written to at once. The adopted object gets its free
     * flag recomputed from price and the four channel and market fields from this bean; its other
     * fields are left as supplied.
     */
    public void setAppInfo(GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
        this.appInfo.free = isFree(this.price);
        appInfo.apkFrom = this.apkFrom;
        appInfo.downloadButtonVisible = this.downloadButtonVisible;
        appInfo.market_strategy = this.market_strategy;
        appInfo.market_install_local = this.market_install_local;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public String getGameTag() {
        return gameTag;
    }

    public void setGameTag(String gameTag) {
        this.gameTag = gameTag;
    }

    @Override
    public String toString() {
        return "SearchBean{" +
                "company='" + company + '\'' +
                ", detail='" + detail + '\'' +
                ", price='" + price + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", tag='" + tag + '\'' +
                ", unit='" + unit + '\'' +
                ", highQuality='" + highQuality + '\'' +
                ", star=" + star +
                ", pkgName='" + pkgName + '\'' +
                ", online='" + online + '\'' +
                ", size=" + size +
                ", apkFrom=" + apkFrom +
                ", downloadButtonVisible=" + downloadButtonVisible +
                ", market_strategy=" + market_strategy +
                ", market_install_local=" + market_install_local +
                ", extraInfo=" + extraInfo +
                ", appInfo=" + appInfo +
                ", subscribe=" + subscribe +
                ", thirdLink=" + thirdLink +
                ", hasThird=" + hasThird +
                ", appId=" + appId +
                ", subscribeStates=" + subscribeStates +
                ", isLocalApp=" + isLocalApp +
                ", isExistInServer=" + isExistInServer +
                ", apk_update_version=" + apk_update_version +
                ", appUpdateTime='" + appUpdateTime + '\'' +
                ", datafinder_game_id='" + datafinder_game_id + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", buttonStatus='" + buttonStatus + '\'' +
                ", matchPkgName='" + matchPkgName + '\'' +
                ", businessType='" + businessType + '\'' +
                ", gameTag='" + gameTag + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object bean) {
        // Null or anything that is not a SearchBean is unequal.
        SearchBean other = (bean != null && bean instanceof SearchBean) ? (SearchBean) bean : null;
        if (other == null) {
            return false;
        }
        // Equal when it is the same instance or when both names match; name must be non-null here
        // or the call throws.
        return super.equals(bean) || name.equals(other.name);
    }

    private GaltenorAppInfo toAppinfo(Context context) {
        // The ninth argument is the hash of title followed by pkgName as decimal text, so the same
        // title and package always give the same value, which may be negative.
        GaltenorAppInfo appInfo = new GaltenorAppInfo(context,pkgName, title, null, "","", "", "7",(title+pkgName).hashCode()+"",0);
        appInfo.setAppName(title);
        appInfo.setAppPackageName(pkgName);
        appInfo.setAppSize(size);
        appInfo.setDownloadStatus(0);
        appInfo.setIconPath(icon);
        // Free when price parses to zero or fails to parse, see isFree.
        appInfo.setFree(isFree(this.price));
        appInfo.setStar(star);
        appInfo.apkFrom = apkFrom;
        appInfo.market_install_local = market_install_local;
        appInfo.market_strategy = market_strategy;
        appInfo.subscribe = subscribe;
        // An online value that is null or not an integer is skipped, leaving setOnline uncalled.
        try {
            appInfo.setOnline(Integer.parseInt(online));
        } catch (Exception e) {
        }
        appInfo.hasThirdDomin = hasThird;
        appInfo.appId = appId;
        appInfo.subscribeState = subscribeStates;
        appInfo.appUpdateTime = appUpdateTime;
        appInfo.datafinder_game_id = datafinder_game_id;
        appInfo.serverVc = apk_update_version;
        appInfo.buttonStatus = buttonStatus;
        appInfo.buttonText = buttonText;
        appInfo.matchPkgName =  matchPkgName;
        appInfo.isLy = businessType;
        appInfo.game_tag = gameTag;

        try {
            // Without extras the bean's current downloadButtonVisible is kept; with extras a
            // missing isshowload key means 1. The value is also written back to this bean, so
            // later setAppInfo or updateFrom calls carry it.
            if (extraInfo != null) {
                downloadButtonVisible = extraInfo.optInt("isshowload", 1);
            }
            LogUtil2.d("searchBean", " toAppinfo downloadButtonVisible:" + downloadButtonVisible);
            appInfo.downloadButtonVisible = downloadButtonVisible;
            LogUtil2.d("searchBean", " toAppinfo appInfo:" + appInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SearchBean", "toAppinfo: ", e);
        }
        return appInfo;
    }

    /**
     * 清楚市场appinfo中的状态
     */
    public boolean clearMyAppinfoMarketState() {
        boolean ret = false;
        // Only a cached app info whose entry has market_install_local equal to 1 is reset;
        // otherwise nothing changes and false is returned.
        if (appInfo != null && market_install_local == 1) {
            appInfo.gameType = "";
            appInfo.downloadProress = 0;
            appInfo.downloadStatus = 0;
            appInfo.currnetPos = 0;
            appInfo.mainObb = "";
            appInfo.mainObbVer = 0;
            appInfo.patchObb = "";
            appInfo.patchObbVer = 0;
            ret = true;
        }
        return ret;
    }

    /**
     * Parses price as a float and compares it with zero: "0" and "0.00" are free, "6" is not. A
     * null or non-numeric price is caught, leaves price_f at 0 and so also counts as free.
     */
    public boolean isFree(String price) {
        float price_f = 0;
        try {
            price_f = Float.valueOf(price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d(" price:"+ price + " price_f:" + price_f );
        return price_f == 0;
    }

    /**
     * SearchListFragment merges a new page into the shown list: a bean equal to one already shown
     * (same name, see equals) takes over every field of the new one except an already cached app
     * info, so the row keeps its place, its download state and its progress listener.
     */
    public void updateFrom(SearchBean other) {
        // Null and self merges are ignored; copying from itself would change nothing.
        if (other == null || other == this) {
            return;
        }
        this.company = other.company;
        this.detail = other.detail;
        this.price = other.price;
        this.title = other.title;
        this.name = other.name;
        this.icon = other.icon;
        this.tag = other.tag;
        this.unit = other.unit;
        this.highQuality = other.highQuality;
        this.star = other.star;
        this.pkgName = other.pkgName;
        this.online = other.online;
        this.size = other.size;
        this.apkFrom = other.apkFrom;
        this.downloadButtonVisible = other.downloadButtonVisible;
        this.market_strategy = other.market_strategy;
        this.market_install_local = other.market_install_local;
        // References are shared, not copied: extraInfo and thirdLink end up pointing at the other
        // bean's objects.
        this.extraInfo = other.extraInfo;
        // Adopts the other's app info only when none is cached yet; a kept app info is not
        // refreshed from the new fields here, and only buttonStatus and buttonText reach it on the
        // next getAppInfo.
        this.appInfo = this.appInfo != null ? this.appInfo : other.appInfo;
        this.subscribe = other.subscribe;
        this.thirdLink = other.thirdLink;
        this.hasThird = other.hasThird;
        this.appId = other.appId;
        this.subscribeStates = other.subscribeStates;
        this.isLocalApp = other.isLocalApp;
        this.isExistInServer = other.isExistInServer;
        this.apk_update_version = other.apk_update_version;
        this.appUpdateTime = other.appUpdateTime;
        this.datafinder_game_id = other.datafinder_game_id;
        this.isKolEvent = other.isKolEvent;
        this.buttonText = other.buttonText;
        this.buttonStatus = other.buttonStatus;
        this.matchPkgName = other.matchPkgName;
        this.businessType = other.businessType;
        this.jumpUrl = other.jumpUrl;
        this.gameTag = other.gameTag;
    }
}
