package com.galtenor.kxqp.gs.ui.accreceive.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a free-account grab: status 1 the grab costs buyDiamond diamonds (ask to
 * confirm), 2 the user lacks diamonds (diffDiamond more are needed; goodsid and money are the
 * diamond package to buy), 3 no account left.
 */
public class RobInfoBean implements Parcelable {
    public int status;
    public int buyDiamond;
    public int myDiamond;
    public int diffDiamond;
    public String money;
    public int goodsid;

    public RobInfoBean() {
    }

    protected RobInfoBean(Parcel in) {
        status = in.readInt();
        buyDiamond = in.readInt();
        myDiamond = in.readInt();
        diffDiamond = in.readInt();
        money = in.readString();
        goodsid = in.readInt();
    }

    public int getBuyDiamond() {
        return buyDiamond;
    }

    public int getMyDiamond() {
        return myDiamond;
    }

    public int getDiffDiamond() {
        return diffDiamond;
    }

    public String getMoney() {
        return money;
    }

    public int getGoodsid() {
        return goodsid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(buyDiamond);
        dest.writeInt(myDiamond);
        dest.writeInt(diffDiamond);
        dest.writeString(money);
        dest.writeInt(goodsid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RobInfoBean> CREATOR = new Creator<RobInfoBean>() {
        @Override
        public RobInfoBean createFromParcel(Parcel in) {
            return new RobInfoBean(in);
        }

        @Override
        public RobInfoBean[] newArray(int size) {
            return new RobInfoBean[size];
        }
    };

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + status + ", buyDiamond=" + buyDiamond
                + ", myDiamond=" + myDiamond + ", diffDiamond=" + diffDiamond + ", money=" + money
                + ", goodsid=" + goodsid + '}';
    }
}
