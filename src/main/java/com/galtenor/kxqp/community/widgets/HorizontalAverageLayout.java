/*
 * Lays out the visible children in a grid of cols equal-width columns, starting a new row after
 * every cols children and skipping GONE ones. onMeasure forces each child to the column width and
 * sums the row heights. onLayout repeats the same row-break rule on the measured sizes, so the two
 * passes must keep that rule identical. The column count and the horizontal and vertical gaps are
 * read from XML once and are final.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mibelor.ggspace.main.R;

/**
 * 横向平铺布局，但会等分宽度
 */
public class HorizontalAverageLayout extends ViewGroup {
    /**
     * Column count, default 4; hSpace is the pixel gap between columns and vSpace the gap between
     * rows, both default 0.
     */
    private final int cols;
    private final int hSpace;
    private final int vSpace;

    public HorizontalAverageLayout(Context context) {
        this(context, null);
    }

    public HorizontalAverageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalAverageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalAverageLayout);
        cols = ta.getInt(R.styleable.HorizontalAverageLayout_cols, 4);
        hSpace = ta.getDimensionPixelOffset(R.styleable.HorizontalAverageLayout_hSpace, 0);
        vSpace = ta.getDimensionPixelOffset(R.styleable.HorizontalAverageLayout_vSpace, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // With no children the size is 0x0. If every child is GONE, the height is just the vertical
        // padding but the width is still the full spec size.
        if (childCount == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1000, padding 20 + 20, hSpace 10 and cols 4 give (1000 - 40 - 30) / 4 =
        // 232.5, truncated to 232 px per column.
        int usefulWidth = (int) ((width - (getPaddingLeft() + getPaddingRight() + hSpace * (cols - 1))) * 1f / cols);
        int widthSpec = MeasureSpec.makeMeasureSpec(usefulWidth, MeasureSpec.EXACTLY);

        int usedTotalHeight = 0;
        int usedRowHeight = 0;
        int validCount = 0;
        View child;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }

            // Width is the exact column width; height comes from the child's layout height,
            // resolved against the parent's height spec less the vertical padding.
            child.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));

            // A new row starts after every cols visible cells, as in onLayout: with 4 cols the
            // fifth cell wraps.
            if (validCount != 0 && validCount % cols == 0) {
                usedTotalHeight += usedRowHeight + vSpace;
                usedRowHeight = child.getMeasuredHeight();
            } else {
                // Each row is as tall as its tallest child.
                usedRowHeight = Math.max(usedRowHeight, child.getMeasuredHeight());
            }
            validCount++;
        }

        // The measured width is always the spec size, whatever the mode. The height is the row
        // heights plus vSpace between rows plus the vertical padding.
        setMeasuredDimension(width, usedTotalHeight + usedRowHeight + getPaddingTop() + getPaddingBottom());
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        // Cells are placed left to right from the left padding, and each next x adds the child's
        // width plus hSpace.
        int startX = getPaddingLeft();
        int startY = getPaddingTop();
        int lastRowHeight = 0;
        int validCount = 0;
        View child;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // On a new row, x returns to the left padding and y moves down by the previous row's
            // height plus vSpace.
            if (validCount != 0 && validCount % cols == 0) {
                startY += lastRowHeight + vSpace;
                lastRowHeight = height;
                startX = getPaddingLeft();
            } else {
                lastRowHeight = Math.max(lastRowHeight, height);
            }
            // Each child is top-aligned in its row at its own measured size, so shorter children
            // leave space below them.
            child.layout(startX, startY, startX + width, startY + height);
            startX += width + hSpace;
            validCount++;
        }
    }
}
