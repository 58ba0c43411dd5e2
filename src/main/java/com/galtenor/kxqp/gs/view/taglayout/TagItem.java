/*
 * Serializable data for one tag. HistoryTagLayoutView reads only its title for the tag text, while
 * the other fields are set through setters or keep their defaults.
 */
package com.galtenor.kxqp.gs.view.taglayout;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagItem implements Serializable {
    private int backgroundResId;
    private int id;
    private String title;
    /**
     * tag is clicked or not
     */
    private boolean checked;
    private int leftDrawableResId;
    private int rightDrawableResId;
    /**
     * Starts false until setGoAppDetail is called.
     */
    private boolean goAppDetail = false;
    private String subtitle;
    @SerializedName("id")
    private String tagId;
    /**
     * Starts at 0, and the shown code has no setter for it.
     */
    private int position = 0;


    public String getTitle() {
        return title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGoAppDetail(boolean goAppDetail) {
        this.goAppDetail = goAppDetail;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "backgroundResId=" + backgroundResId +
                ", id=" + id +
                ", isChecked=" + checked +
                ", leftDrawableResId=" + leftDrawableResId +
                ", rightDrawableResId=" + rightDrawableResId +
                ", title='" + title + '\'' +
                ", goAppDetail='" + goAppDetail + '\'' +
                '}';
    }
}
