/*
 * Displays one zoomable image page with an enter transition from a start view, a drag gesture and
 * an exit transition. The geometry is delegated to a PhotoTransitionHelper created on the first
 * show. showImage waits for layout, derives the screen aspect ratio, decides whether the
 * start-view info is usable, then plays the transition. The transition loads either the thumbnail
 * or the full url into the PhotoView. For each gesture, touchState decides whether the helper or
 * the PhotoView gets the drag. Background alpha and dismissal are forwarded to the ActionCallback
 * set by the owner.
 */
package com.galtenor.kxqp.community.widgets.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.RequestChain;
import com.galtenor.kxqp.community.helper.ScreenshotViewHelper;
import com.galtenor.kxqp.gs.discover.photoview.PhotoView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

/**
 * 图片预览View。
 * <p>
 * 功能：
 * <ul>
 *     <li>缩放，拖动</li>
 *     <li>进入转场所</li>
 *     <li>退出转场</li>
 * </ul>
 */
public class ImagePreview extends FrameLayout implements View.OnClickListener {
    private PhotoView photoView;
    private View backgroundView;
    private View progressBar;
    /**
     * Created once on the first showImage, with that call's size and start view; later calls reuse
     * it.
     */
    private PhotoTransitionHelper gestureHelper;
    private ActionCallback actionCallback;
    private ImgInfo imgInfo;
    /**
     * Width over height of this view once laid out; it stays 1.0 if the height is 0.
     */
    private float screenRatio = 1.0f;
    /**
     * True when the start view's aspect ratio exceeds screenRatio. A missing start view gives a
     * ratio of -1, so the value is false.
     */
    private boolean startRatioWider = true;
    /**
     * Routing state for each gesture: -1 means undecided, 0 means the drag stays with the
     * PhotoView, and 1 means this view intercepted it and onTouchEvent forwards events to
     * gestureHelper.
     */
    private int touchState = -1;

    public ImagePreview(@NonNull Context context) {
        this(context, null);
    }

