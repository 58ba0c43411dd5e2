/*
 * Shows a full-screen, swipeable gallery of ImgInfo entries on a ViewPager, with a page indicator,
 * a save button and a button that loads the full-size image. showImages copies the list into
 * imageList and refreshes the adapter. The adapter builds a new ImagePreview for each page and
 * tags it "IGP_" plus its position. The save, original and back-press paths use that tag to find
 * the current page's view again. Each preview reports drag alpha and dismissal back here, and
 * dismissal runs the Runnable stored by setDismissTask. Control margins are adjusted once, after
 * the view is attached.
 */
package com.galtenor.kxqp.community.widgets.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.GalleryImageSaver;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageGalleryPreview extends FrameLayout {
    private ViewPager viewPager;
    private TextView indicatorView;
    private View saveButton;
    private View originalButton;
    /**
     * A copy of the list given to showImages, not the caller's list itself. It is null until the
     * first non-empty call, and the adapter, indicator and buttons read it by position through
     * getImageInfo.
     */
    private List<ImgInfo> imageList;
    /**
     * Run when a page reports dismissal, or on back press for a page without a usable start view.
     * It may stay null, in which case those paths do nothing.
     */
    private Runnable dismissTask;

    public ImageGalleryPreview(@NonNull Context context) {
        this(context, null);
    }

    public ImageGalleryPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageGalleryPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_image_gallery_preview, this);
        viewPager = findViewById(R.id.vp_img);
        indicatorView = findViewById(R.id.tv_indicator);
        originalButton = findViewById(R.id.v_original);
        saveButton = findViewById(R.id.v_save_img);
        // Deferred with post so layoutControls runs after the view is attached, when the window's
        // visible display frame can be measured.
        saveButton.post(new Runnable() {
            @Override
            public void run() {
                layoutControls();
            }
        });

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // There are zero pages until showImages supplies a list.
                return imageList == null ? 0 : imageList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new ImagePreview is created for every page. The tag set below is how other
                // code finds the view for a position; for example, page 2 is tagged "IGP_2".
                ImagePreview imagePreview = getImageViewFromCacheContainer();
                // -1 for both width and height is MATCH_PARENT, so each page fills the pager.
                container.addView(imagePreview, -1, -1);
                imagePreview.setTag("IGP_" + position);
                ImgInfo imgInfo = getImageInfo(position);
                if (imgInfo != null) {
                    // The first display of a page animates from its start view and allows the
                    // scale type to be adjusted.
                    imagePreview.showImage(imgInfo, true, true);
                }
                return imagePreview;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged in showImages destroy and
                // re-create every page, so a new list never keeps old previews.
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator only changes when there is more than one image; a single image
                // keeps the empty text set by showImages.
                if (imageList != null && imageList.size() > 1) {
                    indicatorView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, imageList.size()));
                }

                ImgInfo imgInfo = getImageInfo(position);
                // The button is shown only while the selected ImgInfo still has an unloaded
                // full-size version.
                originalButton.setVisibility(imgInfo != null && imgInfo.canShowOriginal() ? View.VISIBLE : View.GONE);
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if(ClickGuard.isFastClick(view)) {
                    return;
                }
                // Saving needs an Activity; if the context cannot be resolved to one, the tap does
                // nothing.
                Activity context = ActivityUtils.toActivity(getContext());
                if (context == null) {
                    return;
                }
                ImgInfo imgInfo = getImageInfo(viewPager.getCurrentItem());
                if (imgInfo != null) {
                    GalleryImageSaver.saveImage(context, imgInfo.getUrl());
                }
            }
        });
        originalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (ClickGuard.isFastClick(v)) {
                    return;
                }
                int position = viewPager.getCurrentItem();
                ImgInfo imgInfo = getImageInfo(position);
                // Marking the item as shown makes canShowOriginal false from now on, so the button
                // stays hidden when this page is selected again.
                if (imgInfo != null && !imgInfo.isShownOriginal()) {
                    imgInfo.setShownOriginal(true);
                    ImagePreview preview = viewPager.findViewWithTag("IGP_" + position);
                    if (preview != null) {
                        // With false, false the page reloads without the enter animation or a
                        // scale-type reset. ImagePreview then calls loadImage with
                        // canShowOriginal, which is now false, so the full url is loaded instead
                        // of the thumbnail.
                        preview.showImage(imgInfo, false, false);
                    }
                }
                // The button is hidden even when no page view was found for the tag.
                originalButton.setVisibility(View.GONE);
            }
        });

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 创建图片预览View。
     *
     * @return 图片预览View
     */
    private ImagePreview getImageViewFromCacheContainer() {
        ImagePreview preview = new ImagePreview(getContext());
        preview.setActionCallback(new ImagePreview.ActionCallback() {
            @Override
            public void onAlphaChange(float alpha) {
                // Alpha changes from any page other than the selected one are ignored. For
                // example, tag "IGP_3" only fades the controls while the current item is 3.
                Object tag = preview.getTag();
                if (tag == null) {
                    return;
                }
                if (TextUtils.equals("IGP_" + viewPager.getCurrentItem(), tag.toString())) {
                    saveButton.setAlpha(alpha);
                    indicatorView.setAlpha(alpha);
                    originalButton.setAlpha(alpha);
                }
            }

            @Override
            public void onDismiss() {
                if (dismissTask != null) {
                    dismissTask.run();
                }
            }
        });
        return preview;
    }

    /**
     * 设置退出执行的任务。
     *
     * @param task 任务
     */
    public void setDismissTask(Runnable task) {
        dismissTask = task;
    }

    /**
     * 显示一组图片。
     *
     * @param list  图片信息列表
     * @param index 选中的图片位置
     */
    public void showImages(List<ImgInfo> list, int index) {
        // A null or empty list leaves the current gallery unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }

        if (imageList == null) {
            imageList = new ArrayList<>(list);
        } else {
            imageList.clear();
            imageList.addAll(list);
        }

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // Because getItemPosition returns POSITION_NONE, this re-creates all pages for the new
            // list.
            adapter.notifyDataSetChanged();
        }
        // ViewPager reports no selection when index equals the current item, as on a first show at
        // index 0. For that reason the indicator and original button are set directly below. index
        // must lie within list, because list.get(index) below relies on it.
        viewPager.setCurrentItem(index);
        if (list.size() > 1) {
            // For example, index 2 of 5 images shows "3/5".
            indicatorView.setText(String.format(Locale.getDefault(), "%d/%d", index + 1, list.size()));
        } else {
            indicatorView.setText("");
        }

        boolean canShowOriginal = false;
        if (!list.isEmpty()) {
            ImgInfo imgInfo = list.get(index);
            if (imgInfo != null) {
                canShowOriginal = imgInfo.canShowOriginal();
            }
        }
        originalButton.setVisibility(canShowOriginal ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理返回键。
     *
     * @return true表示消耗返回键。 false表示没有执行结果
     */
    public boolean handleBackPress() {
        // Returning false lets the activity fall back to its default back behaviour.
        if (imageList == null || imageList.isEmpty()) {
            return false;
        }
        int currentItem = viewPager.getCurrentItem();
        ImgInfo info = getImageInfo(currentItem);
        if (info == null) {
            return false;
        }
        // With a usable start view, the current page plays its exit animation through animateExit.
        // Otherwise the dismiss task runs at once.
        if (info.hasStartView()) {
            ImagePreview preview = viewPager.findViewWithTag("IGP_" + currentItem);
            if (preview != null) {
                preview.animateExit();
                return true;
            }
        } else {
            if (dismissTask != null) {
                dismissTask.run();
                return true;
            }
        }
        // This is also reached when the page view is not found or no dismiss task is set, which
        // leaves back handling to the caller.
        return false;
    }

    /**
     * Returns null for an empty gallery or an out-of-range position, so the pager callbacks and
     * buttons never index past the list.
     */
    private ImgInfo getImageInfo(int position) {
        if (imageList == null || imageList.isEmpty()) {
            return null;
        }
        if (position < 0 || position >= imageList.size()) {
            return null;
        }
        return imageList.get(position);
    }

    private void layoutControls() {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // The navigation bar height becomes the save button's bottom margin. When it is zero or
        // less, the margin from the layout is kept.
        int realBottomHeight = DisplayUtils.getNavigationBarHeight(getContext(), rect.bottom);

        FrameLayout.LayoutParams saveButtonParams = (LayoutParams) saveButton.getLayoutParams();
        realBottomHeight = realBottomHeight > 0 ? realBottomHeight : saveButtonParams.bottomMargin;
        saveButtonParams.setMargins(saveButtonParams.getMarginStart(), saveButtonParams.topMargin, saveButtonParams.getMarginEnd(), realBottomHeight);
        saveButton.setLayoutParams(saveButtonParams);
        // The save button and indicator are made visible only after their margins are set.
        saveButton.setVisibility(VISIBLE);

        FrameLayout.LayoutParams layoutParams = (LayoutParams) originalButton.getLayoutParams();
        // The original button sits 9dp higher than the save button's bottom margin. For example, a
        // 48px bar with 9dp equal to 27px gives a 75px margin.
        layoutParams.setMargins(layoutParams.getMarginStart(), saveButtonParams.topMargin, saveButtonParams.getMarginEnd(), realBottomHeight + DisplayUtils.dpToPx(9.0F));
        originalButton.setLayoutParams(layoutParams);

        indicatorView.setVisibility(VISIBLE);
    }
}
