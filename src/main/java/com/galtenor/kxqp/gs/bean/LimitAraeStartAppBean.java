/*
 * Bundles what is needed to start an app: the app info, an animation int, an account-affinity int,
 * a proxy flag, and a list of PermissionBean requests, so they can travel together in a Parcel.
 * writeToParcel and the Parcel constructor handle these fields in the same order. The app info
 * goes through its own Parcelable support, and the list goes through PermissionBean.CREATOR.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

public class LimitAraeStartAppBean implements Parcelable {
    public GaltenorAppInfo mGaltenorAppInfo;
    /**
     * 窗口切换动画
     */
    public int anim;
    /**
     * 账号亲和
     */
    public int accountAffinity;
    /**
     * 是否开启代理
     */
    public boolean isSelectPoxy;
    /**
     * 权限请求
     */
    public List<PermissionBean> mPermissionBeanList = new ArrayList<>();

    /**
     * Leaves the app info null and the permission list as an empty ArrayList.
     */
    public LimitAraeStartAppBean() {
    }

    public LimitAraeStartAppBean(Parcel in) {
        // Passing GaltenorAppInfo's class loader lets readParcelable resolve that class. Read
        // order must match writeToParcel.
        mGaltenorAppInfo = in.readParcelable(GaltenorAppInfo.class.getClassLoader());
        anim = in.readInt();
        accountAffinity = in.readInt();
        isSelectPoxy = in.readByte() != 0;
        // Replaces the initial empty list with one built by PermissionBean.CREATOR. A null list
        // written by writeTypedList reads back as null, not as an empty list.
        mPermissionBeanList = in.createTypedArrayList(PermissionBean.CREATOR);
    }

    public static final Creator<LimitAraeStartAppBean> CREATOR = new Creator<LimitAraeStartAppBean>() {
        @Override
        public LimitAraeStartAppBean createFromParcel(Parcel in) {
            return new LimitAraeStartAppBean(in);
        }

        @Override
        public LimitAraeStartAppBean[] newArray(int size) {
            return new LimitAraeStartAppBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LimitAraeStartAppBean{" +
                "mGaltenorAppInfo=" + mGaltenorAppInfo +
                ", anim=" + anim +
                ", accountAffinity=" + accountAffinity +
                ", isSelectPoxy=" + isSelectPoxy +
                ", mPermissionBeanList=" + mPermissionBeanList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts a null mGaltenorAppInfo, which reads back as null.
        dest.writeParcelable(mGaltenorAppInfo, flags);
        dest.writeInt(anim);
        dest.writeInt(accountAffinity);
        // Writes one byte, 1 for true and 0 for false, which matches the non-zero test used when
        // reading.
        dest.writeByte(isSelectPoxy ? (byte) 1 : (byte) 0);
        // writeTypedList writes each PermissionBean with its own writeToParcel, so that class's
        // write and read order must match too.
        dest.writeTypedList(mPermissionBeanList);
    }
}
