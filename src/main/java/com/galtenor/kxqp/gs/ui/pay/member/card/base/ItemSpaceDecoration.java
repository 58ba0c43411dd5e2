/*
 * Places a gap of spacing pixels before every item and after the last one, so a horizontal list
 * gets equal gaps between items and padding at both ends.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card.base;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The RecyclerView must already have an adapter here, or this line throws.
        int itemCount = parent.getAdapter().getItemCount();
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        outRect.left = spacing;
        // Only the last adapter position gets right spacing; for example, with 3 items only
        // position 2 gets it.
        outRect.right = childAdapterPosition == itemCount - 1 ? spacing : 0;
        outRect.top = 0;
        outRect.bottom = 0;
    }
}
