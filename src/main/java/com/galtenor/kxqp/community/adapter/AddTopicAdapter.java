/*
 * Lists topics in a LoadingStateAdapter, marking each one hot or new with a tinted badge and
 * reporting taps to the adapter's item click listener. List changes are diffed through TopicDiff,
 * which leaves identity and content comparison to Topic itself. Binding and clicking both fetch
 * the topic by position through getItem and stop when it returns null.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.Topic;

public class AddTopicAdapter extends LoadingStateAdapter<Topic> {

    /**
     * Identity and content checks defer to Topic, so Topic decides what counts as the same topic
     * or a changed one.
     */
    private static class TopicDiff extends PayloadItemCallback<Topic> {
        @Override
        public boolean areItemsTheSame(Topic oldItem, Topic newItem) {
            return oldItem.areItemsTheSame(newItem);
        }

        @Override
        public boolean areContentsTheSame(Topic oldItem, Topic newItem) {
            return oldItem.areContentsTheSame(newItem);
        }
    }

    public AddTopicAdapter() {
        super(new TopicDiff());
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_topic, parent, false);
        return new AddTopicViewHolder(view);
    }

    protected class AddTopicViewHolder extends LoadingStateViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final TextView typeView;
        private final ColorStateList hotTint;
        private final ColorStateList newTint;

        public AddTopicViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            typeView = itemView.findViewById(R.id.tv_type);
            // Both tints are built once per holder rather than on every bind.
            hotTint = ColorStateList.valueOf(0xFFFF8015);
            newTint = ColorStateList.valueOf(0xFF10B8A1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            Topic topic = getItem(position);
            if (topic == null) {
                return;
            }

            nameView.setText(topic.name);

            // Hot takes precedence, so a topic flagged both hot and new shows only the hot badge.
            // With neither flag the badge is set to GONE, which also hides a badge left over from
            // a topic previously bound to this recycled holder.
            if (topic.isHot) {
                typeView.setText("热");
                typeView.setBackgroundTintList(hotTint);
                typeView.setVisibility(View.VISIBLE);
            } else if (topic.isNew) {
                typeView.setText("新");
                typeView.setBackgroundTintList(newTint);
                typeView.setVisibility(View.VISIBLE);
            } else {
                typeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // With no listener, or a click that ClickGuard judges too quick, the tap is dropped
            // before any item lookup.
            if (itemClickListener == null || ClickGuard.isFastClick(v)) {
                return;
            }
            int position = getAdapterPosition();
            Topic topic = getItem(position);
            // A null from getItem, whatever the position, ends the click without calling the
            // listener.
            if (topic == null) {
                return;
            }
            itemClickListener.onClick(position, topic);
        }
    }
}
