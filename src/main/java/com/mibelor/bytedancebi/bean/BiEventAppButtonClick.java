/*
 * An event bean that adds button function, a flag for going to Google Play, dialog name, search
 * keyword, business type and game tag to the fields it inherits from AppBaseInfo.
 */
package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * describe: 应用按钮点击
 */
public class BiEventAppButtonClick extends AppBaseInfo {
    /**
     * 按钮功能 下载 暂停 插件安装
     */
    public String button_function;
    /**
     * 是否跳转至GooglePlay
     */
    public String is_to_gp;
    /**
     * 插件安装提示弹窗下载，其他为/
     */
    public String dialog_name;
    /**
     * 搜索应用关键词 搜索结果页面。搜索进入应用，就填
     */
    public String keyword_search;

    @Override
    public String toString() {
        // The text lists the four click fields above and the inherited page, banner, game, button
        // and items fields; business_type and game_tag, declared below, are not part of it.
        return "BiEventAppButtonClick{" +
                "button_function='" + button_function + '\'' +
                ", is_to_gp='" + is_to_gp + '\'' +
                ", dialog_name='" + dialog_name + '\'' +
                ", keyword_search='" + keyword_search + '\'' +
                ", current_page='" + current_page + '\'' +
                ", expose_banner_area='" + expose_banner_area + '\'' +
                ", expose_banner_order='" + expose_banner_order + '\'' +
                ", game_packagename='" + game_packagename + '\'' +
                ", game_update_time='" + game_update_time + '\'' +
                ", game_version='" + game_version + '\'' +
                ", button_name='" + button_name + '\'' +
                ", __items=" + __items +
                '}';
    }
    /**
     * 业务类型
     */
    public String business_type;
    /**
     * 游戏标签
     */
    public String game_tag;
}
