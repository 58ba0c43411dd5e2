/*
 * Lists an article's tags and topics in one LoadingStateAdapter, with load-more turned off.
 * getItemViewType sorts items into two row kinds. UserTag items get a coloured tag row that opens
 * the tag's link. Every other item gets a topic row with a gradient pill that opens the topic
 * detail screen, but only when the item is a Topic. Topic rows also report exposure and clicks
 * through ViewTracker and TrackReporter. Any other AdapterItem type lands in the topic row, but
 * its bind and click do nothing.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.track.BiContent;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.ui.TopicDetailActivity;

public class ArticleTopicAdapter<T extends AdapterItem> extends LoadingStateAdapter<T> {
    public ArticleTopicAdapter() {
        // Diffing delegates to the AdapterItem's own comparison methods.
        super(new PayloadItemCallback<T>() {
            @Override
            public boolean areItemsTheSame(T oldItem, T newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        });
        noLoadMore();
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes only from getItemViewType, for UserTag items.
        if (viewType == 1) {
            // 前置标签
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pre_article_topic, parent, false);
            return new PreTopicViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_topic, parent, false);
            return new TopicViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // UserTag maps to 1, and every other item, null included, maps to 0.
        T item = getItem(position);
        if (item instanceof UserTag) {
            return 1;
        }
        return 0;
    }

    protected class PreTopicViewHolder extends LoadingStateAdapter.LoadingStateViewHolder implements View.OnClickListener {
        private final TextView nameView;

        public PreTopicViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            T item = getItem(position);
            // The instanceof check also rejects null, so the cast below cannot fail.
            if (!(item instanceof UserTag)) {
                return;
            }

            UserTag userTag = (UserTag) item;
            nameView.setText(userTag.name);
            // One ColorStateList tints both the text and the row background, so both share the
            // tag's colour.
            ColorStateList color = getTagColor(userTag);
            nameView.setTextColor(color);
            itemView.setBackgroundTintList(color);
        }

        @Override
        public void onClick(@NonNull View v) {
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            T item = getItem(position);
            if (item instanceof UserTag) {
                // The tag's link is handed as it is to CommunityWebHelper.
                CommunityWebHelper.openUrl(v.getContext(), ((UserTag) item).link);
            }
        }

        private ColorStateList getTagColor(UserTag userTag) {
            // A null tag or an empty colour string falls back to black without trying to parse.
            if (userTag != null && !TextUtils.isEmpty(userTag.color)) {
                try {
                    // Color.parseColor accepts forms such as "#FF5722" and throws on strings it
                    // cannot parse; that exception is caught below, logged with the bad value, and
                    // the row is drawn black.
                    final int cr = Color.parseColor(userTag.color);
                    return ColorStateList.valueOf(cr);
                } catch (Exception e) {
                    Log.e("ArticleTopicAdapter", "getColor: " + userTag.color);
                    return ColorStateList.valueOf(Color.BLACK);
                }
            } else {
                return ColorStateList.valueOf(Color.BLACK);
            }
        }
    }

    protected class TopicViewHolder extends LoadingStateAdapter.LoadingStateViewHolder implements View.OnClickListener, Trackable {
        private final TextView nameView;

        public TopicViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
            // Five fixed ARGB stops run from top-left to bottom-right, so every topic pill gets
            // the same gradient whatever the topic.
            int[] colors = new int[]{0xFFF8F7FF, 0xFFEFFFFF, 0xFFF1FFFF, 0xFFFAF9FF, 0xFFF0F8FF};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            // The 32dp corner radius is converted to pixels before it is applied.
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(32.0F));
            nameView.setBackground(gradientDrawable);
            // Lets ViewTracker observe this row and pull exposure params from trackParams.
            ViewTracker.setParamsProvider(itemView, this);
            ViewTracker.observeDefault(itemView);
        }

        @Override
        public void bindData(int position) {
            T item = getItem(position);
            if (item instanceof Topic) {
                Topic topic = (Topic) item;
                nameView.setText(topic.name);
            }
        }

        @Override
        public void onClick(@NonNull View v) {
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            T item = getItem(position);
            if (item instanceof Topic) {
                TopicDetailActivity.start2(v.getContext(), (Topic) item);
                // Click tracking is recorded only for Topic items, after the detail screen is
                // started.
                ViewTracker.trackAppClickDefault(itemView);
            }
        }

        @Override
        public void trackParams(TrackParams params) {
            int position = getAdapterPosition();
            T item = getItem(position);
            // Non-Topic items leave params untouched; a Topic first has its item view type set to
            // 25 on the object itself, then is filled as BiContent with this row's position.
            if (item instanceof Topic) {
                ((Topic) item).setItemViewType(25);
                TrackReporter.fillContentParams(params, (BiContent) item, position);
            }
        }
    }
}
