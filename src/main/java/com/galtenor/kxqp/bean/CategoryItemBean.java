/*
 * Describes one app or game in a category list as received from the server, and converts it into
 * the client's GaltenorAppInfo model. toAppInfo copies the display, download, button and
 * subscription fields across. It parses the string id into a numeric app id through the private
 * parseInt helper, and leaves appId untouched when the id is not a number.
 */
package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryItemBean implements Serializable {

    public int apkfrom;

    /**
     * The JSON key isOpLy fills this field, so the Java name differs from the key on the wire.
     */
    @SerializedName("isOpLy")
    public int business_type; //0:普通应用,1:导流应用

    public String businessType;

    public int classify;

    public String name;

    public String download;

    public String game_tag;

    public String gameTag;

    public boolean hasInstalled; //是否已经安装过

    public String id;

    public String pkg; //包名

    public String ver; //版本号

    public int appVer; //内部的版本号

    public String apk_update_version;

    public String desc;

    public double price;

    public double star;

    public int type; //0 应用 1 游戏

    public String icon;

    public long size;

    public String version_updatetime; //最后一次更新内容的时间;

    public String game_update_time; //正式更新内容的时间

    public String gpClassifyName; //google play分类

    public GaltenorAppInfo mGaltenorAppInfo;

    /**
     * 视频信息
     */
    public String videoUrl;
    public String videoCoverUrl;

    /**
     * 0:未安装、1:下载中、2:下载完成、3:更新中
     */
    public int downloadStatus;

    /**
     * 按钮状态
     */
    public int buttonStatus;

    /**
     * 按钮说明
     */
    public String buttonText;

    /**
     * 是否可以部分预订， 0代表不能预订 1代表可以预订 2代表不可以预定不显示
     */
    public int playable;

    public String jumplink;

    public String datafinder_game_id;

    public int has_third_domin;

    public int isSubscribe;

    public int compilationId;

    public String fromPage;

    public String fromPageArea;

    /**
     * fromPageAreaPosition item的位置，从1开始
     */
    public int fromPageAreaPosition;

    /**
     * 是否为bannerList的子列表套用categoryItem的appStore列表
     */
    public int bannerTypeId;

    public int hasSubscribe; //是否预约过游戏过来，0 未预约，1预约

    /**
     * 转换成客户端数据模型
     * @return 客户端数据模型
     */
    public GaltenorAppInfo toAppInfo() {
        GaltenorAppInfo appInfo = new GaltenorAppInfo();
        appInfo.appName = name;
        appInfo.setIconPath(icon);
        appInfo.setDesc(desc);
        appInfo.setAppPackageName(pkg);
        appInfo.apkFrom = apkfrom;
        // isSubscribe goes to subscribe, while hasSubscribe goes to subscribeState further down;
        // the two flags stay separate on the client model.
        appInfo.subscribe = isSubscribe;
        appInfo.size = size;
        // The client update time comes from version_updatetime, not from game_update_time.
        appInfo.appUpdateTime = version_updatetime;
        appInfo.appType = type;
        appInfo.downloadStatus = downloadStatus;
        appInfo.market_jumplink = jumplink;
        appInfo.datafinder_game_id = datafinder_game_id;
        appInfo.hasThirdDomin = has_third_domin;
        appInfo.buttonStatus = buttonStatus;
        appInfo.buttonText = buttonText;
        // The client tag is taken from gpClassifyName; game_tag and gameTag on this bean are not
        // copied.
        appInfo.game_tag = gpClassifyName;
        appInfo.setStar(star);
        appInfo.subscribeState = hasSubscribe;
        // An id of "1024" sets appId to 1024. A null, empty or non-numeric id yields null, and
        // appId then keeps the value GaltenorAppInfo started with.
        Integer appId = parseInt(id);
        if(appId != null){
            appInfo.appId = appId;
        }
        return appInfo;
    }

    private Integer parseInt(String text){
        // Text that StringUtils.isEmpty treats as empty returns null before any parse is tried.
        if(StringUtils.isEmpty(text)){
            return null;
        }
        try {
            // Integer.parseInt rejects decimals and values beyond the int range, so "12.5" or
            // "3000000000" throw, the exception is swallowed, and the method returns null.
            return Integer.parseInt(text);
        } catch (Exception e) {
            //Do nothing
        }
        return null;
    }
}
