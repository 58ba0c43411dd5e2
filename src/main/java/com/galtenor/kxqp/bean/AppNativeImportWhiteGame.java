/*
 * Holds one game from the local APK list used for whitelist import, with its install, button,
 * display and recommendation state kept in public fields that callers fill in. Besides the plain
 * fields it offers a check on the one-tap import flag and a debug string. The recommendation and
 * siyu objects are reached through accessors.
 */
package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.bitmap.model.SiyuInfo;
import com.galtenor.kxqp.bitmap.model.YKYRecommendInfo;

/**
 * 本地游戏 APK列表
 * 里面的app是否存在以及状态需要更新
 * 白名单导入
 */
public class AppNativeImportWhiteGame {
    public String packageName;
    public int version_code;
    public int is_White = 0;//0=不在白名单中；1=在白名单中
    public String app_Name;
    public String icon_Path;
    public boolean isRecommendApp = false;
    public long size;
    public int apkFrom;
    public int lowgms;
    public int status;//安装状态
    public int seat;
    public int market_install_local;//0新安装,1使用本地Apks安装
    public int buttonStatus;//按钮状态
    public String buttonText;//按钮文案
    public String webUrl;//详情页跳转H5地址

    /**
     * Private, so it is read and written only through setYkyRecommendInfo and getYkyRecommendInfo.
     * siyuInfo below is public and also has accessors, so it can be reached either way.
     */
    private YKYRecommendInfo ykyRecommendInfo;
    
    public SiyuInfo siyuInfo;

    public void setYkyRecommendInfo(YKYRecommendInfo info) {
        this.ykyRecommendInfo = info;
    }

    public YKYRecommendInfo getYkyRecommendInfo() {
        return ykyRecommendInfo;
    }

    public SiyuInfo getSiyuInfo() {
        return siyuInfo;
    }

    public void setSiyuInfo(SiyuInfo siyuInfo) {
        this.siyuInfo = siyuInfo;
    }

    /**
     * Read by isAutoImport, where only the value 1 (QUICK_AUTO_IMPORT) means one-tap import is
     * supported; the default 0 means it is not.
     */
    public int autoImport;

    public int isShow;

    /**
     * Starts true, so an instance counts as free until a caller sets it false.
     */
    public boolean free = true;

    public int hasThirdDomin;

    public int downloadButtonVisible;//是否显示下载按钮 1----显示，0----隐藏

    public int subscribe;

    public String appUpdateTime;

    public String datafinder_game_id;

    public int serverVc;

    //标志该游戏一天可以显示的次数
    public int maxShowTimes;

    //是否本地已存在
    public int isLocalExist;

    public static final int LOCAL_NOT_EXIST = 0;//不存在
    public static final int LOCAL_EXIST = 1;//已存在
    public static final int QUICK_AUTO_IMPORT = 1;//支持一键导入

    public static final int IMPORT_WHITE_ACTION_YES = 1;
    public static final int IMPORT_WHITE_ACTION_NO = 0;

    /**
     * Compares against QUICK_AUTO_IMPORT exactly: autoImport 1 gives true, while 0, 2 or any other
     * value gives false.
     */
    public boolean isAutoImport() {
        return autoImport == QUICK_AUTO_IMPORT;
    }

    public AppNativeImportWhiteGame() {
    }

    /**
     * Sets only the package name, and every other field keeps its default, for example is_White 0,
     * free true and isRecommendApp false.
     */
    public AppNativeImportWhiteGame(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Builds a log string of the fields, leaving out seat and isLocalExist; the two nested
        // objects print through their own toString, or as null when unset.
        return "AppNativeImportWhiteGame{" +
                "packageName='" + packageName + '\'' +
                ", version_code=" + version_code +
                ", is_White=" + is_White +
                ", app_Name='" + app_Name + '\'' +
                ", icon_Path='" + icon_Path + '\'' +
                ", isRecommendApp=" + isRecommendApp +
                ", size=" + size +
                ", apkFrom=" + apkFrom +
                ", lowgms=" + lowgms +
                ", status=" + status +
                ", market_install_local=" + market_install_local +
                ", autoImport=" + autoImport +
                ", isShow=" + isShow +
                ", free=" + free +
                ", hasThirdDomin=" + hasThirdDomin +
                ", downloadButtonVisible=" + downloadButtonVisible +
                ", subscribe=" + subscribe +
                ", appUpdateTime='" + appUpdateTime + '\'' +
                ", datafinder_game_id='" + datafinder_game_id + '\'' +
                ", serverVc='" + serverVc + '\'' +
                ", maxShowTimes='" + maxShowTimes + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", buttonStatus='" + buttonStatus + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", ykyRecommendInfo='" + ykyRecommendInfo + '\'' +
                ", siyuInfo='" + siyuInfo + '\'' +
                '}';
    }
}
