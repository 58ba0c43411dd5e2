package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.track.BiContent;

import java.util.Objects;

/**
 * 社区（星球）
 */
public class Community implements Parcelable, AdapterItem, BiContent {
    /** "更多"入口的 id */
    public static final int ID_MORE = -1;

    public int id;
    public String name;
    public String icon;
    public String hot;
    public boolean hasVoiceRoom;
    /** 社区对应游戏的包名 */
    public String pkgName;
    public boolean checked;
    /** 分隔线条目 */
    public boolean line;
    /** 置顶列表中的占位条目 */
    public boolean isTopPlaceholder;

    public Community() {
    }

    public Community(int id, String name) {
        this.id = id;
        this.name = name;
    }

    protected Community(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readString();
        hot = in.readString();
        hasVoiceRoom = in.readByte() != 0;
        checked = in.readByte() != 0;
        line = in.readByte() != 0;
        isTopPlaceholder = in.readByte() != 0;
        pkgName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(hot);
        dest.writeByte((byte) (hasVoiceRoom ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (line ? 1 : 0));
        dest.writeByte((byte) (isTopPlaceholder ? 1 : 0));
        dest.writeString(pkgName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Community> CREATOR = new Creator<Community>() {
        @Override
        public Community createFromParcel(Parcel in) {
            return new Community(in);
        }

        @Override
        public Community[] newArray(int size) {
            return new Community[size];
        }
    };

    public boolean isMore() {
        return id == ID_MORE;
    }

    public boolean isLine() {
        return line;
    }

    public String getHot() {
        return hot == null ? "0" : hot;
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem o) {
        return o != null && getClass() == o.getClass() && id == ((Community) o).id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem o) {
        return equals(o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Community that = (Community) o;
        return id == that.id &&
                hasVoiceRoom == that.hasVoiceRoom &&
                checked == that.checked &&
                line == that.line &&
                isTopPlaceholder == that.isTopPlaceholder &&
                Objects.equals(name, that.name) &&
                Objects.equals(icon, that.icon) &&
                Objects.equals(hot, that.hot);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String getContentType() {
        return "社区星球";
    }

    @Override
    public String getBiContentId() {
        return "planet_" + id;
    }

    @Override
    public String getDataType() {
        return "星球";
    }

    @Override
    public String toString() {
        return "Community{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", hot='" + hot + '\'' +
                ", hasVoiceRoom=" + hasVoiceRoom +
                '}';
    }
}
