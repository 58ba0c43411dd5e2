package com.galtenor.kxqp.gs.ui.scroll_video_play;

/**
 * 视频列表中的一条视频及其游戏信息，数字字段由服务端以文本给出
 */
public class VideoBean {
    public String packageName;
    public String videoUrl;
    public String videoCoverUrl;
    public String desc;
    public String appId;
    public String appName;
    public String icon;
    public String newInteger;
    public String price;
    public String size;
    public String version;
    public String apkFrom;
    public String isshowload;
    public int hasThirdDomin;
}
