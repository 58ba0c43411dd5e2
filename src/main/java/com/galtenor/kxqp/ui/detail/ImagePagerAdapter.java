/*
 * Builds one full-screen page per image URL for a ViewPager inside a preview dialog.
 * instantiateItem inflates a page and sizes its ImageView from the matching ImageItem's width and
 * height when that pair is usable. Otherwise it waits for the loaded drawable and fits that to the
 * screen. It then starts the image load and adds the page to the container. The page view itself
 * is the key object the pager hands back to isViewFromObject and destroyItem. A tap on the image
 * or on its wrapper dismisses the dialog, and long presses are swallowed.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * appdetail页的图片浏览页
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * The page count comes from this array. items may be null or shorter than it, and only
     * supplies optional sizes for each position.
     */
    private String[] imageUrls;
    private Context context;
    private List<ImageItem> items;
    private ImagePreviewDialog dialog;
    /**
     * The display size is read once in the constructor and is the bound for every sizing
     * calculation below.
     */
    private int screenWidth;
    private int screenHeight;

    public ImagePagerAdapter(Context context, ImagePreviewDialog dialog, String[] imageUrls, List<ImageItem> items) {
        this.imageUrls = imageUrls;
        this.context = context;
        this.dialog = dialog;
        this.items = items;

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page view itself, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinearLayout view = (LinearLayout) ResourceUtil2.getLayout(context, "layout_image_view_item");
        LinearLayout llgp = view.findViewById(ResourceUtil2.getId(context, "ll_gp"));
        llgp.setGravity(Gravity.CENTER);
        ImageView imageView = view.findViewById(ResourceUtil2.getId(context, "image_item"));
        // True when this position has no positive width and height, for example when items is
        // null, the position is past its end, the entry is null or a dimension is 0. The load
        // callback below captures this flag to choose drawable-based fitting.
        boolean sizeUnknown = items == null || items.size()<=position || items.get(position) == null || items.get(position).getHeight() <= 0 || items.get(position).getWidth()<=0;

        if(!sizeUnknown) {
            setImageSizeByRatio(imageView, items.get(position).getWidth(), items.get(position).getHeight());
        }
        // setImageSizeByRatio changes the existing layout params in place without calling
        // setLayoutParams, so this asks for a new layout pass that uses them.
        imageView.requestLayout();

        //点击事件
        llgp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (dialog != null) {
                    dialog.dismiss();;
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                LogUtil2.debug("zch","image onclick");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        //消费长按事件
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so it goes no further for the
                // image.
                return true;
            }
        });
        if (context != null) {
            ImageLoader.with(context).load(imageUrls[position]).listener(new ImageCallback() {
                @Override
                public boolean onResourceReady(Object resource) {
                    return this.applyDrawable((Drawable) resource);
                }

                public boolean applyDrawable(Drawable drawable) {
                    //拿不到图片宽高比时适配屏幕
                    if (sizeUnknown && drawable != null) {
                        fitDrawable(imageView, drawable);
                    }
                    return false;
                }
            }).into(imageView);
        }
        // The pager expects the page to be attached here, and destroyItem removes this same view.
        container.addView(view);
        return view;
    }

    /**
     * Sizes the view from the known width/height ratio. Example: a 540x960 image on a 1080x2340
     * screen gives height 960/540*1080 = 1920 and width 1080; a 1920x1080 image on the same
     * screen gives width 1.78*2340 = 4160, capped to the screen width 1080, and height 607.
     */
    private void setImageSizeByRatio(ImageView imageView, int width, int height) {
        // Square images also take this branch. Width is derived from the capped height: a 500x2000
        // image on a 1080x2340 screen gets height 4320, capped to 2340, and width 2340*500/2000 =
        // 585.
        if(width <= height) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            float bitmap_height = height/(width*1.0f)*screenWidth;
            bitmap_height = (bitmap_height>screenHeight?screenHeight:bitmap_height);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = (int) bitmap_height;
            layoutParams.width = (int) (bitmap_height*width/height);
            LogUtil2.debug("ImagePagerAdapter","bitmap_height = "+bitmap_height+"widthPixels = "+screenWidth);

        }else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            float bitmap_width = width/(height*1.0f)*screenHeight;
            bitmap_width = (bitmap_width>screenWidth?screenWidth:bitmap_width);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = (int) (bitmap_width*height/width);
            layoutParams.width = (int) bitmap_width;
            LogUtil2.debug("ImagePagerAdapter","bitmap_width = "+bitmap_width+"heightPixels = "+screenHeight);
        }
    }

    /**
     * 如果图片大于屏幕设置图片边界为屏幕显示边界
     */
    private void fitDrawable(ImageView imageView, Drawable drawable) {
        if(drawable == null) {
            return;
        }
        float dwidth = drawable.getIntrinsicWidth();
        float dheight = drawable.getIntrinsicHeight();
        if(dwidth != 0 && dheight !=0 ) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The larger overflow ratio decides the shrink, so both sides fit and the aspect ratio
            // is kept. A 2160x1000 drawable on a 1080x2340 screen gives scale max(2.0, 0.43) = 2,
            // so it becomes 1080x500. Drawables already within the screen keep their intrinsic
            // size.
            float scale = Math.max(dwidth/screenWidth, dheight/screenHeight);
            if(scale > 1) {
                dwidth = dwidth/scale;
                dheight = dheight/scale;
            }
            layoutParams.width = (int)dwidth;
            layoutParams.height = (int)dheight;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
