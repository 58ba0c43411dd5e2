/*
 * Shows a Topics item's list of topics as wrapping entries in a nested RecyclerView laid out by a
 * FlexboxLayoutManager. The adapter is created once in the constructor and receives a new list on
 * each bind.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.ArticleTopicAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.model.entity.Topics;
import com.google.android.flexbox.FlexboxLayoutManager;

public class ArticleTopicsViewHolder extends BaseMultiViewHolder {
    private final RecyclerView topicsView;
    private final ArticleTopicAdapter<AdapterItem> topicAdapter;

    public ArticleTopicsViewHolder(@NonNull View itemView) {
        super(itemView);
        topicsView = itemView.findViewById(R.id.rv_topics);
        // Vertical scrolling is turned off, so the nested list does not scroll on its own and
        // vertical drags are left to the outer list.
        topicsView.setLayoutManager(new FlexboxLayoutManager(itemView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        topicAdapter = new ArticleTopicAdapter<>();
        topicsView.setAdapter(topicAdapter);
    }

    @Override
    public void bind(int position, @Nullable AdapterItem item) {
        // Items that are not Topics are ignored, so the adapter keeps its previous list.
        if (item instanceof Topics) {
            topicAdapter.submitList(((Topics) item).topics);
        }
    }

}
