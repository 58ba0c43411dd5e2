/*
 * Holds a line's fields as a plain object, with converters to and from ReginBean. Both converters
 * copy the same 25 fields, in the same order. Fields that exist on only one side are not carried
 * across: type, localDelay and delay here, and name, up, isVip, plugin, pluginOptions, bandwidth
 * and the location and group-name fields on ReginBean.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

public class ReginBeanIpInfo {
    public String id;
    //当前排序
    public int sort;
    public int avail;
    //外网ip
    public String extIp;
    //地区名称
    public String region;
    public String ip;
    //端口
    public String port;
    public String key;
    //类型
    public int type;
    public int appType;
    //外网端口
    public int extPort;
    //外网类型
    public int extType;
    public int aTry;
    public int state;
    public int pri;
    //vip分组值
    public int vipgroup;
    //是否隐藏
    public int is_hide;
    //vip分组
    public String groupid;
    public String outUp;

    /**
     * 是否支持kcp加速协议 0：不支持  1：支持
     */
    public int supportKcp;

    public String spareProxyId;

    /**
     * localDelay and the int delay have no counterpart in either converter, so they stay 0 after
     * toReginBeanInfo. ReginBean instead has a float timeDelay, which is copied, and a String
     * delay, which is not.
     */
    public int localDelay;


    public int delay;
    public String extPwd;
    public String extUsr;
    @SerializedName("up")
    public String pwd;
    public String user;

    public float timeDelay;



    @Override
    public String toString() {
        return "ReginBeanIpInfo{" +
                "sort=" + sort +
                ", avail=" + avail +
                ", id='" + id + '\'' +

                ", type='" + type + '\'' +
                ", region='" + region + '\'' +

                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", key='" + key + '\'' +
                ", pwd='" + pwd + '\'' +
                ", user='" + user + '\'' +
                ", timeDelay=" + timeDelay +
                ", appType=" + appType +
                ", state=" + state +
                ", pri=" + pri +
                ", aTry=" + aTry +
                ", extIp='" + extIp + '\'' +
                ", extUsr='" + extUsr + '\'' +
                ", extPwd='" + extPwd + '\'' +
                ", extType=" + extType +
                ", extPort=" + extPort +
                ", groupid='" + groupid + '\'' +
                ", vipgroup=" + vipgroup +
                ", is_hide=" + is_hide +
                ", outUp='" + outUp + '\'' +
                ", supportKcp=" + supportKcp +
                ", spareProxyId='" + spareProxyId + '\'' +
                ", delay='" + delay + '\'' +
                ", localDelay='" + localDelay + '\'' +
                '}';
    }

    /**
     * A null re throws NullPointerException on the first read. String fields are copied by
     * reference, and type, localDelay and delay keep their default 0.
     */
    public static ReginBeanIpInfo toReginBeanInfo(ReginBean re) {
        ReginBeanIpInfo info = new ReginBeanIpInfo();
        info.id = re.id;
        info.sort = re.sort;
        info.avail = re.avail;
        info.region = re.region;

        info.ip = re.ip;
        info.port = re.port;
        info.key = re.key;
        info.pwd = re.pwd;
        info.user = re.user;
        info.timeDelay = re.timeDelay;
        info.appType = re.appType;
        info.state = re.state;
        info.pri = re.pri;
        info.aTry = re.aTry;
        info.extIp = re.extIp;
        info.extUsr = re.extUsr;
        info.extPwd = re.extPwd;
        info.extType = re.extType;
        info.extPort = re.extPort;
        info.groupid = re.groupid;
        info.vipgroup = re.vipgroup;
        info.is_hide = re.is_hide;
        info.outUp = re.outUp;
        info.supportKcp = re.supportKcp;
        info.spareProxyId = re.spareProxyId;
        return info;
    }

    /**
     * Fields that this class lacks keep ReginBean's initializers: isVip starts as TYP_IS_COMMON,
     * so isVip() returns false while the statics hold 0 and 1, and up, name and plugin stay null.
     */
    public ReginBean buildReginBean() {
        ReginBean bean = new ReginBean();
        bean.id = id;
        bean.sort = sort;
        bean.avail = avail;
        bean.region = region;

        bean.ip = ip;
        bean.port = port;
        bean.key = key;
        bean.pwd = pwd;
        bean.user = user;
        bean.timeDelay = timeDelay;
        bean.appType = appType;
        bean.state = state;
        bean.pri = pri;
        bean.aTry = aTry;
        bean.extIp = extIp;
        bean.extUsr = extUsr;
        bean.extPwd = extPwd;
        bean.extType = extType;
        bean.extPort = extPort;
        bean.groupid = groupid;
        bean.vipgroup = vipgroup;
        bean.is_hide = is_hide;
        bean.outUp = outUp;
        bean.supportKcp = supportKcp;
        bean.spareProxyId = spareProxyId;
        return bean;
    }

}
