package com.galtenor.kxqp.gs.ui.share.core.param;

import android.os.Parcel;

/**
 * A web page: title, text, link and thumbnail.
 */
public class WebPageShareParam extends BaseShareParam {
    private ShareImage thumb;

    public WebPageShareParam(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    protected WebPageShareParam(Parcel in) {
        super(in);
        thumb = in.readParcelable(ShareImage.class.getClassLoader());
    }

    public ShareImage getThumb() {
        return thumb;
    }

    public void setThumb(ShareImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(thumb, flags);
    }

    public static final Creator<WebPageShareParam> CREATOR = new Creator<WebPageShareParam>() {
        @Override
        public WebPageShareParam createFromParcel(Parcel in) {
            return new WebPageShareParam(in);
        }

        @Override
        public WebPageShareParam[] newArray(int size) {
            return new WebPageShareParam[size];
        }
    };
}
