/*
 * Shows one app screenshot in a list row and sizes it by orientation. Images wider than tall take
 * the full screen width with square corners and no row padding. All others are scaled to the row's
 * current height, with small rounded corners and side padding. bindData sizes the view from the
 * item's declared dimensions, then starts a load whose callback sizes it again from the decoded
 * drawable, and keeps the request handle so onRecycled can clear it.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.zm.floating.core.ScreenUtils;

import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.Trackable;

import com.galtenor.kxqp.community.widgets.photo.ImagePreviewHelper;

/**
 * 横图：宽度设置为屏幕宽度，无圆角
 * 竖图：按 item 高度等比计算宽度，带圆角
 */
public class AppImageViewHolder extends BaseMultiViewHolder implements View.OnClickListener, Trackable {

    /**
     * Corner radius in pixels, used both for the rounded shape of portrait images and as the row's
     * left and right padding.
     */
    public final int cornerRadius = DensityUtil.dp2px(2.0F);

    public final ShapeableImageView imageView;

    /**
     * Replaced on each bind with an AppScreenshot item; while null, clicks are ignored and
     * tracking is interrupted.
     */
    public AppScreenshot screenshot;

    /**
     * Both shapes are built on first use in adjustLayout and reused on later binds.
     */
    @Nullable
    public ShapeAppearanceModel roundedShape;

    @Nullable
    public ShapeAppearanceModel rectShape;


    @SuppressLint("ClickableViewAccessibility")
    public AppImageViewHolder(@NonNull View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.iv_app);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, AdapterItem item) {
        // Items of any other type leave the previous screenshot, layout and request in place.
        if (!(item instanceof AppScreenshot)) return;
        screenshot = (AppScreenshot) item;

        // First sizing uses the dimensions carried by the item, so the row has a width before the
        // image arrives.
        adjustLayout(imageView, screenshot.width, screenshot.height);

        imageRequest = ImageLoader.with(itemView.getContext())
                .load(screenshot.url)
                .override(Integer.MIN_VALUE)
                .placeholder(R.drawable.ic_ranking_temp)
                .listener(new ImageCallback<Drawable>() {
                    @Override
                    public boolean onResourceReady(@Nullable Drawable resource) {
                        if (resource != null) {
                            // Sizes again from the drawable's intrinsic size, which can differ
                            // from the item's declared width and height.
                            adjustLayout(getImageView(AppImageViewHolder.this), resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    public static ShapeableImageView getImageView(AppImageViewHolder holder) {
        return holder.imageView;
    }

    public static void applyImageSize(AppImageViewHolder holder, View view, int width, int height) {
        holder.adjustLayout(view, width, height);
    }

    /**
     * Writes only the width of the given view's layout params, but always applies shape and
     * padding to imageView and itemView. A zero width or height returns early, which also keeps
     * the ratio below from dividing by zero.
     */
    public final void adjustLayout(View view, int width, int height) {
        if (width == 0 || height == 0) return;

        Context context = view.getContext();
        int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Zero before the row is first laid out; the portrait width then stays WRAP_CONTENT.
        int maxHeight = itemView.getHeight();

        // 横图
        if (width > height) {
            layoutWidth = ScreenUtils.getScreenWidth(context);
            if (rectShape == null) rectShape = ShapeAppearanceModel.builder().build();
            imageView.setShapeAppearanceModel(rectShape);
            // Bounds adjustment is off so the view keeps the screen width instead of shrinking to
            // the image's aspect.
            imageView.setAdjustViewBounds(false);
            itemView.setPadding(0, 0, 0, 0);
        } else {
            // Example: row height 300 and a 600x900 image give a ratio of 900/300 = 3 and a width
            // of 600/3 = 200 px. A square image also takes this branch.
            if (maxHeight > 0) {
                // 按 item 高度等比计算宽度
                float displayRatio = height / (maxHeight * 1.0f);
                layoutWidth = (int) (width / displayRatio);
            }

            if (roundedShape == null) roundedShape = ShapeAppearanceModel.builder().setAllCornerSizes(cornerRadius).build();
            imageView.setShapeAppearanceModel(roundedShape);
            imageView.setAdjustViewBounds(true);
            itemView.setPadding(cornerRadius, 0, cornerRadius, 0);
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // A view without layout params keeps its size.
            lp.width = layoutWidth;
        }
    }

    /**
     * Handle of the latest load, replaced on each bind.
     */
    @Nullable
    public Cancellable imageRequest;

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (screenshot == null || ClickGuard.isRepeatClick(v)) return;

        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;

        // The adapter position is used as an index into allImages. When it is past the end, or the
        // image there has a different url, the index moves back by one. For example, position 3
        // with a non-matching url at index 3 opens index 2.
        if (position >= screenshot.allImages.size() || !TextUtils.equals(screenshot.allImages.get(position).url, screenshot.url)) {
            position--;
        }
        ImagePreviewHelper.showScreenshots(v.getContext(), imageView, screenshot.allImages, position);
    }

    /**
     * Nulls the handle after clearing, so a second call does nothing.
     */
    public void onRecycled() {
        if (imageRequest != null) {
            imageRequest.clear();
            imageRequest = null;
        }
    }

    @Override
    public void trackParams(@NonNull TrackParams params) {
        if (screenshot == null) params.interrupt();
    }
}
