package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * describe:弹窗展示
 */
public class BiEventDialogShow extends AppBaseInfo {
    /**
     * 弹窗名称；20字以内
     */
    public String dialog_name;
    /**
     * 图片帧数；数字
     */
    public int game_pic_frame_num;
    /**
     * toast名称，50字以内
     */
    public String toast_name;

    /**
     * 弹窗分类,不超过20字节
     */
    public String dialog_type;
    /** The coupon the dialog offers. */
    public String coupon_item_name;
    /**
     * 是否钻石不足跳转
     */
    public String is_daimlow_skip;
    /**
     * 按钮功能,不超过20字节
     */
    public String button_function;
    /**
     * 弹窗内容，默认创建弹窗时策划设置的内容，不超过200字节
     */
    public String dialog_content;

    /**
     * A show event for a dialog on a page; the package, when given, also goes into the "game" item.
     */
    public static BiEventDialogShow build(String currentPage, String dialogName, String dialogContent, String packageName) {
        BiEventDialogShow event = new BiEventDialogShow();
        event.current_page = currentPage;
        event.dialog_name = dialogName;
        event.dialog_content = dialogContent;
        if (packageName != null) {
            event.game_packagename = packageName;
            event.set__items("game", packageName);
        }
        return event;
    }
}
