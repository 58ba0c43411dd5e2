/*
 * Binds a Topic's intro text into the row's tv_intro view; an item that is not a Topic leaves the
 * view and the stored topic as they were.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.model.entity.Topic;

/**
 * Function：话题详情
 */
public class TopicDetailViewHolder extends BaseMultiViewHolder {

    private final TextView introView;
    /**
     * Holds the last bound Topic; it is replaced only when bind receives a Topic.
     */
    private Topic topic;

    /**
     * 初始化 ViewHolder
     *
     * @param itemView 根 View
     */
    public TopicDetailViewHolder(View itemView) {
        super(itemView);
        introView = itemView.findViewById(R.id.tv_intro);
    }

    @Override
    public void bind(int position, AdapterItem item) {
        if (item instanceof Topic) {
            topic = (Topic) item;
            introView.setText(topic.intro);
        }
    }
}
