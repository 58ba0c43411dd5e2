/*
 * Describes one payment channel entry read from JSON by Gson, plus a selection flag that the
 * Checkable2 methods read and set.
 */
package com.galtenor.kxqp.gs.bean;

import com.galtenor.kxqp.gs.appstore.recommend.base.Checkable2;
import com.google.gson.annotations.SerializedName;

/**
 * @description : 支付渠道列表item
 */
public class PayChannelItem implements Checkable2 {
    @SerializedName("id")
    public String id;
    @SerializedName("pay_name")
    public String name;

    /**
     * isDefault keeps the raw int from the JSON "default" key; nothing here turns it into a
     * boolean.
     */
    @SerializedName("default")
    public int isDefault;

    @SerializedName("cornerMark")
    public String cornerMark;


    boolean isChecked = false;

    @Override
    public String toString() {
        return "PayChannelItem{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", default='" + isDefault + '\'' +
                ", cornerMark='" + cornerMark + '\'' +
                '}';
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void check(boolean check) {
        isChecked = check;
    }
}
