/*
 * Turns the scroll-state changes of a snapping RecyclerView into page-selection callbacks. Each
 * time the list settles, it asks the SnapHelper for the snapped view, reads that view's adapter
 * position and notifies the listener only when the position differs from the last one reported.
 */
package com.galtenor.kxqp.gs.ui.search.dialog;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * RecyclerView位置改变监听器
 */
public class RecyclerViewPageChangeListenerHelper extends RecyclerView.OnScrollListener {
    private PageSelectedListener listener;
    /**
     * Starting at -1 means the first settle is reported even when it lands on position 0.
     */
    private int lastPosition = -1;
    private SnapHelper snapHelper;

    /**
     * 构造器
     */
    public RecyclerViewPageChangeListenerHelper(SnapHelper snapHelper, PageSelectedListener listener) {
        this.snapHelper = snapHelper;
        this.listener = listener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = snapHelper.findSnapView(layoutManager);
        // With no snap view, the position falls back to 0.
        int position = 0;
        if (snapView != null) {
            position = layoutManager.getPosition(snapView);
        }
        // Only the idle state counts, so positions crossed during a fling are never reported.
        if (listener != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (lastPosition != position) {
                lastPosition = position;
                listener.onPageSelected(lastPosition);
            }
        }
    }

    /**
     * Page选中改变监听器
     */
    public interface PageSelectedListener {
        /**
         * 位置更改
         */
        void onPageSelected(int position);
    }
}
