/*
 * A chat contact, identified by rid and nickname, offered as the target of a complaint through
 * BiComplain and passed between components as a Parcelable. writeToParcel writes rid and then
 * nickname, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The content type, data type and content id are all empty strings; only the complain type,
 * complain id, target rid and target nickname carry values.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.bi;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.community.track.BiComplain;
import com.galtenor.kxqp.gs.util.NumberUtil;

public class Contact implements BiComplain {

    public String rid;
    public String nickname;

    public Contact() {
    }

    public Contact(String rid, String nickname) {
        this.rid = rid;
        this.nickname = nickname;
    }

    /**
     * Reads must follow the write order in writeToParcel, rid first and then nickname, or the two
     * values swap.
     */
    protected Contact(Parcel in) {
        rid = in.readString();
        nickname = in.readString();
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(nickname);
    }

    /**
     * Contacts supply no content type, data type or content id, so each of these getters returns
     * an empty string.
     */
    @Override
    public String getContentType() {
        return "";
    }

    @Override
    public String getDataType() {
        return "";
    }

    @Override
    public String getBiContentId() {
        return "";
    }

    @Override
    public int getComplainType() {
        // Fixed complain type used for every contact.
        return 7;
    }

    /**
     * The id is derived from rid through NumberUtil.parseInt.
     */
    @Override
    public int getComplainId() {
        return NumberUtil.parseInt(rid);
    }

    @Override
    public String getTargetRid() {
        return rid;
    }

    @Override
    public String getTargetNickname() {
        return nickname;
    }
}
