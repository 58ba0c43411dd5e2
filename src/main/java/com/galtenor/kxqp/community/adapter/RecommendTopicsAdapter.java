/*
 * Shows recommended topic names in a plain RecyclerView adapter backed by its own list. setTopics
 * replaces the whole list and refreshes every row, and a click hands the position and the topic
 * from that same list to the listener set through setItemClickListener.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.Topic;

import java.util.ArrayList;
import java.util.List;

public class RecommendTopicsAdapter extends RecyclerView.Adapter {
    private final List<Topic> topics = new ArrayList<>();

    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener2<Topic> itemClickListener;

    public void setItemClickListener(OnItemClickListener2<Topic> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * aren't seen; null or empty just clears the list.
     */
    public void setTopics(List<Topic> topics) {
        this.topics.clear();
        if (topics != null && !topics.isEmpty()) {
            this.topics.addAll(topics);
        }
        // Full refresh with no diffing, so every visible row rebinds after each call.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTopicViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder here comes from createTopicViewHolder via
        // onCreateViewHolder.
        bindTopicViewHolder((RecommendTopicViewHolder) holder, position);
    }

    public RecommendTopicViewHolder createTopicViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_recommend, parent, false);
        return new RecommendTopicViewHolder(view);
    }

    public void bindTopicViewHolder(@NonNull RecommendTopicViewHolder holder, int position) {
        holder.bindTopic(position);
    }

    protected class RecommendTopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;

        public RecommendTopicViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(this);
        }

        public void bindTopic(int position) {
            Topic item = topics.get(position);
            if (item != null) {
                nameView.setText(item.name);
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Without a listener there's nowhere to deliver the click; the fast-click check drops
            // rapid repeat taps.
            if (itemClickListener == null || ClickGuard.isFastClick(v)) {
                return;
            }

            // The position is read at click time rather than captured at bind, so it matches the
            // current list; NO_POSITION means the holder has none.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            itemClickListener.onClick(position, topics.get(position));
        }
    }
}
