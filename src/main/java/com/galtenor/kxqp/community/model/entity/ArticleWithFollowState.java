/*
 * ArticleWithFollowState is an Article that also reports and sets whether the viewer follows its
 * author. The follow state lives on the inherited user object, so no extra fields are stored and
 * parcelling simply delegates to Article. Its own CREATOR makes unparcelling rebuild this subclass
 * instead of a plain Article.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleWithFollowState extends Article implements IFollowState {

    public ArticleWithFollowState() {
        super();
    }

    protected ArticleWithFollowState(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArticleWithFollowState> CREATOR = new Parcelable.Creator<ArticleWithFollowState>() {
        @Override
        public ArticleWithFollowState createFromParcel(Parcel in) {
            return new ArticleWithFollowState(in);
        }

        @Override
        public ArticleWithFollowState[] newArray(int size) {
            return new ArticleWithFollowState[size];
        }
    };

    @Override
    public int getFollowState() {
        // -1 is returned when there is no author; otherwise the User's followState is read, and
        // setFollowState writes it back to that same User.
        return user == null ? -1 : user.followState;
    }

    @Override
    public void setFollowState(int state) {
        if (user != null)
            user.followState = state;
    }
}
