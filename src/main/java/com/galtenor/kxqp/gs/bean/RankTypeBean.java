/*
 * Maps a JSON object's "list" array to AppCategory entries through Gson; it stays null when the
 * key is absent.
 */
package com.galtenor.kxqp.gs.bean;

import com.galtenor.kxqp.bitmap.model.AppCategory;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankTypeBean implements Serializable {

    @SerializedName("list")
    public List<AppCategory> list;
}
