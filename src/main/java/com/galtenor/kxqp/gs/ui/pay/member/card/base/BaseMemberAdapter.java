/*
 * Base RecyclerView adapter for lists of JSON items on the member purchase page. Subclasses supply
 * the layout, the full bind and the partial bind. The adapter creates holders, keeps the item list
 * and routes string payloads to bindPartial. selectById changes the "selected" flags inside the
 * items and posts a "selected" payload for each row it changes, so that only that part of the row
 * is rebound.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>description: 会员购买页 作为recyclerView#Adapter
 */
public abstract class BaseMemberAdapter extends RecyclerView.Adapter {
    /**
     * setItems replaces the whole contents; the list object itself is never swapped.
     */
    protected List<JSONObject> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a MemberViewHolder.
        bindHolder((MemberViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position, @NonNull List payloads) {
        bindPayloads((MemberViewHolder) holder, position, payloads);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItems(List<JSONObject> newItems) {
        items.clear();
        // The list is copied, but the JSON objects are shared with the caller.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Returns the first item whose "selected" flag is true, or null when no item is selected or
     * the list is empty.
     */
    public JSONObject getSelectedItem() {
        for (JSONObject item : items) {
            boolean selected = item.getBooleanValue("selected");
            if (selected) {
                return item;
            }
        }
        return null;
    }

    public void bindPayloads(final MemberViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads, the call falls through to the library's default, which runs the full
        // bind through bindHolder.
        if (payloads != null && !payloads.isEmpty()) {
            for (Object obj : payloads) {
                if (!(obj instanceof String)) {
                    continue;
                }
                // Each failure is swallowed so that one bad payload does not stop the rest.
                // Non-string payloads are skipped.
                try {
                    bindPartial(holder.itemView, position, (String) obj);
                } catch (Exception e) {
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public MemberViewHolder createHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutId();
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new MemberViewHolder(view);
    }

    public void bindHolder(MemberViewHolder holder, int position) {
        bindItem(holder.itemView, items.get(position), position);
    }

    public abstract int getLayoutId();

    public abstract void bindItem(View itemView, JSONObject item, int position);

    public abstract void bindPartial(View itemView, int position, String tag);


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * In the new style a matching item is toggled; in the old style it is forced to true. Every
     * other item that was selected is cleared. For example, with A selected and B not,
     * selectById("B") in the old style sets B to true, clears A, and posts two notifications. The
     * method returns true for any non-empty id, even when nothing matches.
     */
    public boolean selectById(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = items.get(i);
            if (id.equals(jsonObject.getString("id"))) {
                if (AbTestConfig.isNewVipStyle()) {
                    boolean selected = jsonObject.getBooleanValue("selected");
                    jsonObject.put("selected", !selected);
                } else {
                    jsonObject.put("selected", true);
                }
                // The matching row is notified even if its flag did not change, as when the old
                // style reselects an item.
                notifyItemChanged(i, "selected");
            } else {
                boolean selected = jsonObject.getBooleanValue("selected");
                if (selected) {
                    jsonObject.put("selected", false);
                    notifyItemChanged(i, "selected");
                }
            }
        }
        return true;
    }
}
