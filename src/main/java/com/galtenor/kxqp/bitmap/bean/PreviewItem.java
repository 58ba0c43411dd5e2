package com.galtenor.kxqp.bitmap.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One app of a ranking preview, named as the store's app entries are (name, icon, pkg).
 */
public class PreviewItem {
    public String name;
    public String icon;
    @SerializedName("pkg")
    public String packageName;

    @Override
    public String toString() {
        return "PreviewItem{name='" + name + "', packageName='" + packageName + "'}";
    }
}
