/*
 * Holds a user's profile. Gson fills the private fields from JSON, using keys such as userid,
 * header, sex, background, isGod, godStatus and the count-string keys. A parcel constructor and
 * writeToParcel copy the same fields in one fixed order. Getters hand out display strings for
 * likes, fans, idols and visitors, and the visibility helpers turn those strings into View.GONE or
 * View.VISIBLE. Through BiComplain it reports complaint type 6 with the user id as complaint id
 * and target, and leaves content type, data type and BI content id empty.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.community.track.BiComplain;
import com.google.gson.annotations.SerializedName;

/**
 * 用户信息
 */
public class UserInfo implements BiComplain {
    public static final int GENDER_MAN = 1;
    public static final int GENDER_WOMAN = 2;

    /**
     * User id read from the userid key. It is also the complaint id and, as text, the complaint
     * target.
     */
    @SerializedName("userid")
    private int rid;
    @SerializedName("header")
    private String avatar;
    @SerializedName("avatar_frame")
    private String avatarFrame;
    private String nickname;
    private String title; // 头衔
    private String medal; // 勋章

    private String signature;

    /**
     * Read from the sex key. GENDER_MAN and GENDER_WOMAN name the values 1 and 2.
     */
    @SerializedName("sex")
    private int gender; // 性别
    @SerializedName("likeNumStr")
    private String likeNumStr; // 点赞数
    @SerializedName("fansStr")
    private String fansStr;
    @SerializedName("idolStr")
    private String idolStr;

    /**
     * Numeric visitor count, exposed only through getVisitorNum. getVisitor and setVisitor work on
     * visitorStr instead, and no setter changes this value.
     */
    private long visitor; // 访客数
    @SerializedName("visitorStr")
    private String visitorStr; // 访客数

    @SerializedName("background")
    private String cover; // 封面

    private long currency; // 社区币

    private int diamondRemainder; // 钻石余额

    /**
     * Has no setter here, so it comes from JSON or a parcel.
     */
    private int planetLevel;

    @SerializedName("isGod")
    private boolean manito; // Dnf大神
    @SerializedName("godStatus")
    private int dnfManitoStatus; // 1:大神 2:萌新 其他:未认证

    public UserInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one side
     * must be added at the same position on the other.
     */
    protected UserInfo(Parcel in) {
        rid = in.readInt();
        avatar = in.readString();
        avatarFrame = in.readString();
        nickname = in.readString();
        title = in.readString();
        medal = in.readString();
        signature = in.readString();
        gender = in.readInt();
        likeNumStr = in.readString();
        fansStr = in.readString();
        idolStr = in.readString();
        visitor = in.readLong();
        visitorStr = in.readString();
        cover = in.readString();
        currency = in.readLong();
        diamondRemainder = in.readInt();
        planetLevel = in.readInt();
        // manito travels as a full int, 1 or 0, not as a byte, so both sides must keep using
        // readInt and writeInt for it.
        manito = in.readInt() != 0;
        dnfManitoStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rid);
        dest.writeString(avatar);
        dest.writeString(avatarFrame);
        dest.writeString(nickname);
        dest.writeString(title);
        dest.writeString(medal);
        dest.writeString(signature);
        dest.writeInt(gender);
        dest.writeString(likeNumStr);
        dest.writeString(fansStr);
        dest.writeString(idolStr);
        dest.writeLong(visitor);
        dest.writeString(visitorStr);
        dest.writeString(cover);
        dest.writeLong(currency);
        dest.writeInt(diamondRemainder);
        dest.writeInt(planetLevel);
        dest.writeInt(manito ? 1 : 0);
        dest.writeInt(dnfManitoStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public void setAvatarFrame(String avatarFrame) {
        this.avatarFrame = avatarFrame;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMedal() {
        return medal;
    }

    public void setMedal(String medal) {
        this.medal = medal;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * The like, fans and idol accessors read and write the string fields, which hold display text
     * rather than numbers.
     */
    public String getLikeNum() {
        return likeNumStr;
    }

    public void setLikeNum(String likeNumStr) {
        this.likeNumStr = likeNumStr;
    }

    public String getFans() {
        return fansStr;
    }

    public void setFans(String fansStr) {
        this.fansStr = fansStr;
    }

    public String getIdol() {
        return idolStr;
    }

    public void setIdol(String idolStr) {
        this.idolStr = idolStr;
    }

    public long getVisitorNum() {
        return visitor;
    }

    public String getVisitor() {
        return visitorStr;
    }

    public void setVisitor(String visitorStr) {
        this.visitorStr = visitorStr;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getCurrency() {
        return currency;
    }

    public void setCurrency(long currency) {
        this.currency = currency;
    }

    public int getDiamondRemainder() {
        return diamondRemainder;
    }

    public void setDiamondRemainder(int diamondRemainder) {
        this.diamondRemainder = diamondRemainder;
    }

    @Override
    public int getComplainType() {
        // Fixed complaint type 6, paired with the user id as the complaint id.
        return 6;
    }

    @Override
    public int getComplainId() {
        return rid;
    }

    @Override
    public String getContentType() {
        return "";
    }

    @Override
    public String getDataType() {
        return "";
    }

    @Override
    public String getTargetRid() {
        // Example: rid 123 gives the string 123.
        return String.valueOf(rid);
    }

    @Override
    public String getTargetNickname() {
        return nickname;
    }

    @Override
    public String getBiContentId() {
        return "";
    }

    public int getIdolVisibility() {
        // Hides the idol count when its text is null or empty, so a count sent as the text 0 is
        // still shown.
        return TextUtils.isEmpty(idolStr) ? View.GONE : View.VISIBLE;
    }

    public int getFansVisibility() {
        return TextUtils.isEmpty(fansStr) ? View.GONE : View.VISIBLE;
    }

    public int getVisitorVisibility() {
        return TextUtils.isEmpty(visitorStr) ? View.GONE : View.VISIBLE;
    }

    public int getLikedVisibility() {
        return TextUtils.isEmpty(likeNumStr) ? View.GONE : View.VISIBLE;
    }

    public int getPlanetLevel() {
        return planetLevel;
    }

    public boolean isManito() {
        return manito;
    }

    public void setManito(boolean manito) {
        this.manito = manito;
    }

    /**
     * Maps godStatus to a label. The values 1 and 2 get their own labels, and any other value,
     * including the default 0, gets the unverified label.
     */
    public String getDnfManitoStatusName() {
        if (dnfManitoStatus == 1) {
            return "DNF大神";
        } else if (dnfManitoStatus == 2) {
            return "DNF萌新";
        } else {
            return "未认证";
        }
    }

    public void setDnfManitoStatus(int status) {
        dnfManitoStatus = status;
    }
}
