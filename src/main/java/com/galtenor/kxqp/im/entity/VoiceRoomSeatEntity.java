/*
 * Holds one voice-room seat: its index, three flags, and optionally the seated user and fighter
 * info. Each user setter creates a VoiceRoomUser on first use and fills one field, and the user
 * getters return null until one of those setters has run. Index 0 counts as the host seat.
 */
package com.galtenor.kxqp.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.mibelor.tuivoiceroom.model.VoiceRoomDef.VoiceRoomUser;

public class VoiceRoomSeatEntity implements Parcelable {
    public int index;
    public boolean isUsed;
    public boolean isClose;
    public boolean isMute;

    private VoiceRoomUser user;
    private FighterUserInfo fighterUser;

    public VoiceRoomSeatEntity(int index) {
        this.index = index;
    }

    /**
     * Reads the int and then the three bytes in the same order writeToParcel writes them; a
     * nonzero byte means true.
     */
    protected VoiceRoomSeatEntity(Parcel in) {
        index = in.readInt();
        isUsed = in.readByte() != 0;
        isClose = in.readByte() != 0;
        isMute = in.readByte() != 0;
    }

    /**
     * Only the index and the flags are written, so a seat rebuilt from a parcel has no user or
     * fighter info and its user getters return null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeByte((byte) (isUsed ? 1 : 0));
        dest.writeByte((byte) (isClose ? 1 : 0));
        dest.writeByte((byte) (isMute ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public VoiceRoomUser getUser() {
        return user;
    }

    /**
     * Example: on an empty seat, setUserName("a") creates the user with only userName set, so
     * getUserId still returns null.
     */
    public void setUserId(String userId) {
        if (user == null) {
            user = new VoiceRoomUser();
        }
        user.userId = userId;
    }

    public void setUserName(String userName) {
        if (user == null) {
            user = new VoiceRoomUser();
        }
        user.userName = userName;
    }

    public void setAvatarUrl(String avatarUrl) {
        if (user == null) {
            user = new VoiceRoomUser();
        }
        user.avatarUrl = avatarUrl;
    }

    public void setUserRole(String role) {
        if (user == null) {
            user = new VoiceRoomUser();
        }
        user.role = role;
    }

    public void setUserTag(String tag) {
        if (user == null) {
            user = new VoiceRoomUser();
        }
        user.tag = tag;
    }

    public void setFighterUser(FighterUserInfo fighterUser) {
        this.fighterUser = fighterUser;
    }

    public FighterUserInfo getFighterUser() {
        return fighterUser;
    }

    public String getUserId() {
        return user == null ? null : user.userId;
    }

    public String getUserName() {
        return user == null ? null : user.userName;
    }

    public String getAvatarUrl() {
        return user == null ? null : user.avatarUrl;
    }

    public String getUserTag() {
        return user == null ? null : user.tag;
    }

    /**
     * A seat is the host seat by index alone, whatever its flags or user.
     */
    public boolean isHostSeat() {
        return index == 0;
    }

    /**
     * Parcelable needs this creator; newArray lets the platform build typed arrays of seats.
     */
    public static final Parcelable.Creator<VoiceRoomSeatEntity> CREATOR = new Parcelable.Creator<VoiceRoomSeatEntity>() {
        @Override
        public VoiceRoomSeatEntity createFromParcel(Parcel in) {
            return new VoiceRoomSeatEntity(in);
        }

        @Override
        public VoiceRoomSeatEntity[] newArray(int size) {
            return new VoiceRoomSeatEntity[size];
        }
    };
}
