package com.galtenor.kxqp.avds.constant;

/**
 * <p>
 *  definite the position of ad instance,also
 *  attention, the value of flags not the same
 * </p>
 */
public class AdPosition {
    /**
     * The named positions use the consecutive values 1 to 9, and OTHER sits apart at 100. Each
     * value should identify exactly one slot.
     */
    public static final int MAIN = 1;           //启动页开屏
    public static final int APP = 2;            //应用内开屏
    public static final int SHORTCUT = 3;       //快捷广告
    public static final int INSERT_MAIN = 4;    //启动页插屏
    public static final int INSERT_APP = 5;
    public static final int INSERT_SHORTCUT = 6;//快捷广告插屏

    public static final int BANNER = 7;             //banner
    public static final int HOME = 8;               //应用内启动开屏
    public static final int INSERT_HOME = 9;        //应用内启动插屏
    public static final int OTHER = 100;

}
