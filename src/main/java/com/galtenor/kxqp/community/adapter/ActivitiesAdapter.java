/*
 * Shows activity posters in a RecyclerView and opens the tapped item's web URL. Each poster is
 * loaded from the item's image with a default banner placeholder. The adapter holds the list that
 * both binding and click handling read, and setActivities swaps it and rebinds every row. The view
 * holder reads the outer adapter's list and item count to turn a click position into a list entry.
 */
package com.galtenor.kxqp.community.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.model.entity.ActivitiesResult.Activities;
import com.galtenor.kxqp.community.widgets.banner.helper.MathUtils2;

import java.util.List;

public class ActivitiesAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports zero and nothing is bound.
     */
    private List<Activities> activities;

    public ActivitiesAdapter(List<Activities> activities) {
        this.activities = activities;
    }

    public void setActivities(List<Activities> activities) {
        this.activities = activities;
        // Full refresh, because no diffing is done between the old and new lists.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createActivitiesViewHolder(parent, viewType);
    }

    public ActivitiesViewHolder createActivitiesViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false and leaves attachment to the RecyclerView, as its
        // adapters require.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activities, parent, false);
        return new ActivitiesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because this adapter has a single view type and every holder comes from
        // createActivitiesViewHolder.
        bindItem((ActivitiesViewHolder) holder, position);
    }

    public void bindItem(@NonNull ActivitiesViewHolder holder, int position) {
        holder.bind(activities.get(position));
    }

    @Override
    public int getItemCount() {
        return activities == null ? 0 : activities.size();
    }

    class ActivitiesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView poster;

        public ActivitiesViewHolder(@NonNull View viewItem) {
            super(viewItem);
            poster = viewItem.findViewById(R.id.iv_poster);
            // The holder is its own item click listener, created once and reused across rebinds.
            viewItem.setOnClickListener(this);
        }

        public void bind(Activities activities) {
            ImageLoader.with(itemView.getContext())
                    .load(activities.img)
                    .placeholder(R.drawable.default_banner_ic)
                    .into(poster);
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            // The adapter position is mapped through MathUtils2.mod, using the adapter's
            // item count, before it indexes the list.
            final int position = MathUtils2.mod(getAdapterPosition(), getItemCount());
            if (position == RecyclerView.NO_POSITION) {
                Log.e("ActivitiesViewHolder", "getAdapterPosition() == -1");
                return;
            }
            // Reads the outer adapter's current list, so a click after setActivities resolves
            // against the new data.
            CommunityWebHelper.openUrl(view.getContext(), activities.get(position).url);
        }
    }
}
