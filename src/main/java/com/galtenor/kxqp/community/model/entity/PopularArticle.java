/*
 * Marks an Article as a popular article by fixing itemViewType to 16 in both constructors.
 * Parcelling is left to Article, so the parcel format is the parent's unchanged.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 热门文章
 */
public class PopularArticle extends Article {

    public PopularArticle() {
        itemViewType = 16;
    }

    protected PopularArticle(Parcel in) {
        super(in);
        // Assigned after super(in), so any view type the parent sets while reading is overwritten
        // and every restored copy has 16.
        itemViewType = 16;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PopularArticle> CREATOR = new Parcelable.Creator<PopularArticle>() {
        @Override
        public PopularArticle createFromParcel(Parcel in) {
            return new PopularArticle(in);
        }

        @Override
        public PopularArticle[] newArray(int size) {
            return new PopularArticle[size];
        }
    };
}
