package com.galtenor.kxqp.gs.ui.share.core.param;

import android.os.Parcel;

/**
 * A local video file.
 */
public class VideoShareParam extends BaseShareParam {
    private final String videoPath;

    public VideoShareParam(String videoPath) {
        super();
        this.videoPath = videoPath;
    }

    protected VideoShareParam(Parcel in) {
        super(in);
        videoPath = in.readString();
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(videoPath);
    }

    public static final Creator<VideoShareParam> CREATOR = new Creator<VideoShareParam>() {
        @Override
        public VideoShareParam createFromParcel(Parcel in) {
            return new VideoShareParam(in);
        }

        @Override
        public VideoShareParam[] newArray(int size) {
            return new VideoShareParam[size];
        }
    };
}
