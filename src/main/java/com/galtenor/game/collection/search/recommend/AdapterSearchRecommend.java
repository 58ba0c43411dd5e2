/*
 * Recycler adapter for the recommendation list: position 0 is a fixed header and data rows follow
 * shifted by one, so row 3 shows dataList[2]. Clicks and long clicks pass the bean and the raw
 * adapter position to the listeners held by the base adapter, and binding loads each bean's icon
 * and name.
 */
package com.galtenor.game.collection.search.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.adapter.BasicRecyclerAdapter;
import com.galtenor.game.collection.base.adapter.ViewHolder;
import com.galtenor.game.collection.bean.CollectionSearchRecommendBean;

import java.util.List;

public class AdapterSearchRecommend extends BasicRecyclerAdapter<CollectionSearchRecommendBean> {
    public AdapterSearchRecommend(Context context, List<CollectionSearchRecommendBean> data) {
        super(context, data);
    }

    @Override
    public int getItemCount() {
        // One more row than the base count, for the header at position 0.
        return super.getItemCount() + 1;
    }

    @Override
    public CollectionSearchRecommendBean getItem(int position) {
        // Indexes dataList directly, so callers pass a data index, not an adapter position; with
        // no data list it returns null.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    protected int getItemLayoutId(int viewType, ViewGroup parent) {
        return R.layout.collection_item_search_recommend;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -2 is the header type from getItemViewType, which gets its own layout instead of the
        // item layout.
        if (viewType == -2) {
            View view = LayoutInflater.from(context).inflate(R.layout.collection_item_search_recommend_header, parent, false);
            return ViewHolder.wrap(context, view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        // The header binds nothing, and the -1 type is bound as a footer.
        if (type == -2) {
            // header
        } else if (type == -1) {
            bindFooter(holder);
        } else {
            // 设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (onItemClickListener != null) {
                        // position - 1 turns the adapter position into a data index while the
                        // listener still gets the raw position; tapping row 1 passes dataList[0]
                        // and 1.
                        onItemClickListener.onItemClick(v, getItem(position - 1), position);
                    }
                }
            });

            // 设置长按事件
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemClick(v, getItem(position - 1), position);
                    }
                    // Returning true consumes the long press even with no listener, so it never
                    // falls through to a click.
                    return true;
                }
            });

            // 绑定数据
            bindItemView(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; every other position uses the base class's type.
        if (position == 0) {
            return -2;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    protected void bindItemView(ViewHolder holder, int position) {
        if (position == 0) {
            // header
        } else {
            // Same shift as the click handlers: adapter position 5 binds dataList[4].
            int fixedPos = position - 1;
            bindRecommendItem(holder, fixedPos);
        }
    }

    /**
     * Takes a data index already shifted by bindItemView.
     */
    private void bindRecommendItem(ViewHolder holder, final int position) {
        // Indices outside dataList are skipped, so rows with no matching bean stay unbound.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        final CollectionSearchRecommendBean bean = getItem(position);
        if (bean != null) {
            ImageView imageView = (ImageView) holder.findView(R.id.iv_icon);
            TextView nameView = (TextView) holder.findView(R.id.tv_name);

            // Icons load with a corner radius of 12 and show the default icon until the image
            // arrives.
            ImageLoader.with(context)
                    .load(bean.imageUrl)
                    .roundedCorners(12)
                    .placeholder(R.drawable.collection_icon_default)
                    .into(imageView);
            nameView.setText(bean.name);
        }
    }

    @Override
    public int getNormalViewType(int position) {
        // Every data row reports the same normal type, 2.
        return 2;
    }
}
