/*
 * Wraps a list of AppCommentReply objects so a reply list can pass between Android components as
 * one Parcelable.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 回复结果
 */
public class AppCommentReplyResult implements Parcelable {

    public List<AppComment.AppCommentReply> list;

    public AppCommentReplyResult() {
    }

    protected AppCommentReplyResult(Parcel in) {
        // Rebuilds each reply with AppComment.AppCommentReply.CREATOR; a list written as null
        // reads back as null.
        this.list = in.createTypedArrayList(AppComment.AppCommentReply.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each reply through its own writeToParcel, or a null marker for a null list.
        dest.writeTypedList(this.list);
    }

    @Override
    public String toString() {
        return "AppCommentReplyResult{" +
                "list=" + list +
                '}';
    }

    public static final Parcelable.Creator<AppCommentReplyResult> CREATOR = new Parcelable.Creator<AppCommentReplyResult>() {
        @Override
        public AppCommentReplyResult createFromParcel(Parcel source) {
            return new AppCommentReplyResult(source);
        }

        @Override
        public AppCommentReplyResult[] newArray(int size) {
            return new AppCommentReplyResult[size];
        }
    };
}
