/*
 * Renders a ranked list of topics on top of LoadingStateAdapter, which supplies items through
 * getItem and routes data rows to onCreateDataViewHolder. Each row gets a rank badge from its
 * adapter position, the topic name, an optional hot or new label and, for short names, the
 * participant count. A topic whose id is -1 is drawn as a "more" row instead, and clicking it
 * opens the full ranking screen rather than the topic detail. Each holder also acts as the
 * tracking-parameter provider for its row, filling the parameters from the bound topic.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.ui.TopicDetailActivity;
import com.galtenor.kxqp.community.ui.TopicsRankingActivity;
import com.galtenor.kxqp.community.widgets.ArticleHeaderView;

/**
 * 排行榜-话题列表
 */
public class RankingTopicsAdapter extends LoadingStateAdapter<Topic> {
    /**
     * Background tint for the label of a hot topic; newTint below is the one for new topics.
     */
    private final ColorStateList hotTint = ColorStateList.valueOf(0xFFFF8015);

    private final ColorStateList newTint = ColorStateList.valueOf(0xFF10B8A1);

    /**
     * End padding of 27dp, converted to pixels once, put on the topic view only while a hot or new
     * label is visible.
     */
    private final int topicsPadding;

    /**
     * Name colour for ordinary rows; the "more" row uses the third-place rank colour instead.
     */
    private final int textColor;

    public RankingTopicsAdapter() {
        // Identity and content checks are delegated to Topic's own comparison methods.
        super(new PayloadItemCallback<Topic>() {
            @Override
            public boolean areItemsTheSame(@NonNull Topic oldItem, @NonNull Topic newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull Topic oldItem, @NonNull Topic newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        });

        this.textColor = Color.parseColor("#2F3234");
        this.topicsPadding = DisplayUtils.dpToPx(27);
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_topics, parent, false);
        return new TopicViewHolder(view);
    }

    protected class TopicViewHolder extends LoadingStateAdapter.LoadingStateViewHolder implements View.OnClickListener, Trackable {
        private final TextView rankView;
        private final View topicView;
        private final TextView nameView;
        private final TextView typeView;
        private final TextView hotView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.tv_num);
            topicView = itemView.findViewById(R.id.v_topic);
            nameView = itemView.findViewById(R.id.tv_name);
            typeView = itemView.findViewById(R.id.tv_type);
            hotView = itemView.findViewById(R.id.tv_hot);

            itemView.setOnClickListener(this);
            // Registers this holder, through its trackParams method, as the parameter source for
            // the item view's tracking.
            ViewTracker.setParamsProvider(itemView, this);
            ViewTracker.observeDefault(itemView);
        }

        @Override
        public void bindData(final int position) {
            Topic item = getItem(position);
            if (item == null) {
                return;
            }

            nameView.setText(item.name);

            // 话题类型
            if (item.isHot) {
                typeView.setText("热");
                typeView.setBackgroundTintList(hotTint);
                typeView.setVisibility(View.VISIBLE);
                applyPaddingEnd(true);
            } else if (item.isNew) {
                typeView.setText("新");
                typeView.setBackgroundTintList(newTint);
                typeView.setVisibility(View.VISIBLE);
                applyPaddingEnd(true);
            } else {
                typeView.setVisibility(View.GONE);
                applyPaddingEnd(false);
            }

            // Both branches set colour, compound drawable and its padding explicitly, since a
            // recycled holder may last have shown the other kind of row.
            if (isMoreItem(item)) {
                hotView.setVisibility(View.GONE);
                rankView.setVisibility(View.GONE);
                nameView.setTextColor(ArticleHeaderView.RANK3_COLOR);
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_more_green), null);
                nameView.setCompoundDrawablePadding(DisplayUtils.dpToPx(4));
            } else {
                // Ranks are one-based: the item at position 0 is shown as rank 1.
                bindRank(position + 1);
                nameView.setTextColor(textColor);
                nameView.setCompoundDrawables(null, null, null, null);
                nameView.setCompoundDrawablePadding(0);
                // 话题名称过长时不显示参与人数
                if (TextUtils.isEmpty(item.usersNum) || TextUtils.isEmpty(item.name) || item.name.length() > 12) {
                    hotView.setVisibility(View.GONE);
                } else {
                    hotView.setText(item.usersNum);
                    hotView.setVisibility(View.VISIBLE);
                }
            }
        }

        // 当话题有NEW, HOT标签时, 增加右边距
        private void applyPaddingEnd(boolean addSpacing) {
            // Only the end padding changes; start, top and bottom are read back from the view so
            // they stay as they are.
            topicView.setPadding(topicView.getPaddingStart(), topicView.getPaddingTop(), addSpacing ? topicsPadding : 0, topicView.getPaddingBottom());
        }

        /**
         * Picks badge colours from ArticleHeaderView: separate pairs for ranks 1 to 3 and one
         * shared default pair for every other rank.
         */
        public void bindRank(int rank) {
            int textColor, bgColor;
            switch (rank) {
                case 1:
                    textColor = ArticleHeaderView.RANK1_COLOR;
                    bgColor = ArticleHeaderView.RANK1_BG_COLOR;
                    break;
                case 2:
                    textColor = ArticleHeaderView.RANK2_COLOR;
                    bgColor = ArticleHeaderView.RANK2_BG_COLOR;
                    break;
                case 3:
                    textColor = ArticleHeaderView.RANK3_COLOR;
                    bgColor = ArticleHeaderView.RANK3_BG_COLOR;
                    break;
                default:
                    textColor = ArticleHeaderView.DEFAULT_RANK_COLOR;
                    bgColor = ArticleHeaderView.DEFAULT_RANK_BG_COLOR;
                    break;
            }

            rankView.setBackgroundTintList(ColorStateList.valueOf(bgColor));
            rankView.setTextColor(textColor);
            rankView.setText(String.valueOf(rank));
            // Text shrinks as digits grow: rank 7 uses 12, 42 uses 11, 150 uses 9 and 1200 uses 7,
            // in sp for this TextView overload.
            rankView.setTextSize(rank > 999 ? 7 : rank > 99 ? 9 : rank > 9 ? 11 : 12);
            rankView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The click is reported to the tracker before the fast-click check, so dropped repeat
            // taps are still reported.
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }

            // NO_POSITION means the holder currently has no adapter position, for example while
            // being removed; such clicks are dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            Topic item = getItem(position);
            if (item == null) {
                return;
            }

            // Only clicks on real topics go through ViewTracker's click report; the "more" row
            // just opens the ranking screen.
            if (isMoreItem(item)) {
                TopicsRankingActivity.start(v.getContext());
            } else {
                TopicDetailActivity.start2(v.getContext(), item);
                ViewTracker.trackAppClickDefault(v);
            }
        }

        private boolean isMoreItem(@NonNull Topic item) {
            return item.id == -1;
        }

        @Override
        public void trackParams(TrackParams params) {
            int position = getAdapterPosition();
            Topic item = getItem(position);
            // Null or "more" entries clear the params so no content fields are attached; real
            // topics get their content fields plus the position.
            if (item == null || isMoreItem(item)) {
                // 更多按钮不需要添加内容参数
                params.clear();
                return;
            }

            TrackReporter.fillContentParams(params, item, position);
        }
    }
}
