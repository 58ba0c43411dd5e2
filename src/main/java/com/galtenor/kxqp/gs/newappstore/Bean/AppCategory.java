/*
 * Gson data holder for one app category: categoryName is read from the JSON key "category", the
 * other fields by their own names, and toString prints all four.
 */
package com.galtenor.kxqp.gs.newappstore.Bean;

import com.google.gson.annotations.SerializedName;

public class AppCategory {

    @SerializedName("id")
    public String id;
    public int style;
    public boolean isSelect;
    @SerializedName("category")
    public String categoryName;

    @Override
    public String toString() {
        return "AppCategory{" +
                "id='" + id + '\'' +
                ", style=" + style +
                ", isSelect=" + isSelect +
                ", categoryName='" + categoryName + '\'' +
                '}';
    }
}
