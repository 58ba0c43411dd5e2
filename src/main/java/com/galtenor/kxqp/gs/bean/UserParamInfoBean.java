/*
 * Holds per-user parameters: purchase and registration flags, first-launch version, channels and
 * date, and play duration. The string constants spell exactly the field names, so they can serve
 * as keys matching those fields.
 */
package com.galtenor.kxqp.gs.bean;

public class UserParamInfoBean {
    public static final String IS_BOUGHT_GOOGLE_ACCOUNT = "is_bought_google_acc";
    public static final String IS_BOUGHT_RIOT_ACCOUNT = "is_bought_riot_acc";
    public static final String IS_REGISTER = "is_register";
    public static final String FIRST_VER = "first_ver";
    public static final String FIRST_SUB_CHANNEL = "first_sub_channel";
    public static final String FIRST_MAIN_CHANNEL = "first_main_channel";
    public static final String FIRST_DATE = "first_date";

    /**
     * Values for the three int flag fields: 0 when unset, 1 for yes, 2 for no. A field never
     * assigned stays 0, which matches DEFAULT_FLAG.
     */
    public static final int DEFAULT_FLAG = 0;
    public static final int YES_FLAG = 1;
    public static final int NO_FLAG = 2;

    //是否购买谷歌账号 1-是；2-否；默认值：0(无)
    public int is_bought_google_acc;
    //是否购买拳头账号 1-是；2-否；默认值：0(无)
    public int is_bought_riot_acc;
    //是否注册 1-是；2-否；默认值：0(无)
    public int is_register;
    //首次启动的版本
    public int first_ver;
    //首次启动的子渠道
    public int first_sub_channel;
    //首次启动的主渠道
    public int first_main_channel;
    //首次启动的日期
    public String first_date;

    //游戏时长
    public float play_game_duration;

    /**
     * Prints every value in quotes, numbers included, e.g. is_register='1'.
     */
    @Override
    public String toString() {
        return "UserParamInfoBean{" +
                "is_bought_google_acc='" + is_bought_google_acc + '\'' +
                ", is_bought_riot_acc='" + is_bought_riot_acc + '\'' +
                ", is_register='" + is_register + '\'' +
                ", first_ver='" + first_ver + '\'' +
                ", first_sub_channel='" + first_sub_channel + '\'' +
                ", first_main_channel='" + first_main_channel + '\'' +
                ", first_date='" + first_date + '\'' +
                ", play_game_duration='" + play_game_duration + '\'' +
                '}';
    }
}
