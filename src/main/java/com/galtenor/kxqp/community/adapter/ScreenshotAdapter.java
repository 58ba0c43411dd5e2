/*
 * Shows app screenshots as images sized by their orientation, and opens a full preview at the
 * tapped index. setScreenshots copies the screenshot entries and keeps the preview image list and
 * tags as given; holders read the first when binding and the other two when clicked. Each image is
 * sized twice: first from the width and height in the data, then again from the loaded drawable's
 * own size.
 */
package com.galtenor.kxqp.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.ui.detail.ImageItem;
import com.galtenor.kxqp.ui.detail.ImagePreviewDialog;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotAdapter extends RecyclerView.Adapter {
    private final List<AppScreenshot> screenshots = new ArrayList<>();

    /**
     * Handed to the preview dialog as given; may be null.
     */
    private List<ImageItem> previewImages;

    private String[] tags;

    /**
     * Shared by all holders, so the 500ms click throttle applies across the whole list, not per
     * row.
     */
    private long lastClickTime = 0L;

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createScreenshotViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindScreenshotViewHolder((ScreenshotViewHolder) holder, position);
    }

    public ScreenshotViewHolder createScreenshotViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_screenshot, parent, false);
        return new ScreenshotViewHolder(view);
    }

    public void bindScreenshotViewHolder(@NonNull ScreenshotViewHolder holder, int position) {
        holder.bind(position);
    }

    class ScreenshotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;

        public ScreenshotViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root must itself be an ImageView for this cast.
            imageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            Context context = itemView.getContext();
            AppScreenshot screenshot = screenshots.get(position);

            // Sizing from the data first sets the row's size before the image has loaded.
            resizeView(imageView, screenshot.width, screenshot.height);

            ImageLoader.with(context)
                    .load(screenshot.url)
                    .roundedCorners(6)
                    .placeholder(R.drawable.ic_image_loading)
                    .listener(new ImageCallback() {
                        @Override
                        public boolean onResourceReady(@Nullable Object obj) {
                            return applyDrawableSize((Drawable) obj);
                        }

                        public boolean applyDrawableSize(@Nullable Drawable resource) {
                            if (resource != null) {
                                // Re-sizes to the decoded image's intrinsic size, replacing the
                                // size taken from the data.
                                resizeView(imageView, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                            }
                            return false;
                        }
                    }).into(imageView);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (isClickTooFrequent()) {
                return;
            }

            int position = getAdapterPosition();
            if (position == -1) {
                Log.e("ScreenshotAdapter", "position == -1");
                return;
            }

            // The view's context must be an Activity for this cast.
            ImagePreviewDialog dialog = new ImagePreviewDialog((Activity) v.getContext(), null, null);
            dialog.setStartIndex(position);
            dialog.setImages(previewImages);
            dialog.setImageUrls(tags);
            dialog.show();
        }

        private boolean isClickTooFrequent() {
            long currentTime = System.currentTimeMillis();
            long duration = currentTime - lastClickTime;
            // Taps within 500ms of the last accepted one are dropped without moving lastClickTime,
            // so the window counts from the last accepted tap.
            if (duration < 500) {
                return true;
            }
            lastClickTime = currentTime;
            return false;
        }
    }

    public void setScreenshots(@Nullable List<AppScreenshot> data, @Nullable List<ImageItem> images, @Nullable String[] tags) {
        screenshots.clear();
        if (data != null && !data.isEmpty()) {
            screenshots.addAll(data);
        }

        this.previewImages = images;
        this.tags = tags;

        notifyDataSetChanged();
    }

    private void resizeView(View view, int resourceWidth, int resourceHeight) {
        int targetWidth, targetHeight;
        Context context = view.getContext();

        // Portrait applies only when height exceeds width; a square image takes the landscape
        // branch, with 150dp height and an equal width.
        if (resourceHeight > resourceWidth) {
            // 竖图宽度固定为100dp
            float heightScale = (resourceHeight) / ((resourceWidth) * 1.0f / (DensityUtil.dpToPx(context, 100) * 1.0f));
            targetHeight = (int) heightScale;
            targetWidth = DensityUtil.dpToPx(context, 100);
        } else {
            // 横图高度固定为150dp
            float widthScale = (resourceWidth) / ((resourceHeight) * 1.0f / (DensityUtil.dpToPx(context, 150) * 1.0f));
            targetWidth = (int) widthScale;
            targetHeight = DensityUtil.dpToPx(context, 150);
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A view without layout params gets new RecyclerView ones; otherwise the existing params
        // are changed in place.
        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(targetWidth, targetHeight);
            view.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
        }
    }
}
