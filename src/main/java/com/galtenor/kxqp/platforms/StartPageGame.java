package com.galtenor.kxqp.platforms;

/**
 * A native game shown on the start page (table start_page_native_game, keyed by package name).
 */
public class StartPageGame {
    public String packageName;
    public int versionCode;
    public int isWhite;
    public String appName;
    public String iconPath;
    public boolean isRecommend;
    public long size;
    public int apkFrom;
    public int lowgms;
    public int status;
    public int marketInstallLocal;
    public int autoImport;
    public int isShow;
    public boolean free;
    public int hasThirdDomin;
    public int downloadButtonVisible;
    public int subscribe;
    public int isLocalExist;
    public String appUpdateTime;
    public String datafinderGameId;
    public int serverVc;
    public int maxShowTimes;
    public int seat;
    public String buttonText;
    public int buttonStatus;
    public String webUrl;
    public int crashApp;
}
