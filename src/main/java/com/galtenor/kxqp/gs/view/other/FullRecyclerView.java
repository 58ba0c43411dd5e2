/*
 * A RecyclerView whose measure pass replaces the height spec with an AT_MOST spec of a very large
 * size, so it measures to the full height of its content instead of the parent's limit, leaving
 * scrolling to an enclosing container; width is passed through.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FullRecyclerView extends RecyclerView {

    public FullRecyclerView(Context context) {
        this(context, null);
    }

    public FullRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 让高度足够大，使所有item都能展开显示
        int expandSpace = View.MeasureSpec.makeMeasureSpec(0x1fffffff, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpace);
    }
}
