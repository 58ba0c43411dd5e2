/*
 * Describes one network line: address, method key, credentials, grouping, visibility and KCP
 * support, held in public fields that callers set directly. It turns itself into a small JSON
 * string, into DownloadAreaBean and LoginAreaBean forms tagged with the current user's VIP state,
 * and into a ReginBeanBox refresh record. That record stores a line, the package it was made for,
 * the day it was built and a request count that starts at 0.
 */
package com.galtenor.kxqp.gs.bean;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.ui.medal.helper.DateUtils;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.zero.support.core.AppContext;

import org.json.JSONObject;

public class ReginBean {
    //默认不隐藏
    public static final int HIDE_FALSE = 0;
    //隐藏
    public static final int HIDE_TRUE = 1;
    //只用于展示
    public static final int SHOW_ONLY = 2;
    //视频地址线
    public static final int TYPE_VIDEO = 1;
    /**
     * Unlike the hide constants above, these are mutable statics, so a write anywhere changes
     * every comparison that uses them, such as isSupportKcp and isVip.
     */
    public static int IS_TEMP_USE_VIP = 1;//临时使用VIP

    //是否支持KCP加速协议 0：不支持  1：支持
    public static int KCP_SUPPORT = 1;
    public static int KCP_SUPPORT_DEFAULT = 0;

    //用户类型  普通用户
    public static int TYP_IS_COMMON = 0;
    //vip用户
    public static int TYP_IS_VIP = 1;

    public String up;


    @Override
    public String toString() {
        return "ReginBean{" +
                "sort=" + sort +
                ", avail=" + avail +
                ", id='" + id + '\'' +
                ", region='" + region + '\'' +
                ", name='" + name + '\'' +
                ", isVip=" + isVip +
                "', ip='" + ip + '\'' +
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
                ", isTempUseVip=" + isTempUseVip +
                ", up=" + up +
                ", bandwidth=" + bandwidth +
                '}';
    }

    /**
     * Refresh record for one line; pkg defaults to an empty string, and the build methods below
     * fill todayString from DateUtils.getToday.
     */
    public static class ReginBeanBox {
        public static  String NOT_SELLECT_PACKAGE = "not_select_package";

        public ReginBean reginBean = null;
        //包名
        public String pkg = "";

        //生成时的日期
        public String todayString;
        //刷新的次数
        public int requestTime = 0;


        //用来记录历史ip+port

        public String historyIpPort;

        @Override
        public String toString() {
            return "ReginBeanBox{" +
                    "reginBean=" + reginBean +
                    ", pkg='" + pkg + '\'' +
                    ", todayString='" + todayString + '\'' +
                    ", requestTime=" + requestTime +
                    ", historyIpPort='" + historyIpPort + '\'' +
                    '}';
        }
    }

    /**
     * getOutInfo writes outUp as its "password" entry, separately from pwd and up.
     */
    public String outUp;

    /**
     * 是否支持kcp加速协议 0：不支持  1：支持
     */
    public int supportKcp;

    public String spareProxyId;


