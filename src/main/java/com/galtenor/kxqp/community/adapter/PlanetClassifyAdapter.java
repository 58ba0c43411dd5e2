/*
 * Shows planet categories as a single-choice list of names backed by ListAdapter. The adapter
 * keeps the selected row as a plain index. A click toggles it through toggleSelection, which
 * rebinds the old and new rows so bind can mark the chosen name as selected, then reports the new
 * index and its category to an OnItemClickListener2. getSelectedId turns that index back into a
 * category id, and getItem is routed through classifyAt so out-of-range positions give null.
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
import com.galtenor.kxqp.community.model.entity.PlanetClassify;

public class PlanetClassifyAdapter extends ListAdapter<PlanetClassify, PlanetClassifyAdapter.ClassifyViewHolder> {

    private OnItemClickListener2<PlanetClassify> listener;
    /**
     * A row index in the current list, not an id, so after a new list is submitted it points at
     * whatever item now sits there.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public PlanetClassifyAdapter() {
        super(new LoadingStateAdapter.PayloadItemCallback<PlanetClassify>() {
            @Override
            public boolean areItemsTheSame(@NonNull PlanetClassify oldItem, @NonNull PlanetClassify newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull PlanetClassify oldItem, @NonNull PlanetClassify newItem) {
                return oldItem.equals(newItem);
            }
        });
    }

    public int getSelectedId() {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            // 0 stands for no selection, both here and when the stored index falls outside the
            // list.
            return 0;
        }
        PlanetClassify item = classifyAt(selectedPosition);
        return item != null ? item.getId() : 0;
    }

    public void setListener(OnItemClickListener2<PlanetClassify> listener) {
        this.listener = listener;
    }

    /**
     * Example: with row 0 selected, a click on row 2 rebinds rows 0 and 2 and reports (2, item at
     * 2). A second click on row 2 clears the selection, rebinds row 2 and reports (NO_POSITION,
     * null), since classifyAt returns null for -1.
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
            listener.onClick(selectedPosition, classifyAt(selectedPosition));
        }
    }

    @Override
    protected PlanetClassify getItem(int position) {
        return classifyAt(position);
    }

    // Returns null for positions outside the current list.
    protected PlanetClassify classifyAt(int pos) {
        if (pos < 0 || pos >= getItemCount()) {
            return null;
        }
        return super.getItem(pos);
    }

    @NonNull
    @Override
    public ClassifyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_planet_classify, parent, false);
        return new ClassifyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ClassifyViewHolder holder, int position) {
        holder.bind(position);
    }

    protected class ClassifyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameView;

        public ClassifyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            PlanetClassify item = classifyAt(position);
            if (item != null) {
                nameView.setText(item.getName());
                // Recycled holders are reset here too, since every bound row sets selected to
                // either true or false.
                nameView.setSelected(selectedPosition == position);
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
                toggleSelection(adapterPosition);
            }
        }
    }
}
