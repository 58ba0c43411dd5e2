/*
 * Describes a game launch event, adding launch, network node, account and failure fields to those
 * of BiEventGameNetData.
 */
package com.mibelor.bytedancebi.bean;

/**
 * 启动相关事件
 */
public class BiEventAppStart extends BiEventGameNetData {

    /**
     * Codes are not in declaration order: icon click is 1, start game 2, start check 3.
     */
    public static class EventType {
        public static final int CLICK_APP_ICON = 1;//点击任务栏游戏ICON
        public static final int CLICK_APP_START_CHECK = 3;//点击启动检查
        public static final int CLICK_APP_START = 2;//点击启动游戏
    }

    /**
     * 接口自身参数
     */
    public int game_start_num;

    /**
     * 接口自身参数
     */
    public String game_tag;

    /**
     * 接口自身参数
     */
    public int game_node_delay;

    /**
     * 接口自身参数
     */
    public int game_node_code;


    public String vm_version;


    public String user_selected_area;

    public String is_team_online;


    public String sslocal_state;


    public String is_auto_open;


    public String open_situation;


    public String open_type;

    public String business_type;


    /**
     * Each acceleration node has a code and a delay pair for download and login, kept as ints like
     * the game node pair above.
     */
    public int download_node_code;
    public int download_node_delay;
    public int login_node_code;
    public int login_node_delay;

    public String load_IP;
    public String gp_IP;
    public String down_IP;
    public String failure_reason;
    public String game_type;
    /**
     * 是否开启
     */
    public String is_open;
    /**
     * 是否开启成功
     */
    public String is_open_succeed;
    /**
     * 是否登录谷歌账号
     */
    public String is_google_account;
    /**
     * 是否VIP
     */
    public String is_vip;
    /**
     * 启动节点IP
     */
    public String node_IP;
    /**
     * 启动节点区域
     */
    public String node_area;
}
