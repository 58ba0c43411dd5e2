package com.galtenor.kxqp.gs.ui.share.core.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is shared: a title, a text and the link it leads to.
 */
public abstract class BaseShareParam implements Parcelable {
    protected String title;
    protected String content;
    protected String targetUrl;

    public BaseShareParam() {
    }

    public BaseShareParam(String title, String content, String targetUrl) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    protected BaseShareParam(Parcel in) {
        title = in.readString();
        content = in.readString();
        targetUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(targetUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
