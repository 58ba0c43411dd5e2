/*
 * Shows communities as icon-and-name tiles in a plain ListAdapter, where items marked isMore act
 * as an entry to the more-communities screen. Clicking a normal tile opens its detail screen,
 * clicking a more tile opens the list screen, and both clicks are reported to the view tracker.
 * Each holder keeps the bound community for click handling and tracking. Through the
 * LifecycleBinder onDetach hook, it cancels its icon load when recycled.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.LifecycleBinder;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.ui.CommunityDetailActivity;
import com.galtenor.kxqp.community.ui.MoreCommunitiesActivity;

public class CommunityAdapter extends ListAdapter<Community, CommunityAdapter.CommunityViewHolder> {

    public CommunityAdapter() {
        // Reuses LoadingStateAdapter's callback only for diffing: equal ids mean the same tile,
        // and equals decides whether the tile needs rebinding.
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
    }

    @NonNull
    @Override
    public CommunityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_community, parent, false);
        return new CommunityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommunityViewHolder holder, int position) {
        holder.bind(position, getItem(position));
    }

    @Override
    public void onViewRecycled(@NonNull CommunityViewHolder holder) {
        // Recycling routes through onDetach so any pending icon load is cancelled.
        releaseHolder(holder);
    }

    public void releaseHolder(CommunityViewHolder holder) {
        holder.onDetach();
    }

    /**
     * Static, so the holder keeps no adapter reference; everything it shows comes from the
     * community passed to bind.
     */
    protected static class CommunityViewHolder extends RecyclerView.ViewHolder implements LifecycleBinder<Community>, Trackable {

        private final ImageView iconView;
        private final TextView nameText;
        private Community community;
        private Cancellable imageRequest;

        public CommunityViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Clicks that arrive before any bind, or in quick succession, are ignored.
                    if (community == null || ClickGuard.isFastClick(v)) {
                        return;
                    }
                    Context context = v.getContext();
                    if (community.isMore()) {
                        MoreCommunitiesActivity.start(context);
                        // The more tile is tracked with a fixed description pair rather than
                        // content parameters.
                        ViewTracker.trackClickWithDesc(CommunityViewHolder.this.itemView, "更多社区按钮", "进入更多社区页");
                    } else {
                        CommunityDetailActivity.start(context, community.id);
                        // 点击汇报
                        ViewTracker.trackAppClickDefault(v);
                    }
                }
            });
            ViewTracker.setParamsProvider(itemView, this);
            ViewTracker.observeDefault(itemView);
        }

        @Override
        public void bind(int position, Community community) {
            this.community = community;
            // A more tile gets a gray label and a fixed drawable without starting an image load. A
            // normal tile gets a dark label and loads its icon, and the request is kept for
            // onDetach.
            if (community.isMore()) {
                nameText.setTextColor(itemView.getResources().getColor(R.color.gray_999999));
                iconView.setImageResource(R.drawable.bg_community_more);
            } else {
                nameText.setTextColor(itemView.getResources().getColor(R.color.black_333333));
                imageRequest = ImageLoader.with(itemView.getContext())
                        .load(community.icon)
                        .placeholder(R.drawable.default_icon_v1)
                        .into(iconView);
            }
            nameText.setText(community.name);
        }

        /**
         * Left empty; only detach has work to do.
         */
        @Override
        public void onAttach() {

        }

        @Override
        public void onDetach() {
            // 回收图片
            if (imageRequest != null) {
                imageRequest.clear();
                imageRequest = null;
            }
        }

        @Override
        public void trackParams(TrackParams params) {
            // More tiles report no content parameters and are treated like tiles without data.
            if (community != null && !community.isMore()) {
                // 内容汇报参数
                TrackReporter.fillContentParams(params, community, getAdapterPosition());
            } else {
                // 没有数据，清除参数
                params.clear();
            }
        }
    }

}
