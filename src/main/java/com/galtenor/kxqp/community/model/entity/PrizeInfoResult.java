/*
 * Groups a package name, the app it belongs to and a list of PrizeInfo entries into one Parcelable
 * result. writeToParcel emits the package name, then the nested AppInfo as a parcelable, then the
 * typed list, and the parcel constructor reads them back in that same order. AppInfo itself writes
 * two ints followed by four strings. The outer toString embeds AppInfo's and each PrizeInfo's own
 * toString, giving a full dump for logging.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PrizeInfoResult implements Parcelable {

    public String pkgName;

    public AppInfo appInfo;

    public List<PrizeInfo> list;

    public PrizeInfoResult() {
    }

    protected PrizeInfoResult(Parcel in) {
        pkgName = in.readString();
        // readParcelable needs AppInfo's class loader to rebuild the nested object. A null appInfo
        // written by writeParcelable reads back as null.
        appInfo = in.readParcelable(AppInfo.class.getClassLoader());
        // Pairs with writeTypedList below. A null list reads back as null, and an empty list reads
        // back as an empty list.
        list = in.createTypedArrayList(PrizeInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeParcelable(appInfo, flags);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrizeInfoResult> CREATOR = new Creator<PrizeInfoResult>() {
        @Override
        public PrizeInfoResult createFromParcel(Parcel in) {
            return new PrizeInfoResult(in);
        }

        @Override
        public PrizeInfoResult[] newArray(int size) {
            return new PrizeInfoResult[size];
        }
    };

    @Override
    public String toString() {
        return "PrizeInfoResult{" +
                "pkgName='" + pkgName + '\'' +
                ", appInfo=" + appInfo +
                ", list=" + list +
                '}';
    }

    /**
     * Describes the app tied to the prizes. Its six fields are parcelled as seoGameId, apkId,
     * apkName, apkIcon, poster, commentTemplate, and the parcel constructor must read them in that
     * order.
     */
    public static class AppInfo implements Parcelable {

        public int seoGameId;

        public int apkId;

        public String apkName;

        public String apkIcon;

        public String poster;

        public String commentTemplate;

        public AppInfo() {
        }

        protected AppInfo(Parcel in) {
            seoGameId = in.readInt();
            apkId = in.readInt();
            apkName = in.readString();
            apkIcon = in.readString();
            poster = in.readString();
            commentTemplate = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(seoGameId);
            dest.writeInt(apkId);
            dest.writeString(apkName);
            dest.writeString(apkIcon);
            dest.writeString(poster);
            dest.writeString(commentTemplate);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PrizeInfoResult.AppInfo> CREATOR = new Creator<PrizeInfoResult.AppInfo>() {
            @Override
            public PrizeInfoResult.AppInfo createFromParcel(Parcel in) {
                return new PrizeInfoResult.AppInfo(in);
            }

            @Override
            public PrizeInfoResult.AppInfo[] newArray(int size) {
                return new PrizeInfoResult.AppInfo[size];
            }
        };

        @Override
        public String toString() {
            // seoGameId is logged under the label gameid, so search logs for that key.
            return "AppInfo{" +
                    "gameid=" + seoGameId +
                    ", apkId=" + apkId +
                    ", apkName='" + apkName + '\'' +
                    ", apkIcon='" + apkIcon + '\'' +
                    ", poster='" + poster + '\'' +
                    ", commentTemplate='" + commentTemplate + '\'' +
                    '}';
        }
    }
}
