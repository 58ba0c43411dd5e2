/*
 * Shows a paged list of child cards followed by one load-more row. The inherited items list holds
 * only the root JSON object of the first page, while items2 collects the child entries of every
 * page loaded so far. setData starts from a first page, updateData and appendItems add later
 * pages, and each keeps the root's "hasMore" in step with loaded. Child rows get their view type
 * from getViewTypeAt; the trailing row uses type -100 and is bound with the hasMore flag and the
 * header saved from "loadMoreData".
 */
package com.galtenor.kxqp.gs.ui.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页功能，有分页功能的卡片使用此类
 */
public class NestedRecyclerAdapter extends RootRecyclerAdapter {
    /**
     * Grows with each page and is emptied only by reset.
     */
    private List<JSONObject> items2 = new ArrayList<>();

    public NestedRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }
        // appendItems reads the page's own "items" first; only then is that key replaced by
        // items2, so the root points at the shared list.
        this.items.clear();
        this.items.add(data);
        this.appendItems(data);
        data.put("items", items2);
        this.header = data.getJSONObject("loadMoreData");
    }

    public void updateData(JSONObject next) {
        // With no root yet the first page must go through setData so it becomes the root.
        if (this.items.size() == 0) {
            setData(next);
        } else {
            appendItems(next);
        }
    }

    public void appendItems(JSONObject next) {
        this.updateHasMore(next);
        List<JSONObject> datas = next != null ? (List<JSONObject>) next.get("items") : null;
        // An empty page only redraws the last row, letting the footer show the new hasMore state.
        if (ListUtil.isEmpty(datas)) {
            this.notifyItemChanged(getItemCount() - 1);
        } else {
            int nextStart = items2.size();
            this.items2.addAll(datas);
            // The first batch refreshes everything; later ones insert a range, e.g. 10 existing
            // plus 5 new gives notifyItemRangeInserted(10, 5).
            if (nextStart == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(nextStart, datas.size());
            }
        }
    }

    private void updateHasMore(JSONObject next) {
        // A null page counts as "no more pages".
        this.loaded = (next != null) ? next.getBooleanValue("hasMore") : false;
        if (items.size() > 0) {
            JSONObject root = items.get(0);
            root.put("hasMore", loaded);
        }
    }

    @Override
    public InnerViewHolder createInnerViewHolder(ViewGroup parent, int viewType) {
        // -100 is the footer type returned by getItemViewType.
        if (viewType != -100) {
            return super.createInnerViewHolder(parent, viewType);
        }
        BaseCardFragment card = prepareCard();
        View view = card.createView(parent, LayoutInflater.from(parent.getContext()));
        return new InnerViewHolder(card, view);
    }

    @Override
    protected void notifyCardChanged(int position, int cardIdx) {
        // Only the last root item maps to this list, so other positions are ignored.
        if (position == items.size() - 1) {
            notifyItemRemoved(cardIdx);
        }
    }

    @Override
    protected void notifyCardUpdated(int position, int cardIdx) {
        if (position == items.size() - 1) {
            notifyItemChanged(cardIdx);
        }
    }

    @Override
    public void bindInnerViewHolder(InnerViewHolder holder, int position) {
        if (holder.card == null) {
            return;
        }
        if ("load-more".equals(holder.card.getType())) {
            JSONObject data = new JSONObject();
            data.put("hasMore", loaded);
            if (this.header != null) {
                data.put("loadMoreData", this.header);
            }
            holder.card.bindView(holder.itemView, data, position);
        } else {
            // Child rows index straight into items2, matching getItemViewType.
            JSONObject data = items2.get(position);
            holder.card.bindView(holder.itemView, data, position);
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds one row only while enabled.
        return items2.size() + (enabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items2.size()) {
            return getViewTypeAt(items2, position);
        } else {
            return -100;
        }
    }

    @Override
    public void reset(boolean retainHeader) {
        this.items2.clear();
        super.reset(retainHeader);
    }

}
