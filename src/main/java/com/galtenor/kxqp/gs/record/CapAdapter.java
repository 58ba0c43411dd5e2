/*
 * Shows each MediaResource in a grid cell as the image at its local path, center-cropped, with a
 * default icon until it loads. The base adapter supplies the items and view holders, and this
 * class only names the item_cap layout and fills its iv_pic view.
 */
package com.galtenor.kxqp.gs.record;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.discover.model.MediaResource;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class CapAdapter extends BaseRecyclerAdapter<MediaResource> {

    public CapAdapter(Context context, List<MediaResource> data) {
        super(context, data);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        MediaResource resource = getItem(position);
        ImageView imageView = (ImageView) holder.findView(ResourceUtil2.getId(context, "iv_pic"));
        // Clears any tag left on the reused view before the image loader binds to it.
        imageView.setTag(null);
        ImageLoader.with(context)
                .load(resource.getLocalPath())
                .centerCrop()
                .placeholder(R.drawable.default_icon)
                .into(imageView);
    }

    @Override protected int getLayoutType(int viewType, ViewGroup parent) {
        return ResourceUtil2.getLayoutId(context, "item_cap");
    }
}
