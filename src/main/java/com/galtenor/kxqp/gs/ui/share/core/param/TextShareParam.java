package com.galtenor.kxqp.gs.ui.share.core.param;

import android.os.Parcel;

/**
 * Plain text with a title.
 */
public class TextShareParam extends BaseShareParam {

    public TextShareParam(String title, String content) {
        super(title, content, null);
    }

    protected TextShareParam(Parcel in) {
        super(in);
    }

    public static final Creator<TextShareParam> CREATOR = new Creator<TextShareParam>() {
        @Override
        public TextShareParam createFromParcel(Parcel in) {
            return new TextShareParam(in);
        }

        @Override
        public TextShareParam[] newArray(int size) {
            return new TextShareParam[size];
        }
    };
}
