package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * 页面打开
 */
public class BiEventPageOpen extends AppBaseInfo {
    //链接地址热跳转地址
    public String link_address;
    //跳转戴姆洛
    public String is_daimlow_skip;
    //链接名称
    public String notice_title;
    //公告链接 默认：内容链接
    public String notice_type;
    //内容分类（确定）ImageLinks：web界面
    //"Notice：公告；
    //ImageLinks：web页面；
    //Ranking:排行榜；
    //Policy:访问策略页面；
    //PC_Steam:PC Steam页面；
    //HotGame:热门游戏；
    //TopList:TOPLIST页面；
    //Splash：自设开屏页；
    public String content_type;
    //是否首次打开
    public String is_first_enter;

    //搜索词 搜索页面 有
    public String keyword_search;

    //VM节点标识 用户login成功就上传
    public String provider_code;

    //线路IP
    public String gp_IP;

    /**
     * Like every field in this class, page_function_name starts null. No field here, notice_type
     * included, is given a value.
     */
    public String page_function_name;

    //游戏来源
    public String game_from;
}
