/*
 * Holds process-wide control and identity values as private static fields behind static getters
 * and setters, and the private constructor means it is never instantiated. Setters overwrite with
 * no checks, so the last writer wins, and nothing is synchronized. Defaults come from the field
 * initializers (oaid empty, user_flag 1, both resource ids -1, personalizedStatus true) and
 * otherwise from Java's zero values. printString renders a subset of the fields for logging.
 */
package com.galtenor.kxqp.info;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 保存控制标识数据
 */
public class DataInfo {
    /**
     * Read only by the debug log in isAgreePrivacy.
     */
    private final static String TAG = "DataInfo";
    /**
     * Public and writable directly, with no accessor; nothing in this class reads it.
     */
    public static boolean DEBUG_AD_LOG = false;
    /**
     * 应用上下文
     */
    private static Application applicationContext;

    /**
     * oaid
     */
    private static String oaid = "";
    /**
     * Starts as null, unlike oaid, which starts as an empty string, so callers must handle both
     * cases differently.
     */
    private static String aid;

    private static String cityIp;

    /**
     * False until setIsEmulator is called; the value is stored, not detected here.
     */
    private static boolean isEmulator;
    /**
     * 广告等级
     */
    private static int adLevel;
    private static int vipValue;
    private static int is_game;
    private static int is_app;
    private static int open_game;
    /**
     * The only int flag that starts at 1 rather than 0.
     */
    private static int user_flag = 1;
    /**
     * The SoftReference lets the collector drop the list under memory pressure, so a caller can
     * see a null holder before any set, or a holder whose get() has become null.
     */
    private static SoftReference<List<PackageInfo>> installedPackagesCache;

    /**
     * 是否需要s2s接口上报数据
     */
    private static boolean needUploadS2s;
    /**
     * s2s接口
     */
    private static String s2sURL;
    /**
     * 用户id
     */
    private static String userId;

    /**
     * 主渠道号
     */
    private static int MainChId;
    /**
     * 子渠道号
     */
    private static int SubChId;
    /**
     * 是否是vip用户
     */
    private static boolean isVip;
    /**
     * 是否是老用户
     */
    private static boolean isOldMan;
    /**
     * 品牌图标id
     */
    private static int iconResId = -1;
    /**
     * 启动页背景id
     */
    private static int backgroundResId = -1;
    /**
     * 是否展示广告log信息
     */
    private static boolean showAdDebugInfo;

    /**
     * 初次安装时的版本号
     */
    private static int firstApkVersion;
    /**
     * 当前版本号
     */
    private static int currentApkVersion;
    /**
     * 是否个性媒体
     */
    private static boolean personalizedStatus = true;
    /**
     * 隐私协议是否同意
     */
    private static boolean agreePrivacy;
    /**
     * 主界面是否注册
     */
    private static boolean mainUIRegister;
    /**
     * 新用户首次安装时间
     */
    private static long newUserFirstTime;

    /**
     * Private so the class is used only through its static members.
     */
    private DataInfo() {

    }

    /**
     * 获取aid
     */
    public static String getAid() {
        // Returns null until setAid has run.
        return aid;
    }

    /**
     * 设置aid
     */
    public static void setAid(String aid) {
        DataInfo.aid = aid;
    }

    public static SoftReference<List<PackageInfo>> getInstalledPackagesCache() {
        // Returns the holder itself, not the list; callers must check both the holder and its
        // get() result.
        return installedPackagesCache;
    }

    public static void setInstalledPackagesCache(SoftReference<List<PackageInfo>> installedPackagesCache) {
        // Passing null discards the cache; the next reader then sees a null holder.
        DataInfo.installedPackagesCache = installedPackagesCache;
    }

    public static boolean isEmulator() {
        return isEmulator;
    }

    public static void setIsEmulator(boolean isEmulator) {
        DataInfo.isEmulator = isEmulator;
    }

    public static int getAdLevel() {
        return adLevel;
    }

    public static void setAdLevel(int adLevel) {
        DataInfo.adLevel = adLevel;
    }

    public static int getVipValue() {
        return vipValue;
    }

    public static void setVipValue(int vipValue) {
        DataInfo.vipValue = vipValue;
    }

    public static int getIs_game() {
        return is_game;
    }

    public static void setIs_game(int is_game) {
        DataInfo.is_game = is_game;
    }

    public static String getCityIp() {
        return cityIp;
    }

    public static void setCityIp(String cityIp) {
        DataInfo.cityIp = cityIp;
    }

    public static int getIsApp() {
        return is_app;
    }

    public static void setIsApp(int is_app) {
        DataInfo.is_app = is_app;
    }

    public static int getOpen_game() {
        return open_game;
    }

    public static void setOpen_game(int open_game) {
        DataInfo.open_game = open_game;
    }

    /**
     * Returns 1 unless something has overwritten it.
     */
    public static int getUser_flag() {
        return user_flag;
    }

    public static void setUser_flag(int user_flag) {
        DataInfo.user_flag = user_flag;
    }

    public static boolean isMainUIRegister() {
        return mainUIRegister;
    }

    public static void setMainUIRegister(boolean mainUIRegister) {
        DataInfo.mainUIRegister = mainUIRegister;
    }

    public static long getNewUserFirstTime() {
        return newUserFirstTime;
    }

