/*
 * Holds one feedback report as a mutable bean, with public fields that Gson maps to JSON keys
 * through @SerializedName: the entry point, the problem type and subtype, the affected app, free
 * text, contact details, picture names, and a snapshot of network, proxy, device and OS state.
 * Callers fill it with setters or by writing the public fields directly. The setters for the
 * report's core fields return this and can be chained, while the diagnostic setters return void
 * and need separate statements. toString prints every field declared here for logging.
 */
package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Only the fields declared in this class are listed by toString; anything inherited from
 * BaseFeedbackRequestData is left out of that text.
 */
public class FeedbackRequestData extends BaseFeedbackRequestData {

    /**
     * 反馈入口
     */
    @SerializedName("entrance")
    public int entrance;
    /**
     * Sent under the key "vipType"; 0 until setVipType is called.
     */
    @SerializedName("vipType")
    public int vipType;
    //网络连接
    @SerializedName("netType")
    public String netType;
    //sim信号
    @SerializedName("simType")
    public String simType;
    //代理模式&全局代理组&全局代理节点
    @SerializedName("poxyType")
    public String poxyType;
    //代理ip
    @SerializedName("proxyIp")
    public String proxyIp;
    //代理port
    @SerializedName("proxyPort")
    public String proxyPort;
    //GP选择代理
    @SerializedName("gpproxy")
    public String gpProxy;
    //ES选择代理
    @SerializedName("loginproxy")
    public String loginProxy;
    //OBB下载选择代理
    @SerializedName("downloadproxy")
    public String downloadProxy;
    //GMS版本
    @SerializedName("gms_version")
    public String gmsVersion;
    //CPU 类型
    @SerializedName("arch")
    public String archVersion;
    //运营商代理IP
    @SerializedName("proxy_ip")
    public String proxyIPInfo;
    //GP代理IP
    @SerializedName("gp_ip")
    public String gpIPInfo;
    //登录代理IP
    @SerializedName("dl_ip")
    public String dlIPInfo;
    //下载代理IP
    @SerializedName("download_ip")
    public String downloadIPInfo;
    //物理服务器IP探测
    @SerializedName("game_detect")
    public int gameDetect;
    //物理VPS服务器IP探测
    @SerializedName("login_detect")
    public int loginDetect;
    //物理downlod服务器IP探测
    @SerializedName("download_detect")
    public int downloadDetect;

    /**
     * 反馈问题类型
     */
    @SerializedName("type")
    public int type;

    /**
     * 特定反馈问题所对应的类型
     */
    @SerializedName("sub_type")
    public int sub_type;

    /**
     * 有问题的应用包名
     */
    @SerializedName("apk_name")
    public String apk_name;

    /**
     * 有问题的应用id
     */
    @SerializedName("app_id")
    public String app_id;

    /**
     * 有问题的应用名称
     */
    @SerializedName("app_name")
    public String app_name;

    /**
     * 反馈内容的文字描述
     */
    @SerializedName("content")
    public String content;

    /**
     * 联系信息
     */
    @SerializedName("contact_info")
    public String contact_info;

    /**
     * 传照片名称列表
     */
    @SerializedName("picture")
    public List<String> picture;

    //应用类型
    @SerializedName("app_type")
    public int appType;


    /**
     * This is the only constructor, and it sets nothing, so ints start at 0, the float at 0.0 and
     * strings and the picture list at null until set.
     */
    public FeedbackRequestData() {
    }

    /**
     * The setters up to setAppVersionName return this, so a report can be built in one chained
     * expression such as new FeedbackRequestData().setEntrance(1).setType(2).setContent(text).
     */
    public FeedbackRequestData setEntrance(int entrance) {
        this.entrance = entrance;
        return this;
    }

    public FeedbackRequestData setType(int type) {
        this.type = type;
        return this;
    }

    public FeedbackRequestData setSub_type(int sub_type) {
        this.sub_type = sub_type;
        return this;
    }

    public FeedbackRequestData setApk_name(String apk_name) {
        this.apk_name = apk_name;
        return this;
    }

    public FeedbackRequestData setApp_id(String app_id) {
        this.app_id = app_id;
        return this;
    }

    public FeedbackRequestData setApp_name(String app_name) {
        this.app_name = app_name;
        return this;
    }

    public FeedbackRequestData setContent(String content) {
        this.content = content;
        return this;
    }

    public FeedbackRequestData setContact_info(String contact_info) {
        this.contact_info = contact_info;
        return this;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * object.
     */
    public FeedbackRequestData setPicture(List<String> picture) {
        this.picture = picture;
        return this;
    }

    public FeedbackRequestData setAppType(int appType) {
        this.appType = appType;
        return this;
    }

    public FeedbackRequestData setGmsVersion(String gmsVersion) {
        this.gmsVersion = gmsVersion;
        return this;
    }

    /**
     * Writes the appVersionCode field declared further down in this class, which is sent under the
     * key "appVersionCode".
     */
    public FeedbackRequestData setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
        return this;
    }

