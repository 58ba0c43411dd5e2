/*
 * Lists communities as rows of icon, name and hot count on top of LoadingStateAdapter, diffing
 * them by id and equals. Each holder registers itself as its row's tracking-parameter provider.
 * After a fast-click guard, it passes item clicks to the base class's itemClickListener. It also
 * cancels its icon load when recycled. The hideHot flag is fixed at construction and hides the hot
 * count in every row.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.Community;

public class CommunitiesAdapter extends LoadingStateAdapter {

    private final boolean hideHot;

    /**
     * Defaults to showing the hot count.
     */
    public CommunitiesAdapter() {
        this(false);
    }

    public CommunitiesAdapter(boolean hideHot) {
        super(new LoadingStateAdapter.PayloadItemCallback<Community>() {
            @Override
            public boolean areItemsTheSame(@NonNull Community oldItem, @NonNull Community newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull Community oldItem, @NonNull Community newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.hideHot = hideHot;
    }

    @NonNull
    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community, parent, false);
        return new CommunitiesItemViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        releaseHolder((LoadingStateAdapter.LoadingStateViewHolder) holder);
    }

    /**
     * Public so an owner can release images itself; holders of other types are ignored.
     */
    public void releaseHolder(LoadingStateAdapter.LoadingStateViewHolder holder) {
        if (holder instanceof CommunitiesItemViewHolder) {
            ((CommunitiesItemViewHolder) holder).releaseImage();
        }
    }

    private class CommunitiesItemViewHolder extends LoadingStateAdapter.LoadingStateViewHolder implements View.OnClickListener, Trackable {

        private final ImageView iconView;
        private final TextView nameText;
        private final TextView hotText;
        private Cancellable imageRequest;

        public CommunitiesItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            hotText = itemView.findViewById(R.id.tv_hot);
            // Visibility is set once per holder, because hideHot cannot change after construction.
            hotText.setVisibility(hideHot ? View.GONE : View.VISIBLE);
            itemView.setOnClickListener(this);
            // The holder supplies its own parameters through trackParams, and default view
            // observation is registered once per row view.
            ViewTracker.setParamsProvider(itemView, this);
            ViewTracker.observeDefault(itemView);
        }

        @Override
        protected void bindData(int position) {
            Community community = (Community) getItem(position);
            if (community == null) {
                return;
            }
            Context context = itemView.getContext();
            // The returned request is kept so releaseImage can cancel it when the row is recycled.
            imageRequest = ImageLoader.with(context)
                    .load(community.icon)
                    .placeholder(R.drawable.default_banner_ic)
                    .into(iconView);
            nameText.setText(community.name);
            // The localized format string receives the community's hot value as its argument.
            hotText.setText(String.format(context.getString(R.string.community_hot), community.getHot()));
        }

        public void releaseImage() {
            // 回收图片
            if (imageRequest != null) {
                imageRequest.clear();
                imageRequest = null;
            }
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            // Clicks are dropped when no listener is set or ClickGuard reports a fast repeat. Only
            // a non-null item at the current position is reported and tracked.
            if (itemClickListener != null && !ClickGuard.isFastClick(view)) {
                int pos = getAdapterPosition();
                Community item = (Community) getItem(pos);
                if (item != null) {
                    itemClickListener.onClick(pos, item);
                    // 点击汇报
                    ViewTracker.trackAppClickDefault(itemView);
                }
            }
        }

        @Override
        public void trackParams(TrackParams params) {
            // Parameters are computed when tracking asks for them, from the current adapter
            // position, so a row without data clears them instead of reporting another row's
            // values.
            int pos = getAdapterPosition();
            Community community = (Community) getItem(pos);
            if (community == null) {
                // 没有数据，清除参数
                params.clear();
            } else {
                // 内容汇报参数
                TrackReporter.fillContentParams(params, community, pos);
            }
        }
    }

}