    public static void setNewUserFirstTime(long newUserFirstTime) {
        DataInfo.newUserFirstTime = newUserFirstTime;
    }

    public static boolean isAgreePrivacy() {
        // Every read is logged at debug level, unlike the other getters, so frequent callers add
        // one log line per call.
        Log.d(TAG, "isAgreePrivacy: " + agreePrivacy);
        return agreePrivacy;
    }

    public static void setAgreePrivacy(boolean agreePrivacy) {
        DataInfo.agreePrivacy = agreePrivacy;
    }

    public static int getCurrentApkVersion() {
        return currentApkVersion;
    }

    public static void setCurrentApkVersion(int currentApkVersion) {
        DataInfo.currentApkVersion = currentApkVersion;
    }

    public static int getIconResId() {
        // Stays -1 until setIconResId runs, and printString shows that -1.
        return iconResId;
    }

    public static void setIconResId(int iconResId) {
        DataInfo.iconResId = iconResId;
    }

    public static boolean isPersonalizedStatus() {
        // True by default, so it reads as enabled before any setter runs.
        return personalizedStatus;
    }

    public static void setPersonalizedStatus(boolean personalizedStatus) {
        DataInfo.personalizedStatus = personalizedStatus;
    }

    public static int getFirstApkVersion() {
        return firstApkVersion;
    }

    public static void setFirstApkVersion(int firstApkVersion) {
        DataInfo.firstApkVersion = firstApkVersion;
    }

    public static String getOaid() {
        // Returns an empty string, not null, until set, unless setOaid is passed null.
        return oaid;
    }

    public static void setOaid(String oaid) {
        DataInfo.oaid = oaid;
    }

    public static String getS2sURL() {
        return s2sURL;
    }

    public static void setS2sURL(String s2sURL) {
        DataInfo.s2sURL = s2sURL;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        DataInfo.userId = userId;
    }

    public static int getMainChId() {
        return MainChId;
    }

    public static void setMainChId(int mainChId) {
        // Writes the capitalized static field; the parameter's different case avoids shadowing, so
        // no class qualifier is needed.
        MainChId = mainChId;
    }

    public static int getSubChId() {
        return SubChId;
    }

    public static void setSubChId(int subChId) {
        SubChId = subChId;
    }

    public static Application getApplicationContext() {
        // Null until setApplicationContext stores the Application instance.
        return applicationContext;
    }

    public static void setApplicationContext(Application applicationContext) {
        DataInfo.applicationContext = applicationContext;
    }

    public static boolean isNeedUploadS2s() {
        return needUploadS2s;
    }

    public static void setNeedUploadS2s(boolean needUploadS2s) {
        DataInfo.needUploadS2s = needUploadS2s;
    }

    public static boolean isShowAdDebugInfo() {
        return showAdDebugInfo;
    }

    public static void setShowAdDebugInfo(boolean showAdDebugInfo) {
        DataInfo.showAdDebugInfo = showAdDebugInfo;
    }

    /**
     * The doubled "Is" in the name comes from prefixing the field name isVip with "is".
     */
    public static boolean isIsVip() {
        return isVip;
    }

    public static void setIsVip(boolean isVip) {
        DataInfo.isVip = isVip;
    }

    public static boolean isIsOldMan() {
        return isOldMan;
    }

    public static void setIsOldMan(boolean isOldMan) {
        DataInfo.isOldMan = isOldMan;
    }

    public static int getBackgroundResId() {
        // Stays -1 until setBackgroundResId runs, the same as iconResId.
        return backgroundResId;
    }

    public static void setBackgroundResId(int backgroundResId) {
        DataInfo.backgroundResId = backgroundResId;
    }

    /**
     * 打印输出
     */
    public static String printString() {
        // Builds one line per field, "name=\tvalue\n", wrapped in braces, covering 19 fields and
        // omitting cityIp, isEmulator, adLevel, vipValue, is_game, is_app, open_game, user_flag,
        // installedPackagesCache and DEBUG_AD_LOG. In the default state, for example, it begins
        // "{applicationContext=\tnull\noaid=\t\n".
        return "{" +
                "applicationContext=\t" + applicationContext + '\n' +
                "oaid=\t" + oaid + '\n' +
                "aid=\t" + aid + '\n' +
                "s2sURL=\t" + s2sURL + '\n' +
                "userId=\t" + userId + '\n' +
                "MainChId=\t" + MainChId + '\n' +
                "SubChId=\t" + SubChId + '\n' +
                "isVip=\t" + isVip + '\n' +
                "isOldMan=\t" + isOldMan + '\n' +
                "iconResId=\t" + iconResId + '\n' +
                "backgroundResId=\t" + backgroundResId + '\n' +
                "firstApkVersion=\t" + firstApkVersion + '\n' +
                "currentApkVersion=\t" + currentApkVersion + '\n' +
                "showAdDebugInfo=\t" + showAdDebugInfo + '\n' +
                "needUploadS2s=\t" + needUploadS2s + '\n' +
                "personalizedStatus=\t" + personalizedStatus + '\n' +
                "agreePrivacy=\t" + agreePrivacy + '\n' +
                "mainUIRegister=\t" + mainUIRegister + '\n' +
                "newUserFirstTime=\t" + newUserFirstTime + '\n' +
                '}';
    }

}