    public FeedbackRequestData setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
        return this;
    }

    /**
     * From here on the setters return void and cannot be chained. Each needs its own statement
     * after the chained builder calls.
     */
    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setSimType(String simType) {
        this.simType = simType;
    }

    public void setPoxyType(String poxyType) {
        this.poxyType = poxyType;
    }

    public void setProxyIp(String proxyIp) {
        this.proxyIp = proxyIp;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setGpProxy(String gpProxy) {
        this.gpProxy = gpProxy;
    }

    public void setLoginProxy(String loginProxy) {
        this.loginProxy = loginProxy;
    }

    public void setDownloadProxy(String downloadProxy) {
        this.downloadProxy = downloadProxy;
    }

    public void setArchVersion(String archVersion) {
        this.archVersion = archVersion;
    }

    /**
     * The parameter is spelled proxyIpInfo but the field is proxyIPInfo, which is sent under the
     * key "proxy_ip".
     */
    public void setProxyIpInfo(String proxyIpInfo) {
        this.proxyIPInfo = proxyIpInfo;
    }

    public void setGpIpInfo(String gpIpInfo) {
        this.gpIPInfo = gpIpInfo;
    }

    public void setDlIpInfo(String dlIpInfo) {
        this.dlIPInfo = dlIpInfo;
    }

    public void setDownloadIpInfo(String downloadIpInfo) {
        this.downloadIPInfo = downloadIpInfo;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public void setSubTypeStr(String subTypeStr) {
        this.subTypeStr = subTypeStr;
    }

    public void setDatafinder_game_id(String game_id) {
        this.datafinder_game_id = game_id;
    }

    /**
     * Declared after the methods; field order in the source does not change how they are read or
     * set.
     */
    public String typeStr;
    public String subTypeStr;
    public String datafinder_game_id;

    //ss命令行
    @SerializedName("cline")
    public String ssCmdline;

    /**
     * 是否鸿蒙系统
     */
    @SerializedName("isHOS")
    public int isHOS;

    /**
     * 鸿蒙系统对应的版本号
     */
    @SerializedName("hos_version")
    public String harmonyOS_version;

    /**
     * The method name differs from the field ssCmdline, which is sent under the key "cline".
     */
    public void setSsCommandLine(String ssCmdline) {
        this.ssCmdline = ssCmdline;
    }

    /**
     * Stored as an int flag under the key "isHOS", not as a boolean.
     */
    public void setIsHOS(int isHOS) {
        this.isHOS = isHOS;
    }

    public void setHarmonyOS_version(String harmonyOS_version) {
        this.harmonyOS_version = harmonyOS_version;
    }

    /**
     * DNS服务器地址
     */
    @SerializedName("dns_server")
    public String dnsServer;


    /**
     * Reached through the chainable setAppVersionCode. It is a String, so a numeric version code
     * has to be converted before it is stored.
     */
    @SerializedName("appVersionCode")
    public String appVersionCode;

    @SerializedName("appVersionName")
    public String appVersionName;


    public float netCheckProgress;

    public float getNetCheckProgress() {
        return netCheckProgress;
    }

    public void setNetCheckProgress(float netCheckProgress) {
        this.netCheckProgress = netCheckProgress;
    }

    /**
     * Builds one line of text with every field of this class. String fields are wrapped in single
     * quotes, so a null string prints as 'null' while numbers print bare. The picture list prints
     * through its own toString, or as null. The text includes content and contact_info as entered
     * by the user.
     */
    @Override
    public String toString() {
        return "FeedbackRequestData{" +
                "entrance=" + entrance +
                ", vipType=" + vipType +
                ", netType='" + netType + '\'' +
                ", simType='" + simType + '\'' +
                ", poxyType='" + poxyType + '\'' +
                ", proxyIp='" + proxyIp + '\'' +
                ", proxyPort='" + proxyPort + '\'' +
                ", gpProxy='" + gpProxy + '\'' +
                ", loginProxy='" + loginProxy + '\'' +
                ", gmsVersion='" + gmsVersion + '\'' +
                ", downloadProxy='" + downloadProxy + '\'' +
                ", archVersion='" + archVersion + '\'' +
                ", proxyIPInfo='" + proxyIPInfo + '\'' +
                ", gpIPInfo='" + gpIPInfo + '\'' +
                ", dlIPInfo='" + dlIPInfo + '\'' +
                ", type=" + type +
                ", sub_type=" + sub_type +
                ", apk_name='" + apk_name + '\'' +
                ", app_id='" + app_id + '\'' +
                ", app_name='" + app_name + '\'' +
                ", content='" + content + '\'' +
                ", contact_info='" + contact_info + '\'' +
                ", picture=" + picture +
                ", appType=" + appType +
                ", appVersionCode='" + appVersionCode + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", downloadIPInfo='" + downloadIPInfo + '\'' +
                ", gameDetect=" + gameDetect +
                ", loginDetect=" + loginDetect +
                ", downloadDetect=" + downloadDetect +
                ", dnsServer='" + dnsServer + '\'' +
                ", typeStr='" + typeStr + '\'' +
                ", subTypeStr='" + subTypeStr + '\'' +
                ", datafinder_game_id='" + datafinder_game_id + '\'' +
                ", ssCmdline='" + ssCmdline + '\'' +
                ", isHOS=" + isHOS +
                ", harmonyOS_version='" + harmonyOS_version + '\'' +
                ", netCheckProgress=" + netCheckProgress +
                '}';
    }
}
