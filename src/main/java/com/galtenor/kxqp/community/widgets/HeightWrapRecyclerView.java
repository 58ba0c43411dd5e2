/*
 * Recycler view that ignores the parent's height limit and measures against a very large at-most
 * height, so it grows to fit all its items.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class HeightWrapRecyclerView extends RecyclerView {

    public HeightWrapRecyclerView(@NonNull Context context) {
        super(context);
    }

    public HeightWrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightWrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shifted value stays within a MeasureSpec's size bits, so the mode bits are not
        // disturbed. AT_MOST lets the content choose any height below it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
