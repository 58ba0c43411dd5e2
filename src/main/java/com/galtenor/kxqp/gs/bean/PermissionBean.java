/*
 * Carries one permission entry's key, display name, content text and four flags, and moves them
 * between Android components as a Parcelable.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionBean implements Parcelable {
    public String key;
    public String name;
    public String content;
    public boolean multiLine;
    public boolean grant;
    public boolean rationale;
    public boolean force;

    @Override
    public String toString() {
        return "PermissionBean{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", multiLine=" + multiLine +
                ", grant=" + grant +
                ", rationale=" + rationale +
                ", force=" + force +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three strings, then the four booleans as one byte each (1 for true, 0 for false);
     * the Parcel constructor must read them in exactly this order, or values land in the wrong
     * fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeByte(this.multiLine ? (byte) 1 : (byte) 0);
        dest.writeByte(this.grant ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rationale ? (byte) 1 : (byte) 0);
        dest.writeByte(this.force ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves the strings null and the flags false, for callers that fill the public fields
     * directly.
     */
    public PermissionBean() {
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; any non-zero byte counts as true.
     */
    protected PermissionBean(Parcel in) {
        this.key = in.readString();
        this.name = in.readString();
        this.content = in.readString();
        this.multiLine = in.readByte() != 0;
        this.grant = in.readByte() != 0;
        this.rationale = in.readByte() != 0;
        this.force = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates, so every slot starts null.
     */
    public static final Creator<PermissionBean> CREATOR = new Creator<PermissionBean>() {
        @Override
        public PermissionBean createFromParcel(Parcel source) {
            return new PermissionBean(source);
        }

        @Override
        public PermissionBean[] newArray(int size) {
            return new PermissionBean[size];
        }
    };
}
