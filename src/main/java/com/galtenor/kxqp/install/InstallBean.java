/*
 * Carries the inputs of one install request plus timing fields; only the package name comes
 * through the constructor, the rest through setters. The three path getters derive paths from
 * filePath depending on AppConfig.isFlagK and on whether the bean is marked split or filePath is a
 * split-APK path according to PathUtil. isInvalid is the gate InstallDelegate.run2 checks before
 * any install work.
 */
package com.galtenor.kxqp.install;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.galtenor.kxqp.gs.bean.NativeAppInfo;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PathUtil;

import java.io.File;

/**
 * 安装实体bean
 */
public class InstallBean {

    private String pkgName;
    private String filePath;
    /**
     * Read by resolveInstallPaths when position is 2.
     */
    private String singleApkPath;
    /**
     * Values checked in these classes: 5 in copyApkAndSetPathAndType, 8 in getInstallPathOrEmpty.
     */
    private int installType;
    private int sourceType;
    private boolean copyApk;
    private boolean isSplitApk;
    private boolean copyNativeFile;
    private boolean startApp;
    private String downloadSource;
    /**
     * Values checked in these classes: 2, 6, 8 and 10; ImportInstallDelegate also passes it as
     * shortcut type and to the version config.
     */
    private int position;
    /**
     * Scene type 22 is checked together with position 2 or 10.
     */
    private int sceneType;
    private boolean autoImport;
    /**
     * GameInstallDelegate passes this as the install path to install5, and to the report service
     * when SplitApkHelper.fromServer is set.
     */
    private String extraName;
    private boolean autoImportDone;
    private String extraInfo;
    private BiAppUploadInfo biAppUploadInfo;

    private long startTime;
    private boolean finished;
    /**
     * 记录安装时长
     */
    private long installTimeDuration;

    public InstallBean(String packageName) {
        this.pkgName = packageName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSingleApkPath() {
        return singleApkPath;
    }

    public void setSingleApkPath(String singleApkPath) {
        this.singleApkPath = singleApkPath;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isCopyApk() {
        return copyApk;
    }

    public void setCopyApk(boolean copyApk) {
        this.copyApk = copyApk;
    }

    public boolean isSplitApk() {
        return isSplitApk;
    }

    public void setSplitApk(boolean splitApk) {
        isSplitApk = splitApk;
    }

    public boolean isStartApp() {
        return startApp;
    }

    public void setCopyNativeFile(boolean copyNativeFile) {
        this.copyNativeFile = copyNativeFile;
    }

    public void setStartApp(boolean startApp) {
        this.startApp = startApp;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public void setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public BiAppUploadInfo getBiAppUploadInfo() {
        return biAppUploadInfo;
    }

    public void setBiAppUploadInfo(BiAppUploadInfo biAppUploadInfo) {
        this.biAppUploadInfo = biAppUploadInfo;
    }

    public boolean isAutoImport() {
        return autoImport;
    }

    public void setAutoImport(boolean autoImport) {
        this.autoImport = autoImport;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public boolean isAutoImportDone() {
        return autoImportDone;
    }

    public void setAutoImportDone(boolean autoImportDone) {
        this.autoImportDone = autoImportDone;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * With flag K on, a bean marked split with filePath /data/g/base.apk returns that path, and an
     * unmarked bean whose filePath /data/g is a split-APK directory returns /data/g/base.apk; with
     * flag K off filePath comes back unchanged.
     */
    public String getApkPath(Context context) {
        if (AppConfig.isFlagK(context) && isSplitApk) {
            return filePath;
        } else if (AppConfig.isFlagK(context) && PathUtil.isSplitApkPath(context, filePath)) {
            return filePath + File.separator + "base.apk";
        }
        return filePath;
    }

    public String getInstallPath(Context context) {
        // Split installs get the directory: /data/g/base.apk marked split gives /data/g, a split
        // directory gives itself; otherwise filePath.
        if (AppConfig.isFlagK(context) && (isSplitApk || PathUtil.isSplitApkPath(context, filePath))) {
            return getApkDir(context);
        }
        return filePath;
    }

    /**
     * Returns null when flag K is off or nothing marks the bean as split, so direct callers must
     * handle null; a split-marked filePath with no parent also yields null from File.getParent.
     */
    public String getApkDir(Context context) {
        if (AppConfig.isFlagK(context) && isSplitApk) {
            return new File(filePath).getParent();
        } else if (AppConfig.isFlagK(context) && PathUtil.isSplitApkPath(context, filePath)) {
            return filePath;
        }
        return null;
    }

    /**
     * A null or empty package name or path makes the bean invalid; run2 then fails with -1 without
     * calling execute4.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(filePath) || TextUtils.isEmpty(pkgName);
    }

    /**
     * Returns at once for an invalid bean. isFgoType is true when the native app info is verified
     * and its game type is in group 16, or when GameTypeHelper puts the package's main type in a
     * group. isCopyApk is true for installType 5 with copyApk set, or whenever copyNativeFile is
     * set, since && binds before ||.
     */
    public void copyApkAndSetPathAndType(Context context) {
        Log.d("InstallBean", String.format("InstallBean/copyApkAndSetPathAndType" +
                ":thread(%s)", Thread.currentThread().getName()));
        if (isInvalid()) {
            return;
        }
        NativeAppInfo nativeAppInfo = NativeAppRepository.getInstance(context)
                .getNativeAppInfo(pkgName);
        boolean isFgoType = nativeAppInfo != null
                && nativeAppInfo.isVerify()
                && GameTypeHelper.getInstance().isGroup16(nativeAppInfo.getGameType());
        isFgoType |= GameTypeHelper.getInstance().isMainTypeInGroup(pkgName);
        boolean installFromApp = installType == 5;
        boolean isCopyApk = installFromApp && isCopyApk() || copyNativeFile;
        Log.d("InstallBean", String.format("InstallBean/copyApkAndSetPathAndType" +
                ":thread(%s) isFgoType(%s) copyApk(%s) position(%s)",
                Thread.currentThread().getName(), isFgoType, isCopyApk, position));
        if (isFgoType && position != 2) {
            return;
        }
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setInstallTimeDuration(long installTimeDuration) {
        this.installTimeDuration = installTimeDuration;
    }

    public long getInstallTimeDuration() {
        return installTimeDuration;
    }

    @Override
    public String toString() {
        return "InstallBean{" +
                "pkgName='" + pkgName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", installType=" + installType +
                ", sourceType=" + sourceType +
                ", copyApk=" + copyApk +
                ", isSplitApk=" + isSplitApk +
                ", copyNativeFile=" + copyNativeFile +
                ", isStartApp=" + startApp +
                ", downloadSource='" + downloadSource + '\'' +
                ", position=" + position +
                ", autoImport=" + autoImport +
                autoImportDone +
                ", startTime=" + startTime +
                ", endTime=" + finished +
                ", installTimeDuration=" + installTimeDuration +
                ", extraInfo=" + extraInfo +
                '}';
    }
}
