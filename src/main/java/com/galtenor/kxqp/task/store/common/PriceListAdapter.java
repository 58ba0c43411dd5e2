package com.galtenor.kxqp.task.store.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.model.PriceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's paged price list: one row per item from the layout named by the page, bound by the
 * page's holder; once the last page came in, a "no more" row ends the list.
 */
public abstract class PriceListAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;

    private final Context context;
    private final String itemLayoutName;
    private List<PriceItem> data = new ArrayList<>();
    private boolean noMoreData;

    public PriceListAdapter(Context context, String itemLayoutName) {
        this.context = context;
        this.itemLayoutName = itemLayoutName;
    }

    public abstract PriceItemHolder createHolder(Context context, View itemView);

    /** Paging starts over: the "no more" row goes. */
    public void reset() {
        noMoreData = false;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setData(List<PriceItem> data) {
        this.data = data == null ? new ArrayList<PriceItem>() : data;
    }

    /** The last page came in: the list ends with the "no more" row. */
    public void setNoMoreData() {
        noMoreData = true;
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    private boolean hasEndRow() {
        return noMoreData && !data.isEmpty();
    }

    @Override
    public int getCount() {
        return data.size() + (hasEndRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? TYPE_ITEM : TYPE_END;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_END) {
            if (convertView == null) {
                TextView end = new TextView(context);
                end.setGravity(Gravity.CENTER);
                end.setText(ResourceUtil2.getString(context, "store_no_more_data"));
                end.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(context, 40)));
                convertView = end;
            }
            return convertView;
        }
        PriceItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtil2.getLayoutId(context, itemLayoutName), parent, false);
            holder = createHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (PriceItemHolder) convertView.getTag();
        }
        holder.bind(data.get(position), position);
        return convertView;
    }
}
