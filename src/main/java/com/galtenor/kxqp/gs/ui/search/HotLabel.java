/*
 * Holds one hot-search or discovery entry as mapped from JSON by Gson, plus local fields such as
 * the app info, size and download status; equality compares names only.
 */
package com.galtenor.kxqp.gs.ui.search;

import android.text.TextUtils;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.annotations.SerializedName;

public class HotLabel {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("pkgname")
    public String pkgname;
    /**
     * These initializers give the values kept when the JSON omits a key, since Gson builds this
     * class through its no-argument constructor.
     */
    @SerializedName("buttonText")
    public String buttonText = "";
    @SerializedName("buttonStatus")
    public int buttonStatus = 1;

    public int downloadStatus;

    @SerializedName("flag")
    public long flag;
    public GaltenorAppInfo info;
    public long size;
    public int apkFrom = -1;
    private String iconPath;



    @SerializedName("isSubscribe")
    public String subscribe = "0";
    @SerializedName("hasappointment")
    public int hasAppointment = 0;

    @Override
    public boolean equals(Object o) {
        // Two labels with the same non-empty name are equal whatever their id or package; when
        // this label's name is null or empty, only the same instance is equal.
        if (o instanceof HotLabel && !TextUtils.isEmpty(name)) {
            return this.name.equals(((HotLabel) o).name);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public String toString() {
        // hasAppointment is printed under the subscribeState label.
        return "HotLabel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pkgname='" + pkgname + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", buttonStatus=" + buttonStatus +
                ", downloadStatus=" + downloadStatus +
                ", flag=" + flag +
                ", info=" + info +
                ", size=" + size +
                ", apkFrom=" + apkFrom +
                ", iconPath='" + iconPath + '\'' +
                ", subscribe='" + subscribe + '\'' +
                ", subscribeState='" + hasAppointment + '\'' +
                '}';
    }
}
