package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * 谷歌账号登录埋点
 */
public class BiEventLoginGoogleAccount extends AppBaseInfo {

    /**
     * 选择的登录节点
     */
    public String exclude_login_node;

    /**
     * 是否登录成功
     */
    public String is_succeed;

    /**
     * 登录失败原因
     */
    public String failure_reason;

    /**
     * 访问的谷歌IP
     */
    public String gp_IP;

    /**
     * 下载时访问的IP
     */
    public String gp_down_IP;

    /**
     * 登录时访问的IP
     */
    public String gp_login_IP;

    /**
     * 默认节点的返回码
     */
    public int default_node_code;

    /**
     * 默认节点的延迟
     */
    public int default_node_delay;

    /**
     * 默认节点返回的错误信息
     */
    public String default_node_errMsg;

    /**
     * 下载节点的返回码
     */
    public int download_node_code;

    /**
     * 下载节点的延迟
     */
    public int download_node_delay;

    /**
     * 下载节点返回的错误信息
     */
    public String download_node_errMsg;

    /**
     * 登录节点的返回码
     */
    public int login_node_code;

    /**
     * 登录节点的延迟
     */
    public int login_node_delay;

    /**
     * 登录节点返回的错误信息
     */
    public String login_node_errMsg;

    /**
     * sslocal 是否拉起成功
     */
    public String sslocal_result;

    /**
     * sslocal 重试次数
     */
    public int sslocal_try_num;

    /**
     * 错误时的activity
     */
    public String err_activity;
    /**
     * 是否购买过VIP
     */
    public String is_paid_vip;
}
