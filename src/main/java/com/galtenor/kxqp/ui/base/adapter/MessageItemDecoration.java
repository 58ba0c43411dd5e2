/*
 * Draws coloured dividers of a fixed pixel thickness between RecyclerView items, for grid and
 * linear layouts. getItemOffsets reserves a gap on the top or left of each item and tags the view
 * with its adapter position. onDraw then picks the grid, vertical or horizontal painter, which
 * reads that tag back and fills the reserved gaps with the paint. Excluded positions have no
 * divider painted, although their gap is still reserved. The grid painter also reads spanCount and
 * lastGroupIndex, which getItemOffsets stores, so offsets must be computed before any drawing.
 */
package com.galtenor.kxqp.ui.base.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

public class MessageItemDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;
    private int spacing;
    /**
     * Matched against String.valueOf(position), so each entry must be a plain decimal number such
     * as "3".
     */
    private String[] excludedPositions;

    /**
     * Cached by getItemOffsets for grid layouts and read later by drawGrid.
     */
    private int spanCount;
    /**
     * Span group of the last adapter item; drawGrid draws no horizontal line under items in that
     * group.
     */
    private int lastGroupIndex;

    /**
     * @param spacing            divider thickness in px
     * @param color              divider colour
     * @param excludedPositions  adapter positions, as strings, that get no divider
     */
    public MessageItemDecoration(int spacing, int color, String... excludedPositions) {
        this.spacing = spacing;
        this.excludedPositions = excludedPositions;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call resets outRect to zero, so only the sides set below get a gap.
        super.getItemOffsets(outRect, view, parent, state);

        final int position = parent.getChildAdapterPosition(view);
        // The draw methods unbox this tag as an int, so each child must pass through here before
        // it is drawn.
        view.setTag(position);
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager)layoutManager;
            final GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
            spanCount = manager.getSpanCount();
            // Recomputed on every call from the current item count, so inserts and removals move
            // the last group. With 3 spans and 7 single-span items, the last index 6 falls in
            // group 2.
            lastGroupIndex = lookup.getSpanGroupIndex(parent.getAdapter().getItemCount() - 1, spanCount);

            int spanSize = lookup.getSpanSize(position);
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            int spanGroupIndex = lookup.getSpanGroupIndex(position, spanCount);
            Log.d("SpaceItemDecoration", "getItemOffsets: spanIndex:" + spanIndex);

            // Items after the first in a row get a left gap, and an item spanning the full width
            // gets none. With 3 spans, span indexes 1 and 2 get the gap and index 0 does not.
            if(spanSize < spanCount && spanIndex != 0) {
                outRect.left = spacing;
            }
            // Every row but the first gets a top gap, so gaps fall between rows and never above
            // the list.
            if (spanGroupIndex != 0) {
                outRect.top = spacing;
            }

        } else if(layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager manager = (LinearLayoutManager)layoutManager;
            // Only the first item gets no gap. Each later item gets its gap above it when vertical
            // and to its left when horizontal, which is where the painters draw.
            if (position != 0) {
                if (manager.getOrientation() == RecyclerView.VERTICAL) {
                    outRect.top = spacing;
                } else {
                    outRect.left = spacing;
                }
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            drawGrid(c, parent);
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)manager;
            int orientation = linearLayoutManager.getOrientation();
            if (orientation == RecyclerView.HORIZONTAL) {
                drawLinearHorizontal(c, parent);
            } else {
                drawLinearVertical(c, parent);
            }
        }
    }

    private void drawLinearVertical(Canvas c, RecyclerView parent) {
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            // The adapter position comes from the tag, because the child index i counts only the
            // attached views.
            int position = (int)view.getTag();
            // An excluded position draws no line below itself, so the gap above the next item
            // stays unpainted.
            if (Arrays.asList(excludedPositions).contains(String.valueOf(position))) {
                continue;
            }
            // getItemCount here is the adapter's count, so the test matches the last adapter item,
            // not the last visible child.
            if (position == manager.getItemCount() - 1) {
                //最后一个不需要底部line
                continue;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
            // The band fills the gap reserved as the next item's top offset: from the bottom
            // margin edge down by spacing, across the item's full width including its side
            // margins. A bottom of 200, a margin of 0 and a spacing of 2 give a band from 200 to
            // 202.
            final int top = view.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + spacing;
            final int left = view.getLeft() - layoutParams.leftMargin;
            final int right = view.getRight() + layoutParams.rightMargin;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    private void drawLinearHorizontal(Canvas c, RecyclerView parent) {
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            int position = (int)view.getTag();
            if (Arrays.asList(excludedPositions).contains(String.valueOf(position))) {
                continue;
            }
            if (position == 0) {
                //第一个不需要左侧line
                continue;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
            final int top = view.getTop() - layoutParams.topMargin;
            final int bottom = view.getBottom() + layoutParams.bottomMargin;
            // The band ends at the item's left margin edge and begins spacing pixels before it,
            // filling the left offset reserved in getItemOffsets. A left edge of 100 with a
            // spacing of 4 draws from 96 to 100.
            final int left = view.getLeft() - layoutParams.leftMargin - spacing;
            final int right = left + spacing;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    private void drawGrid(Canvas c, RecyclerView parent) {
        final GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        final GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            int position = (int)view.getTag();
            if (Arrays.asList(excludedPositions).contains(String.valueOf(position))) {
                continue;
            }

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();

            int spanGroupIndex = lookup.getSpanGroupIndex(position, spanCount);
            int spanSize = lookup.getSpanSize(position);
            int spanIndex = lookup.getSpanIndex(position, spanCount);

            // Each row before the last gets a line under every item. The extra spacing on the
            // right also covers the vertical gap beside the item, so the points where lines cross
            // are filled.
            if (spanGroupIndex < lastGroupIndex) {
                //水平方向的line
                final int top = view.getBottom() + layoutParams.bottomMargin;
                final int bottom = top + spacing;
                final int left = view.getLeft() - layoutParams.leftMargin;
                final int right = view.getRight() + layoutParams.rightMargin + spacing;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }

            // Same rule as the left offset: items after the first in a row, unless they span the
            // full width, get a line filling the gap to their left.
            if (spanSize != this.spanCount && spanIndex != 0) {
                //垂直方向的line
                final int top = view.getTop() - layoutParams.topMargin;
                final int bottom = view.getBottom() + layoutParams.bottomMargin;
                final int left = view.getLeft() - layoutParams.leftMargin - spacing;
                final int right = left + spacing;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
