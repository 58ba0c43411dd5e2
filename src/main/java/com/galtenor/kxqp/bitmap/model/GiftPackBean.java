/*
 * Holds one gift pack that Gson reads from keys got, group_id, group_name and code. isGot compares
 * state with GETED (2), while isGet only checks that a code string is present, so the two can
 * disagree.
 */
package com.galtenor.kxqp.bitmap.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GiftPackBean {

    @SerializedName("got")
    public int state;
    @SerializedName("group_id")
    public int id;
    @SerializedName("group_name")
    public String title;
    public String code;

    public static int GET = 1;
    public static int GETED = 2;

    @Override
    public String toString() {
        return "GiftPackBean{" +
                "state=" + state +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

    /**是否获取了激活码，可能领取失败*/
    public boolean isGet() {
        return !TextUtils.isEmpty(code);
    }

    public boolean isGot() {
        return state == GETED;
    }
}
