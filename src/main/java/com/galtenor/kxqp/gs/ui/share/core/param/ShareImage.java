package com.galtenor.kxqp.gs.ui.share.core.param;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * An image to share, given as a network url, a local file, a resource id or a bitmap.
 */
public class ShareImage implements Parcelable {
    private String netImageUrl;
    private File localFile;
    private int resId;
    private Bitmap bitmap;

    public ShareImage() {
    }

    protected ShareImage(Parcel in) {
        netImageUrl = in.readString();
        String path = in.readString();
        localFile = path == null ? null : new File(path);
        resId = in.readInt();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public void setNetImageUrl(String netImageUrl) {
        this.netImageUrl = netImageUrl;
    }

    public String getNetImageUrl() {
        return netImageUrl;
    }

    public boolean isNetImage() {
        return netImageUrl != null && !netImageUrl.isEmpty();
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public String getLocalPath() {
        return localFile == null ? null : localFile.getAbsolutePath();
    }

    public boolean isLocalImage() {
        return localFile != null && localFile.exists();
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public boolean isResImage() {
        return resId != 0;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isBitmapImage() {
        return bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(netImageUrl);
        dest.writeString(getLocalPath());
        dest.writeInt(resId);
        dest.writeParcelable(bitmap, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareImage> CREATOR = new Creator<ShareImage>() {
        @Override
        public ShareImage createFromParcel(Parcel in) {
            return new ShareImage(in);
        }

        @Override
        public ShareImage[] newArray(int size) {
            return new ShareImage[size];
        }
    };
}
