/*
 * A toolbar for a collapsing app-detail header that fades in its background, icon and title and
 * enlarges its back and share buttons as the enclosing AppBarLayout scrolls. On attach it finds
 * the view with id appbar in the root view and registers one offset listener, removing it again on
 * detach. Each scroll offset is divided by a lazily cached maximum: the bottom of the download
 * view, or of the app header when the download view is absent or gone, measured up to the
 * CollapsingToolbarLayout, minus that layout's minimum height. The result is clamped to 0..1; at
 * exactly 1 a title-bar download view fades in if the download view was visible, and below 1 it is
 * hidden. setNeedAnim(false) fixes the fully collapsed look.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * APP详情页的Toolbar
 * 处理背景的渐变
 */
public class AppDetailToolbar extends ConstraintLayout implements View.OnClickListener {

    private BackgroundImageView backView;
    private BackgroundImageView shareView;
    private View titleDownloadView;
    private ImageView iconView;
    private TextView titleView;
    private View backgroundView;
    /**
     * Cached pixel offsets, where 0 means not yet computed; a value that really computes to 0 is
     * recomputed on every call.
     */
    private int startOffset;
    private int maxOffset;

    /**
     * Set by setDownloadVisibility and overwritten by getMaxOffset from the actual download view;
     * read when the fraction reaches 1.
     */
    private boolean downloadVisible;
    /**
     * When false, scroll offsets no longer change alpha or scale, though the title-bar download
     * view is still shown and hidden.
     */
    private boolean needAnim = true;

    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;

