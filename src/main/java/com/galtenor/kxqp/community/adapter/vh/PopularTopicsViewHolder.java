/*
 * Shows a titled block of popular topics in a horizontally scrolling grid. bindData submits the
 * topics to a PopularTopicAdapter that is created once per holder. The scroll resets to the start
 * only when a different Topics object with entries arrives.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.PopularTopicAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.model.entity.Topics;

public class PopularTopicsViewHolder extends BaseMultiViewHolder {
    private final TextView titleView;
    private final RecyclerView topicsList;
    private final PopularTopicAdapter topicsAdapter;

    private Topics topics;

    public PopularTopicsViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.tv_title);
        topicsList = itemView.findViewById(R.id.rv_topics);

        Context context = itemView.getContext();
        // A horizontal grid with span count 3 stacks items in three rows and scrolls sideways.
        topicsList.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.HORIZONTAL, false));

        topicsAdapter = new PopularTopicAdapter();
        topicsList.setAdapter(topicsAdapter);
    }

    @Override
    public void bindData(int position, AdapterItem item) {
        if (item instanceof Topics) {
            Topics cTopics = (Topics) item;

            // Identity comparison: rebinding the same Topics instance keeps the user's scroll
            // position.
            boolean newContent = this.topics != cTopics;

            this.topics = cTopics;
            titleView.setText(cTopics.title);
            topicsAdapter.submitList(cTopics.topics);

            if (newContent && cTopics.topics != null && !cTopics.topics.isEmpty()) {
                // The reset is posted with a 40 ms delay instead of being run at once; empty or
                // null lists skip it, as there is nothing to scroll.
                topicsList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topicsList.scrollToPosition(0);
                    }
                }, 40);
            }
        }
    }
}
