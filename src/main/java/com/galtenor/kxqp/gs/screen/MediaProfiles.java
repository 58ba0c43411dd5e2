/*
 * Carries the size, density, output path, length and image format settings for one screen
 * recording or screenshot. It also flattens them into an Android Parcel so they can pass between
 * components. The parcel constructor reads the fields in the same order that writeToParcel writes
 * them, and CREATOR hands each incoming parcel to that constructor.
 */
package com.galtenor.kxqp.gs.screen;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaProfiles implements Parcelable {

    /**
     * Sixty times sixty, or 3600; ScreenActivity copies it into recordTime before a recording
     * starts.
     */
    public static final int DEFAULT_MAX_RECORD_TIME = 60 * 60;
    /**
     * The two format values are distinct bits, 1 and 2, so both could sit in one mask; the format
     * field starts as PNG.
     */
    public static final int IMG_FORMAT_PNG = 1;
    public static final int IMG_FORMAT_JPG = 1 << 1;

    public int videoWidth;
    public int videoHeight;
    public int imageWidth;
    public int imageHeight;
    public String videoFilePath;
    public int recordTime;
    public int dpi;
    public int duration;
    public int format = IMG_FORMAT_PNG;
    public String filePath;

    public MediaProfiles() {
    }

    /**
     * Reads eight ints and two strings in exactly the sequence writeToParcel uses. Adding or
     * moving a field in only one of the two methods shifts every later value.
     */
    protected MediaProfiles(Parcel in) {
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        videoFilePath = in.readString();
        recordTime = in.readInt();
        dpi = in.readInt();
        duration = in.readInt();
        format = in.readInt();
        filePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(videoFilePath);
        dest.writeInt(recordTime);
        dest.writeInt(dpi);
        dest.writeInt(duration);
        dest.writeInt(format);
        dest.writeString(filePath);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }


    public static final Creator<MediaProfiles> CREATOR = new Creator<MediaProfiles>() {
        @Override
        public MediaProfiles createFromParcel(Parcel in) {
            return new MediaProfiles(in);
        }

        @Override
        public MediaProfiles[] newArray(int size) {
            return new MediaProfiles[size];
        }
    };

    @Override
    public String toString() {
        return "MediaProfiles{" +
                "videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", videoFilePath='" + videoFilePath + '\'' +
                ", recordTime=" + recordTime +
                ", dpi=" + dpi +
                ", duration=" + duration +
                ", filePath=" + filePath +
                '}';
    }
}
