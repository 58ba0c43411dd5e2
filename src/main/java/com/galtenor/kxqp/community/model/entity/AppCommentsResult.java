/*
 * Wraps a list of AppComment objects so a review list can pass between Android components as one
 * Parcelable.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 评论结果
 */
public class AppCommentsResult implements Parcelable {

    public List<AppComment> list;

    public AppCommentsResult() {
    }


    protected AppCommentsResult(Parcel in) {
        // Rebuilds each comment with AppComment.CREATOR; a null list written by writeTypedList
        // reads back as null.
        this.list = in.createTypedArrayList(AppComment.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each comment writes itself, including its nested replies and appInfo.
        dest.writeTypedList(this.list);
    }

    @Override
    public String toString() {
        return "AppCommentsResult{" +
                "list=" + list +
                '}';
    }

    public static final Creator<AppCommentsResult> CREATOR = new Creator<AppCommentsResult>() {
        @Override
        public AppCommentsResult createFromParcel(Parcel source) {
            return new AppCommentsResult(source);
        }

        @Override
        public AppCommentsResult[] newArray(int size) {
            return new AppCommentsResult[size];
        }
    };
}
