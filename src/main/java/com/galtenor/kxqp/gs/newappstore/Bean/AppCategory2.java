/*
 * Gson model of one category or tag, with a flag for whether it is currently selected.
 */
package com.galtenor.kxqp.gs.newappstore.Bean;

import com.google.gson.annotations.SerializedName;

public class AppCategory2 {

    /**
     * Gson fills categoryId from key id or from tagid, and categoryName from category or tagname,
     * so category and tag responses share this class.
     */
    @SerializedName(alternate = { "tagid" }, value = "id")
    public String categoryId;
    public boolean isSelect;
    @SerializedName(alternate = { "tagname" }, value = "category")
    public String categoryName;

    @Override
    public String toString() {
        return "AppCategory{" +
                "id='" + categoryId + '\'' +
                ", isSelect=" + isSelect +
                ", categoryName='" + categoryName +
                '}';
    }
}
