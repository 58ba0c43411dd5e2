package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * 发送内容相关事件
 */
public class BiSendContentEvent extends AppBaseInfo {

    //举报原因
    public String complaint_reason;
    //内容id
    public String content_id;
    //内容分类 ImageLinks：web界面； Notice：公告；Ranking:排行榜；Policy:访问策略页面； PC_Steam:PC Steam页面；HotGame:热门游戏；TopList:TOPLIST页面；Splash：自设开屏页
    public String content_type;
    //当前情况 需求变更，改为事件来源
    public String current_situation;
    //失败原因 内容为反馈到lex的事件内容，仅此次需求接入
    public String failure_reason;
    //游戏分级
    public String game_rank;
    //回复渠道
    public String post_source;
    //是否首次回复
    public String is_first_send;
    //总体是否成功
    public String is_succeed;
    //兑换码
    public String redemption_code;
    //举报目的
    public String reporting_aim;
    //回复内容/反馈图片/意见反馈截图
    public String submit_content;
    //app问题分类
    public String app_question_type;
    //app问题反馈子类型
    public String app_question_sub_type;



}
