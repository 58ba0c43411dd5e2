/*
 * AuthorInfo extends LotteryCoupon with an author's comment counts, sign-up flag, ranking and
 * nickname, filled from JSON and passed on as a Parcelable. Parcelling writes the parent's fields
 * first and then its own in a fixed order, which the Parcel constructor reads back the same way.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 作者信息
 */
public class AuthorInfo extends LotteryCoupon {

    /**
     * 评论数
     */
    public int commentNum;

    /**
     * 认可数
     */
    public int goodCommentNum;

    /**
     * 是否报名活动
     */
    @SerializedName("hasSignUp")
    public boolean hasSignup;

    /**
     * 综合排名
     */
    @SerializedName("rankNum")
    public int combinedRanking;

    public AuthorInfo() {
    }

    /**
     * super(in) must come first so the parent's fields are read before these; the read order
     * matches writeToParcel, with nikeName last.
     */
    protected AuthorInfo(Parcel in) {
        super(in);
        commentNum = in.readInt();
        goodCommentNum = in.readInt();
        hasSignup = in.readByte() != 0;
        combinedRanking = in.readInt();
        nikeName = in.readString();
    }

    public static final Parcelable.Creator<AuthorInfo> CREATOR = new Parcelable.Creator<AuthorInfo>() {
        @Override
        public AuthorInfo createFromParcel(Parcel in) {
            return new AuthorInfo(in);
        }

        @Override
        public AuthorInfo[] newArray(int size) {
            return new AuthorInfo[size];
        }
    };

    /**
     * Declared below CREATOR but parcelled after combinedRanking; moving the declaration does not
     * change the parcel order.
     */
    public String nikeName;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(commentNum);
        dest.writeInt(goodCommentNum);
        dest.writeByte((byte) (hasSignup ? 1 : 0));
        dest.writeInt(combinedRanking);
        dest.writeString(nikeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AuthorInfo{" +
                "commentNum=" + commentNum +
                ", goodCommentNum=" + goodCommentNum +
                ", hasSignup=" + hasSignup +
                ", combinedRanking=" + combinedRanking +
                ", lotteryNum=" + lotteryNum +
                ", lotteryRemain=" + lotteryRemain +
                ", drawPrizeBackground=" + drawPrizeBackground +
                '}';
    }
}
