/*
 * Describes one app package to download: metadata, a base file in mBase and split files in
 * mSplits, each an AppDownLoadInfoChildBean. baseIsEmpty reports whether the base carries any
 * download URL. splitInfoIsEmpty does the same for the splits, asking DiffHelper about each entry.
 * The class is Parcelable and writes its fields in a fixed order that the Parcel constructor reads
 * back; the children go through their own parcel code and CREATOR.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.DiffHelper;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppDownLoadInfoBean implements Parcelable {
    public String pkg;
    public long length;
    public String versionCode;
    public int isHas;
    public String versionName;
    public String path;// 下载完成后，文件路径（目录）
    public int isAssistance;
    public String appName;
    public AppDownLoadInfoChildBean mBase;
    public List<AppDownLoadInfoChildBean> mSplits;

    /**
     * Starts mSplits as an empty list, so the split checks and loops work before any split is
     * added.
     */
    public AppDownLoadInfoBean() {
        this.mSplits = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "AppDownLoadInfoBean{" +
                "pkg='" + pkg + '\'' +
                ", length=" + length +
                ", versionCode='" + versionCode + '\'' +
                ", isHas=" + isHas +
                ", versionName='" + versionName + '\'' +
                ", path='" + path + '\'' +
                ", isAssistance=" + isAssistance +
                ", appName='" + appName + '\'' +
                ", mBase=" + mBase +
                ", mSplits=" + mSplits +
                '}';
    }

    /**
     * True when there is no base, or when the base has neither a url nor a diff with a url. For
     * example, an empty url with a diff url set gives false, so the base counts as present.
     */
    public boolean baseIsEmpty() {
        return mBase == null ||
                (
                        StringUtils.isEmpty(mBase.url) &&
                        (mBase.diff == null || StringUtils.isEmpty(mBase.diff.getUrl()))
                );
    }

    /**
     * Checks in order: a null list, an empty list, then no split with a URL. Each true case logs
     * its own tag (1, 2 or 3). The null check has to run first because splitInfoIsEmptyUrl loops
     * over the list.
     */
    public boolean splitInfoIsEmpty() {
        if (mSplits == null) {
            LogUtil2.d("AppDownLoadInfoBean", "splitInfoIsEmpty 1");
            return true;
        }

        if (mSplits.size() <= 0) {
            LogUtil2.d("AppDownLoadInfoBean", "splitInfoIsEmpty 2");
            return true;
        }

        if (mSplits.size() > 0) {
            if (splitInfoIsEmptyUrl()) {
                LogUtil2.d("AppDownLoadInfoBean", "splitInfoIsEmpty 3");
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first split that DiffHelper.hasDownloadUrl accepts. An empty list leaves
     * isEmpty true. It needs a non-null mSplits.
     */
    public boolean splitInfoIsEmptyUrl() {
        boolean isEmpty = true;
        for (AppDownLoadInfoChildBean appDownLoadInfoChildBean : mSplits) {
            if (DiffHelper.hasDownloadUrl(appDownLoadInfoChildBean)) {
                LogUtil2.d("AppDownLoadInfoBean", "splitInfoIsEmptyUrl appDownLoadInfoChildBean:" + appDownLoadInfoChildBean);
                isEmpty = false;
                break;
            }
        }

        LogUtil2.d("AppDownLoadInfoBean", "splitInfoIsEmptyUrl isEmpty:" + isEmpty);
        return isEmpty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, because Parcel reads values
     * by position; a new field has to be added at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pkg);
        dest.writeLong(this.length);
        dest.writeString(this.versionCode);
        dest.writeInt(this.isHas);
        dest.writeString(this.versionName);
        dest.writeString(this.path);
        dest.writeInt(this.isAssistance);
        dest.writeString(this.appName);
        dest.writeParcelable(this.mBase, flags);
        dest.writeTypedList(this.mSplits);
    }

    protected AppDownLoadInfoBean(Parcel in) {
        this.pkg = in.readString();
        this.length = in.readLong();
        this.versionCode = in.readString();
        this.isHas = in.readInt();
        this.versionName = in.readString();
        this.path = in.readString();
        this.isAssistance = in.readInt();
        this.appName = in.readString();
        this.mBase = in.readParcelable(AppDownLoadInfoChildBean.class.getClassLoader());
        // Rebuilds the list with the child CREATOR; a list that was written as null comes back
        // null, not empty.
        this.mSplits = in.createTypedArrayList(AppDownLoadInfoChildBean.CREATOR);
    }

    public static final Creator<AppDownLoadInfoBean> CREATOR = new Creator<AppDownLoadInfoBean>() {
        @Override
        public AppDownLoadInfoBean createFromParcel(Parcel source) {
            return new AppDownLoadInfoBean(source);
        }

        @Override
        public AppDownLoadInfoBean[] newArray(int size) {
            return new AppDownLoadInfoBean[size];
        }
    };
}
