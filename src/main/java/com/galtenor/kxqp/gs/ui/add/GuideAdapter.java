package com.galtenor.kxqp.gs.ui.add;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * The import guide's grid: icon, name and a check box showing whether the game is picked. It
 * shows the page's own list, so setData refills that list.
 */
public class GuideAdapter extends BaseAdapter {
    private final Context context;
    private final List<GuideItem> items;

    public GuideAdapter(Context context, List<GuideItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setData(List<GuideItem> list) {
        if (list != items) {
            items.clear();
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GuideItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ResourceUtil2.inflateLayout(context, "item_guide_import");
        }
        GuideItem item = getItem(position);
        ImageView icon = convertView.findViewById(ResourceUtil2.getId(context, "iv_icon"));
        TextView name = convertView.findViewById(ResourceUtil2.getId(context, "tv_name"));
        CheckBox check = convertView.findViewById(ResourceUtil2.getId(context, "cb_select"));
        if (!TextUtils.isEmpty(item.iconPath)) {
            icon.setImageBitmap(BitmapFactory.decodeFile(item.iconPath));
        } else {
            icon.setImageDrawable(null);
        }
        name.setText(TextUtils.isEmpty(item.appName) ? item.packageName : item.appName);
        check.setChecked(item.selected);
        return convertView;
    }
}
