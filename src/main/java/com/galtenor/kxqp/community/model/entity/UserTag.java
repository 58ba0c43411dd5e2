/*
 * Tag value that can travel inside a Parcel and appear as a list row. Besides ordinary tags, three
 * negative ids mark placeholder entries: "more", "add" and "impression". The static factories
 * create these entries, and the is* checks recognize them. Adapter diffing treats two tags as the
 * same row when their ids match, and compares their contents with equals.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.Objects;

public class UserTag implements Parcelable, AdapterItem {

    public int pid;

    public int id;
    public String name;
    public String color;
    public String link;
    public boolean selected;

    /**
     * Sentinel ids for placeholder entries; the factories below assign them and isMore, isAdd and
     * isImpression compare against them.
     */
    private static final int ID_MORE = -1;
    private static final int ID_ADD = -2;
    private static final int ID_IMPRESSION = -3;

    public UserTag() {
    }

    public UserTag(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, name, color, link, then
     * selected as a byte. pid is not part of the parcel, so it stays 0 on the rebuilt copy.
     */
    protected UserTag(Parcel in) {
        id = in.readInt();
        name = in.readString();
        color = in.readString();
        link = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeString(link);
        // The boolean is stored as byte 1 or 0, and the reading constructor treats any non-zero
        // byte as true.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserTag> CREATOR = new Creator<UserTag>() {
        @Override
        public UserTag createFromParcel(Parcel in) {
            return new UserTag(in);
        }

        @Override
        public UserTag[] newArray(int size) {
            return new UserTag[size];
        }
    };

    public static UserTag newMore(String name) {
        return new UserTag(ID_MORE, name);
    }

    public static UserTag newAdd(String name) {
        return new UserTag(ID_ADD, name);
    }

    public boolean isMore() {
        return id == ID_MORE;
    }

    public boolean isAdd() {
        return id == ID_ADD;
    }

    public boolean isImpression() {
        return id == ID_IMPRESSION;
    }

    /**
     * The name is plain concatenation: prefix "A" and suffix "B" give "AB". A null part becomes
     * the text "null".
     */
    public static UserTag newImpression(String prefix, String suffix) {
        return new UserTag(ID_IMPRESSION, prefix + suffix);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int getItemViewType() {
        // Every UserTag reports view type 1, whatever its id.
        return 1;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem newItem) {
        // && binds tighter than ||, so the check means: the same object, or the same class with an
        // equal id.
        return this == newItem || getClass() == newItem.getClass() && id == ((UserTag) newItem).id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem newItem) {
        return equals(newItem);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserTag userTag = (UserTag) o;

        // pid, id, selected and the three strings are all compared, with null-safe string checks.
        // hashCode uses only pid and id, so equal tags always hash alike.
        if (pid != userTag.pid) return false;
        if (id != userTag.id) return false;
        if (selected != userTag.selected) return false;
        if (!Objects.equals(name, userTag.name)) return false;
        if (!Objects.equals(color, userTag.color)) return false;
        return Objects.equals(link, userTag.link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pid, id);
    }
}
