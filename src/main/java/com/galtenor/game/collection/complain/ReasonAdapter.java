/*
 * Backs the complaint-reason ListView with its own copy of the strings and one selected index,
 * where -1 means nothing is chosen. getView reuses recycled rows and marks the chosen row by
 * setting its icon's selected state. Every change to the list or the selection calls
 * notifyDataSetChanged so the visible rows redraw.
 */
package com.galtenor.game.collection.complain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.game.collection.R;

import java.util.ArrayList;
import java.util.List;

public class ReasonAdapter extends BaseAdapter {
    /**
     * The list is owned here: incoming lists are copied into it, so a caller changing its own list
     * later does not affect the rows.
     */
    private List<String> reasons = new ArrayList<>();
    private Context context;
    private int selectedIndex = -1;

    public ReasonAdapter(Context context, List<String> reasonTypes) {
        this.context = context;
        if (reasonTypes != null) {
            reasons.addAll(reasonTypes);
        }
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only for 0 through getCount() - 1; callers check the bounds before reading the
        // selected item.
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no recycled view, and then text and selection are
        // rebound on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.collection_item_complain_type, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.tv_type);
        ImageView imageView = convertView.findViewById(R.id.iv_select);
        textView.setText(reasons.get(position));
        imageView.setSelected(position == selectedIndex);
        return convertView;
    }

    /**
     * selectedIndex keeps its value across a replacement, so it can point past a shorter new list;
     * ActivityComplain checks it against getCount before use.
     */
    public void setReasons(List<String> reasonTypes) {
        reasons.clear();
        if (reasonTypes != null) {
            reasons.addAll(reasonTypes);
        }
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
}
