package com.galtenor.kxqp.gs.ui.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.ui.component.common.ImageLoadHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of games or apps to pick from (the novice label step). A tap picks or unpicks an item;
 * getSelectedItems returns the picks in the order they were made.
 */
public class AppSelectAdapter extends BaseAdapter {
    private static final int SELECTED_COLOR = Color.parseColor("#331E88E5");

    private final Context context;
    private final List<GaltenorAppInfo> items = new ArrayList<>();
    private final List<GaltenorAppInfo> selected = new ArrayList<>();

    public AppSelectAdapter(Context context, List<GaltenorAppInfo> items) {
        this.context = context;
        setData(items);
    }

    /**
     * Replaces the items; picks that are no longer among them are dropped.
     */
    public void setData(List<GaltenorAppInfo> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        selected.retainAll(items);
        notifyDataSetChanged();
    }

    public List<GaltenorAppInfo> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GaltenorAppInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.op_recommend_app_item, parent, false);
        }
        final GaltenorAppInfo app = items.get(position);
        ImageView icon = view.findViewById(R.id.op_recomment_item_image);
        TextView name = view.findViewById(R.id.op_recomment_item_title);
        name.setText(app.appName);
        ImageLoadHelper.loadImage(context, app.getIconPath(), icon);
        boolean picked = selected.contains(app);
        view.setSelected(picked);
        view.setBackgroundColor(picked ? SELECTED_COLOR : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.remove(app)) {
                    selected.add(app);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
