/*
 * Shows a post's screenshot thumbnails in one of three layouts, chosen by how many images are
 * passed in: one large image, two images side by side, or a three-image grid with a total-count
 * badge. Each image load returns a Cancellable, and setImages stores these in imageRequests so
 * that clearImages can cancel them later and reset the view. In the single-image case,
 * thumbnailUrl is shared with imageReadyListener. When the helper cannot size the view in advance,
 * the listener records the loaded size and sets a scale matrix.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.ScreenshotViewHelper;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章评论等复用的图片展示view
 */
public class ArticleImgView extends FrameLayout {
    private ViewGroup gridContainer;
    private ViewGroup twoImageContainer;
    private ImageView singleImage;
    private TextView countText;

    /**
     * This URL is set only in the single-image case. imageReadyListener uses it as the key for
     * caching the image size and for fitting the view.
     */
    private String thumbnailUrl;
    /**
     * The list is created on first use and then reused. It holds one entry per image load started
     * by the last setImages call.
     */
    private List<Cancellable> imageRequests;

    public ArticleImgView(Context context) {
        this(context, null);
    }

    public ArticleImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_article_img, this, true);
        gridContainer = findViewById(R.id.v_img);
        twoImageContainer = findViewById(R.id.v_img_two);
        singleImage = findViewById(R.id.iv_img);
        countText = findViewById(R.id.tv_img_count);
    }

    public void setImages(List<AppScreenshot> images, int count) {
        // A null or empty list hides all three layouts. The count badge and the stored requests
        // are not touched in that case.
        if (images != null && !images.isEmpty()) {
            if (imageRequests == null) {
                imageRequests = new ArrayList<>();
            } else {
                // This clear only forgets the previous handles and does not cancel their loads.
                // Cancelling is done in clearImages.
                imageRequests.clear();
            }

            int size = images.size();
            Context context = getContext();
            if (size == 1) {
                //只有一张图片
                AppScreenshot screenshot = images.get(0);
                thumbnailUrl = screenshot.getThumbnail();
                // When the helper can size the view from the screenshot data, the image is loaded
                // plainly. Otherwise the listener fixes the scale after the image loads.
                boolean fit = ScreenshotViewHelper.fitScreenshotView(singleImage, screenshot);
                gridContainer.setVisibility(GONE);
                twoImageContainer.setVisibility(GONE);
                singleImage.setVisibility(VISIBLE);

                Cancellable imageCancellable;
                if (fit) {
                    imageCancellable = ImageLoader.with(context).load(thumbnailUrl).into(singleImage);
                } else {
                    // GIFs keep the listener but skip the size override and fitCenter that are
                    // applied to still images below.
                    if (ScreenshotViewHelper.isGifUrl(thumbnailUrl)) {
                        imageCancellable = ImageLoader.with(context).load(thumbnailUrl)
                                .listener(imageReadyListener)
                                .into(singleImage);
                    } else {
                        // Still images are capped at 800 by 5000 pixels and fitted to centre
                        // before the listener applies its matrix.
                        imageCancellable = ImageLoader.with(context).load(thumbnailUrl)
                                .listener(imageReadyListener)
                                .override(800, 5000)
                                .fitCenter()
                                .into(singleImage);
                    }
                }
                imageRequests.add(imageCancellable);
            } else {
                //多图
                singleImage.setVisibility(GONE);

                if (size == 2) {
                    //两张图片放一排
                    gridContainer.setVisibility(GONE);
                    twoImageContainer.setVisibility(VISIBLE);
                    // This path relies on the layout having two ImageView children, at indices 0
                    // and 1, in the two-image container.
                    for (int i = 0; i < 2; i++) {
                        ImageView imageView = (ImageView) twoImageContainer.getChildAt(i);
                        Cancellable imageCancellable = ImageLoader.with(context).load(images.get(i).getThumbnail())
                                .into(imageView);
                        imageRequests.add(imageCancellable);
                    }
                } else {
                    twoImageContainer.setVisibility(GONE);

                    //展示图片数量
                    if (count > 3) {
                        countText.setVisibility(VISIBLE);
                        countText.setText(String.valueOf(count));
                    } else {
                        countText.setVisibility(GONE);
                    }
                    //3张作为缩略图
                    gridContainer.setVisibility(VISIBLE);
                    // Exactly three thumbnails are loaded, so only the first three images are
                    // shown here, even when the list holds more.
                    for (int i = 0; i < 3; i++) {
                        ImageView imageView = (ImageView) gridContainer.getChildAt(i);
                        Cancellable imageCancellable = ImageLoader.with(context).load(images.get(i).getThumbnail())
                                .into(imageView);
                        imageRequests.add(imageCancellable);
                    }
                }
            }
        } else {
            gridContainer.setVisibility(GONE);
            twoImageContainer.setVisibility(GONE);
            singleImage.setVisibility(GONE);
        }
    }

    /**
     * 释放掉请求的图片(含回调)
     */
    public void clearImages() {
        // The two-image and grid paths store two or three handles, so a list of size 1 means the
        // single-image path. Only that image is reset and hidden, while the multi-image layouts
        // keep their visibility.
        if (imageRequests != null && !imageRequests.isEmpty()) {
            //显然单图
            if (imageRequests.size() == 1) {
                singleImage.setImageDrawable(null);
                singleImage.setVisibility(GONE);
            }
            for (Cancellable request : imageRequests) {
                // Null entries in the list are skipped, and every other stored load is cancelled.
                if (request != null) {
                    request.clear();
                }
            }
            imageRequests.clear();
        }
    }

    /**
     * This listener runs only for single-image loads that the helper could not size in advance. It
     * returns false whether or not it changed the scale.
     */
    private final ImageCallback<Drawable> imageReadyListener = new ImageCallback() {
        @Override
        public boolean onResourceReady(Object resource) {
            return adjustImageScale((Drawable) resource);
        }

        public boolean adjustImageScale(Drawable resource) {
            if (resource != null) {
                int width = resource.getIntrinsicWidth(), height = resource.getIntrinsicHeight();
                // Missing or non-positive sizes are skipped (a drawable reports -1 when it has no
                // intrinsic size), so nothing is cached and no matrix is set.
                if (width > 0 && height > 0) {
                    ScreenshotViewHelper.cacheImageSize(thumbnailUrl, width, height);

                    float scaleValue = ScreenshotViewHelper.fitImageViewToCenter(singleImage, thumbnailUrl, width, height);
                    // A scale of 0 or below leaves the current image matrix unchanged. A positive
                    // scale is applied equally to the x and y axes.
                    if (scaleValue > 0) {
                        Matrix matrix = new Matrix();
                        matrix.setScale(scaleValue, scaleValue);
                        singleImage.setImageMatrix(matrix);
                    }
                }
            }
            return false;
        }
    };
}
