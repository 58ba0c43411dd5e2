/*
 * Describes one category entry mapped from the JSON keys category, describe and id, with value
 * equality over all three fields.
 */
package com.galtenor.kxqp.bitmap.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * <p>Title:AppCategory.java </p>
 * <p>Description:分类列表条目 </p>
 */

public class AppCategory {

    @SerializedName("category")
    public String categoryName;
    @SerializedName("describe")
    public String describe;
    @SerializedName("id")
    public String id;

    @Override
    public boolean equals(Object obj) {
        // Identity check first, because Object.equals is true only for the same instance.
        boolean result = super.equals(obj);
        if (result) {
            return result;
        }
        if (obj != null && obj instanceof AppCategory) {
            AppCategory appCategory = (AppCategory) obj;
            // TextUtils.equals treats two nulls as equal, so entries with the same fields missing
            // still match.
            return TextUtils.equals(this.id, appCategory.id)
                    && TextUtils.equals(this.categoryName, appCategory.categoryName)
                    && TextUtils.equals(this.describe, appCategory.describe);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals. For id "5" with the other two null it gives
        // 53, then 31*53 = 1643, then 31*1643 = 50933.
        int hash = id != null ? id.hashCode() : 0;
        hash = 31 * hash + (categoryName != null ? categoryName.hashCode() : 0);
        hash = 31 * hash + (describe != null ? describe.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "AppCategory{" +
                "id='" + id + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", describe=" + describe +
                '}';
    }
}