        // Forces full opacity and scale and clears maxOffset so the next scroll recomputes it; the
        // child views must already be found by onFinishInflate, since applyFraction writes to
        // them.
        if (!needAnim) {
            applyFraction(1);
            maxOffset = 0;
        }
    }

    /**
     * Nothing is inflated here; the child views come from this layout's XML content and are looked
     * up in onFinishInflate.
     */
    public AppDetailToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShareVisible(boolean visible) {
        shareView.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface OnToolbarClickListener {
        void onBackClick();

        void onShareClick();
    }

    private OnToolbarClickListener clickListener;

    /**
     * Overloads View.setOnClickListener with a different parameter type; this listener receives
     * only back and share taps.
     */
    public void setOnClickListener(@Nullable OnToolbarClickListener listener) {
        this.clickListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The default icon shows while the image loads.
     */
    public void setIcon(String iconUrl) {
        ImageLoader.with(getContext())
                .load(iconUrl)
                .placeholder(R.drawable.default_icon)
                .into(iconView);
    }

    public AppDetailToolbar(Context context) {
        this(context, null);
    }

    public AppDetailToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private AppBarLayout.OnOffsetChangedListener offsetListener;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The appbar is searched for by id across the whole window hierarchy, not only among
        // ancestors; the listener is added only if that view is an AppBarLayout.
        View parent = getRootView().findViewById(R.id.appbar);
        if (parent instanceof AppBarLayout) {
            // Created once and reused, so onDetachedFromWindow removes the same instance that was
            // added here.
            if (offsetListener == null) {
                offsetListener = new ToolbarOffsetListener();
            }
            ((AppBarLayout) parent).addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener instance added on attach before the detach reaches the superclass.
        View parent = getRootView().findViewById(R.id.appbar);
        if (offsetListener != null && parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(offsetListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.backView = findViewById(R.id.iv_back);
        this.shareView = findViewById(R.id.iv_share);
        this.titleDownloadView = findViewById(R.id.title_download);
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        backgroundView = findViewById(R.id.v_background);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
    }

    /**
     * 计算View的底部到CollapsingToolbarLayout顶部的距离
     */
    private int calculateViewBottom(View view) {
        // Adds the view's bottom to the top of each ancestor up to, but not including, the
        // CollapsingToolbarLayout, giving the bottom in that layout's coordinates. For example, a
        // bottom of 200 inside a container whose top is 50 gives 250; a null view gives 0.
        int offset = 0;
        if (view != null) {
            offset = view.getBottom();
            Log.e("AppDetailToolbar", "calculateViewBottom: " + view);
            ViewParent parent = view.getParent();
            while (parent instanceof View) {
                if (parent instanceof CollapsingToolbarLayout) {
                    break;
                }
                Log.e("AppDetailToolbar", "calculateViewBottom: " + parent);
                View parentView = (View) parent;
                offset += parentView.getTop();
                parent = parentView.getParent();
            }
        }
        return offset;
    }

    public void setDownloadVisibility(boolean visible) {
        // An unchanged value does nothing; a change clears maxOffset so the next scroll picks its
        // target view again.
        if (downloadVisible == visible) {
            return;
        }
        this.downloadVisible = visible;
        maxOffset = 0;
    }

    private int getStartOffset() {
        // Computed only while the cache is 0 and the parent is a CollapsingToolbarLayout, as the
        // bottom of the app header in that layout.
        if (startOffset == 0) {
            ViewParent parent = getParent();
            if (parent instanceof CollapsingToolbarLayout) {
                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) parent;
                View infoView = collapsingToolbarLayout.findViewById(R.id.app_header);
                startOffset = calculateViewBottom(infoView);
            }
        }
        return startOffset;
    }

    private int getMaxOffset() {
        if (maxOffset == 0) {
            ViewParent parent = getParent();
            if (parent instanceof CollapsingToolbarLayout) {
                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) parent;
                View downloadView = collapsingToolbarLayout.findViewById(R.id.mid_download);
                View targetView = null;
                // A missing or GONE download view makes the app header the target and clears
                // downloadVisible; otherwise the download view is the target and downloadVisible
                // is set.
                if (downloadView == null || downloadView.getVisibility() == GONE) {
                    targetView = collapsingToolbarLayout.findViewById(R.id.app_header);
                    downloadVisible = false;
                } else {
                    targetView = downloadView;
                    downloadVisible = true;
                }
                // For example, a download view bottom of 600 with a minimum height of 150 gives a
                // maxOffset of 450.
                maxOffset = calculateViewBottom(targetView) - ViewCompat.getMinimumHeight(collapsingToolbarLayout);
            }
        }
        return maxOffset;
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker before the listener check.
        Tracker.onClick(v);
        if (clickListener == null) {
            return;
        }
        if (v == backView) {
            clickListener.onBackClick();
        } else if (v == shareView) {
            clickListener.onShareClick();
        }
    }

    /**
     * Loaded on the first full collapse and reused afterwards.
     */
    private Animation fadeAnimation;

    private class ToolbarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            Log.e("AppDetailToolbar", "onOffsetChanged: " + offset);
            float max = getMaxOffset();
            Log.e("AppDetailToolbar", "onOffsetChanged: " + max);
            // AppBarLayout reports offsets as zero or negative, hence the abs. With max 450, an
            // offset of -225 gives 0.5 and -600 gives 1.33, which is clamped to 1.
            float fraction = MathUtils.clamp(Math.abs(offset) / max, 0, 1);
            if (needAnim) {
                applyFraction(fraction);
            }
            // Exactly 1 only once the scroll reaches or passes the maximum offset, since the clamp
            // caps it there.
            if (fraction == 1) {
                if (downloadVisible && titleDownloadView.getVisibility() != VISIBLE) {
                    titleDownloadView.setVisibility(VISIBLE);
                    // The first time, the fade is created and attached; later times it is
                    // reattached and restarted, so each reappearance fades in over 300 ms.
                    if (fadeAnimation == null) {
                        fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                        fadeAnimation.setDuration(300);
                        titleDownloadView.setAnimation(fadeAnimation);
                    } else {
                        titleDownloadView.setAnimation(fadeAnimation);
                        fadeAnimation.start();
                    }
                }
            } else {
                if (titleDownloadView.getVisibility() != GONE) {
                    titleDownloadView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Fraction 0 makes the background, icon and title transparent and 1 makes them opaque; the
     * back and share buttons scale linearly from 1 to 1.2, e.g. 0.5 gives 1.1.
     */
    private void applyFraction(float fraction) {
        backgroundView.setAlpha(fraction);
        iconView.setAlpha(fraction);
        titleView.setAlpha(fraction);
        backView.setFraction(fraction);
        shareView.setFraction(fraction);
        float scale = (float) (1 + 0.2 * fraction);
        backView.setScaleX(scale);
        backView.setScaleY(scale);
        shareView.setScaleX(scale);
        shareView.setScaleY(scale);
    }
}
