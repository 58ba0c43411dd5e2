/*
 * Shows app items in a horizontal list using one of two layouts, chosen by each item's view type,
 * which is itself a layout resource id. Collection items show a name and a center-cropped icon.
 * Tapping one opens a list detail screen with the item's choice id and data version. Plain app
 * items show a rounded icon with a default-icon placeholder and open an app detail screen by
 * package name. ItemTypeResolver gives the base adapter its view types, and getLoadMoreLayoutId
 * supplies the footer layout.
 */
package com.galtenor.kxqp.gs.ui.astore;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.appstore.recommend.ui.AppListDetailActivity;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseMultiRecyclerAdapter;
import com.galtenor.kxqp.gs.callback3.ItemResolver;
import com.galtenor.kxqp.gs.ui.astore.HorizontalAppData.AppItem;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.List;

public class HorizontalItemAdapter extends BaseMultiRecyclerAdapter<AppItem> {
    public HorizontalItemAdapter(Context context, List<AppItem> appItems) {
        super(context, appItems, new ItemTypeResolver());
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        AppItem appItem = getItem(position);
        // A final copy, so the anonymous click listeners below can capture the item of this
        // position.
        final AppItem item = appItem;

        // The icon view is looked up once before branching, and both branches load into this same
        // view.
        ImageView ivIcon = (ImageView) holder.findView(ResourceUtil2.getId(context, "iv_icon"));
        // Layout ids are resolved by name on every bind. A view type that matches neither layout
        // binds nothing, so a recycled row keeps its previous text, icon and listener.
        if (viewType == ResourceUtil2.getLayoutId(context, "item_horizontal_collection_app")) {
            holder.setText(ResourceUtil2.getId(context, "tv_name"), appItem.name);

            Glide.with(context)
                    .load(appItem.icon)
                    .transform(new CenterCrop())
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .into(ivIcon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Intent intent = new Intent(context, AppListDetailActivity.class);
                    // choiceId and dataVersion go through NumberUtil.toInt, so the detail screen
                    // receives int extras under "id" and "version".
                    intent.putExtra("id", NumberUtil.toInt(item.choiceId));
                    intent.putExtra("version", NumberUtil.toInt(item.dataVersion));
                    context.startActivity(intent);
                }
            });
        } else if (viewType == ResourceUtil2.getLayoutId(context, "item_horizontal_app")) {
            holder.setText(ResourceUtil2.getId(context, "tv_name"), appItem.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Passes the item's package name and the literal "mainPage" to the detail
                    // screen's start helper.
                    AppDetailActivity.start(context, item.packageName, "mainPage");
                }
            });
            Glide.with(context)
                    .load(appItem.icon)
                    .transform(new CenterCrop(), new RoundedCornerTransform(context, 12))
                    .error(ResourceUtil2.getDrawable(context, "default_icon"))
                    .placeholder(ResourceUtil2.getDrawable(context, "default_icon"))
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .into(ivIcon);
        }
    }

    @Override
    protected int getLoadMoreLayoutId() {
        // Layout used for the base adapter's load-more footer row.
        return ResourceUtil2.getLayoutId(context, "item_store_load_more");
    }

    /**
     * The item's view type is a layout id, so it maps to itself.
     */
    public static class ItemTypeResolver implements ItemResolver<AppItem> {

        @Override
        public int getViewTypeFor(AppItem appItem, int position) {
            return appItem.viewType;
        }

        @Override
        public int getViewType(int viewType) {
            return viewType;
        }
    }
}
