/*
 * Models a plate that a picker can list through PickerItem. Gson fills the server's title and
 * content keys into name and intro, while the static factories build local plates with a fixed id
 * and a built-in label. The id sorts plates into kinds: 0 is the default, positive ids other than
 * ID_DIGEST count as remote, and the negative ids mark fold, unfold, moderator and newest entries.
 * Plates pass between components as Parcelables. Equality checks id, name and intro, while the
 * hash uses id alone.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.community.listerner.PickerItem;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Plate implements Parcelable, PickerItem {

    public static final int ID_DEFAULT = 0;
    public static final int ID_RECOMMEND = 1;
    public static final int ID_DIGEST = 2;
    /**
     * Negative ids are local markers only: isRemotePlate returns false for every id at or below
     * zero, so these entries are never treated as remote.
     */
    public static final int ID_FOLD = -1;
    public static final int ID_UNFOLD = -2;
    /** The moderators' plate and the newest-articles plate are built here, not loaded. */
    public static final int ID_MODERATOR = -3;
    public static final int ID_NEWEST = -4;

    public static final String NAME_FOLD = "全部";

    public int id;
    @SerializedName("title")
    public String name;
    @SerializedName("content")
    public String intro;
    public String cover;

    public static Plate newRecommend() {
        return new Plate(ID_RECOMMEND, "推荐");
    }

    public static Plate newModerator() {
        return new Plate(ID_MODERATOR, "管理");
    }

    public static Plate newNewest() {
        return new Plate(ID_NEWEST, "最新");
    }

    public static Plate newDigest() {
        return new Plate(ID_DIGEST, "高光");
    }

    public static Plate newFold() {
        return new Plate(ID_FOLD, NAME_FOLD);
    }

    public static Plate newUnfold() {
        return new Plate(ID_UNFOLD, "收起");
    }

    public Plate() {
    }

    public Plate(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * getLabel, toString and getPickerName all return name, so a plate built with the no-argument
     * constructor and never filled gives null from each.
     */
    public String getLabel() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The read order must match writeToParcel: id, name, intro, cover.
     */
    protected Plate(Parcel in) {
        id = in.readInt();
        name = in.readString();
        intro = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeString(cover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Plate> CREATOR = new Creator<Plate>() {
        @Override
        public Plate createFromParcel(Parcel in) {
            return new Plate(in);
        }

        @Override
        public Plate[] newArray(int size) {
            return new Plate[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Plate plate = (Plate) o;
        // cover is left out, so plates that differ only in cover compare equal. Plates with the
        // same id but a different name or intro are unequal but still share a hash code, which the
        // equals/hashCode contract allows.
        return id == plate.id &&
                Objects.equals(name, plate.name) &&
                Objects.equals(intro, plate.intro);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String getPickerName() {
        return name;
    }

    public static boolean isDefaultPlate(int id) {
        return id == ID_DEFAULT;
    }

    public static boolean isDigestPlate(int id) {
        return id == ID_DIGEST;
    }

    public static boolean isRemotePlate(int id) {
        // Example: id 5 is remote, and ID_RECOMMEND (1) is remote too since only the digest id is
        // excluded. ID_DIGEST (2) is not remote even though it is positive, and 0 or any negative
        // id is not remote.
        return id > 0 && id != ID_DIGEST;
    }
}