    public ImagePreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_image_preview, this);
        backgroundView = findViewById(R.id.v_background);
        photoView = findViewById(R.id.v_photo);
        progressBar = findViewById(R.id.v_progress_bar);

        // Taps on both the photo and the surrounding area go to handleTapScale.
        photoView.setOnClickListener(this);
        setOnClickListener(this);
    }

    /**
     * 设置操作回调。
     *
     * @param callback 回调
     */
    public void setActionCallback(ActionCallback callback) {
        this.actionCallback = callback;
    }

    /**
     * 显示图片。
     *
     * @param info 图片信息
     * @param starAnimate 是否启动时使用动画
     * @param adjustScaleType 此次展示是否允许调整ScaleType
     */
    public void showImage(@NonNull ImgInfo info, boolean starAnimate, boolean adjustScaleType) {
        if (info == null) {
            return;
        }
        this.imgInfo = info;
        final float ratio = info.getStartViewRatio();
        final boolean isGif = info.isGif();
        // Posted so getWidth and getHeight return the laid-out size rather than zero.
        post(new Runnable() {
            @Override
            public void run() {
                int width = getWidth();
                int height = getHeight();
                if (height != 0) {
                    // For example, 1080x2340 gives a screen ratio of about 0.46.
                    screenRatio = width * 1.0f / height;
                }

                // On that screen, a start view of ratio 1.0 is wider, so startRatioWider is true
                // and the image is reset to the origin after entering.
                startRatioWider = ratio > screenRatio;
                // 没有启动View，或GIF的启动比例不比屏幕宽时，忽略启动信息
                if (!info.hasStartView() || (isGif && !startRatioWider)) {
                    // Clearing here makes hasStartView false for this ImgInfo from now on.
                    // ImageGalleryPreview.handleBackPress then runs its dismiss task directly
                    // instead of animating.
                    info.clearStartViewInfo();
                }

                if (gestureHelper == null) {
                    // The helper keeps the width, height and start view of this first call. If the
                    // start info was just cleared, getStartViewInfo is null.
                    gestureHelper = new PhotoTransitionHelper(photoView, width, height, info.getStartViewInfo())
                            .setTransitionCallback(new PhotoTransitionHelper.ExitCallback() {
                                @Override
                                public void onExitStart() {
                                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }

                                @Override
                                public void onExitEnd() {
                                    if (actionCallback != null) {
                                        actionCallback.onDismiss();
                                    }
                                }
                            })
                            .setAlphaCallback(new PhotoTransitionHelper.AlphaCallback() {
                                @Override
                                public void onAlphaChanged(int alpha) {
                                    // Helper alpha runs from 0 to 255; for example, 128 becomes
                                    // about 0.5 for both the background and the gallery controls.
                                    float transAlpha = alpha / 255.0f;
                                    backgroundView.setAlpha(transAlpha);
                                    if (actionCallback != null) {
                                        actionCallback.onAlphaChange(transAlpha);
                                    }
                                }
                            });
                }

                boolean hasStartView = info.hasStartView();
                // Only an animated display with a usable start view begins from the start state.
                // Otherwise the image is placed directly and loaded without animation.
                if (starAnimate && hasStartView) {
                    gestureHelper.prepareStartState();
                    playTransition(true, true, adjustScaleType);
                } else {
                    gestureHelper.showAtStart();
                    // With animate false, playTransition always takes its non-animated branch,
                    // whatever hasStartView is.
                    playTransition(false, hasStartView, adjustScaleType);
                }
            }
        });
    }

    /**
     * 播放显示的过度动画。
     *
     * @param animate  是否使用动画
     * @param fromPosition 是否从指定位置动画。
     * @param adjustScaleType 此次展示是否允许调整ScaleType
     */
    private void playTransition(boolean animate, boolean fromPosition, boolean adjustScaleType) {
        // When ActivityUtils reports the context as finished, nothing is loaded or animated.
        if (ActivityUtils.isContextFinished(getContext())) {
            return;
        }

        if (adjustScaleType) {
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        if (animate && fromPosition) {
            // canShowOriginal doubles as the thumbnail flag. While a full-size version is still
            // unloaded the thumbnail is shown; after the gallery's original button is pressed, the
            // full url is used.
            loadImage(imgInfo, imgInfo.canShowOriginal());
            gestureHelper.animateEnter(new PhotoTransitionHelper.EnterCallback() {
                @Override
                public void onEnterStart() {
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onEnterEnd() {
                    // The image enters cropped. If the start view is wider than the screen, it
                    // switches to FIT_CENTER and is reset to the origin once the animation ends.
                    if (startRatioWider) {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        gestureHelper.resetToOrigin();
                    }
                }
            });
        } else {
            // Without animation, a wider start view only needs the reset to the origin before
            // loading.
            if (startRatioWider) {
                gestureHelper.resetToOrigin();
            }
            loadImage(imgInfo, imgInfo.canShowOriginal());
        }
    }

    private void loadImage(ImgInfo info, boolean useThumbnail) {
        if (ActivityUtils.isContextFinished(getContext())) {
            return;
        }
        // An ImgInfo built from a single uri has the same string for both, so either choice loads
        // the same address.
        String url = useThumbnail ? info.getThumbnail() : info.getUrl();
        final boolean isGif = ScreenshotViewHelper.isGifUrl(url);

        RequestChain builder = ImageLoader.with(getContext())
                .load(url);

        // GIF不限制尺寸
        if (useThumbnail && info.hasOriginalSize()) {
            if (!isGif) {
                builder = builder.override(info.getOriginalWidth(), info.getOriginalHeight());
            }
        } else {
            Drawable drawable = photoView.getDrawable();
            // 占位图使用图片当前的图片
            builder = builder.placeholder(drawable)
                    .error(drawable);
        }
        // 原图
        if (!useThumbnail) {
            builder.override(Integer.MIN_VALUE);
        }

        builder.listener(new ImageCallback() {
                    @Override
                    public boolean onResourceReady(Object resource) {
                        // The scale type is chosen from the loaded drawable before the default
                        // handling continues.
                        applyScaleType((Drawable) resource);
                        return super.onResourceReady(resource);
                    }

                    private void applyScaleType(final Drawable drawable) {
                        if (drawable != null) {
                            // An image narrower than the screen ratio counts as long. For example,
                            // 1000x3000 (0.33) on a 0.46 screen is long, so a still image is
                            // cropped to fill the width while a GIF is centred without upscaling.
                            // Wider images are fitted.
                            boolean longImage = drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight() < screenRatio;
                            if (isGif) {
                                // GIF
                                photoView.setScaleType(longImage ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_CENTER);
                            } else {
                                // 图片
                                photoView.setScaleType(longImage ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                            }
                        }
                    }
                });
        builder.into(photoView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent's result is computed first and passed to the helper as its default.
        boolean superResult = super.onInterceptTouchEvent(ev);
        // 判断是否拦截拖动事件
        int action = ev.getAction();
        // The start or end of a gesture resets touchState, so the next drag is decided afresh.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchState = -1;
        }
        // Nothing is intercepted during a transition, while zoomed, while the PhotoView holds the
        // gesture, or while the progress bar shows. In those cases the PhotoView keeps the events.
        if (gestureHelper != null && gestureHelper.isAnimating()) {
            return false;
        }
        if (photoView.getScale() != 1.0f) {
            return false;
        }

        // PhotoView不允许父View拦截时，交由PhotoView处理
        if (!photoView.getAttacher().allowParentIntercept()) {
            // touchState 0 keeps the rest of this gesture from being forwarded to the helper in
            // onTouchEvent.
            touchState = 0;
            return false;
        }

        if (progressBar.getVisibility() == View.VISIBLE) {
            return false;
        }

        boolean isIntercept = superResult;
        if (gestureHelper != null) {
            isIntercept = gestureHelper.shouldIntercept(superResult, ev);
        }
        // Only the first move of an undecided gesture fixes the routing; later moves keep that
        // choice until up or cancel.
        if (touchState == -1 && action == MotionEvent.ACTION_MOVE) {
            touchState = isIntercept ? 1 : 0;
        }
        return isIntercept;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events reach the helper only when this view took the drag.
        if (touchState == 1) {
            if (gestureHelper != null) {
                gestureHelper.onTouchEvent(event);
            }
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchState = -1;
        }
        // super still processes the event, so a tap on this view can reach onClick.
        return super.onTouchEvent(event);
    }

    /**
     * 点击事件。
     * <p>单击会根据状态响应： 当前是缩放状态，即进行缩放动画，恢复原始比例。 否则进行退出动画。</p>
     * @param v 点击的View
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == photoView || v == this) {
            handleTapScale();
        }
    }

    private void handleTapScale() {
        // Taps during a transition are ignored.
        if (gestureHelper != null && gestureHelper.isAnimating()) {
            return;
        }

        // A tap while zoomed animates back to scale 1. A tap at scale 1 jumps the helper to its
        // start state and dismisses the page.
        if (photoView.getScale() != 1.0f) {
            photoView.setScale(1.0f, true);
        } else {
            if (gestureHelper != null) {
                gestureHelper.showAtStart();
                gestureHelper.dismiss();
            }
        }
    }

    /**
     * 手动触发缩小退出时的动画。
     */
    public void animateExit() {
        if (gestureHelper != null) {
            gestureHelper.showAtStart();
            gestureHelper.dismiss();
        }
    }

    /**
     * Implemented by ImageGalleryPreview: onAlphaChange fades its controls and onDismiss runs its
     * dismiss task.
     */
    interface ActionCallback {
        void onAlphaChange(float alpha);

        void onDismiss();
    }
}
