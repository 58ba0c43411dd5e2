package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * A game stopped running: how long it ran and the acceleration node's quality during the run.
 */
public class BiEventAppStopRunning extends AppBaseInfo {
    public String playing_duration;
    public String is_google_account;
    public String is_vip;
    public int ave_delay;
    public int ave_ttl;
    public int ave_download;
    public String packet_loss_rate;
    public int max_delay;
    public int max_ttl;
    public int max_download;
    public int variance_delay;
    public String above_100ms_frequency;
    public int baidu_ave_delay;
    public String baidu_above_100ms_rate;
    public int baidu_max_delay;
    public String baidu_packet_loss_rate;
    public int baidu_variance_delay;
}
