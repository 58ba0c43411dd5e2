/*
 * Lists Plate names for sorting by drag. Touching a row's handle starts an ItemTouchHelper drag,
 * and each move reported through canMove builds the list in the new order and submits it, so the
 * new order lives in the adapter's current list. canMove also sets orderChanged. Load-more is off,
 * and the empty and error states use small layouts.
 */
package com.galtenor.kxqp.community.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.listerner.ItemMoveListener;
import com.galtenor.kxqp.community.model.entity.Plate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlatesSortAdapter extends LoadingStateAdapter<Plate> implements ItemMoveListener {

    /**
     * Must be set before drags can start; while it is null the handle does nothing.
     */
    private ItemTouchHelper itemTouchHelper;

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * Becomes true after the first move that succeeds; nothing in this class sets it back to
     * false.
     */
    private boolean orderChanged;

    public PlatesSortAdapter() {
        super(new PayloadItemCallback<Plate>() {
            @Override
            public boolean areItemsTheSame(@NonNull Plate oldItem, @NonNull Plate newItem) {
                // Rows are matched by id, and rebound only when Plate.equals reports a change.
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull Plate oldItem, @NonNull Plate newItem) {
                return oldItem.equals(newItem);
            }
        });
        super.noLoadMore();
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.item_plate_sort, parent, false);
        return new PlateSortViewHolder(itemView);
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.view_load_empty_small;
    }

    @Override
    protected int getErrorLayoutRes() {
        return R.layout.view_load_error_small;
    }

    /**
     * Each drag step moves the plate at fromPosition to toPosition by swapping neighbours: moving
     * 3 to 1 in [A,B,C,D] swaps 3↔2 and then 2↔1, giving [A,D,B,C]. With fewer than two items it
     * returns false and the list stays as it is.
     */
    @Override
    public boolean canMove(int fromPosition, int toPosition) {

        if (!canReorder()) return false;

        // The current list is read-only, and submitList needs a new instance to see a change, so
        // the swaps work on a copy.
        List<Plate> plates = new ArrayList<>(getCurrentList());

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(plates, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(plates, i, i - 1);
            }
        }

        submitList(plates);

        orderChanged = true;

        return true;
    }

    public boolean canReorder() {
        return getItemCount() > 1;
    }

    protected class PlateSortViewHolder extends LoadingStateViewHolder {

        private final TextView nameView;

        public PlateSortViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);

            itemView.findViewById(R.id.v_order).setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // A drag starts only on ACTION_DOWN, with at least two rows and a helper set.
                    // The touch is never consumed.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && canReorder() && itemTouchHelper != null) {
                        itemTouchHelper.startDrag(PlateSortViewHolder.this);
                    }
                    return false;
                }
            });
        }

        @Override
        protected void bindData(int position) {
            final Plate plate = getItem(position);
            if (plate != null) {
                nameView.setText(plate.name);
            }
        }

    }
}
