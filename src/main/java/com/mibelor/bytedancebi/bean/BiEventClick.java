package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * @description ：VIP点击事件bean
 */
public class BiEventClick extends AppBaseInfo {
    /**
     * 弹窗名称；20字以内
     */
    public String dialog_name;
    /**
     * 页面类型
     * ①我的页面
     * ②VIP页面
     * ③左侧抽屉
     */
    public String page_type;
    /**
     * 搜索方式
     */
    public String search_way;
    /**
     * 搜索内容
     */
    public String keyword_search;
    /**
     * 游戏名称；50字以内
     */
    public String game_name;
    /**
     * 	内容类型----suggest_share(分享悬浮窗)
     */
    public String content_type;
    /**
     * 按钮功能：
     * ①关闭：关闭悬浮窗
     * ②QQ群：启动QQ群
     * ③VIP：启动VIP页面
     */
    public String button_function;
    /**
     * 是否系统设置；20字以内
     */
    public String is_sys_set;
    /**
     * 是否钻石不足跳转
     */
    public String is_daimlow_skip;
    /**
     * 弹窗分类,不超过20字节
     */
    public String dialog_type;

    /**
     * 列表位置
     */
    public String import_count;

    /**
     * 群类型，选填，20字以内
     */
    public String qq_group_type;
	
	
	/*-------首次充值弹窗-------*/
    /**
     * 账号价格，20字以内
     */
    public String account_price;
    /**
     * 账号编号，20字以内
     */
    public String account_num;
    /**
     * 是否点击去提交资料按钮
     */
    public String button_to_submit_information;

    /*-VIP中心-*/
    /**
     * 点击的礼包/产品价格
     */
    public String vip_package_price;
    /**
     * 点击的礼包/产品类型
     */
    public String vip_package_type;
    /**
     * 货币类型
     */
    public String goods_tyoe;
    /**
     * 弹窗内容
     */
    public String dialog_content;
    /**
     * 用户 union id
     */
    public String opsy_user_union_id;

    /**
     * A click on a dialog's button; the package, when given, also goes into the "game" item.
     */
    public static BiEventClick build(String currentPage, String dialogName, String buttonName, String packageName) {
        BiEventClick event = new BiEventClick();
        event.current_page = currentPage;
        event.dialog_name = dialogName;
        event.button_name = buttonName;
        if (packageName != null) {
            event.game_packagename = packageName;
            event.set__items("game", packageName);
        }
        return event;
    }
    /**
     * 商品类型
     */
    public String goods_type;
    /**
     * 是否成功
     */
    public String is_succeed;
    /**
     * 失败原因
     */
    public String failure_reason;
}
