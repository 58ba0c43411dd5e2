/*
 * Holds integer tags for app variants and checks against them, plus tests for two groups of
 * package names.
 */
package com.galtenor.kxqp.ui;

public class MaJiaBaoManager {
    public static final int TAG_MAIN_UI = 0;
    public static final int TAG_MA_JIA_BAO_TYPE = 1;//马甲包类型，用于标示马甲包

    public static final int TAG_MA_JIA_BAO_WECHAR_DOUBLE = 1000;//微信分身
    public static final int TAG_MA_JIA_BAO_WECHAR_MULTI = 1001;//应用多开 微信
    public static final int TAG_MA_JIA_BAO_WECHAR_OTHER_BODY = 1002;//应用多开除微信外的大部分应用
    public static final int TAG_MA_JIA_BAO_MULTI_ASSISTANT = 1003;//应用多开大部分应用带大助手
    public static final int TAG_MA_JIA_BAO_VIVO_PAY = 1005;//vivo支付
    public static final int TAG_MA_JIA_BAO_APP_CLONE = 1006;//应用分身
    public static final int TAG_MA_JIA_BAO_SEVENTH_MAJIA = 1007;//第七马甲包

    /**
     * Each isNNMjbUI check below compares TAG_MAIN_UI, which is 0, against one variant tag from
     * 1000 to 1007, so with these values every one of them returns false.
     */
    public static boolean isMainUI() {
        return false;
    }

    public static boolean is16MjbUI() {
        return TAG_MAIN_UI == 1006;
    }

    public static boolean is17MjbUI() {
        return TAG_MAIN_UI == 1007;
    }

    public static boolean is18MjbUI() {
        return TAG_MAIN_UI == 1005;
    }

    public static boolean is20MjbUI() {
        return TAG_MAIN_UI == 1002;
    }

    public static boolean is25MjbUI() {
        return TAG_MAIN_UI == 1001;
    }

    public static boolean is31MjbUI() {
        return TAG_MAIN_UI == 1000;
    }


    /**
     * Exact, case-sensitive match on one package name; a null pkg gives false because equals is
     * called on the literal.
     */
    public static boolean isPkgWeChatDouble(String pkg) {
        return "com.mibelor.dualaid".equals(pkg);
    }


    /**
     * True for either of two package names; null gives false.
     */
    public static boolean isPkgWechatMulti(String pkg) {
        return "com.mibelor.multiaid".equals(pkg)
                || "com.mibelor.multiopen".equals(pkg);
    }

}
