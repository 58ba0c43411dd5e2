/*
 * Binds MediaResource items into "item_record" rows, showing a rounded thumbnail loaded from the
 * resource's thumb URL and its formatted duration.
 */
package com.galtenor.kxqp.gs.record;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.discover.model.MediaResource;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class RecordAdapter extends BaseRecyclerAdapter<MediaResource> {
    public RecordAdapter(Context context, List<MediaResource> list) {
        super(context, list);
    }

    @Override
    protected void bindItem(final ViewHolder holder, int position) {
        MediaResource resource = getItem(position);
        // Views are found by resource name through ResourceUtil2 on every bind rather than cached
        // in the holder.
        ImageView ivThumb = (ImageView) holder.findView(ResourceUtil2.getId(context, "iv_thumb"));
        TextView tvDuration = (TextView) holder.findView(ResourceUtil2.getId(context, "tv_duration"));
        tvDuration.setText(TimeUtil.formatDuration(resource.getDuration()));
        String thumbUrl = resource.getThumbUrl();
        // A failed or missing thumbnail shows default_icon, and corners are rounded with radius 8.
        ImageLoader.with(context).load(thumbUrl).roundedCorners(8).error(R.drawable.default_icon).into(ivThumb);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return ResourceUtil2.getLayoutId(context, "item_record");
    }
}
