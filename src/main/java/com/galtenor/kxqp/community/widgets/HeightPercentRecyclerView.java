/*
 * Recycler view whose height is capped at a fraction of the screen height, rounded down to fit a
 * whole number of items plus the dividers between them. The constructor computes the cap from
 * max_percent, item_height and divider_height. onMeasure then lowers the offered height to the cap
 * and keeps the parent's measure mode.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class HeightPercentRecyclerView extends RecyclerView {

    /**
     * Cap in pixels, or 0 for no cap; it is set only when max_percent is strictly between 0 and 1.
     */
    private int maxHeight;

    public HeightPercentRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HeightPercentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeightPercentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.HeightPercentRecyclerView);
        float maxPercent = t.getFloat(R.styleable.HeightPercentRecyclerView_max_percent, 1);
        int itemHeight = t.getDimensionPixelOffset(R.styleable.HeightPercentRecyclerView_item_height, 0);
        int dividerHeight = t.getDimensionPixelOffset(R.styleable.HeightPercentRecyclerView_divider_height, 0);
        t.recycle();
        if(maxPercent > 0 && maxPercent < 1) {
            Point point = DensityUtil.getScreenSize(context);
            int availableHeight = (int) (point.y * maxPercent);
            maxHeight = availableHeight;
            if (itemHeight > 0) {
                // Number of whole items that fit in the available height.
                int divide = (availableHeight / itemHeight);
                // Drops the partial item. For example, 1000 px available with 120 px items gives 8
                // items and 960 px.
                availableHeight = availableHeight - availableHeight % itemHeight;
                maxHeight = availableHeight;
                //考虑到每两个item之间有divider
                if (dividerHeight > 0) {
                    // Adds one divider for each gap between items. With 10 px dividers this gives
                    // 960 + 7 * 10 = 1030, so the cap can be larger than the plain percentage.
                    maxHeight = availableHeight + (divide - 1) * dividerHeight;
                }
            }
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight != 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // Only the size is lowered to the cap; the parent's mode is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)), mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
