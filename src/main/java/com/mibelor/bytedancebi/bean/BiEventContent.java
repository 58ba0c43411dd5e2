/*
 * A content display event that adds content type, search, ad platform, link, exposure, page,
 * notice, notification, label and game fields to the fields inherited from AppBaseInfo. The caller
 * fills the fields directly, and resetEffective derives content_effective_exposure from a duration
 * given in the call. toString builds a log line from its own fields and from inherited page,
 * banner, game and button fields.
 */
package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * describe: 内容展现
 */
public class BiEventContent extends AppBaseInfo {
    /**
     * 新闻文章/视频/原创文章/攻略/热搜榜/广告推广
     */
    public String content_type;
    /**
     * (仅限搜索事件，替换current_page为内容展现事件)若当前页面为搜索页面，此处为用户输入关键词
     */
    public String keyword_search;
    /**
     * 无结果/有结果
     */
    public String search_result;
    /**
     * 广告推广所属的平台，例如facebook/google/百度等，只要是非活动平台，都属于广告推广
     * 如果platform_id是数字暂时直接放配表
     */
    public String platform_ad;
    /**
     * 广告推广所属的平台的广告id,若表明游戏名称，注意前边加“@”
     * 如果platform_id等于@则将广告id解码为游戏名称
     */
    public String platform_id;
    /**
     * 推广链接地址
     */
    public String link_address;
    /**
     * 推广链接名称
     * 如果link_address不是数字，则使用link_mapping_name在配表中映射
     */
    public String link_name;
    /**
     * 内容有效曝光，有效/无效
     */
    public String content_effective_exposure;
    /**
     * 广告推广或者内容展现 界面停留时长，不小于1000时为有效，小于时为无效。
     */
    public String pageview_duration;
    /**
     * 根据链接地址的映射表，由程序自动计算相应link_name的值
     * 如果link_name映射不到则写unknown
     */
    public String link_mapping_name;
    /**
     * 任务中心的分享内容ID
     */
    public String content_id;
    public String function_name;

    /**
     * 个人中心--消息通知tab页面的埋点
     */
    public String message_notification;


    /**
     * 小程序页面
     */
    public String mini_program_page;

    /**
     * 公测期活动申请
     */
    public String activity_name;

    /**
     * 公告弹窗
     */
    public String dialog_name;


    /**
     * 唤端功能
     */
    public String page_type;

    /**
     * eg:上线公告/升级公告/优惠活动公告
     * 5字
     */
    public String notice_title;
    /**
     * eg:系统公告/公测期公告  4字
     */
    public String notice_type;


    /**
     * 接口下发的通知消息标题 3字
     */
    public String notification_message_title;
    /**
     * 接口下发的通知消息内容 10字
     */
    public String notification_message_content;
    /**
     * eg:拉新二级标签上公告名称：多国语言选择框,选择框下方的通知弹窗名称：横幅通知、大图通知等
     * 不超过50字节
     */
    public String label_name;
    /**
     * 游戏名称；50字以内
     */
    public String game_name;

    public void resetEffective(long durTime) {
        // Picks the first escaped label when durTime is 1000 or more and the second otherwise, so
        // 999 gives the second and 1000 gives the first; pageview_duration is not read or set
        // here, and the caller supplies the duration separately.
        content_effective_exposure = durTime >= 1000 ? "\u6709\u6548" : "\u65e0\u6548";
    }

    @Override
    public String toString() {
        // Covers most of the fields above and the inherited is_elses_page and elses_page_ssid;
        // game_name is not part of the text, and each value is quoted, so null fields appear as
        // 'null'.
        return "BiEventContent{" +
                "content_type='" + content_type + '\'' +
                ", keyword_search='" + keyword_search + '\'' +
                ", search_result='" + search_result + '\'' +
                ", platform_ad='" + platform_ad + '\'' +
                ", platform_id='" + platform_id + '\'' +
                ", link_address='" + link_address + '\'' +
                ", link_name='" + link_name + '\'' +
                ", content_effective_exposure='" + content_effective_exposure + '\'' +
                ", pageview_duration='" + pageview_duration + '\'' +
                ", link_mapping_name='" + link_mapping_name + '\'' +
                ", content_id='" + content_id + '\'' +
                ", function_name='" + function_name + '\'' +
                ", message_notification='" + message_notification + '\'' +
                ", mini_program_page='" + mini_program_page + '\'' +
                ", activity_name='" + activity_name + '\'' +
                ", dialog_name='" + dialog_name + '\'' +
                ", page_type='" + page_type + '\'' +
                ", current_page='" + current_page + '\'' +
                ", expose_banner_area='" + expose_banner_area + '\'' +
                ", expose_banner_order='" + expose_banner_order + '\'' +
                ", game_packagename='" + game_packagename + '\'' +
                ", game_update_time='" + game_update_time + '\'' +
                ", game_version='" + game_version + '\'' +
                ", button_name='" + button_name + '\'' +
                ", is_elses_page='" + is_elses_page + '\'' +
                ", elses_page_ssid='" + elses_page_ssid + '\'' +
                ", notice_title='" + notice_title + '\'' +
                ", notice_type='" + notice_type + '\'' +
                ", notification_message_title='" + notification_message_title + '\'' +
                ", notification_message_content='" + notification_message_content + '\'' +
                ", label_name='" + label_name + '\'' +
                '}';
    }

}
