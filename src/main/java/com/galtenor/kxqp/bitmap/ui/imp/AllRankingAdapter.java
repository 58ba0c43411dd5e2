/*
 * Adapter for the ranking screen that keeps its own copy of the preview list and hands each row to
 * an AllRankingHolder. Row taps go to one listener registered by the activity.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.bean.ResponsePreview;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

public class AllRankingAdapter extends RecyclerView.Adapter {

    /**
     * Owned copy; setItems replaces its contents rather than keeping the caller's list.
     */
    private List<ResponsePreview> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindHolder((AllRankingHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Does not notify observers; the caller sets the adapter again after this call to redraw.
     */
    public void setItems(List<ResponsePreview> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
    }

    public AllRankingHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutId = ResourceUtil2.getLayoutId(context, "all_rank_item");
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new AllRankingHolder(view);
    }

    public void bindHolder(@NonNull AllRankingHolder holder, int position) {
        ResponsePreview preview = items.get(position);
        Log.d("AllRankingAdapter", "onBindViewHolder: " + preview);
        holder.bind(preview);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tap to the app-log tracker before the listener runs.
                Tracker.onClick(v);
                if (listener != null) {
                    // Uses the position captured at bind time, so the row must be rebound if items
                    // shift.
                    listener.onItemClick(items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(ResponsePreview responsePreview);
    }
}
