package com.galtenor.kxqp.gs.ui.component.subscribe;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Pages of the home tab's notice card: one notice a page, with its title, a subscribe button for
 * subscribe notices and a close button. The list may hold padding copies of the first and last
 * notice for endless paging (see SubscribeCard); clicks go to a SubscribeItemClickListener.
 */
public class SubscribeAdapterV2 extends RecyclerView.Adapter<SubscribeAdapterV2.Holder> {

    private final List<ServerBroadcastInfo.BroadcastItem> items;
    private final SubscribeItemClickListener clickListener;
    private final Context context;
    private Typeface typeface;
    private int layoutResId = R.layout.op_subscribe_item;

    public SubscribeAdapterV2(List<ServerBroadcastInfo.BroadcastItem> items,
                              SubscribeItemClickListener.ItemActionListener callback, Context context) {
        this.items = items;
        this.context = context;
        this.clickListener = new SubscribeItemClickListener(this.items, callback, context);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Layout of a page; it must hold the views op_subscribe_item holds.
     */
    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public List<ServerBroadcastInfo.BroadcastItem> getItems() {
        return items;
    }

    /**
     * A copy of the shown notices, each once (without the padding copies).
     */
    public List<ServerBroadcastInfo.BroadcastItem> getVisibleItems() {
        return new ArrayList<>(new LinkedHashSet<>(items));
    }

    public void replaceItems(List<ServerBroadcastInfo.BroadcastItem> next) {
        items.clear();
        if (next != null) {
            items.addAll(next);
        }
        notifyDataSetChanged();
    }

    /**
     * After subscribing to item, takes the subscribe state of the reloaded notice with its msgId.
     */
    public void updateSubscribeState(List<ServerBroadcastInfo.BroadcastItem> loaded, ServerBroadcastInfo.BroadcastItem item) {
        if (item == null) {
            return;
        }
        int state = item.isSubscribe;
        if (loaded != null) {
            for (ServerBroadcastInfo.BroadcastItem one : loaded) {
                if (one.msgId == item.msgId) {
                    state = one.isSubscribe;
                    break;
                }
            }
        }
        for (ServerBroadcastInfo.BroadcastItem shown : items) {
            if (shown.msgId == item.msgId) {
                shown.isSubscribe = state;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the notices that name pkg among their packages; true when one was removed.
     */
    public boolean removeByPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        boolean removed = false;
        Iterator<ServerBroadcastInfo.BroadcastItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            String pkgs = iterator.next().matchPkgs;
            if (pkgs != null && ("," + pkgs + ",").contains("," + pkg + ",")) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            notifyDataSetChanged();
        }
        return removed;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ServerBroadcastInfo.BroadcastItem item = items.get(position);
        String title = TextUtils.isEmpty(item.subscribeTitle) ? item.title : item.subscribeTitle;
        holder.title.setText(title);
        if (typeface != null) {
            holder.title.setTypeface(typeface);
        }
        holder.root.setTag(item);
        holder.close.setTag(item);
        holder.button.setTag(item);
        holder.root.setOnClickListener(clickListener);
        holder.close.setOnClickListener(clickListener);
        holder.button.setOnClickListener(clickListener);
        holder.button.setVisibility(item.isSubscribeMsg() ? View.VISIBLE : View.GONE);
        holder.button.setText(item.hadSubscribed() ? R.string.op_subscribe_done : R.string.subscribe);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final View root;
        final View close;
        final TextView title;
        final TextView button;

        Holder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.op_subscribe_item_root);
            close = itemView.findViewById(R.id.op_subscribe_close);
            title = itemView.findViewById(R.id.op_subscribe_title);
            button = itemView.findViewById(R.id.op_subscribe_button);
        }
    }
}
