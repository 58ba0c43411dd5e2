package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * VM全链路检测表
 */
public class BiEventVmDetection extends AppBaseInfo {
    //游戏节点ID
    public String node_ID;
    //登入节点IP所在地址
    public String login_IP;
    //云游路由所在地址
    public String gp_IP;
    //下载节点所在城市
    public String down_IP;
    //VPN全链路平均延迟
    public int full_link_ave_delay;
    //VPN全链路最大延迟
    public int full_link_max_delay;
    //VPN全链路丢包率
    public float full_link_packet_loss_rate;
    //VPN全链路延迟方差
    public float full_link_variance_delay;


}
