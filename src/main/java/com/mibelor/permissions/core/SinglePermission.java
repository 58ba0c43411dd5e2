package com.mibelor.permissions.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One entry of a request: a display name, its description and the permissions it stands for.
 */
public class SinglePermission implements Parcelable {
    public final String name;
    public final String desc;
    public final String[] permission;

    public SinglePermission(String name, String desc, String... permission) {
        this.name = name;
        this.desc = desc;
        this.permission = permission;
    }

    protected SinglePermission(Parcel in) {
        name = in.readString();
        desc = in.readString();
        permission = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeStringArray(permission);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SinglePermission> CREATOR = new Creator<SinglePermission>() {
        @Override
        public SinglePermission createFromParcel(Parcel in) {
            return new SinglePermission(in);
        }

        @Override
        public SinglePermission[] newArray(int size) {
            return new SinglePermission[size];
        }
    };

    /**
     * Two entries are equal when they stand for the same permissions.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SinglePermission)) return false;
        return Arrays.equals(permission, ((SinglePermission) o).permission);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(permission);
    }
}
