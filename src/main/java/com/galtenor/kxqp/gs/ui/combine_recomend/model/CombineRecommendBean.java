/*
 * Holds the recommendation ads parsed from JSON with Gson: alert and index each carry one SubBean,
 * which can in turn list promoted packages as HotPkgBean entries. Fields marked with
 * SerializedName take the JSON key given there, and the others take their own names. SubBean and
 * HotPkgBean are Parcelable, so they can be passed between components. Each writes its fields in
 * one fixed order, and its Parcel constructor reads them back in the same order. SubBean nests its
 * package list through HotPkgBean.CREATOR.
 */
package com.galtenor.kxqp.gs.ui.combine_recomend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告实体
 */
public class CombineRecommendBean {

    /**
     * The constants fall in two groups whose values overlap (0 and 1 appear in both), so a value
     * only means something against the field it was read from.
     */
    public static final int SHOW_ACTIVE_USER = 0;
    public static final int SHOW_EVERYONE = 1;
    public static final int GO_DOWNLOAD = 0;
    public static final int GO_RANKING_DETAIL = 1;
    public static final int GO_WEB = 2;

    /**
     * Each stays null when its key is missing from the JSON.
     */
    public SubBean alert;
    public SubBean index;
    /**
     * One ad entry; its public fields are set directly by Gson, by the Parcel constructor or by
     * callers.
     */
    public static class SubBean implements Parcelable {
        //是否展示
        @SerializedName(value = "isshow")public int isShow = 0;
        /**
         * Travels through the parcel as a double, unlike the other numeric fields, which are ints
         * or, for size, a long.
         */
        public double interval;
        public int length;

        public String title;
        public String img;
        public String video;
        //apk包名
        @SerializedName(value = "apkpkg")
        public String packageName;
        //apk版本
        public int ver;
        //应用名称
        public String name;

        public int apkfrom;
        /*应用大小*/
        public long size;
        //是否依赖gms包
        public int gms;
        //最小兼容版本号
        public int minsdk;
        public int adFloat;
        @SerializedName(value = "jumpurl")
        public String jumpUrl;
        @SerializedName(value = "jumptype")
        public int jumpType;
        @SerializedName(value = "videosize")
        public String videoSize;
        public String icon;

        public int isPopup;

        /**
         * These carry no SerializedName, so Gson fills them only from keys of the same name; they
         * are still parcelled like the rest.
         */
        public String imgLocalPath;
        public String videoLocalPath;

        /**
         * Reads each field in exactly the order writeToParcel writes it. A field added to one side
         * but not the other, or at a different place, shifts every later read onto the wrong
         * value.
         */
        protected SubBean(Parcel in) {
            title = in.readString();
            img = in.readString();
            video = in.readString();
            videoSize = in.readString();
            length = in.readInt();
            interval = in.readDouble();
            packageName = in.readString();
            jumpType = in.readInt();
            jumpUrl = in.readString();
            ver = in.readInt();
            name = in.readString();
            icon = in.readString();
            size = in.readLong();
            apkfrom = in.readInt();
            gms = in.readInt();
            minsdk = in.readInt();
            isPopup = in.readInt();
            adFloat = in.readInt();
            imgLocalPath = in.readString();
            videoLocalPath = in.readString();
            isShow = in.readInt();
            // adId and the fields after it are read after isShow, matching their place in
            // writeToParcel rather than their place in the class.
            adId = in.readInt();
            appUpdateTime = in.readString();
            datafinder_game_id = in.readString();
            version = in.readString();
            developer = in.readString();
            buttonText = in.readString();
            buttonStatus = in.readInt();
            wx_not_h5 = in.readString();
            wx_in_h5 = in.readString();
            sy_key = in.readString();
            // Reads the list written by writeTypedList through HotPkgBean.CREATOR; a list written
            // as null comes back as null.
            hotPkgList = in.createTypedArrayList(HotPkgBean.CREATOR);
        }

