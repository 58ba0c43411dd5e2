/*
 * Carries one team member's profile and in-game details, read from JSON through Gson and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order and with the same types, so a new field has to go in at the
 * same position in both.
 */
package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeamUserListInfoBean implements Parcelable {

    /**
     * There is no SerializedName here, so Gson maps this field from the key rid; it is parceled
     * right after appId, not in declaration order.
     */
    public int rid;
    /**
     * 用户头像
     */
    @SerializedName("headicon")
    public String headIcon;

    /**
     * 用户昵称
     */
    @SerializedName("nickname")
    public String nickName;

    /**
     * 昵称状态 0 - 正常 1 - 封禁 2 - 待审核
     */
    @SerializedName("nickstu")
    public int nickStu;

    /**
     * 头像状态 0 - 正常 1 - 封禁 2 - 待审核
     */
    @SerializedName("headstu")
    public int headStu;

    /**
     * 应用id
     */
    @SerializedName("app_id")
    public int appId;

    /**
     * 游戏内昵称
     */
    @SerializedName("app_nickname")
    public String appNickName;

    /**
     * 游戏内昵称状态
     */
    @SerializedName("app_nickstu")
    public int appNickStu;

    /**
     * 游戏内昵称更新时间
     */
    @SerializedName("app_nickutime")
    public int appNickUpdateTime;

    /**
     * 等级
     */
    @SerializedName("app_level")
    public int level;

    /**
     * 岗位
     */
    @SerializedName("app_position")
    public List<Integer> position;

    /**
     * 活动有效期
     */
    @SerializedName("app_actime")
    public long appAcTime;

    /**
     * 服务器时间
     */
    @SerializedName("server_time")
    public long serverTime;
    /**
     * Mapped from the key follow and written last in the parcel.
     */
    public int follow;

    public TeamUserListInfoBean() {
    }

    /**
     * Reads in the order writeToParcel writes; position is always a new list filled by readList,
     * never the list instance that was written.
     */
    protected TeamUserListInfoBean(Parcel in) {
        headIcon = in.readString();
        nickName = in.readString();
        nickStu = in.readInt();
        headStu = in.readInt();
        appId = in.readInt();
        rid = in.readInt();
        appNickName = in.readString();
        appNickStu = in.readInt();
        appNickUpdateTime = in.readInt();
        level = in.readInt();
        position = new ArrayList<Integer>();
        in.readList(position, Integer.class.getClassLoader());
        appAcTime = in.readLong();
        serverTime = in.readLong();
        follow = in.readInt();
    }

    /**
     * Required by Parcelable so that the platform can rebuild single instances and arrays of this
     * type.
     */
    public static final Creator<TeamUserListInfoBean> CREATOR = new Creator<TeamUserListInfoBean>() {
        @Override
        public TeamUserListInfoBean createFromParcel(Parcel in) {
            return new TeamUserListInfoBean(in);
        }
        @Override
        public TeamUserListInfoBean[] newArray(int size) {
            return new TeamUserListInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * appNickUpdateTime goes out as an int, while appAcTime and serverTime go out as longs; the
     * reader must use the matching type for each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headIcon);
        dest.writeString(nickName);
        dest.writeInt(nickStu);
        dest.writeInt(headStu);
        dest.writeInt(appId);
        dest.writeInt(rid);
        dest.writeString(appNickName);
        dest.writeInt(appNickStu);
        dest.writeInt(appNickUpdateTime);
        dest.writeInt(level);
        dest.writeList(position);
        dest.writeLong(appAcTime);
        dest.writeLong(serverTime);
        dest.writeInt(follow);
    }

}
