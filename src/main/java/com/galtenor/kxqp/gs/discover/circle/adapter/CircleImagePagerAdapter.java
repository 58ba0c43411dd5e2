package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.gs.discover.photoview.PhotoView;
import com.mibelor.ggspace.main.R;

import java.util.List;

/**
 * One zoomable page per image URL of a post; tapping a page tells the click callback.
 */
public class CircleImagePagerAdapter extends PagerAdapter {

    public interface ClickCallback {
        void onItemClick();
    }

    private final Context context;
    private final List<String> imageList;
    private ClickCallback clickCallback;

    public CircleImagePagerAdapter(Context context, List<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public int getCount() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onItemClick();
                }
            }
        });
        Glide.with(context)
                .load(imageList.get(position))
                .placeholder(R.drawable.default_icon_v1)
                .error(R.drawable.default_icon_v1)
                .into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
