/*
 * Gson model for one share entry: the wire key "desc" maps to description and "icon" to iconUrl,
 * and type selects the action in ShareItemClickListener.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareItem implements Serializable{
    @SerializedName(value = "title")
    public String title;
    @SerializedName(value = "desc")
    public String description;
    @SerializedName(value = "icon")
    public String iconUrl;
    @SerializedName(value = "type")
    public int type;
    @SerializedName(value = "url")
    public String url;
}
