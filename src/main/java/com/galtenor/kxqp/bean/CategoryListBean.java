/*
 * Wraps the server's category list, mapping the JSON key list onto items of AppCategory2.
 */
package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CategoryListBean implements Serializable {
    @SerializedName("list")
    public List<AppCategory2> items;
}
