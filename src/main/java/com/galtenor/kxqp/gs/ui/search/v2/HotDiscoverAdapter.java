/*
 * Shows a ranked list of hot search labels in a RecyclerView. replaceItems and appendItems fill
 * the adapter's own list and refresh it. onCreateViewHolder inflates the same row layout for every
 * view type, and onBindViewHolder passes each row to bindItem, which sets the rank, its colour and
 * the name, and routes clicks to the registered listener. attachAppInfos later matches app infos
 * to the stored labels by package name.
 */
package com.galtenor.kxqp.gs.ui.search.v2;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.search.HotLabel;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotDiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected CompositeDisposable disposables;
    protected ViewTrackerRxBus viewTrackerBus = new ViewTrackerRxBus();
    protected boolean enabled = false;
    PageDes pageDes;

    public HotDiscoverAdapter(Context context) {
        this.context = context;
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void setViewTrackerBus(ViewTrackerRxBus viewTrackerBus) {
        this.viewTrackerBus = viewTrackerBus;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("HotDiscoverAdapter", String.format("HotDiscoverAdapter/onCreateViewHolder:thread(%s) viewType(%s)", Thread.currentThread().getName(), viewType));
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_search_hot_v2, parent, false);
        return new HotViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("HotDiscoverAdapter", String.format("HotDiscoverAdapter/onBindViewHolder:thread(%s) position(%s)", Thread.currentThread().getName(), position));
        // Guards the lookup, because items.get would throw for a position past the end of the
        // list.
        if (position < getItemCount()) {
            HotLabel data = getItem(position);
            if (holder instanceof HotViewHolder) {
                bindItem((HotViewHolder) holder, data, position);
            }
        }
    }

    interface OnHotItemClickListener {
        void onItemClick(String title, String packingName, int index);
    }

    private OnHotItemClickListener itemClickListener;

    public void setItemClickListener(OnHotItemClickListener listener) {
        itemClickListener = listener;
    }

    void bindItem(HotViewHolder holder, final HotLabel label, final int position) {
        // Ranks are one-based, so position 0 shows "1".
        holder.numberView.setText(String.valueOf(position + 1));
        Log.d("HotDiscoverAdapter", "setData:int index  " + position + "   data  " + label.toString());
        // The first three ranks are highlighted
        holder.numberView.setTextColor(Color.parseColor(position > 2 ? "#999999" : "#FFBF18"));
        // The label name must not be null, or trim throws.
        holder.nameView.setText(label.name.trim());
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks; the index passed is the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(label.name, label.pkgname, position);
                }
            }
        });
        // Hidden on every bind, so rows never show the button, even after app infos are attached.
        holder.downloadButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A list that was never created counts as empty, so the adapter can be attached before any
        // data arrives.
        return items != null ? items.size() : 0;
    }

    private List<HotLabel> items;

    /**
     * Clears the old rows first. If the new data is empty, it notifies here, because appendItems
     * returns on empty data without notifying. Otherwise appendItems makes the single refresh.
     */
    public void replaceItems(List<HotLabel> data) {
        if (!ListUtil.isEmpty(items)) {
            items.clear();
            if (ListUtil.isEmpty(data)) {
                notifyDataSetChanged();
            }
        }
        appendItems(data);
    }

    public void appendItems(List<HotLabel> data) {
        if (ListUtil.isEmpty(data)) {
            return;
        }
        // The list is only ever created here, so addAll copies into the adapter's own list and
        // never changes the caller's list.
        if (ListUtil.isEmpty(items)) {
            items = new ArrayList<>();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    public HotLabel getItem(int position) {
        // Returns null only before any data is set; an out-of-range position still throws.
        return items != null ? items.get(position) : null;
    }

    /**
     * Needs both appInfos and a list of items, or the loops throw. When two infos share a package
     * name, the later one wins. Labels with no match keep whatever info they already had.
     */
    public void attachAppInfos(List<GaltenorAppInfo> appInfos) {
        Map<String, GaltenorAppInfo> infoMap = new HashMap<>();
        for (GaltenorAppInfo info : appInfos) {
            infoMap.put(info.appPackageName, info);
        }
        String packageName;
        for (HotLabel label : items) {
            packageName = label.pkgname;
            if (infoMap.get(packageName) != null) {
                label.info = infoMap.get(packageName);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per holder, so binding does no further view searches.
     */
    static class HotViewHolder extends RecyclerView.ViewHolder {

        private TextView numberView;
        private TextView nameView;
        private DownloadProgressButton downloadButton;
        private TextView tagView;

        public View rootView;

        public HotViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            numberView = itemView.findViewById(R.id.tv_number);
            nameView = itemView.findViewById(R.id.tv_name);
            downloadButton = itemView.findViewById(R.id.download);
            tagView = itemView.findViewById(R.id.hot_tag);
        }

    }

}
