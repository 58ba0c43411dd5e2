package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.widget.RoundedCornerTransform;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.mibelor.ggspace.main.R;

import java.util.List;

/**
 * The pictures of a blog with several, one cell each (the URLs as the blog has them).
 */
public class CircleImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> images;

    public CircleImageGridAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public String getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_circle_grid_image, parent, false);
        }
        Glide.with(context.getApplicationContext())
                .load(getItem(position))
                .transform(new CenterCrop(), new RoundedCornerTransform(context, 4))
                .placeholder(R.drawable.default_icon_v1)
                .error(R.drawable.default_icon_v1)
                .into(imageView);
        return imageView;
    }
}
