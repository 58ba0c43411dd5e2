/*
 * Lets the user reorder rows by dragging in any of the four directions, with swiping turned off.
 * The move itself is left to an OnItemMoveListener, which gets the from and to adapter positions.
 */
package com.galtenor.kxqp.gs.discover.circle.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private OnItemMoveListener listener;

    public ItemTouchHelperCallback(OnItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        // With swipe flags of 0, swiping is off, so ItemTouchHelper does not call onSwiped.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        if (listener != null) {
            // The listener's return value tells ItemTouchHelper whether the move happened; with no
            // listener, every move is refused.
            return listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    public interface OnItemMoveListener {
        /**
         * Return true only if the item was actually moved; the result goes straight back to
         * ItemTouchHelper.
         */
        boolean onItemMove(int fromIndex, int toIndex);
    }
}
