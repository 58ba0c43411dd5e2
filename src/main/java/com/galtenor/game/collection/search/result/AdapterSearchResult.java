/*
 * Adapts a list of search-result games for a RecyclerView, with a fixed header row at adapter
 * position 0 ahead of the games. Every adapter position is shifted by one to reach a data index,
 * so binding, click callbacks and lookups go through getGameAt with position - 1. Clicks and long
 * clicks are wired on each bind and forwarded to the listeners kept by the base adapter.
 */
package com.galtenor.game.collection.search.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.adapter.BasicRecyclerAdapter;
import com.galtenor.game.collection.base.adapter.ViewHolder;
import com.galtenor.game.collection.bean.CollectionSearchGameBean;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearchResult extends BasicRecyclerAdapter<CollectionSearchGameBean> {

    public AdapterSearchResult(Context context, List<CollectionSearchGameBean> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayoutId(int type, ViewGroup parent) {
        // Layout for ordinary game rows; the header layout is inflated separately in
        // onCreateHolder.
        return R.layout.collection_item_search_result;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Routed through onBindHolder so the header and empty cases are sorted out before any game
        // binding.
        onBindHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // -2 is the header row
        if (viewType == -2) {
            // Inflated with attachToRoot false so the RecyclerView adds the row to the parent
            // itself.
            View view = LayoutInflater.from(context).inflate(R.layout.collection_item_search_result_header, parent, false);
            return ViewHolder.wrap(context, view);
        } else {
            return super.onCreateHolder(parent, viewType);
        }
    }

    @Override
    protected void bindItemView(ViewHolder holder, final int position) {
        // the header occupies position 0, so data positions are shifted by one
        bindGameItem(holder, position - 1);
    }

    @Override
    public int getSpanSize(int position) {
        // Returns 2 for every position, the header included.
        return 2;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        // Type -2 comes from getItemViewType for position 0, -1 is bound as the empty view, and
        // any other type is a game row.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case -2:
                //> 不处理
                break;
            case -1:
                bindEmptyView(holder);
                break;
            default:
                // Listeners are set again on every bind because holders are recycled; the captured
                // position is the adapter position, so a tap on position 3 reports the game at
                // data index 2.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, getGameAt(position - 1), position);
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onItemLongClickListener != null) {
                            onItemLongClickListener.onItemClick(v, getGameAt(position - 1), position);
                        }
                        // Returning true consumes the long press even when no listener is set, so
                        // no click follows it.
                        return true;
                    }
                });
                bindItemView(holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header on top of whatever the base class counts; with three games
        // and nothing else, four items are reported.
        return super.getItemCount() + 1;
    }

    public CollectionSearchGameBean getGameAt(int position) {
        // Takes a data index, not an adapter position, so callers pass position - 1; a null list
        // gives null and an out-of-range index throws.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return -2;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public CollectionSearchGameBean getItem(int position) {
        return getGameAt(position);
    }

    @Override
    public void addData(List<CollectionSearchGameBean> data) {
        // Null or empty input changes nothing and skips the refresh.
        if (!(data == null || data.size() == 0) ) {
            // An empty current list is replaced by a new ArrayList before appending; a non-empty
            // one is appended to in place.
            if (dataList == null || dataList.size() == 0) {
                dataList = new ArrayList<>();
            }
            dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    private void bindGameItem(ViewHolder holder, int position) {
        // Guards against the header offset producing -1 and against positions past the end of the
        // list.
        if (position < 0 || position >= dataList.size()) return;
        CollectionSearchGameBean data = getGameAt(position);
        if (data == null) return;
        ImageView iv_icon = (ImageView) holder.findView(R.id.iv_icon);
        TextView tv_name = (TextView) holder.findView(R.id.tv_name);
        // The icon is loaded with 12 rounded corners and the default collection icon as
        // placeholder.
        ImageLoader.with(context).load(data.imageUrl).roundedCorners(12).placeholder(R.drawable.collection_icon_default).into(iv_icon);
        tv_name.setText(data.name);
    }
}
