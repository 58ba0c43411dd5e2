/*
 * Extends the comment with follow state for a comment shown in detail, using view type 7. The
 * Parcel constructor first reads the inherited fields, including the stored view type, and then
 * overwrites that with 7, so a restored detail always uses that row type.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleCommentDetail extends ArticleComment implements IFollowState {
    public static final Parcelable.Creator<ArticleCommentDetail> CREATOR = new Parcelable.Creator<ArticleCommentDetail>() {
        @Override
        public ArticleCommentDetail createFromParcel(Parcel in) {
            return new ArticleCommentDetail(in);
        }

        @Override
        public ArticleCommentDetail[] newArray(int size) {
            return new ArticleCommentDetail[size];
        }
    };

    public ArticleCommentDetail() {
        itemViewType = 7;
    }

    protected ArticleCommentDetail(Parcel in) {
        super(in);
        itemViewType = 7;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getFollowState() {
        // Returns -1 when no user is attached, and setFollowState ignores the call in that case.
        return user == null ? -1 : user.followState;
    }

    @Override
    public void setFollowState(int followState) {
        if (user != null) {
            user.followState = followState;
        }
    }
}
