/*
 * Holds a WeChat follow configuration: ids, links, QR codes, guide text and two sets of popup
 * texts. Each popup getter returns the Add variant of its text when GSUtil.isSyFriendsEnabled is
 * true for the application context, and the plain variant otherwise. The check runs on every call,
 * so the text follows the current result rather than the one at parse time.
 */
package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.gs.util.GSUtil;
import com.zero.support.core.AppContext;

/**
 * 微信关注配置
 */
public class WXconfig {
    /**
     * 跳转小程序
     */
    public static final int JUMP_TYPE_MINI_PROGRAM = 0;
    /**
     * 使用APP支持微信Openapi跳转活动我的H5页面
     */
    public static final int JUMP_TYPE_OPEN_H5_PAGE = 1;

    /**
     * Not annotated; Gson maps fields here by their own names, so the JSON keys must match
     * exactly.
     */
    public String appid;
    /**
     * 客服的账号
     */
    public String deeplink;
    /**
     * 客服微信图标
     */
    public String icon;
    /**
     * Deprecated, though toString still prints it.
     */
    @Deprecated
    public int type;

    /**
     * 二维码 没有为空仅做跳转
     */
    public String qrcode;
    /**
     * 微信攻略的主标题
     */
    public String title;
    /**
     * 微信攻略的正文内容
     */
    public String desc;
    /**
     * 微信攻略的游戏包名 可为空
     */
    public String gamepkg;

    public int day;

    /**
     * 微信关注 是否隐藏关注微信领取礼包 1-隐藏 0-不隐藏
     */
    public int hide;

    /**
     * 微信功略的标识符
     */
    public String key;

    /**
     * 跳转类型，见 JUMP_TYPE_MINI_PROGRAM / JUMP_TYPE_OPEN_H5_PAGE
     */
    public int jumpType = 0;

    /**
     * H5页面跳转链接地址
     */
    public String jumpH5 = "";

    /**
     * 微信号(添加微信提示) 文本弹窗标题
     */
    protected String popupTitle = "";

    /**
     * 微信号(添加微信提示) 文本弹窗标题
     */
    protected String popupTitleAdd = "";

    /**
     * 微信号(添加微信提示) 文本弹窗内容
     */
    protected String popupContent = "";

    /**
     * 微信号(添加微信提示) 文本弹窗内容
     */
    protected String popupContentAdd = "";

    /**
     * 微信号(添加微信提示) 文本弹窗取消
     */
    protected String popupCancel = "";

    /**
     * 微信号(添加微信提示) 文本弹窗取消
     */
    protected String popupCancelAdd = "";

    /**
     * 微信号(添加微信提示) 文本弹窗确认
     */
    protected String popupConfirm = "";

    /**
     * 微信号(添加微信提示) 文本弹窗确认
     */
    protected String popupConfirmAdd = "";

    public String name;
    /**
     * 0:小程序id 1:原始id
     */
    public String miniType;
    public String miniQrcode;

    public String link;

    /**
     * 支付成功后弹窗
     */
    public static final int TYPE_AFTER_PURCHASED = 2;

    /**
     * 获取弹窗标题
     * @return
     */
    public String getPopTitle(){
        // Example: if the check is true and popupTitleAdd is empty, an empty title is returned
        // even when popupTitle has text, because there is no fallback between the two.
        String popTitle = GSUtil.isSyFriendsEnabled(AppContext.getApplication())
                ? popupTitleAdd : popupTitle;
        return popTitle;
    }

    /**
     * 获取弹窗内容
     * @return
     */
    public String getPopContent(){
        // Same choice as for the title; the popup fields start as empty strings, so a config
        // without these keys returns "" rather than null.
        String popContent = GSUtil.isSyFriendsEnabled(AppContext.getApplication())
                ? popupContentAdd : popupContent;
        return popContent;
    }

    /**
     * 获取弹窗取消文案
     * @return
     */
    public String getPopCancelText(){
        // Same rule for the cancel label.
        boolean isSyFriends = GSUtil.isSyFriendsEnabled(AppContext.getApplication());
        String popCancelContent = isSyFriends
                ? popupCancelAdd : popupCancel;
        return popCancelContent;
    }

    /**
     * 获取弹窗确认文案
     * @return
     */
    public String getPopConfirmText(){
        // Same rule for the confirm label.
        String popConfirmContent = GSUtil.isSyFriendsEnabled(AppContext.getApplication())
                ? popupConfirmAdd : popupConfirm;
        return popConfirmContent;
    }

    /**
     * Prints both variants of each popup text, which shows what either getter result would be.
     */
    @Override
    public String toString() {
        return "WXconfig{" +
                "appid='" + appid + '\'' +
                ", deeplink='" + deeplink + '\'' +
                ", icon='" + icon + '\'' +
                ", type=" + type +
                ", day=" + day +
                ", hide=" + hide +
                ", qrcode='" + qrcode + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", gamepkg='" + gamepkg + '\'' +
                ", key='" + key + '\'' +
                ", jumpType=" + jumpType +
                ", jumpH5='" + jumpH5 + '\'' +
                ", popupTitle='" + popupTitle + '\'' +
                ", popupTitleAdd='" + popupTitleAdd + '\'' +
                ", popupContent='" + popupContent + '\'' +
                ", popupContentAdd='" + popupContentAdd + '\'' +
                ", popupCancel='" + popupCancel + '\'' +
                ", popupCancelAdd='" + popupCancelAdd + '\'' +
                ", popupConfirm='" + popupConfirm + '\'' +
                ", popupConfirmAdd='" + popupConfirmAdd + '\'' +
                ", name='" + name + '\'' +
                ", miniType='" + miniType + '\'' +
                ", miniQrcode='" + miniQrcode + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
