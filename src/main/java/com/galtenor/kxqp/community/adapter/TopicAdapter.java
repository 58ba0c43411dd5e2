/*
 * Shows the topic list inside a LoadingStateAdapter, with a rank number and an optional hot or new
 * badge on each row. Diffing is left to each AdapterItem's own areItemsTheSame and
 * areContentsTheSame. A Topic with id -1 acts as the ranking entry: it has no number, shows a
 * colored name with a trailing icon, and opens TopicsRankingActivity. Other topics open
 * TopicDetailActivity and report a click. Each row registers itself with ViewTracker as its params
 * provider, so tracking reads trackParams using the row's current position.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.track.BiContent;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.ui.TopicDetailActivity;
import com.galtenor.kxqp.community.ui.TopicsRankingActivity;
import com.galtenor.kxqp.community.widgets.ArticleHeaderView;

public class TopicAdapter extends LoadingStateAdapter<AdapterItem> {


    /**
     * Badge background tints: orange for hot, green for new.
     */
    private final ColorStateList hotColor = ColorStateList.valueOf(0xFFFF8015);
    private final ColorStateList newColor = ColorStateList.valueOf(0xFF10B8A1);

    private final int normalColor = Color.parseColor("#2F3234");
    /**
     * End padding that keeps room for the badge when it shows; 27dp is converted to pixels once
     * per adapter.
     */
    private final int itemPaddingEnd = DisplayUtils.dpToPx(27.0F);


    public TopicAdapter() {
        // Both checks are delegated to the items, so each AdapterItem type defines its own
        // identity and equality.
        super(new PayloadItemCallback<AdapterItem>() {
            @Override
            public boolean areItemsTheSame(AdapterItem oldItem, AdapterItem newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(AdapterItem oldItem, AdapterItem newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        });
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false);
        return new TopicViewHolder(view);
    }


    //==========================================ViewHolder=========================================

    protected class TopicViewHolder extends LoadingStateViewHolder implements View.OnClickListener, Trackable {
        private final TextView numView;
        private final View topicView;
        private final TextView nameView;

        private final TextView typeView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            numView = itemView.findViewById(R.id.tv_num);
            topicView = itemView.findViewById(R.id.v_topic);
            nameView = itemView.findViewById(R.id.tv_name);
            typeView = itemView.findViewById(R.id.tv_type);
            itemView.setOnClickListener(this);

            ViewTracker.setParamsProvider(itemView, this);
            ViewTracker.observeDefault(itemView);
        }

        @Override
        public void bindData(int position) {
            AdapterItem item = getItem(position);
            // Non-Topic items return here without any view being set.
            if (!(item instanceof Topic)) {
                return;
            }
            Topic topic = (Topic) item;
            nameView.setText(topic.name);
            // Hot takes priority, so a topic that is both hot and new shows only the hot badge.
            if (topic.isHot) {
                typeView.setText("热");
                typeView.setBackgroundTintList(hotColor);
                typeView.setVisibility(View.VISIBLE);
                applyEndPadding(true);
            } else if (topic.isNew) {
                typeView.setText("新");
                typeView.setBackgroundTintList(newColor);
                typeView.setVisibility(View.VISIBLE);
                applyEndPadding(true);
            } else {
                typeView.setVisibility(View.GONE);
                applyEndPadding(false);
            }
            if (isRankingEntry(topic)) {
                // 排行榜入口
                numView.setVisibility(View.GONE);
                nameView.setTextColor(ArticleHeaderView.RANK3_COLOR);
                // setCompoundDrawables draws nothing without bounds, so a 29 by 29 pixel box is
                // set first.
                Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_more_green);
                if (drawable != null) {
                    drawable.setBounds(0, 0, 29, 29);
                }
                nameView.setCompoundDrawables(null, null, drawable, null);
            } else {
                // The rank is the adapter position plus one, so position 0 shows 1 and position 3
                // shows 4 with the default colors.
                int rank = position + 1;
                bindRank(rank);
                nameView.setTextColor(normalColor);
                nameView.setCompoundDrawables(null, null, null, null);
            }
        }

        private void applyEndPadding(boolean showEndView) {
            // Only the end padding changes: 27dp with a badge, 0 without one. The other sides keep
            // their current values.
            topicView.setPadding(topicView.getPaddingStart(), topicView.getPaddingTop(), showEndView ? itemPaddingEnd : 0, topicView.getPaddingBottom());
        }


        public void bindRank(int rank) {
            int textColor;
            int bgColor;
            // Ranks 1 to 3 get their own text and background colors; every other rank uses the
            // default pair.
            switch (rank) {
                case 1: {
                    textColor = ArticleHeaderView.RANK1_COLOR;
                    bgColor = ArticleHeaderView.RANK1_BG_COLOR;
                    break;
                }
                case 2: {
                    textColor = ArticleHeaderView.RANK2_COLOR;
                    bgColor = ArticleHeaderView.RANK2_BG_COLOR;
                    break;
                }
                case 3: {
                    textColor = ArticleHeaderView.RANK3_COLOR;
                    bgColor = ArticleHeaderView.RANK3_BG_COLOR;
                    break;
                }
                default: {
                    bgColor = ArticleHeaderView.DEFAULT_RANK_BG_COLOR;
                    textColor = ArticleHeaderView.DEFAULT_RANK_COLOR;
                    break;
                }
            }
            numView.setBackgroundTintList(ColorStateList.valueOf(bgColor));
            numView.setTextColor(textColor);
            numView.setText(String.valueOf(rank));
            numView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Repeated taps inside ClickGuard's window are ignored before any navigation.
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            int pos = getAdapterPosition();
            // Taps on a holder without a current position are dropped.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            AdapterItem item = getItem(pos);
            if (item instanceof Topic) {
                Topic topic = (Topic) item;
                if (isRankingEntry(topic)) {
                    // 点击的是top榜单数据
                    TopicsRankingActivity.start(v.getContext());
                } else {
                    // 跳转话题详情
                    TopicDetailActivity.start2(v.getContext(), topic);
                    // 点击埋点
                    ViewTracker.trackAppClickDefault(itemView);
                }
            }
        }

        private boolean isRankingEntry(Topic topic) {
            // Id -1 marks the ranking entry instead of a real topic.
            return topic.id == -1;
        }

        @Override
        public void trackParams(TrackParams params) {
            // Params are built from the row's position when tracking asks for them, not when the
            // row was bound.
            int position = getAdapterPosition();
            AdapterItem item = getItem(position);
            if (item instanceof Topic && !isRankingEntry((Topic) item)) {
                // 在数据在有且不是榜单的情况下，才设置点击信息
                TrackReporter.fillContentParams(params, (BiContent) item, position);
            } else {
                // For the ranking entry or a non-Topic item, the params are cleared instead of
                // filled.
                params.clear();
            }
        }
    }
}