    /**
     * Builds a JSON object with host from ip, port from port, method from key and password from
     * outUp. With JSONObject.put, a null value removes the name, so a null outUp gives JSON with
     * no password key. If put throws, the error is logged and the partly filled object is still
     * returned.
     */
    public String getOutInfo() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("host", ip);
            jo.put("port", port);
            jo.put("method", key);
            jo.put("password", outUp);
        } catch (Exception e) {
            Log.e("OutUp", "getOutInfo: " + e);
        }
        return jo.toString();
    }

    public ReginBean() {

    }

    /**
     * 是否隐藏
     *
     * @return
     */
    public boolean isHide() {
        // Only HIDE_TRUE (1) hides; SHOW_ONLY (2) and HIDE_FALSE (0) both return false here, so
        // show-only lines must be checked with isShowOnly.
        if (is_hide == HIDE_TRUE) {
            return true;
        }
        return false;
    }

    public boolean isShowOnly() {
        return is_hide == SHOW_ONLY;
    }

    /**
     * True only when supportKcp equals KCP_SUPPORT; any other value, including the field's default
     * 0, reads as unsupported.
     */
    public boolean isSupportKcp() {
        return supportKcp == KCP_SUPPORT;
    }

    public void setSupportKcp(int supportKcp) {
        this.supportKcp = supportKcp;
    }

    /**
     * There is no null check, so a missing value prints as the text null; for example, a null port
     * gives the ip followed by ":null".
     */
    public String getIpAndPort() {
        return ip + ":" + port;
    }

    /**
     * Compares the int field also named isVip with TYP_IS_VIP; setVipType writes that field.
     */
    public boolean isVip(){
        return isVip == TYP_IS_VIP;
    }

    public void setVipType(int isVip){
        this.isVip = isVip;
    }



    /**
     * 以当前线路生成刷新记录
     *
     * @param pkg
     * @return
     */
    public ReginBeanBox buildRefreshIpBean(String pkg) {
        // The box refers to this same instance, not a copy, so later edits to this line show
        // through the box.
        String today = DateUtils.getToday();

        ReginBeanBox reginBeanBox = new ReginBeanBox();
        reginBeanBox.pkg = pkg;
        reginBeanBox.reginBean = this;
        reginBeanBox.todayString = today;
        //默认重试次数为0
        reginBeanBox.requestTime = 0;

        return reginBeanBox;
    }

    /**
     * 以指定线路生成刷新记录
     *
     * @param pkg 可能为空,为空时不设置
     * @param bean
     * @return
     */
    public ReginBeanBox buildRefreshIpBeanFromReginBean(String pkg, ReginBean bean) {
        // Unlike buildRefreshIpBean, the box holds the given bean rather than this one. When
        // StringUtils.isEmpty reports pkg as empty, the box keeps its default empty string.
        String today = DateUtils.getToday();

        ReginBeanBox reginBeanBox = new ReginBeanBox();
        if(!StringUtils.isEmpty(pkg)) {
            reginBeanBox.pkg = pkg;
        }
        reginBeanBox.reginBean = bean;
        reginBeanBox.todayString = today;
        //默认重试次数为0
        reginBeanBox.requestTime = 0;

        return reginBeanBox;
    }


    //地区id
    public String id;
    //地区名称
    public String region;
    public String name;
    //用户类型
    public int isVip = TYP_IS_COMMON;
    //vip分组
    public String groupid;

    public String ip;
    public String port;
    public String key;
    public String pwd;
    public String user;
    //延时
    public float timeDelay;
    public String delay;
    public int appType;
    public int state;
    //是否隐藏
    public int is_hide;
    //优先级
    public int pri;
    public int aTry;
    //外网ip
    public String extIp;
    //外网用户名
    public String extUsr;
    //外网密码
    public String extPwd;
    //外网类型
    public int extType;
    //外网端口
    public int extPort;
    //当前排序
    public int sort;
    public int avail;
    //vip分组值
    public int vipgroup;
    public int isTempUseVip;
    /**
     * 插件名称
     */
    public String plugin;

    /**
     * 插件配置项
     */
    public String pluginOptions;

    /**
     * 带宽
     */
    public String bandwidth;

    /**
     * 地区归属
     */
    public String accLocation;
    public String landLocation;

    public String subGroupName;
    public String subGroupid;
    public String groupName;

    /**
     * userIpType is 1 when UserInfoHelper reports the current user as VIP and 2 otherwise; it is
     * read at call time and does not depend on this line's own isVip field.
     */
    public DownloadAreaBean toDownloadAreaBean() {
        DownloadAreaBean bean = new DownloadAreaBean();
        if (UserInfoHelper.getInstance().isVip(AppContext.getApplication())) {
            bean.userIpType = 1;
        } else {
            bean.userIpType = 2;
        }
        // One DownloadPort object is assigned to both vip and common, so a change through either
        // reference shows in both.
        DownloadAreaBean.DownloadPort vip = new DownloadAreaBean.DownloadPort();
        vip.id = id;
        vip.ip = ip;
        vip.port = port;
        vip.key = key;
        // Password choice: up when it is non-empty, else pwd when that is non-empty, else this
        // method leaves vip.up unset. For example, an empty up with pwd set gives pwd.
        if(!TextUtils.isEmpty(up)) {
            vip.up = up;
        }
        if(TextUtils.isEmpty(vip.up)&&!TextUtils.isEmpty(pwd)) {
            vip.up = pwd;
        }
        // Ints become strings by concatenation, so a sort of 3 becomes "3"; avail and is_hide are
        // converted the same way.
        vip.sort = sort+"";
        vip.user = user;
        vip.avail = avail+"";
        vip.region = region;
        vip.is_hide = is_hide+"";
        vip.plugin = plugin;
        vip.pluginOptions = pluginOptions;
        bean.vip = vip;
        bean.common = vip;
        return bean;
    }

    /**
     * 转换为LoginAreaBean
     * @return bean
     */
    public LoginAreaBean toLoginAreaBean() {
        LoginAreaBean bean = new LoginAreaBean();
        if (UserInfoHelper.getInstance().isVip(AppContext.getApplication())) {
            bean.userIpType = 1;
        } else {
            bean.userIpType = 2;
        }
        LoginAreaBean.DownloadPort vip = new LoginAreaBean.DownloadPort();
        vip.id = id;
        vip.ip = ip;
        vip.port = port;
        vip.key = key;
        if(!TextUtils.isEmpty(up)) {
            vip.up = up;
        }
        if(TextUtils.isEmpty(vip.up)&&!TextUtils.isEmpty(pwd)) {
            vip.up = pwd;
        }
        vip.region = region;
        vip.sort = sort+"";
        vip.user = user;
        vip.avail = avail+"";
        vip.is_hide = is_hide+"";
        bean.common = vip;
        bean.vip = vip;
        return bean;
    }

}
