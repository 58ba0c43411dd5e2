/*
 * Adapts an ItemMoveListener to RecyclerView's ItemTouchHelper so items can be reordered by
 * dragging but never swiped. Drag directions come from a fixed dragFlags value or, when it is 0,
 * from the layout manager. The listener accepts or refuses each proposed move. A dragged item is
 * dimmed to half opacity until clearView restores it.
 */
package com.galtenor.kxqp.community.listerner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖拽回调
 */
public class SortedCallback extends ItemTouchHelper.Callback {

    /**
     * Decides every move; when it is null, onMove refuses all moves.
     */
    private final ItemMoveListener moveListener;
    /**
     * 是长按触发拖拽,或是手动触发拖拽
     */
    private final boolean longPressDrag;

    /**
     * 拖拽的方向,{@link ItemTouchHelper#UP}, {@link ItemTouchHelper#DOWN}, {@link ItemTouchHelper#LEFT} ,
     * {@link ItemTouchHelper#RIGHT}, {@link ItemTouchHelper#START}, {@link ItemTouchHelper#END}, {@link ItemTouchHelper#UP}|{@link ItemTouchHelper#DOWN}.
     * <pre>
     *     0 - 自动计算 {@link #getMovementFlags(RecyclerView, RecyclerView.ViewHolder)}
     * </pre>
     */
    private final int dragFlags;

    /**
     * By default a drag starts on long press and its directions are computed from the layout
     * manager.
     */
    public SortedCallback(ItemMoveListener moveListener) {
        this(moveListener, true);
    }

    public SortedCallback(ItemMoveListener moveListener, int dragFlags) {
        this(moveListener, true, dragFlags);
    }

    public SortedCallback(ItemMoveListener moveListener, boolean longPressDrag) {
        this(moveListener, longPressDrag, 0);
    }

    public SortedCallback(ItemMoveListener moveListener, boolean longPressDrag, int dragFlags) {
        this.moveListener = moveListener;
        this.longPressDrag = longPressDrag;
        this.dragFlags = dragFlags;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDrag;
    }

    /**
     * 根据布局管理器计算拖拽的方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A non-zero dragFlags value is used as it is. The swipe flags are 0 in every branch, so
        // onSwiped is never reached.
        if (dragFlags != 0) {
            return makeMovementFlags(dragFlags, 0);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is tested first because it is a subclass of LinearLayoutManager and
        // would otherwise get only one axis.
        if (layoutManager instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else if (layoutManager instanceof LinearLayoutManager) {
            // A horizontal list drags left and right; any other linear list drags up and down.
            return makeMovementFlags(layoutManager.canScrollHorizontally() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
        // Any other layout manager, or none at all, gets no directions, so dragging is disabled.
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Adapter positions can be RecyclerView.NO_POSITION (-1) while a layout is pending, and
        // the listener receives them unchanged. Only a true result lets ItemTouchHelper go on to
        // onMoved.
        return moveListener != null && moveListener.canMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    /**
     * 拖选和拖放后项目视图的动画
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The view holder is null when the drag ends and the state returns to idle, hence the
        // check.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            //视图透明度变化,清晰的代表选中.
            viewHolder.itemView.setAlpha(0.5f);
        }
    }

    /**
     * 拖选和拖放后项目视图的动画
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the half opacity set when the drag began, whatever the drop result.
        viewHolder.itemView.setAlpha(1f);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
