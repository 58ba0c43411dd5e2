/*
 * Holds one game or app entry received from a server. Gson fills the public fields from JSON keys,
 * using @SerializedName wherever the key differs from the field name. The same object can move
 * between Android components as a Parcelable or travel as Java Serializable. For the Parcelable
 * route, writeToParcel and the Parcel constructor must handle the fields in the same order and
 * with matching types. Nested SiyuInfo and YKYRecommendInfo objects ride inside the parcel as
 * parcelables of their own, and isEmpty lets callers treat an entry with no name, package or icon
 * as blank.
 */
package com.galtenor.kxqp.bitmap.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Parcelable, Serializable {

    /**
     * Fixed value so the Java serialized form keeps the same class identity across recompiles;
     * changing it makes previously serialized AppInfo data fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3742344707897785490L;
    /** cpu */
    public int cpu;
    /** 最小版本号 */
    public String minsdkName;
    /** 最小版本号 */
    public String minsdk;
    /** 谷歌服务版本号 */
    public String gms;
    /** 数据来源 */
    @SerializedName("isOpLy")
    public int business_type;

    public String id;
    /** 是否是新游戏,1:是，0：不是 */
    @SerializedName("new")
    public String newX;
    /** 该游戏在线人数 */
    public String online;
    /** 本地GMS版本号大于游戏需要的GMS版本号*/
    public String lowgms;
    /** 游戏名称 */
    public String name;
    public String desc;
    public String star;
    /** 游戏图标 */
    public String icon;
    /** 游戏下载地址 */
    public String addr;
    /** 游戏价格 */
    public String price;
    /** 游戏缩略图 */
    public String screenshots;
    /** 视频连接 */
    public String video_url;
    /** 游戏包名 */
    @SerializedName("pkg")
    public String packageName;

    /**0保加利亚本地
     * 1真实请求*/
    @SerializedName("stream")
    public int stream;

    /** 游戏版本号 */
    @SerializedName("ver")
    public String versionCode;
    /** 游戏版本名 */
    @SerializedName("version")
    public String versionName;

    /**
     * Kept as the raw String from JSON; it is parceled and printed by toString but never parsed
     * here.
     */
    public String size;
    /**
     * 游戏可用的国家，如果是空的，则表示所有国家都可以
     * 如果List<String> area就是写游戏允许在哪个国家下载
     * */
    public List<String> area;
    /**
     * app来自哪
     * */
    @SerializedName("apkfrom")
    public int apkFrom;

    /** 游戏市场跳转相关字段 */
    public int market_isjump;
    public String market_jumplink;
    public int market_strategy;
    public String gif_image_url;
    public int market_show;
    public String market_friendimg;
    /** 应用是否收费 0：否  1：是*/
    public int isBuy;
    /**应用是否本地安装  0：否  1：是*/
    public int market_install_local;

    /** 游戏市场首页大图*/
    public String gameChosenBigIcon;
    /** 游戏开服数量*/
    @SerializedName("startnum")
    public int playCount;

    /** 游戏是否被预约*/
    @SerializedName("hasappointment")
    public int subscribeState;
    /** 游戏显示在即将上线—是否可以预约*/
    @SerializedName("isSubscribe")
    public int subscribe;
    /** 是否右fb链接 */
    @SerializedName("has_third_domin")
    public int hasThirdDomin;
    /** 是否显示手柄标签*/
    @SerializedName("isshow")
    public int isShow;
    /**
     * 服务端更新时间：按照时间顺序，最近更新的排序在前面
     */
    @SerializedName("version_updatetime")
    public String appUpdateTime;
    /**
     * DF sdk游戏id
     */
    @SerializedName("datafinder_game_id")
    public String datafinder_game_id;
    /**
     * 用户需要更新的apk版本号：表示用户版本号小于这个值的apk需要更新
     */
    @SerializedName("apk_update_version")
    public int apk_update_version;
    /**
     * 游戏是否支持手柄：0 不支持；1 支持
     */
    @SerializedName("playable")
    public int playable;
    /**
     * 游戏上报次数
     */
    @SerializedName("max_show_times")
    public int maxShowTimes;

    /**
     * 游戏库图标右上角标：1,抢警席；2,抢打工位席;3,皇冠
     */
    @SerializedName("seat")
    public int seat;

    /**
     * 游戏活动场景的当前用户参与名次
     */
    @SerializedName("actUser")
    public String actUser;

    /**
     * 头像框
     */
    @SerializedName("avatar_frame")
    public String avatarFrame;

    /**
     * 游戏兼容性标签 ，有可能为 bbs   fb  bbs_fb 。 如果是这三种标签，在游戏库和即将上线都需要展示
     */
    @SerializedName("tag")
    public String tags;

    /** 功能对应的图片标签、游戏内支持部分云手机功能 逗号隔开  如： vip,global,global_player,map_unlock,cloud_game ,最高优先级要显示在最左侧*/
    @SerializedName("featureTag")
    public String featureTags;

    /** 本地应用的包名*/
    public String matchPkgName;

    public String buttonText;

    public int buttonStatus;

    @SerializedName("play_time")
    public String playTime;

    /**
     * Filled from JSON key tx_recommend_info; because it is written with writeParcelable, its
     * class has to implement Parcelable itself.
     */
    @SerializedName("tx_recommend_info")
    public YKYRecommendInfo ykyRecommendInfo;

    /** 游戏标签名字*/
    @SerializedName("gpClassifyName")
    public String game_tag;

    /**厂商分类*/
    public int classify;

    /** 多数量*/
    @SerializedName("gameChosenBigIconList")
    public List<MultipleIconsInfo> mMultipleIconsInfos;

    /**标题图*/
    @SerializedName("titleimg")
    public String picture;

    /** 手柄推荐游戏标识*/
    public int isOpSdk;

    /**厂商信息*/
    @SerializedName("jumpInfo")
    public SiyuInfo siyuInfo;

    /** 下载按钮是否展示，1展示"安装"，游戏管理界面使用*/
    @SerializedName("isshowload")
    public int downloadButtonVisible = 1;

    /**
     * Filled from JSON key apkCpu and kept separate from cpu; in the parcel it sits right after
     * newX, not next to cpu, and the reader depends on that exact position.
     */
    @SerializedName("apkCpu")
    public int apkCpu;

    /** 启动游戏时候需要的下载*/
    public String download;

    /** 第三方链接类型，可实现打开外部浏览器或者跳转应用商店 */
    @SerializedName("third_domin")
    public List<ThirdLink> thirdLink;

    /**
     * Used when fields are set one by one, for example by Gson; every field starts at its Java
     * default except downloadButtonVisible, which starts at 1.
     */
    public AppInfo() {
    }

    /**
     * Builds a minimal entry from name, package and icon; passing all three as null or empty gives
     * an object for which isEmpty returns true.
     */
    public AppInfo(String name, String packageName, String icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    /**
     * Like the three-argument form, plus online count, allowed areas, lowgms and price; the area
     * list is stored as the given reference, so later changes the caller makes to that list show
     * through here.
     */
    public AppInfo(String name, String packageName, String icon, String online, List<String> area, String lowgms, String price) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.online = online;
        this.lowgms = lowgms;
        this.area = area;
        this.price = price;
    }

    /**
     * True only when name, packageName and icon are all null or empty; for example name "",
     * packageName null and icon "a.png" gives false because icon has text. No other field, id
     * included, is consulted.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(packageName) && TextUtils.isEmpty(icon);
    }

    @Override
    public String toString() {
        // Debug text for a subset of the fields only; id, apkFrom, isBuy, featureTags,
        // matchPkgName, business_type and every list except area are absent, so two objects that
        // print the same may still differ.
        return "AppInfo{" +
                "cpu=" + cpu +
                ", minsdkName='" + minsdkName + '\'' +
                ", minsdk='" + minsdk + '\'' +
                ", gms='" + gms + '\'' +
                ", newX='" + newX + '\'' +
                ", apkCpu=" + apkCpu +
                ", online='" + online + '\'' +
                ", lowgms='" + lowgms + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", star='" + star + '\'' +
                ", icon='" + icon + '\'' +
                ", addr='" + addr + '\'' +
                ", price='" + price + '\'' +
                ", screenshots='" + screenshots + '\'' +
                ", video_url='" + video_url + '\'' +
                ", packageName='" + packageName + '\'' +
                ", stream=" + stream +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", size='" + size + '\'' +
                ", area=" + area +
                ", downloadButtonVisible=" + downloadButtonVisible +
                ", market_isjump=" + market_isjump +
                ", market_jumplink='" + market_jumplink + '\'' +
                ", market_strategy=" + market_strategy +
                ", gif_image_url='" + gif_image_url + '\'' +
                ", market_show=" + market_show +
                ", market_friendimg ='" + market_friendimg + '\'' +
                ", market_install_local ='" + market_install_local + '\'' +
                ", gameChosenBigIcon ='" + gameChosenBigIcon + '\'' +
                ", playCount ='" + playCount + '\'' +
                ", subscribeState ='" + subscribeState + '\'' +
                ", subscribe ='" + subscribe + '\'' +
                ", hasThirdDomin ='" + hasThirdDomin + '\'' +
                ", appUpdateTime ='" + appUpdateTime + '\'' +
                ", datafinder_game_id ='" + datafinder_game_id + '\'' +
                ", apk_update_version ='" + apk_update_version + '\'' +
                ", playable ='" + playable + '\'' +
                ", maxShowTimes ='" + maxShowTimes + '\'' +
                ", isShow ='" + isShow + '\'' +
                ", seat ='" + seat + '\'' +
                ", actUser ='" + actUser + '\'' +
                ", avatarFrame ='" + avatarFrame + '\'' +
                ", tag ='" + tags + '\'' +
                ", buttonText ='" + buttonText + '\'' +
                ", buttonStatus ='" + buttonStatus + '\'' +
                ", playTime ='" + playTime + '\'' +
                "ykyRecommendInfo=" + ykyRecommendInfo +
                "picture=" + picture +
                "siyuInfo=" + siyuInfo +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor, so the parcel needs no special handling
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout. The Parcel constructor reads the same sequence
        // with the same types, so any field added, removed or moved here must change there at the
        // same spot; otherwise every later value lands in the wrong field.
        dest.writeInt(this.cpu);
        dest.writeString(this.minsdkName);
        dest.writeString(this.minsdk);
        dest.writeString(this.gms);
        dest.writeString(this.id);
        dest.writeString(this.newX);
        dest.writeInt(this.apkCpu);
        dest.writeString(this.online);
        dest.writeString(this.lowgms);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.star);
        dest.writeString(this.icon);
        dest.writeString(this.addr);
        dest.writeString(this.price);
        dest.writeString(this.screenshots);
        dest.writeString(this.video_url);
        dest.writeString(this.packageName);
        dest.writeInt(this.stream);
        dest.writeString(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.size);
        // A null area list is written as a length of -1 and comes back as null, so a missing list
        // stays distinct from an empty one after the round trip.
        dest.writeStringList(this.area);
        // Written with its current value, so a parceled copy keeps, say, 0 instead of falling back
        // to the field default of 1.
        dest.writeInt(this.downloadButtonVisible);
        dest.writeInt(this.apkFrom);
        dest.writeInt(this.market_isjump);
        dest.writeString(this.market_jumplink);
        dest.writeInt(this.market_strategy);
        dest.writeString(this.gif_image_url);
        dest.writeInt(this.market_show);
        dest.writeString(this.market_friendimg);
        dest.writeInt(this.isBuy);
        dest.writeInt(this.market_install_local);
        dest.writeString(this.gameChosenBigIcon);
        dest.writeInt(playCount);
        dest.writeInt(subscribeState);
        dest.writeInt(subscribe);
        dest.writeInt(hasThirdDomin);
        dest.writeInt(isShow);
        dest.writeString(appUpdateTime);
        dest.writeString(datafinder_game_id);
        dest.writeInt(apk_update_version);
        dest.writeInt(playable);
        dest.writeInt(maxShowTimes);
        dest.writeInt(seat);
        dest.writeString(actUser);
        dest.writeString(avatarFrame);
        dest.writeString(tags);
        dest.writeString(featureTags);
        dest.writeString(matchPkgName);
        dest.writeString(buttonText);
        dest.writeInt(buttonStatus);
        dest.writeString(playTime);
        // writeParcelable records the nested object's class name before its contents; a null
        // reference is stored as a null marker that reads back as null, and flags are passed on to
        // the nested writer.
        dest.writeParcelable(ykyRecommendInfo, flags);
        dest.writeString(picture);
        dest.writeParcelable(siyuInfo, flags);
    }

    /**
     * Rebuilds an instance from what writeToParcel wrote, reading in exactly that order. Fields
     * never written there (business_type, game_tag, classify, mMultipleIconsInfos, isOpSdk,
     * download and thirdLink) stay at 0 or null in the copy.
     */
    protected AppInfo(Parcel in) {
        this.cpu = in.readInt();
        this.minsdkName = in.readString();
        this.minsdk = in.readString();
        this.gms = in.readString();
        this.id = in.readString();
        this.newX = in.readString();
        this.apkCpu = in.readInt();
        this.online = in.readString();
        this.lowgms = in.readString();
        this.name = in.readString();
        this.desc = in.readString();
        this.star = in.readString();
        this.icon = in.readString();
        this.addr = in.readString();
        this.price = in.readString();
        this.screenshots = in.readString();
        this.video_url = in.readString();
        this.packageName = in.readString();
        this.stream = in.readInt();
        this.versionCode = in.readString();
        this.versionName = in.readString();
        this.size = in.readString();
        // Returns null when a null list was written; otherwise returns a new ArrayList holding the
        // strings.
        this.area = in.createStringArrayList();
        // Overwrites the field initializer's 1 with whatever value was parceled.
        this.downloadButtonVisible = in.readInt();
        this.apkFrom = in.readInt();
        this.market_isjump = in.readInt();
        this.market_jumplink = in.readString();
        this.market_strategy = in.readInt();
        this.gif_image_url = in.readString();
        this.market_show = in.readInt();
        this.market_friendimg = in.readString();
        this.isBuy = in.readInt();
        this.market_install_local = in.readInt();
        this.gameChosenBigIcon = in.readString();
        this.playCount = in.readInt();
        this.subscribeState = in.readInt();
        this.subscribe = in.readInt();
        this.hasThirdDomin = in.readInt();
        this.isShow = in.readInt();
        this.appUpdateTime = in.readString();
        this.datafinder_game_id = in.readString();
        this.apk_update_version = in.readInt();
        this.playable = in.readInt();
        this.maxShowTimes = in.readInt();
        this.seat = in.readInt();
        this.actUser = in.readString();
        this.avatarFrame = in.readString();
        this.tags = in.readString();
        this.featureTags = in.readString();
        this.matchPkgName = in.readString();
        this.buttonText = in.readString();
        this.buttonStatus = in.readInt();
        this.playTime = in.readString();
        // Passing the expected type's class loader lets the framework instantiate the nested
        // object from its recorded class name; the result is null when null was written.
        this.ykyRecommendInfo = in.readParcelable(YKYRecommendInfo.class.getClassLoader());
        this.picture = in.readString();
        this.siyuInfo = in.readParcelable(SiyuInfo.class.getClassLoader());
    }

    /**
     * Android requires this static field for Parcelable types; the framework looks it up to
     * rebuild single AppInfo objects and arrays from a Parcel.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which is the only place that reads the
            // parcel layout.
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill slot by
            // slot.
            return new AppInfo[size];
        }
    };
}
