/*
 * Lists Plate entries for management, each row showing the plate name with delete, rename and
 * drag-handle controls. A touch on the handle starts an ItemTouchHelper drag, which reports moves
 * through canMove; canMove builds the list in the new order, submits it and passes it to the view
 * model. Dragging needs setItemTouchHelper to have been called first. Rename and delete go to
 * CommunityActions together with the hosting Activity. Load-more is turned off and the error state
 * uses a small layout.
 */
package com.galtenor.kxqp.community.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityActions;
import com.galtenor.kxqp.community.listerner.ItemMoveListener;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.vm.PlatesManagerViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlatesManagerAdapter extends LoadingStateAdapter<Plate> implements ItemMoveListener {

    /**
     * Receives every reordered list that canMove produces.
     */
    private final PlatesManagerViewModel viewModel;
    /**
     * Set from outside after construction; while it is null, touching the handle starts no drag.
     */
    private ItemTouchHelper itemTouchHelper;

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public PlatesManagerAdapter(PlatesManagerViewModel viewModel) {
        super(new PayloadItemCallback<Plate>() {
            @Override
            public boolean areItemsTheSame(@NonNull Plate oldItem, @NonNull Plate newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull Plate oldItem, @NonNull Plate newItem) {
                // Rows are rebound only when Plate.equals reports a difference between the old and
                // the new plate.
                return oldItem.equals(newItem);
            }
        });
        // Turns off load-more in the base adapter.
        super.noLoadMore();

        this.viewModel = viewModel;
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.item_plate_manager, parent, false);
        return new PlatesManagerViewHolder(itemView);
    }


    @Override
    protected int getErrorLayoutRes() {
        return R.layout.view_load_error_small;
    }

    /**
     * Called for each step of a drag. Moves the plate at fromPosition to toPosition by swapping
     * neighbours, so the other plates keep their order: moving index 0 to 2 in [A,B,C,D] swaps 0↔1
     * and then 1↔2, giving [B,C,A,D]. Returns false and changes nothing when there are fewer than
     * two items.
     */
    @Override
    public boolean canMove(int fromPosition, int toPosition) {

        if (!canReorder()) return false;

        // ListAdapter's current list is read-only, and submitList ignores the instance it already
        // holds, so the swaps work on a copy.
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

        // The view model gets the same reordered list that was just submitted.
        viewModel.updatePlates(plates);

        return true;
    }

    public boolean canReorder() {
        // Reordering needs at least two rows; both the drag handle and canMove check this.
        return getItemCount() > 1;
    }

    protected class PlatesManagerViewHolder extends LoadingStateViewHolder implements View.OnClickListener {

        private final TextView nameView;
        private final View deleteView;
        private final View renameView;

        public PlatesManagerViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            deleteView = itemView.findViewById(R.id.v_delete);
            renameView = itemView.findViewById(R.id.v_rename);

            deleteView.setOnClickListener(this);
            renameView.setOnClickListener(this);

            // ACTION_DOWN on the handle starts the drag at once rather than after a long press.
            // Returning false leaves the touch to other handlers.
            itemView.findViewById(R.id.v_order).setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && canReorder()) {
                        if (itemTouchHelper != null) {
                            itemTouchHelper.startDrag(PlatesManagerViewHolder.this);
                        }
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

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);

            if (ClickGuard.isFastClick(view)) {
                return;
            }

            final int position = getAdapterPosition();
            final Plate plate = getItem(position);
            // A missing plate at this position ends the click.
            if (plate == null) return;

            final Context context = view.getContext();
            // Both actions take an Activity, so a context that does not resolve to one ends the
            // click.
            final Activity activity = ActivityUtils.toActivity(context);
            if (activity == null) {
                return;
            }

            if (view == deleteView) {
                CommunityActions.showPlateDelete(activity, plate);
            } else if (view == renameView) {
                CommunityActions.showPlateEdit(activity, plate);
            }
        }
    }
}
