/*
 * Holds one app's package name, label, version, icon, install time, uid, flags and APK paths as a
 * mutable bean. A few fields are mapped from JSON keys through Gson annotations, and the rest are
 * set through setters. For the Nullable contract it counts as null whenever pkgName is null or
 * empty. The APK paths live in a copy-on-write list that the setter refills in place and the
 * getter hands out as a fresh copy, so no caller holds the internal list.
 */
package com.galtenor.kxqp.gs.bean;

import android.text.TextUtils;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.game.Nullable;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAppInfo implements Nullable {
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isDependGS() {
        return dependGS;
    }

    public void setDependGS(boolean mReameFile) {
        this.dependGS = mReameFile;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getAttr() {
        return attr;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public int getAccelerate() {
        return accelerate;
    }

    public void setAccelerate(int accelerate) {
        this.accelerate = accelerate;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    /**
     * Returns a new copy on every call, so adding to or clearing the result leaves this object's
     * paths unchanged; change them through setApkPath instead.
     */
    public List<String> getApkPath() {
        return new CopyOnWriteArrayList<>(apkPath);
    }

    public void setApkPath(List<String> apkPath) {
        // Clearing first makes the call replace the paths rather than append to them; a null
        // argument leaves the list empty, not null.
        this.apkPath.clear();
        if (apkPath != null) {
            this.apkPath.addAll(apkPath);
        }
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Puts accelerate into a throwaway AppExtraBean and returns that bean's isAccelerate answer,
     * so AppExtraBean decides how the int is read, not this class.
     */
    public boolean isAccelerate(){
        AppExtraBean appExtraBean = new AppExtraBean();
        appExtraBean.setAccelerate(accelerate);
        return appExtraBean.isAccelerate();
    }

    /**
     * apkPath and uid are not included in this text.
     */
    @Override
    public String toString() {
        return "NativeAppInfo{" +
                "label='" + label + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", gameType=" + gameType +
                ", attr=" + attr +
                ", accelerate=" + accelerate +
                ", order=" + order +
                ", flag=" + flag +
                ", dependGS=" + dependGS +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", appName='" + appName + '\'' +
                ", verify=" + verify +
                ", firstInstallTime=" +firstInstallTime+
                '}';
    }

    /**
     * The JSON key is "tag" while the field and accessors say label; in the same way the
     * "gametype" key below feeds gameType.
     */
    @SerializedName("tag")
    private String label;
    @SerializedName("pkgName")
    private String pkgName;
    @SerializedName("gametype")
    private int gameType;
    @SerializedName("attr")
    private int attr;
    private int accelerate;
    /**
     * order starts at 10000 unless a setter or JSON overwrites it, so an entry never given an
     * order holds 10000, not 0.
     */
    private int order = 10000;
    private int flag;
    private boolean dependGS;
    private int versionCode;
    private String versionName;
    private String iconPath;
    private String appName;
    private boolean verify;
    private long firstInstallTime = 0;
    private int uid;

    /**
     * This class creates the list object once and never reassigns it. With copy-on-write, readers
     * iterate a snapshot while another thread calls setApkPath, though a reader that runs between
     * clear and addAll sees an empty list.
     */
    private List<String> apkPath = new CopyOnWriteArrayList<>();

    @Override
    public boolean isNull() {
        return TextUtils.isEmpty(pkgName);
    }
}
