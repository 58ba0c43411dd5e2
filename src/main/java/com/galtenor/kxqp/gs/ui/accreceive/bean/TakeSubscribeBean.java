package com.galtenor.kxqp.gs.ui.accreceive.bean;

import android.os.Parcel;

/**
 * The answer to taking a queued (subscribed) account. It has the grab's fields and meaning, and
 * goes to the same diamond purchase page ("diamondBean", read there as a RobInfoBean).
 */
public class TakeSubscribeBean extends RobInfoBean {

    public TakeSubscribeBean() {
    }

    protected TakeSubscribeBean(Parcel in) {
        super(in);
    }

    public static final Creator<TakeSubscribeBean> CREATOR = new Creator<TakeSubscribeBean>() {
        @Override
        public TakeSubscribeBean createFromParcel(Parcel in) {
            return new TakeSubscribeBean(in);
        }

        @Override
        public TakeSubscribeBean[] newArray(int size) {
            return new TakeSubscribeBean[size];
        }
    };
}
