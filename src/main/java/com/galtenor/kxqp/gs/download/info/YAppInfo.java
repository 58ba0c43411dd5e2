/*
 * Serializable aggregate for one app offered for download: its identity, version, price and ad
 * flags, icon and status, and one descriptor per downloadable part (APK, delta, main OBB, patch
 * OBB and a list of splits). The part descriptors are created with the object, so the has…Url
 * checks can read their url fields without a null check, as long as no one assigns null to them.
 * Each readiness check only asks StringUtils.isNotEmpty whether the matching url is filled in.
 */
package com.galtenor.kxqp.gs.download.info;

import com.galtenor.kxqp.gs.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YAppInfo implements Serializable {

    public int appId;
    public String appName;
    public String pkgName;
    public String originalApkFilePath;
    public String destinationApkFilePath;

    public int versionCode;
    public int offerType;

    public long totalSize;

    public boolean isFree;
    public boolean isAd;
    public boolean containsAds;
    public boolean dependencies;
    public int restriction;
    /**
     * This is created up front, like the other part descriptors below. A part with no url is
     * treated as absent; the descriptor itself is not null.
     */
    public ApkInfo apkInfo = new ApkInfo();

    public DeltaInfo deltaInfo = new DeltaInfo();
    public ObbInfo mainObbInfo = new ObbInfo();
    public ObbInfo patchObbInfo = new ObbInfo();
    public List<SplitInfo> splitInfoList = new ArrayList<>();

    public String appIconUrl;
    public String appIconPath;
    public int appStatus;
    public String versionName;
    public String changes;

    public int oldVersionCode;

    public YAppInfo() {
    }

    @Override
    public String toString() {
        return "YApp{" +
                "appId=" + appId +
                ", appName='" + appName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", originalApkFilePath='" + originalApkFilePath + '\'' +
                ", destinationApkFilePath='" + destinationApkFilePath + '\'' +
                ", versionCode=" + versionCode +
                ", offerType=" + offerType +
                ", totalSize=" + totalSize +
                ", isFree=" + isFree +
                ", isAd=" + isAd +
                ", containsAds=" + containsAds +
                ", dependencies=" + dependencies +
                ", restriction=" + restriction +
                ", mApkInfo=" + apkInfo +
                ", mDeltaInfo=" + deltaInfo +
                ", mMainObbInfo=" + mainObbInfo +
                ", mPatchObbInfo=" + patchObbInfo +
                ", mSplitInfoList=" + splitInfoList +
                ", app_icon_url='" + appIconUrl + '\'' +
                ", app_icon_path='" + appIconPath + '\'' +
                ", app_status=" + appStatus +
                ", versionName='" + versionName + '\'' +
                ", changes='" + changes + '\'' +
                ", oldVersionCode=" + oldVersionCode +
                '}';
    }

    public boolean hasApkUrl() {
        return StringUtils.isNotEmpty(apkInfo.url);
    }

    public boolean hasDeltaUrl() {
        return StringUtils.isNotEmpty(deltaInfo.url);
    }

    public boolean hasMainObbUrl() {
        return StringUtils.isNotEmpty(mainObbInfo.url);
    }

    public boolean hasPatchObbUrl() {
        return StringUtils.isNotEmpty(patchObbInfo.url);
    }

    public boolean noMainObb() {
        return !hasMainObbUrl();
    }

    public boolean noPatchObb() {
        return !hasPatchObbUrl();
    }

    /**
     * An empty split list counts as ready. Otherwise every split needs a non-empty url, so three
     * splits with one blank url returns false.
     */
    public boolean areSplitsReady() {
        if (splitInfoList.size() <= 0) {
            return true;
        }

        if (splitInfoList.size() > 0 && allSplitUrlsValid()) {
            return true;
        }

        return false;
    }

    /*
     * return true if all urls of all splits are not empty
     */
    public boolean allSplitUrlsValid() {
        // An empty list returns true without entering the loop. The first split whose url fails
        // StringUtils.isNotEmpty ends the scan with false.
        for (SplitInfo si : splitInfoList) {
            if (!StringUtils.isNotEmpty(si.url)) {
                return false;
            }
        }

        return true;
    }
}
