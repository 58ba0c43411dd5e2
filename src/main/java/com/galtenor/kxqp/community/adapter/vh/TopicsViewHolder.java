/*
 * Shows a block of featured topics: an optional title above a two-column grid whose cells come
 * from one TopicAdapter created per holder. Each bind with a Topics item hands that item's list to
 * the same nested adapter. It also hides the title when the title is empty, so recycling the
 * holder reuses the grid and adapter instead of rebuilding them.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.TopicAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.model.entity.Topics;

/**
 * Function：精选话题
 */
public class TopicsViewHolder extends BaseMultiViewHolder {

    private final TextView titleView;
    private final RecyclerView topicsList;
    private final TopicAdapter topicAdapter;

    private Topics topics;

    /**
     * 初始化 ViewHolder
     *
     * @param itemView 根 View
     */
    public TopicsViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.tv_title);
        topicsList = itemView.findViewById(R.id.rv_topics);

        topicsList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        topicAdapter = new TopicAdapter();
        // The grid shows a fixed list, so the adapter's load-more footer is turned off.
        topicAdapter.noLoadMore();
        topicsList.setAdapter(topicAdapter);
    }

    @Override
    public void bind(int position, AdapterItem item) {
        if (item instanceof Topics) {

            Topics topics = (Topics) item;
            this.topics = topics;

            titleView.setText(topics.title);
            // A null or empty title collapses the view with GONE so it takes no space above the
            // grid.
            titleView.setVisibility(TextUtils.isEmpty(topics.title) ? View.GONE : View.VISIBLE);

            topicAdapter.submitList(topics.topics);

        }
    }
}
