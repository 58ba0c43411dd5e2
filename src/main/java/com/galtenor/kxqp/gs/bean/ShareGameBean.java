/*
 * Holds the share text for one game as Gson reads it from JSON: title, description, star rating
 * and count, icon and link. It also has lib and a list of image URLs, which have no key
 * annotation, so Gson matches them by field name. beanIsNull tells whether any of the four fields
 * it checks is empty.
 */
package com.galtenor.kxqp.gs.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏分享的文案配置
 */
public class ShareGameBean {
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("star")
    public String ratingValue;
    @SerializedName("count")
    public String ratingCount;
    /**
     * The JSON key "icon" fills title_pic, which is read and written through getTitlePic and
     * setTitlePic.
     */
    @SerializedName("icon")
    public String title_pic;
    @SerializedName("link")
    public String link;
    public String lib;
    public List<String> imageUrl;

    /**
     * Leaves out lib and imageUrl.
     */
    @Override
    public String toString() {
        return "ShareGameBean{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", ratingValue='" + ratingValue + '\'' +
                ", ratingCount='" + ratingCount + '\'' +
                ", title_pic='" + title_pic + '\'' +
                ", link='" + link + '\'' +
                '}';
    }

    public boolean beanIsNull(){
        // Returns true when any of title, description, link or title_pic is null or "". For
        // example, if all four are set but title_pic is "", the result is true. The rating fields,
        // lib and imageUrl are never checked.
        boolean isNull = TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(link)
                || TextUtils.isEmpty(title_pic);
        return isNull;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public String getTitle() {
        return title;
    }

    public String getTitlePic() {
        return title_pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
    }

    public void setRatingCount(String ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitlePic(String titlePic) {
        this.title_pic = titlePic;
    }

    /**
     * Neither setLib nor setImageUrl has a matching getter here; callers read the public fields
     * directly.
     */
    public void setLib(String lib) {
        this.lib = lib;
    }

    public void setImageUrl(List<String> imageUrl) {
        this.imageUrl = imageUrl;
    }
}
