package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.bitmap.bean.PreviewItem;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of one ranking preview, numbered from 1, for the LinearListView of an all-rankings row.
 */
public class PreviewItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<PreviewItem> items = new ArrayList<>();

    public PreviewItemAdapter(Context context) {
        this.context = context;
    }

    /** A null list empties the row. */
    public void setData(List<PreviewItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PreviewItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.all_rank_preview_item, parent, false);
        PreviewItem item = items.get(position);
        ((TextView) view.findViewById(R.id.preview_index)).setText(String.valueOf(position + 1));
        ((TextView) view.findViewById(R.id.preview_name)).setText(item.name);
        Glide.with(context).load(item.icon).into((ImageView) view.findViewById(R.id.preview_icon));
        return view;
    }
}
