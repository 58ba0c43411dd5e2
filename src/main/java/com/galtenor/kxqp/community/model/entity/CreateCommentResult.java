package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 发表评价的结果：本次获得的奖品、可能获得的奖品与是否已报名
 */
public class CreateCommentResult implements Parcelable {
    /** Id of the comment just published. */
    public int id;
    public PrizeInfo getPrize;
    public List<PrizeInfo> willGetPrize;
    public boolean hasSignUp;
    /** 评价的游戏包名，由请求方写入 */
    public String pkgName;

    public CreateCommentResult() {
    }

    protected CreateCommentResult(Parcel in) {
        id = in.readInt();
        getPrize = in.readParcelable(PrizeInfo.class.getClassLoader());
        willGetPrize = in.createTypedArrayList(PrizeInfo.CREATOR);
        hasSignUp = in.readByte() != 0;
        pkgName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(getPrize, flags);
        dest.writeTypedList(willGetPrize);
        dest.writeByte((byte) (hasSignUp ? 1 : 0));
        dest.writeString(pkgName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreateCommentResult> CREATOR = new Creator<CreateCommentResult>() {
        @Override
        public CreateCommentResult createFromParcel(Parcel in) {
            return new CreateCommentResult(in);
        }

        @Override
        public CreateCommentResult[] newArray(int size) {
            return new CreateCommentResult[size];
        }
    };
}
