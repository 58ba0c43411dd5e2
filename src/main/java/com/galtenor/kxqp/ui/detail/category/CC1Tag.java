/*
 * Tag record with an id, a name and a package count. It can be read from JSON through Gson, built
 * from a comma-separated string, or passed between components as a Parcelable. Tags built from
 * plain text get id -1 and count 0.
 */
package com.galtenor.kxqp.ui.detail.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CC1Tag implements android.os.Parcelable {
    /**
     * JSON key id maps to tagId and pkg_cnt to pkgNum, while tag is matched by its field name.
     */
    @SerializedName("id")
    public long tagId;
    public String tag;
    @SerializedName("pkg_cnt")
    public int pkgNum;

    public CC1Tag(String tag) {
        this.tagId = -1;
        this.tag = tag;
        this.pkgNum = 0;
    }

    /**
     * Read order must match writeToParcel: long, then string, then int.
     */
    protected CC1Tag(Parcel in) {
        tagId = in.readLong();
        tag = in.readString();
        pkgNum = in.readInt();
    }

    public static CC1Tag valueOf(JSONObject jsonObject) {
        try {
            // Any parse failure, including a null jsonObject, yields null.
            return new Gson().fromJson(jsonObject.toString(), CC1Tag.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * 兼容特殊的数据结构 ."tag": "视频,直播,射击,av,游戏" 数据源没有id和pkg_cnt,如果是直接转化的话会出问题。
     *
     */
    public static List<CC1Tag> asList(String tags) {
        // Returns null, not an empty list, for null or empty input.
        if (TextUtils.isEmpty(tags)){
            return null;
        }
        List<CC1Tag> list = new ArrayList<>();
        // split drops trailing empty strings but keeps inner ones, so "a,,b" gives three tags with
        // an empty middle one; spaces are not trimmed.
        String[] tagArray = tags.split(",");
        for (String newTag: tagArray){
            CC1Tag cc1Tag = new CC1Tag(newTag);
            list.add(cc1Tag);
        }

        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tagId);
        dest.writeString(tag);
        dest.writeInt(pkgNum);
    }

    public static final Parcelable.Creator<CC1Tag> CREATOR = new Parcelable.Creator<CC1Tag>() {

        @Override
        public CC1Tag createFromParcel(Parcel parcel) {
            return new CC1Tag(parcel);
        }

        @Override
        public CC1Tag[] newArray(int i) {
            return new CC1Tag[i];
        }
    };
}
