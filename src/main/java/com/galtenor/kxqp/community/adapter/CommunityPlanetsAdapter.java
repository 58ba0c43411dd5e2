/*
 * Shows a horizontal strip of community icons with one selected entry, tracked by adapter
 * position. Each bind sets that row's size, stroke and transparency depending on whether it is the
 * selected position, and on whether its community is the "more" entry. Tapping an ordinary
 * community moves the selection, rebinds the old and new rows, and then tells the registered
 * listener. Tapping the "more" entry opens the full community list instead. Icons load
 * asynchronously; a holder keeps its request handle and cancels it when the holder is recycled.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.LifecycleBinder;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.ui.MoreCommunitiesActivity;
import com.google.android.material.imageview.ShapeableImageView;

public class CommunityPlanetsAdapter
        extends ListAdapter<Community, CommunityPlanetsAdapter.CommunityViewHolder> {

    private OnItemClickListener2<Community> clickListener;
    /**
     * Starts at NO_POSITION, so no row is highlighted until a selection is set.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private final ColorStateList selectedStrokeColor = ColorStateList.valueOf(0x4DFFFFFF);
    /**
     * A color of 0 is fully transparent in ARGB, so unselected icons show no visible border.
     */
    private final ColorStateList normalStrokeColor = ColorStateList.valueOf(0);
    /**
     * Converted from dp to pixels once per adapter instance, not on every bind.
     */
    private final int selectedSize = DisplayUtils.dpToPx(38.0f);
    private final int normalSize = DisplayUtils.dpToPx(32.0f);

    public void setSelectedPosition(int selectedPosition) {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;

        // Both positions are checked against the current count before notifying. For example,
        // moving from NO_POSITION (-1) to 2 refreshes only row 2.
        if (oldPosition >= 0 && oldPosition < getItemCount()) {
            notifyItemChanged(oldPosition);
        }
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void setOnItemClickListener(OnItemClickListener2<Community> listener) {
        this.clickListener = listener;
    }

    public CommunityPlanetsAdapter() {
        super(new LoadingStateAdapter.PayloadItemCallback<Community>() {
            @Override
            public boolean areItemsTheSame(@NonNull Community oldItem, @NonNull Community newItem) {
                // Rows match by community id, so an updated object with the same id is treated as
                // a change to the same row.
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

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_community_planets, parent, false);
        return new CommunityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CommunityViewHolder holder, int position) {
        holder.bind(position, getItem(position));
    }

    @Override
    public void onViewRecycled(@NonNull CommunityViewHolder holder) {
        holder.onDetach();
    }

    protected class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, LifecycleBinder<Community> {

        private final ShapeableImageView iconView;
        private Community community;

        private Cancellable glideRequest;

        public CommunityViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);

            itemView.setOnClickListener(this);
        }


        @Override
        public void bind(int position, Community community) {
            // A reference check, not equals: rebinding the same object, for example after a
            // selection change, skips reloading the icon.
            boolean isChanged = this.community != community;
            this.community = community;

            if (community.isMore()) {
                iconView.setImageResource(R.drawable.ic_community_more_rounded);
            } else if (isChanged || iconView.getDrawable() == null) {
                glideRequest = ImageLoader
                        .with(itemView.getContext())
                        .load(community.icon)
                        .placeholder(R.drawable.default_icon_v1)
                        .into(iconView);
            }
            // Resting alpha is 0.6 for the "more" entry and 0.2 for other communities. The
            // selected row then overrides it to 1.0.
            float alpha;
            if (community.isMore()) {
                alpha = 0.6f;
            } else {
                alpha = 0.2f;
            }
            // The existing layout params are changed and then set back. Selected rows grow to the
            // 38dp size and others use 32dp.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (position == selectedPosition) {
                iconView.setStrokeColor(selectedStrokeColor);
                alpha = 1.0f;
                params.width = selectedSize;
                params.height = selectedSize;
            } else {
                iconView.setStrokeColor(normalStrokeColor);
                params.width = normalSize;
                params.height = normalSize;
            }
            itemView.setLayoutParams(params);
            // Skips setAlpha when the value is unchanged, avoiding needless redraws on repeated
            // binds.
            if (itemView.getAlpha() != alpha) {
                itemView.setAlpha(alpha);
            }
        }

        @Override
        public void onAttach() {

        }

        @Override
        public void onDetach() {
            if (glideRequest != null) {
                glideRequest.clear();
                glideRequest = null;
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // A holder that has never been bound has no community, so its clicks are ignored.
            if (community == null) {
                return;
            }
            if (ClickGuard.isFastDoubleClick(v)) return;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Tapping the row that is already selected does nothing: no reselect and no listener
            // call.
            if (position == selectedPosition) {
                return;
            }
            // The "more" entry opens its page without moving the selection.
            if (community.isMore()) {
                // 跳转更多页
                MoreCommunitiesActivity.start(v.getContext());
            } else {
                // The selection is updated, and both affected rows are notified, before the
                // listener runs. The listener therefore sees the new selection already applied.
                setSelectedPosition(position);
                if (clickListener != null) {
                    clickListener.onClick(position, community);
                }
            }
        }
    }
}
