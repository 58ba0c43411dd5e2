/*
 * Carries the two open-mode switches and the path key described below between components, either
 * as a Parcelable or as Java Serializable. writeToParcel and the Parcel constructor handle
 * wx_not_h5, wx_in_h5 and sy_key in the same order, and toString renders the object as JSON.
 */
package com.galtenor.kxqp.bitmap.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.zero.support.core.api.ApiManager2;

import java.io.Serializable;

/**
 * 1、wx_not_h5、wx_in_h5，打开方式表：
 *          wx_not_h5：外部打开
 *          wx_in_h5：内部（在内置浏览器打开）
 *           其中一 个字段有值就是启用（1启用，0停用）
 *
 *           如果wx_not_h5的值为1，跳转到微信小程序，wx_in_h5的值为1，打开内置H5
 * 2、sy_key，微信小程序pagepath的拼接关键字段
 *          sy_key根据需求可空，如果不为空，拼接到微信小程序pagepath字段中进行跳转。所需参数由SDK提供
 *
 * 微信小程序拼接参数：16进制
 */

public class SiyuInfo implements Parcelable, Serializable {

    /**
     * 外部跳转微信小程序，1启用，0停用
     * */
    @JSONField(name = "wx_not_h5")
    public String wx_not_h5;

    /**在内置浏览器打开，1启用，0停用*/
    @JSONField(name = "wx_in_h5")
    public String wx_in_h5;

    /**
     * 微信小程序pagepath的拼接关键字段，可空
     */
    @JSONField(name = "sy_key")
    public String sy_key;

    /**
     * Parcel layout is the order of these writes; the Parcel constructor must read the same three
     * strings in the same order, and a null string round-trips as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wx_not_h5);
        dest.writeString(this.wx_in_h5);
        dest.writeString(this.sy_key);
    }

    public SiyuInfo() {
    }

    protected SiyuInfo(Parcel in) {
        this.wx_not_h5 = in.readString();
        this.wx_in_h5 = in.readString();
        this.sy_key = in.readString();
    }

    public static final Parcelable.Creator<SiyuInfo> CREATOR = new Parcelable.Creator<SiyuInfo>() {
        @Override
        public SiyuInfo createFromParcel(Parcel source) {
            return new SiyuInfo(source);
        }

        @Override
        public SiyuInfo[] newArray(int size) {
            return new SiyuInfo[size];
        }
    };

    @Override
    public String toString() {
        // The JSON key names come from this Gson instance, not from the fastjson @JSONField
        // annotations, which Gson does not read. SiyuInfoCovert.stringToObj parses this text back
        // with the same instance.
        return ApiManager2.getGson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
