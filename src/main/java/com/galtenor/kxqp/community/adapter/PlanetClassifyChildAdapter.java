/*
 * Shows plates as a clickable list whose behavior depends on the mode given at construction. Mode
 * 0 uses the category layout and acts as a single-choice list: clicks go through toggleSelection,
 * which tracks the chosen row index, rebinds the affected rows and reports the change to the
 * listener. Any other mode uses the child layout, which can show a per-row arrow, and just
 * forwards each click's row and plate to the listener. getItem and plateAt both return null for
 * positions outside the list.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.Plate;

public class PlanetClassifyChildAdapter extends ListAdapter<Plate, PlanetClassifyChildAdapter.PlatesViewHolder> {

    private OnItemClickListener2<Plate> listener;
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * 0 selects the single-choice behavior; every other value gives plain click forwarding.
     */
    private final int mode;

    public PlanetClassifyChildAdapter(int type) {
        super(new LoadingStateAdapter.PayloadItemCallback<Plate>() {
            @Override
            public boolean areItemsTheSame(@NonNull Plate oldItem, @NonNull Plate newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull Plate oldItem, @NonNull Plate newItem) {
                // Contents count as equal only when equals holds and Plate.isDefaultPlate accepts
                // both ids; any other plate counts as changed and is rebound on every new list.
                return oldItem.equals(newItem) &&
                        Plate.isDefaultPlate(oldItem.id) && Plate.isDefaultPlate(newItem.id);
            }
        });

        mode = type;
    }

    public void setSelectedPosition(int position) {
        // Only stores the index; no row is rebound, so the highlight changes only when rows are
        // next bound.
        this.selectedPosition = position;
    }

    public int getSelectedId() {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return 0;
        }
        Plate item = plateAt(selectedPosition);
        return item != null ? item.id : 0;
    }

    public void setListener(OnItemClickListener2<Plate> listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        selectedPosition = RecyclerView.NO_POSITION;
        // Submitting null empties the list, so the cleared selection has no row left to point at.
        submitList(null);
    }

    /**
     * Clicking the selected row again clears it and reports NO_POSITION with a null plate.
     * Clicking another row rebinds the old one too: selecting 1 and then 3 rebinds rows 1 and 3
     * and reports (3, plate at 3).
     */
    private void toggleSelection(int position) {
        if (selectedPosition == position) {
            selectedPosition = RecyclerView.NO_POSITION;
        } else {
            int preSelect = selectedPosition;
            selectedPosition = position;
            if (preSelect != RecyclerView.NO_POSITION) {
                notifyItemChanged(preSelect);
            }
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onClick(selectedPosition, plateAt(selectedPosition));
        }
    }

    @Override
    protected Plate getItem(int position) {
        return plateAt(position);
    }

    // Returns null for positions outside the current list.
    protected Plate plateAt(int pos) {
        if (pos < 0 || pos >= getItemCount()) {
            return null;
        }
        return super.getItem(pos);
    }

    @NonNull
    @Override
    public PlatesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = mode == 0 ? R.layout.item_planet_classify : R.layout.item_planet_classify_child;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new PlatesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PlatesViewHolder holder, int position) {
        holder.bind(position);
    }

    protected class PlatesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameView;
        private final View arrowView;

        public PlatesViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            arrowView = itemView.findViewById(R.id.v_arrow);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            Plate item = plateAt(position);
            if (item != null) {
                nameView.setText(item.name);
                if (mode == 0) {
                    // Only mode 0 marks the selected row; in other modes the name's selected state
                    // is not touched.
                    nameView.setSelected(selectedPosition == position);
                }
                // findViewById returns null when the inflated layout has no v_arrow view, which
                // this check allows for; rows with a negative plate id hide the arrow.
                if (arrowView != null) {
                    arrowView.setVisibility(item.id < 0 ? View.GONE : View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                if (mode == 0) {
                    toggleSelection(adapterPosition);
                } else if (listener != null) {
                    listener.onClick(adapterPosition, plateAt(adapterPosition));
                }
            }
        }
    }
}
