package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * describe:游戏网络数据
 */
public class BiEventGameNetData extends AppBaseInfo {
    /**
     * 小写字母+-,不超过50字节
     */
    public String node_ID;

    /**
     * 不超过10字节 数字 时延的平均延迟
     */
    public int ave_delay;
    /**
     * 不超过10字节 数字 时延的最大延迟
     */
    public int max_delay;
    /**
     * 字符串+% 保留2位小数，不超过5字节
     */
    public String packet_loss_rate;
    /**
     * 不超过10字节 保留2位小数
     */
    public float variance_delay;
    /**
     * 字符串+% 保留2位小数，不超过5字节
      */
    public String above_100ms_frequency;

    //不超过5字节
    /**
     * 数字
     */
    public int ave_download;
    /**
     * 数字
     */
    public int ave_ttl;
    /**
     * 数字
     */
    public int max_download;
    /**
     * 数字
     */
    public int max_ttl;



    //baidu
    /**
     * 不超过10字节 数字 百度ping的实时平均延迟
     */
    public int baidu_ave_delay;
    /**
     * 不超过10字节 数字 百度ping的最大延迟
     */
    public int baidu_max_delay;
    /**
     * 字符串+% 保留2位小数,不超过5字节
     */
    public String baidu_packet_loss_rate;
    /**
     * 不超过10字节  保留2位小数
     */
    public float baidu_variance_delay;
    /**
     * 字符串+% 保留2位小数,不超过5字节
     */
    public String baidu_above_100ms_rate;
    /**
     * 下载平均速度(KB/s)
     */
    public int download_ave_download;
    /**
     * 下载最大速度(KB/s)
     */
    public int download_max_download;
    /**
     * 下载节点ID
     */
    public String download_node_ID;
    /**
     * 加速模式
     */
    public String acc_mode;
    /**
     * 游戏区服
     */
    public String game_region;
    /**
     * 运营商
     */
    public String game_isp;
}
