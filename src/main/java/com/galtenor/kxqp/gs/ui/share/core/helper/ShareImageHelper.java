/*
 * Makes share thumbnails. It loads a ShareImage from the network, a file, a resource or an
 * existing bitmap, then scales it into a box (192x192 by default), keeping the aspect ratio unless
 * keepResolution is set. It blends transparency onto white and passes the result to
 * BitmapUtil.compressBitmap with a byte budget (32 KB by default). Progress and failure go to the
 * optional Callback. getThumbBitmap loads the same sources with no further processing.
 */
package com.galtenor.kxqp.gs.ui.share.core.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class ShareImageHelper {
    private static final String TAG = "ShareImageHelper";
    private Context mContext;

    private ZMShareConfiguration mShareConfiguration;
    private Callback mCallback;

    /**
     * Byte budget passed to BitmapUtil.compressBitmap by the one-argument buildThumbData.
     */
    private static final int THUMB_MAX_SIZE = 32 * 1024;// 32 KB
    /**
     * Default box edge in pixels, used for both width and height.
     */
    private static final int THUMB_RESOLUTION_SIZE = 192;//高宽比约定为1;

    public interface Callback {
        /**
         * 处理过程中更新进度信息
         *
         * @param stringId 当前进度要显示的文字id
         */
        void onProgress(int stringId);

        /**
         * 图片下载/加载失败
         */
        void onImageDownloadFailed();
    }

    public ShareImageHelper(Context context, ZMShareConfiguration zmShareConfiguration, Callback callback) {
        // Keeps the application context so the helper does not hold an Activity.
        mContext = context.getApplicationContext();
        mShareConfiguration = zmShareConfiguration;
        mCallback = callback;
    }


    /**
     * 创建缩略图数据文件
     *
     * @param shareImage 分享图片
     * @return 缩略图数据文件 [不会返回 {@code null}]
     */
    public byte[] buildThumbData(ShareImage shareImage) {
        return buildThumbData(shareImage, THUMB_MAX_SIZE, THUMB_RESOLUTION_SIZE, THUMB_RESOLUTION_SIZE, false);
    }


    /**
     * 创建缩略图数据文件
     *
     * @param shareImage          分享图片
     * @param thumMaxSize         缩略图最大尺寸
     * @param thumResolutionWidth  缩略图最大宽度
     * @param thumResolutionHeight 缩略图最大高度
     * @param keepResolution      为 true 时直接按给定宽高缩放,否则按相同比例设置长宽
     *
     * @return 缩略图数据文件 [不会返回 {@code null}]
     */
    public byte[] buildThumbData(ShareImage shareImage, int thumMaxSize, int thumResolutionWidth, int thumResolutionHeight, boolean keepResolution) {
        // Every exit returns a non-null array; an empty array means failure.
        if (shareImage == null) {
            Log.d(TAG, "build thumb: null image");
            return new byte[0];
        }

        Bitmap thumb = null;
        // A bitmap supplied by the caller is not recycled, because the caller still owns it.
        boolean recycleThumb = true;//是否需要回收thumb
        if (shareImage.isNetImage()) {
            Log.d(TAG, "build thumb: from net: start");
            if (mCallback != null) {
                mCallback.onProgress(ResourceUtil2.getStringId(mContext, "share_sdk_progress_compress_image"));
            }

            thumb = BitmapUtil.getBitmapFromUrl(shareImage.getNetImageUrl());
        } else if (shareImage.isLocalImage()) {
            Log.d(TAG, "build thumb: from local: start");
            // Local files are sampled against the default 192 box, not the requested size; exact
            // scaling follows below.
            thumb = BitmapUtil.decodeSampledBitmap(shareImage.getLocalPath(), THUMB_RESOLUTION_SIZE, THUMB_RESOLUTION_SIZE);
        } else if (shareImage.isResImage()) {
            Log.d(TAG, "build thumb: from res: start");
            thumb = BitmapFactory.decodeResource(mContext.getResources(), shareImage.getResId());
        } else if (shareImage.isBitmapImage()) {
            Log.d(TAG, "build thumb: from bitmap: start");
            if (mCallback != null) {
                mCallback.onProgress(ResourceUtil2.getStringId(mContext, "share_sdk_progress_compress_image"));
            }
            thumb = shareImage.getBitmap();
            recycleThumb = false;
        }

        // Also null when the image is of no known kind or loading failed; both cases fall through
        // to the failure path at the end.
        if (thumb != null && !thumb.isRecycled()) {
            Log.d(TAG, "build thumb: success");
            int thumbWidth = thumResolutionWidth;
            int thumbHeight = thumResolutionHeight;

            if (!keepResolution) {
                int sourceWidth = thumb.getWidth();
                int sourceHeight = thumb.getHeight();

                //修复缩略图宽高比例
                double sampleSize = BitmapUtil.calculateScaleRatio(thumResolutionWidth, thumResolutionHeight,
                    sourceWidth, sourceHeight);

                // For example, a ratio of 5 turns a 960x480 source into 192x96, keeping the 2:1
                // shape.
                thumbWidth = (int) (sourceWidth / sampleSize);
                thumbHeight = (int) (sourceHeight / sampleSize);
            }


            Bitmap scaled = Bitmap.createScaledBitmap(thumb, thumbWidth, thumbHeight, true);

            // createScaledBitmap can return the source itself when the sizes match, so the source
            // is recycled only when a new bitmap was made.
            if (recycleThumb && scaled != thumb) {
                thumb.recycle();
            }

            // changeColor always builds a new opaque bitmap, so the scaled copy is freed when this
            // helper owns it.
            Bitmap temp = changeColor(scaled);
            if (recycleThumb && scaled != temp) {
                scaled.recycle();
            }
            thumb = temp;

            byte[] bytes = BitmapUtil.compressBitmap(thumb, thumMaxSize, true);
            if (bytes == null) {
                bytes = new byte[0];
            }
            return bytes;
        }

        Log.w(TAG, "build thumb: failed");

        // Called on every load failure, local and resource ones included, not only downloads.
        if (mCallback != null) {
            mCallback.onImageDownloadFailed();
        }
        return new byte[0];
    }

    /**
     * Loads the same sources as buildThumbData at full size, with no scaling, color change or
     * compression, and may return null. A null image throws here instead of returning empty.
     */
    public Bitmap getThumbBitmap(ShareImage image) {
        Bitmap thumb = null;
        if (image.isNetImage()) {
            Log.d(TAG, "build thumb: from net: start");
            if (mCallback != null) {
                mCallback.onProgress(ResourceUtil2.getStringId(mContext, "share_sdk_progress_compress_image"));
            }
            thumb = BitmapUtil.getBitmapFromUrl(image.getNetImageUrl());
        } else if (image.isLocalImage()) {
            Log.d(TAG, "build thumb: from local: start");
            thumb = BitmapFactory.decodeFile(image.getLocalPath());
        } else if (image.isResImage()) {
            Log.d(TAG, "build thumb: from res: start");
            thumb = BitmapFactory.decodeResource(mContext.getResources(), image.getResId());
        } else if (image.isBitmapImage()) {
            Log.d(TAG, "build thumb: from bitmap: start");
            if (mCallback != null) {
                mCallback.onProgress(ResourceUtil2.getStringId(mContext, "share_sdk_progress_compress_image"));
            }
            thumb = image.getBitmap();
        }
        return thumb;
    }

    /**
     * 颜色转换:将透明部分与白色混合
     */
    public static Bitmap changeColor(Bitmap source){
        if(source == null){
            return null;
        }
        //获得图片的宽高
        int width = source.getWidth();
        int height = source.getHeight();

        //像素数组
        int[]  pixels = new int[width * height];

        // Pixels are read row by row, so index equals i*width+j, the layout createBitmap expects
        // with a stride of width.
        int index = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixels[index] = getMixtureWhite(source.getPixel(j, i));
                index ++;
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Unpacks the ARGB int, blends each channel onto white and repacks with Color.rgb, which sets
     * alpha to 0xFF.
     */
    private static int getMixtureWhite(int color){
        int alpha = (color >> 24) & 0xFF;
        int red = (color>>16)&0xFF;
        int green = (color>>8)&0xFF;
        int blue = color & 0xFF;
        red = getSingleMixtureWhite(red,alpha);
        green = getSingleMixtureWhite(green,alpha);
        blue = getSingleMixtureWhite(blue,alpha);
        return Color.rgb(red, green, blue);
    }

    /**
     * Integer math gives source*alpha/255 + (255-alpha). Alpha 0 gives 255 (white) and alpha 255
     * keeps the source. Source 100 with alpha 128 gives 12800/255=50, plus 127, so 177. The sum
     * never exceeds 255, so min only caps it.
     */
    private static int getSingleMixtureWhite(int sourceColor,int alpha){
        int tempColor = 0xFF - alpha;
        int ret = sourceColor*alpha/0xFF+tempColor;
        return Math.min(ret,0xFF);
    }
}
