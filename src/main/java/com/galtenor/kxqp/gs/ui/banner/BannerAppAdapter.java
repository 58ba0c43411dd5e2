package com.galtenor.kxqp.gs.ui.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

import java.util.List;

/**
 * The interest games or apps of the novice flow, one row each with its download state. The list
 * is the caller's own, so state changes made on its entries show on notifyDataSetChanged.
 */
public class BannerAppAdapter extends BaseAdapter {
    private final Context context;
    private final List<GaltenorAppInfo> apps;
    private final View.OnClickListener itemClickListener;
    private final boolean showState;

    /**
     * @param showState whether a row shows its download state
     */
    public BannerAppAdapter(Context context, List<GaltenorAppInfo> apps, View.OnClickListener itemClickListener, boolean showState) {
        this.context = context;
        this.apps = apps;
        this.itemClickListener = itemClickListener;
        this.showState = showState;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public GaltenorAppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItemHolder holder;
        if (convertView == null) {
            holder = new AppItemHolder(LayoutInflater.from(context).inflate(R.layout.item_novice_interest_app, parent, false));
        } else {
            holder = (AppItemHolder) convertView.getTag();
        }
        GaltenorAppInfo app = apps.get(position);
        holder.bind(context, app);
        holder.state.setVisibility(showState ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(itemClickListener);
        return holder.itemView;
    }
}
