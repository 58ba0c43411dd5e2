package com.galtenor.kxqp.gs.ui.share.core.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app ids of the share platforms.
 */
public class ZMShareConfiguration implements Parcelable {
    private final String qqAppId;
    private final String wxAppId;
    private final String sinaAppKey;
    private final String sinaRedirectUrl;
    private final String sinaScope;

    private ZMShareConfiguration(Builder builder) {
        qqAppId = builder.qqAppId;
        wxAppId = builder.wxAppId;
        sinaAppKey = builder.sinaAppKey;
        sinaRedirectUrl = builder.sinaRedirectUrl;
        sinaScope = builder.sinaScope;
    }

    protected ZMShareConfiguration(Parcel in) {
        qqAppId = in.readString();
        wxAppId = in.readString();
        sinaAppKey = in.readString();
        sinaRedirectUrl = in.readString();
        sinaScope = in.readString();
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getSinaAppKey() {
        return sinaAppKey;
    }

    public String getSinaRedirectUrl() {
        return sinaRedirectUrl;
    }

    public String getSinaScope() {
        return sinaScope;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qqAppId);
        dest.writeString(wxAppId);
        dest.writeString(sinaAppKey);
        dest.writeString(sinaRedirectUrl);
        dest.writeString(sinaScope);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZMShareConfiguration> CREATOR = new Creator<ZMShareConfiguration>() {
        @Override
        public ZMShareConfiguration createFromParcel(Parcel in) {
            return new ZMShareConfiguration(in);
        }

        @Override
        public ZMShareConfiguration[] newArray(int size) {
            return new ZMShareConfiguration[size];
        }
    };

    public static class Builder {
        private String qqAppId;
        private String wxAppId;
        private String sinaAppKey;
        private String sinaRedirectUrl;
        private String sinaScope;

        public Builder(Context context) {
        }

        public Builder qq(String appId) {
            qqAppId = appId;
            return this;
        }

        public Builder weixin(String appId) {
            wxAppId = appId;
            return this;
        }

        public Builder sina(String appKey, String redirectUrl, String scope) {
            sinaAppKey = appKey;
            sinaRedirectUrl = redirectUrl;
            sinaScope = scope;
            return this;
        }

        public ZMShareConfiguration build() {
            return new ZMShareConfiguration(this);
        }
    }
}
