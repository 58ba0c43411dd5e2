package com.galtenor.kxqp.gs.ui.share.core.param;

import android.os.Parcel;

/**
 * A big image with its title, text and link; the thumbnail is the image.
 */
public class BigImageShareParam extends BaseShareParam {
    private ShareImage thumb;

    public BigImageShareParam(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    protected BigImageShareParam(Parcel in) {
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

    public static final Creator<BigImageShareParam> CREATOR = new Creator<BigImageShareParam>() {
        @Override
        public BigImageShareParam createFromParcel(Parcel in) {
            return new BigImageShareParam(in);
        }

        @Override
        public BigImageShareParam[] newArray(int size) {
            return new BigImageShareParam[size];
        }
    };
}
