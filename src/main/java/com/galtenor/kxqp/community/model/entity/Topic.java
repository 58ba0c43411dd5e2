/*
 * Holds one community topic. Gson fills it from JSON using the serialized keys title, content,
 * postNum and postUsers, and Android parcels carry it between components. List adapters compare
 * topics through AdapterItem, and tracking code reads its ids and labels through BiContent. The
 * parcel constructor and writeToParcel must keep the same field order. Adapters treat two topics
 * as the same row by id alone, and as unchanged only when every field matches, including the view
 * type.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.track.BiContent;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 话题
 */
public class Topic implements Parcelable, AdapterItem, BiContent {
    public int id;
    @SerializedName("title")
    public String name;
    @SerializedName("content")
    public String intro;
    public String cover;
    public boolean isNew;
    public boolean isHot;
    @SerializedName("postNum")
    public String articlesNum;
    @SerializedName("postUsers")
    public String usersNum;
    public int ranking;
    public Community community;

    public static final int ID_MORE = -1;

    public Topic() {
    }

    public Topic(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Row type reported to the adapter. It defaults to 2 and is changed with setItemViewType. It
     * is parceled first, is part of equals, and getDataType switches on the value 25.
     */
    private int itemViewType = 2;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means adding
     * it at the same position in both, or every later field is read from the wrong slot.
     */
    protected Topic(Parcel in) {
        itemViewType = in.readInt();
        id = in.readInt();
        name = in.readString();
        intro = in.readString();
        cover = in.readString();
        isNew = in.readByte() != 0;
        isHot = in.readByte() != 0;
        articlesNum = in.readString();
        usersNum = in.readString();
        ranking = in.readInt();
        // Uses Community's class loader so the nested parcelable can be rebuilt. A null written by
        // writeParcelable comes back as null.
        community = in.readParcelable(Community.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemViewType);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeString(cover);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (isHot ? 1 : 0));
        dest.writeString(articlesNum);
        dest.writeString(usersNum);
        dest.writeInt(ranking);
        dest.writeParcelable(community, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    @Override
    public int getItemViewType() {
        return itemViewType;
    }

    /**
     * Same-row check for list diffing, where only class and id count. The argument must be
     * non-null, since its class is read before any null test.
     */
    @Override
    public boolean areItemsTheSame(AdapterItem o) {
        if (this == o) return true;
        if (getClass() != o.getClass()) return false;
        Topic that = (Topic) o;
        return (id == that.id);
    }

    @Override
    public boolean areContentsTheSame(AdapterItem o) {
        return equals(o);
    }

    /**
     * Compares every field, so a change in text, counts, flags, ranking, view type or community
     * makes areContentsTheSame report the row as changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Topic that = (Topic) o;
        return itemViewType == that.itemViewType &&
                id == that.id &&
                isNew == that.isNew &&
                isHot == that.isHot &&
                Objects.equals(articlesNum, that.articlesNum) &&
                Objects.equals(usersNum, that.usersNum) &&
                Objects.equals(name, that.name) &&
                Objects.equals(intro, that.intro) &&
                Objects.equals(cover, that.cover) &&
                ranking == that.ranking &&
                Objects.equals(community, that.community);
    }

    /**
     * Hashes only the id. This stays consistent with equals because equal topics always have equal
     * ids.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String getContentType() {
        return "社区话题";
    }

    @Override
    public String getBiContentId() {
        // Tracking id built from the numeric id, e.g. id 42 gives conversation_42.
        return "conversation_" + id;
    }

    @Override
    public String getDataType() {
        // View type 25 selects the post-topic label. Every other view type, including the default
        // 2, keeps the plain topic label.
        String dataType = "话题";
        if (itemViewType == 25) {
            dataType = "帖子话题";
        }
        return dataType;
    }

    @Override
    public String toString() {
        return "Topic{" +
                "itemViewType=" + itemViewType +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", intro='" + intro + '\'' +
                ", cover='" + cover + '\'' +
                ", isNew=" + isNew +
                ", isHot=" + isHot +
                ", articlesNum=" + articlesNum +
                ", usersNum=" + usersNum +
                ", ranking=" + ranking +
                ", community=" + community +
                '}';
    }
}
