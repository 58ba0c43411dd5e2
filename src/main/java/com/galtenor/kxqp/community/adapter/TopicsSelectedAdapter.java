/*
 * Shows the user's chosen topics as a list of names, each with a delete icon. setTopics replaces
 * the whole backing list and redraws every row, and each holder reads its topic from that list by
 * position. A tap on a row's delete icon hands that row's topic to the registered listener.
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
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 已选话题适配器
 */
public class TopicsSelectedAdapter extends RecyclerView.Adapter<TopicsSelectedAdapter.TopicSelectedViewHolder> {

    /**
     * Backing list owned by the adapter: setTopics clears it and copies the caller's entries in,
     * so later changes to the caller's list do not show until setTopics is called again.
     */
    private final List<Topic> topics = new ArrayList<>();
    private TopicSelectedListener listener;

    public void setListener(TopicSelectedListener listener) {
        this.listener = listener;
    }

    public void setTopics(List<Topic> topics) {
        this.topics.clear();
        // A null or empty argument leaves the list empty, so the adapter shows zero rows.
        if (topics != null && !topics.isEmpty()) {
            this.topics.addAll(topics);
        }
        // The list is replaced wholesale with no diff, so the whole view is refreshed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TopicSelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_selected, parent, false);
        return new TopicSelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicSelectedViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    protected class TopicSelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameView;
        private final View deleteView;

        public TopicSelectedViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            deleteView = itemView.findViewById(R.id.iv_del);
            // Only the delete icon takes clicks, so taps elsewhere on the row do nothing.
            deleteView.setOnClickListener(this);
        }

        public void bind(int position) {
            Topic data = topics.get(position);
            // On a null entry the holder keeps whatever name it showed before.
            if (data == null) {
                return;
            }
            nameView.setText(data.name);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (listener != null && !ClickGuard.isFastClick(v)) {
                // The position is read at click time rather than bind time, so it follows later
                // moves. NO_POSITION means the row is being removed or is not laid out yet, and
                // the click is dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onTopicSelected(topics.get(position));
                }
            }
        }
    }

    public interface TopicSelectedListener{
        void onTopicSelected(Topic topic);
    }
}
