/*
 * Describes a page view event, adding view duration and depth, content, tag and link fields to the
 * AppBaseInfo fields, all held as strings.
 */
package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * 浏览页面
 */
public class BiEventBrowsePage extends AppBaseInfo {

    //页面浏览时间
    public String pageview_duration;

    //页面浏览深度
    public String pageview_percent;

    //业务类型
    public String business_type;

    //内容id
    public String content_id;

    //内容分类
    public String content_type;

    //游戏标签
    public String game_tag;

    //跳转地址
    public String link_address;

    //是否跳转戴姆洛
    public String is_daimlow_skip;

    //跳转名称
    public String link_name;

    public String link_mapping_name;

    public String message_notification;

    public String pageview_page;
}
