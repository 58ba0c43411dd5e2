/*
 * Holds the page, button, game and banner fields that event beans extending this class share, on
 * top of the item list from ItemInfo.
 */
package com.mibelor.bytedancebi.base;

public class AppBaseInfo extends ItemInfo {
    //当前页面
    public String current_page;
    //关联页面
    public String elses_page_ssid;
    //关联页面名称
    public String elses_name;
    //按钮名称
    public String button_name;
    //曝光位置
    public String expose_banner_area;
    //游戏包名
    public String game_packagename;
    //游戏版本
    public String game_version;
    //游戏可更新时间
    public String game_update_time;
    //小窗启动（或称多开启动）标识，默认为否
    public String is_small_window = "否";
    //是否关联页面，内容储存页面名称与否
    public String is_elses_page;
    //曝光位置排序（Banner）
    public String expose_banner_order;

    /**
     * Turns a zero-based position into a one-based order string: 0 gives "1" and 4 gives "5",
     * since the int sum is done before the string append. A negative position leaves
     * expose_banner_order as it was.
     */
    public void setPositionWithSpecilOp(int positionInProcessWithSpecialOperationList) {
        if(positionInProcessWithSpecialOperationList >= 0){
            expose_banner_order = positionInProcessWithSpecialOperationList +1 +"";
        }
    }


}
