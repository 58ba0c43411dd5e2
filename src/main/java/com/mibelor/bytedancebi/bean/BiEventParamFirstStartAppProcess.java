/*
 * Defines one analytics parameter pair, an operation option and its chosen value. It also holds
 * two groups of Chinese label constants for the first-launch flow: launch page, agreement, guide
 * page, new-user dialog and strategy dialogs. toString prints both fields.
 */
package com.mibelor.bytedancebi.bean;

/**
 * OPERATE_OPTION_是参数名
 */
public class BiEventParamFirstStartAppProcess {
    public String operate_option;
    public String operate_option_value;

    @Override
    public String toString() {
        return "BiEventParamFirstStartAppProcess{" +
                "operate_option='" + operate_option + '\'' +
                ", operate_option_value='" + operate_option_value + '\'' +
                '}';
    }

    /**
     * 操作选项
     */
    public static class OPERATE_OPTION {
        /**
         * Each string here goes into operate_option. It is paired with a matching
         * OPERATE_OPTION_VALUE string, such as the agreement option with 同意协议 or 不同意协议.
         */
        public static String VALUE_OPERATE_ENTER_LAUNCH_PAGE = "进入启动页";
        public static String VALUE_OPERATE_OPTION_AGREE = "是否同意协议";

        /**
         * 引导页选项
         * 操作选项值：跳过、立即体验
         */
        public static String VALUE_OPERATE_OPTION_GUIDE_PAGE = "引导页选项";

        /**
         * 新手弹窗选项 操作选项值：我是新手、我是老手
         */
        public static String VALUE_OPERATE_OPTION_NEW_USER_DIALOG = "新手弹窗选项";

        /**
         * 新手攻略弹窗1
         */
        public static String VALUE_OPERATE_OPTION_NEW_USER_FIRST_STRATEGY_DIALOG = "新手攻略弹窗1";

        /**
         * 新手攻略弹窗2
         */
        public static String VALUE_OPERATE_OPTION_NEW_USER_SECONDE_STRATEGY_DIALOG = "新手攻略弹窗2";

        /**
         * 新手攻略弹窗3
         */
        public static String VALUE_OPERATE_OPTION_NEW_USER_THREE_STRATEGY_DIALOG = "新手攻略弹窗3";

        /**
         * 新手攻略弹窗4
         */
        public static String VALUE_OPERATE_OPTION_NEW_USER_FOUR_STRATEGY_DIALOG = "新手攻略弹窗4";
    }

    /**
     * 操作选项值
     */
    public static class OPERATE_OPTION_VALUE {
        public static String VALUE_OPERATE_LAUNCH_PAGE_INIT = "进入启动页初始化";
        public static String VALUE_OPERATE_OPTION_AUTO_STOP = "自动结束";
        public static String VALUE_OPERATE_OPTION_AGREE_CLICK_ADREE = "同意协议";
        public static String VALUE_OPERATE_OPTION_AGREE_CLICK_CANCEL = "不同意协议";
        /**
         * The guide-page skip and the strategy-dialog skip share the text "跳过", so only
         * operate_option tells them apart in reports.
         */
        public static String VALUE_OPERATE_OPTION_GUIDE_PAGE_CLICK_SKIP = "跳过";
        public static String VALUE_OPERATE_OPTION_GUIDE_PAGE_CLICK_IMMEDIATE_ENTER = "立即体验";
        public static String VALUE_OPERATE_OPTION_NEW_USER_DIALOG_CLICK_NEW_USER = "我是新手";
        public static String VALUE_OPERATE_OPTION_NEW_USER_DIALOG_CLICK_OLD_USER = "我是老手";
        /**
         * These four values serve all four strategy dialogs. operate_option carries which of
         * dialogs 1 to 4 was shown.
         */
        public static String VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_NEXT_STEP = "下一步";
        public static String VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_SKIP = "跳过";
        public static String VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_I_KNOW = "我知道了";
        public static String VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_ANY = "任意位置";
    }

}
