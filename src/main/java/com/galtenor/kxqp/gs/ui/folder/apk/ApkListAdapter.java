package com.galtenor.kxqp.gs.ui.folder.apk;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages found on the SD card, each with a box to choose it for import.
 * State: 1 scanning, 2 scan finished, 3 no permission to scan.
 */
public class ApkListAdapter extends RecyclerView.Adapter<ApkListAdapter.Holder> {
    private final Context context;
    private final List<ApkItem> items = new ArrayList<>();
    private int state = 1;

    public ApkListAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<ApkItem> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void setItems(List<ApkItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public List<ApkItem> getItems() {
        return items;
    }

    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public int getState() {
        return state;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = android.view.LayoutInflater.from(context)
                .inflate(ResourceUtil2.getLayoutId(context, "item_import_local_apk"), parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ApkItem item = items.get(position);
        holder.name.setText(item.appName);
        String version = item.versionName == null ? String.valueOf(item.versionCode) : item.versionName;
        holder.info.setText(version + "  " + Formatter.formatFileSize(context, item.size));
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(item.selected);
        holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> item.selected = isChecked);
        holder.itemView.setOnClickListener(v -> holder.check.toggle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            name = itemView.findViewById(ResourceUtil2.getId(context, "apk_name"));
            info = itemView.findViewById(ResourceUtil2.getId(context, "apk_info"));
            check = itemView.findViewById(ResourceUtil2.getId(context, "apk_check"));
        }
    }
}
