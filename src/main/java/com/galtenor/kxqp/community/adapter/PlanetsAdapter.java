/*
 * Shows a list of Community entries as round icons, one of which is drawn as selected: larger,
 * fully opaque and with a white outline, while the rest are smaller, faded and have no outline.
 * Entries whose isLine() is true use their own layout and get no icon or selection styling.
 * selectedPosition is the shared state: bind reads it to choose the styling, and a click calls
 * selectPosition to move it, refreshing only the old and new rows before the click listener runs.
 * An entry flagged isMore opens MoreCommunitiesActivity instead of being selected, and each holder
 * keeps its image request so that recycling a row cancels it.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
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

public class PlanetsAdapter extends ListAdapter<Community,PlanetsAdapter.PlanetViewHolder> {

    /**
     * Adapter index of the highlighted entry, with NO_POSITION meaning none. It is an index, not
     * an id, so it stays on the same row number when the list content changes.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private final ColorStateList selectedStrokeColor = ColorStateList.valueOf(Color.WHITE);
    private final ColorStateList unselectedStrokeColor = ColorStateList.valueOf(Color.TRANSPARENT);
    /**
     * Pixel side length of the selected icon, against 38 dp for the others; bind writes one of the
     * two into both the width and the height of the item view.
     */
    private final int selectedSize = DisplayUtils.dpToPx(46.0F);
    private final int unselectedSize = DisplayUtils.dpToPx(38.0F);

    private OnItemClickListener2<Community> clickListener;

    public PlanetsAdapter() {
        super(new LoadingStateAdapter.PayloadItemCallback<Community>() {
            @Override
            public boolean areItemsTheSame(@NonNull Community oldItem, @NonNull Community newItem) {
                // Entries are matched by id alone, so a new Community object with the same id
                // keeps its row.
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull Community oldItem, @NonNull Community newItem) {
                // Always false, so each entry found in both the old and the new list is rebound
                // after every submitList.
                return false;
            }
        });
    }

    /**
     * Replaces the selection and redraws every row; selectPosition refreshes only the two rows
     * that are affected.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Moves the selection and refreshes the previously selected row and the new one, skipping any
     * index outside the current item count. For example, going from 2 to 4 refreshes rows 2 and 4,
     * and going from NO_POSITION (-1) to 0 refreshes only row 0.
     */
    public void selectPosition(int selectedPosition) {

        int oldPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;

        if (oldPosition >= 0 && oldPosition < getItemCount()) {
            notifyItemChanged(oldPosition);
        }

        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            notifyItemChanged(selectedPosition);
        }
    }


    public void setClickListener(OnItemClickListener2<Community> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        Community communities = getItem(position);
        // Type 1 is a line entry and 0 is an icon entry; onCreateViewHolder inflates one layout
        // for each type.
        return communities.isLine() ? 1 : 0;
    }

    @NonNull
    @Override
    public PlanetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(viewType == 1 ? R.layout.item_community_planets_line : R.layout.item_home_planets, parent, false);
        return new PlanetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PlanetViewHolder holder, int position) {
        holder.bind(position, getItem(position));
    }

    @Override
    public void onViewRecycled(@NonNull PlanetViewHolder holder) {
        // Cancels any icon load still tied to the holder before its view is reused for another
        // entry.
        holder.onDetach();
    }

    /**
     * Holds one entry's view, keeps the bound entry for click handling and keeps the running icon
     * request so that it can be cancelled.
     */
    protected class PlanetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, LifecycleBinder<Community> {

        private final ShapeableImageView iconView;
        private Cancellable imageRequest;
        private Community community;

        public PlanetViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position, Community community) {
            // Compared by reference, so rebinding the same object skips the icon reload unless the
            // image view has lost its drawable.
            final boolean changed = this.community != community;
            this.community = community;

            if (community.isLine()) {
                // Line entries stay as inflated, with no icon, size, outline or alpha applied.
                return;
            }

            if (changed || iconView.getDrawable() == null) {
                imageRequest = ImageLoader.with(itemView.getContext())
                        .load(community.icon)
                        .placeholder(R.drawable.default_icon_v1)
                        .into(iconView);
            }

            float alpha;
            int size;
            ColorStateList strokeColor;
            // The bound position is compared with the adapter's selectedPosition, so a row changes
            // its look only when it is rebound.
            if (position == selectedPosition) {
                alpha = 1.0f;
                size = selectedSize;
                strokeColor = selectedStrokeColor;
            } else {
                alpha = 0.6f;
                size = unselectedSize;
                strokeColor = unselectedStrokeColor;
            }

            iconView.setStrokeColor(strokeColor);

            final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The layout params are written back only when the size differs, which avoids a new
            // layout pass on binds that change nothing.
            if (layoutParams.width != size || layoutParams.height != size) {
                layoutParams.width = layoutParams.height = size;
                itemView.setLayoutParams(layoutParams);
            }

            if (itemView.getAlpha() != alpha) {
                itemView.setAlpha(alpha);
            }
        }

        @Override
        public void onAttach() {

        }

        @Override
        public void onDetach() {

            // Nulling the field stops a later onDetach from clearing the same request again.
            if (imageRequest != null) {
                imageRequest.clear();
                imageRequest = null;
            }
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);

            // Clicks that come before the first bind, or that land on line entries, are ignored.
            if (community == null || community.isLine()) return;

            if ( ClickGuard.isFastClick(view)) {
                return;
            }

            final int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer part of the adapter's data; tapping the
            // entry that is already selected does nothing.
            if (position == RecyclerView.NO_POSITION || position == selectedPosition) return;

            if (community.isMore()) {
                // The "more" entry navigates away and leaves the selection unchanged.
                MoreCommunitiesActivity.start(view.getContext());
                return;
            }

            // The selection is updated and the rows are refreshed before the listener is called
            // with the same position and entry.
            selectPosition(position);

            if (clickListener != null) {
                clickListener.onClick(position, community);
            }
        }
    }
}
