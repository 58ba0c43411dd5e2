/*
 * Holds the WeChat binding state and the entry details shown to the user, and decides whether the
 * assistant entry appears.
 */
package com.galtenor.kxqp.bean;

/**
 * bindwx, 绑定微信 0未绑定微信， 1绑定微信
 * miniurl, 小程序二维码页面地址
 * appid, 公众号appid
 */
public class BindWxInfo {


    /**
     * 未绑定微信
     */
    public static final int NOT_BIND_WX = 0;
    /**
     * 已经绑定微信
     */
    public static final int BIND_WX = 1;
    /**
     * 关闭入口
     */
    public static final int ENTRANCE_GLOSE = 0;
    /**
     * 开启入口
     */
    public static final int ENTRANCE_OPEN = 1;
    /**
     * bindwx, 绑定微信 0未绑定微信， 1绑定微信
     */
    public int bindwx;
    public String miniurl;
    public String appid;
    public String qrcode;
    public String title;
    public String desc;

    /**
     * addwx, 绑定微信入口 0关闭入口， 1开启入口
     */
    public int addwx = ENTRANCE_OPEN;

    /**
     * Depends only on addwx, not on bindwx: 1 shows the entry, while 0 or any other value hides
     * it. A new instance shows it because addwx starts at ENTRANCE_OPEN.
     */
    public boolean showAssistant() {
        return addwx == ENTRANCE_OPEN;
    }

    @Override
    public String toString() {
        return "BindWxInfo{" +
                "bindwx=" + bindwx +
                ", miniurl='" + miniurl + '\'' +
                ", appid='" + appid + '\'' +
                ", qrcode='" + qrcode + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", addwx='" + addwx + '\'' +
                '}';
    }
}
