/*
 * Maps a JSON object's "list" array to DownBean entries through Gson; it stays null when the key
 * is absent.
 */
package com.galtenor.kxqp.gs.bean;

import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PluginConfigBean implements Serializable {

    @SerializedName("list")
    public List<DownBean> list;
}
