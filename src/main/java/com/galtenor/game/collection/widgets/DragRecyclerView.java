package com.galtenor.game.collection.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose rows can be dragged up and down once startDrag picks one. While dragging
 * only the views move; on release the listener hears the row's first and last position and moves
 * the data.
 */
public class DragRecyclerView extends RecyclerView {

    public interface OnExchangeDataListener {
        void onExchangeData(int oPosition, int nPosition);
    }

    private OnExchangeDataListener exchangeDataListener;
    private final ItemTouchHelper touchHelper;
    private int fromPosition = NO_POSITION;
    private int toPosition = NO_POSITION;

    public DragRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public DragRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder source, @NonNull ViewHolder target) {
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                if (fromPosition == NO_POSITION) {
                    fromPosition = from;
                }
                toPosition = to;
                recyclerView.getAdapter().notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                int from = fromPosition;
                int to = toPosition;
                fromPosition = toPosition = NO_POSITION;
                if (from != NO_POSITION && to != NO_POSITION && from != to && exchangeDataListener != null) {
                    exchangeDataListener.onExchangeData(from, to);
                }
            }
        });
        touchHelper.attachToRecyclerView(this);
    }

    public void setExchangeDataListener(OnExchangeDataListener listener) {
        this.exchangeDataListener = listener;
    }

    /**
     * Starts dragging the row at the given adapter position, if it is on screen.
     */
    public void startDrag(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null) {
            touchHelper.startDrag(holder);
        }
    }
}
