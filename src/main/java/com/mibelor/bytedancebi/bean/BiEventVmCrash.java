/*
 * A virtual machine crash event that adds version, cause, import type, proxy address, play
 * duration and crash source to the inherited AppBaseInfo fields.
 */
package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * describe:虚拟机崩溃
 */
public class BiEventVmCrash extends AppBaseInfo {
    /**
     * 虚拟机崩溃时的版本,不超过10字节
     */
    public String vm_version;
    /**
     * 崩溃原因,不超过30字节
     */
    public String game_property_type;

    public String import_type;

    /**
     * 游戏绑定的谷歌代理地址
     */
    public String gp_IP;
    /**
     * 崩溃前游戏运行时长（秒）
     */
    public String playing_duration;
    /**
     * 闪退来源（客户端/辅包）
     */
    public String flash_back_source;
}