        /**
         * Android looks this field up by name to rebuild a SubBean from a parcel.
         */
        public static final Creator<SubBean> CREATOR = new Creator<SubBean>() {
            @Override
            public SubBean createFromParcel(Parcel in) {
                return new SubBean(in);
            }

            @Override
            public SubBean[] newArray(int size) {
                return new SubBean[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero says the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(img);
            dest.writeString(video);
            dest.writeString(videoSize);
            dest.writeInt(length);
            dest.writeDouble(interval);
            dest.writeString(packageName);
            dest.writeInt(jumpType);
            dest.writeString(jumpUrl);
            dest.writeInt(ver);
            dest.writeString(name);
            dest.writeString(icon);
            dest.writeLong(size);
            dest.writeInt(apkfrom);
            dest.writeInt(gms);
            dest.writeInt(minsdk);
            dest.writeInt(isPopup);
            dest.writeInt(adFloat);
            dest.writeString(imgLocalPath);
            dest.writeString(videoLocalPath);
            dest.writeInt(isShow);
            dest.writeInt(adId);
            dest.writeString(appUpdateTime);
            dest.writeString(datafinder_game_id);
            dest.writeString(version);
            dest.writeString(developer);
            dest.writeString(buttonText);
            dest.writeInt(buttonStatus);
            dest.writeString(wx_not_h5);
            dest.writeString(wx_in_h5);
            dest.writeString(sy_key);
            dest.writeTypedList(hotPkgList);
        }

        @Override
        public String toString() {
            // Lists every parcelled field. buttonStatus is quoted although it is an int, and the
            // package list is printed through HotPkgBean.toString.
            return "SubBean{" +
                    "title='" + title + '\'' +
                    ", img='" + img + '\'' +
                    ", video='" + video + '\'' +
                    ", videoSize='" + videoSize + '\'' +
                    ", length=" + length +
                    ", interval=" + interval +
                    ", packageName='" + packageName + '\'' +
                    ", jumpType=" + jumpType +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    ", ver=" + ver +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", size=" + size +
                    ", apkfrom=" + apkfrom +
                    ", gms=" + gms +
                    ", minsdk=" + minsdk +
                    ", isPopup=" + isPopup +
                    ", adFloat=" + adFloat +
                    ", imgLocalPath='" + imgLocalPath + '\'' +
                    ", videoLocalPath='" + videoLocalPath + '\'' +
                    ", isShow=" + isShow +
                    ", adId=" + adId +
                    ", appUpdateTime='" + appUpdateTime + '\'' +
                    ", datafinder_game_id='" + datafinder_game_id + '\'' +
                    ", version='" + version + '\'' +
                    ", developer='" + developer + '\'' +
                    ", buttonText='" + buttonText + '\'' +
                    ", buttonStatus='" + buttonStatus + '\'' +
                    ", wx_not_h5='" + wx_not_h5 + '\'' +
                    ", wx_in_h5='" + wx_in_h5 + '\'' +
                    ", sy_key='" + sy_key + '\'' +
                    ", hotPkg='" + hotPkgList + '\'' +
                    '}';
        }

        //广告ID
        public int adId;
        @SerializedName(value = "version_updatetime")
        public String appUpdateTime;

        @SerializedName(value = "datafinder_game_id")
        public String datafinder_game_id;

        //弹窗 展示的版本信息
        public String version;
        //弹窗 展示的开发商信息
        public String developer;
        //按钮文案
        public String buttonText;
        public int buttonStatus;
        @SerializedName(value = "wx_not_h5")
        public String wx_not_h5;
        @SerializedName(value = "wx_in_h5")
        public String wx_in_h5;
        @SerializedName(value = "sy_key")
        public String sy_key;
        //推广游戏列表
        @SerializedName(value = "hotPkg")
        public List<HotPkgBean> hotPkgList;
    }

    /**
     * One promoted package: its package name, display name and icon, which the dialog hands to its
     * icon adapter.
     */
    public static class HotPkgBean implements Parcelable {
        @SerializedName(value = "pkg")
        public String pkg;
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "icon")
        public String icon;

        @Override
        public String toString() {
            return "HotPkgBean{" +
                    "pkg='" + pkg + '\'' +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    '}';
        }

        /**
         * Builds an entry in code; Gson and the Parcel constructor are the other ways one is made.
         */
        public HotPkgBean(String pkg, String name, String icon) {
            this.pkg = pkg;
            this.name = name;
            this.icon = icon;
        }

        /**
         * Reads pkg, name and icon in the same order writeToParcel writes them.
         */
        protected HotPkgBean(Parcel in) {
            pkg = in.readString();
            name = in.readString();
            icon = in.readString();
        }

        /**
         * Used by SubBean's Parcel constructor to rebuild each entry of hotPkgList.
         */
        public static final Creator<HotPkgBean> CREATOR = new Creator<HotPkgBean>() {
            @Override
            public HotPkgBean createFromParcel(Parcel in) {
                return new HotPkgBean(in);
            }

            @Override
            public HotPkgBean[] newArray(int size) {
                return new HotPkgBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pkg);
            dest.writeString(name);
            dest.writeString(icon);
        }
    }
}
