/*
 * Describes one previewable image: its url, a thumbnail url, an optional start view for the enter
 * transition and an optional original size. It is Parcelable so ImagesPreviewActivity can receive
 * the list through an Intent. The shown-original flag is not written to the parcel, so it is false
 * after unparcelling. The preview classes read this object to pick what to load, and they change
 * it by marking the original as shown and by clearing the start view.
 */
package com.galtenor.kxqp.community.widgets.photo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

public class ImgInfo implements Parcelable {
    /**
     * This is the only strategy value assigned here, and hasOriginalSize requires it.
     */
    private static final int OVERRIDE = 0;
    private int strategy = OVERRIDE;

    private int originalWidth;
    private int originalHeight;

    private boolean shownOriginal;

    private final String url;
    private final String thumbnail;
    private StartViewInfo vStartInfo;

    /**
     * Fields are read in the exact order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    protected ImgInfo(Parcel in) {
        strategy = in.readInt();
        originalWidth = in.readInt();
        originalHeight = in.readInt();
        url = in.readString();
        thumbnail = in.readString();
        vStartInfo = in.readParcelable(StartViewInfo.class.getClassLoader());
    }

    public static final Creator<ImgInfo> CREATOR = new Creator<ImgInfo>() {
        @Override
        public ImgInfo createFromParcel(Parcel in) {
            return new ImgInfo(in);
        }

        @Override
        public ImgInfo[] newArray(int size) {
            return new ImgInfo[size];
        }
    };

    public ImgInfo(String uri, String thumbnailUri, StartViewInfo startInfo) {
        this.url = uri;
        this.thumbnail = thumbnailUri;
        this.vStartInfo = startInfo;
    }

    public ImgInfo(String uri, StartViewInfo startInfo) {
        // With one uri, url and thumbnail are equal, so canShowOriginal depends only on a known
        // original size.
        this(uri, uri, startInfo);
    }

    public ImgInfo withOriginalSize(int originalWidth, int originalHeight) {
        this.strategy = OVERRIDE;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        return this;
    }

    public boolean canShowOriginal() {
        // For example, a distinct url and thumbnail with no size give true until
        // setShownOriginal(true). Identical addresses need an original size with positive width
        // and height.
        return !shownOriginal && (!TextUtils.equals(url, thumbnail) || hasOriginalSize());
    }

    public boolean isShownOriginal() {
        return shownOriginal;
    }

    public void setShownOriginal(boolean shownOriginal) {
        this.shownOriginal = shownOriginal;
    }

    public boolean hasOriginalSize() {
        // Both dimensions must be positive; withOriginalSize(0, 500) counts as no size.
        return strategy == OVERRIDE && originalWidth > 0 && originalHeight > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(strategy);
        parcel.writeInt(originalWidth);
        parcel.writeInt(originalHeight);
        parcel.writeString(url);
        parcel.writeString(thumbnail);
        parcel.writeParcelable(vStartInfo, i);
    }

    public String getUrl() {
    	Log.e("Ant" , "getUrl: " + url);
        return url;
    }

    public String getThumbnail() {
    	Log.e("Ant" , "getThumbnail: " + thumbnail);
        return thumbnail;
    }

    public StartViewInfo getStartViewInfo() {
        return vStartInfo;
    }

    public float getStartViewRatio() {
        // -1 marks no start view, which ImagePreview compares against its screen ratio.
        return vStartInfo == null ? -1 : vStartInfo.getRatio();
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public boolean isGif() {
        // Only the url's suffix is checked, in all-lower or all-upper case.
        return !TextUtils.isEmpty(url) && (url.endsWith(".gif") || url.endsWith(".GIF"));
    }

    public void clearStartViewInfo() {
        vStartInfo = null;
    }

    public boolean hasStartView() {
        return vStartInfo != null && vStartInfo.isValid();
    }

    @Override
    public String toString() {
        return "ImgPreview{" +
                "url='" + url + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", vStartInfo=" + vStartInfo +
                '}';
    }
}
