package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 抽奖券：可抽次数、还可获得的次数与抽奖页背景
 */
public class LotteryCoupon implements Parcelable {
    public int lotteryNum;
    public int lotteryRemain;
    public String drawPrizeBackground;

    public LotteryCoupon() {
    }

    protected LotteryCoupon(Parcel in) {
        lotteryNum = in.readInt();
        lotteryRemain = in.readInt();
        drawPrizeBackground = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lotteryNum);
        dest.writeInt(lotteryRemain);
        dest.writeString(drawPrizeBackground);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LotteryCoupon> CREATOR = new Creator<LotteryCoupon>() {
        @Override
        public LotteryCoupon createFromParcel(Parcel in) {
            return new LotteryCoupon(in);
        }

        @Override
        public LotteryCoupon[] newArray(int size) {
            return new LotteryCoupon[size];
        }
    };

    @Override
    public String toString() {
        return "LotteryCoupon{" +
                "lotteryNum=" + lotteryNum +
                ", lotteryRemain=" + lotteryRemain +
                ", drawPrizeBackground='" + drawPrizeBackground + '\'' +
                '}';
    }
}
