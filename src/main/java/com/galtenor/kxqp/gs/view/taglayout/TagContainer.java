/*
 * Wraps one inflated tag view in a RelativeLayout and stores its measured width and height each
 * time its size changes. Both getters return 0 until the first size change.
 */
package com.galtenor.kxqp.gs.view.taglayout;

import android.content.Context;
import android.widget.RelativeLayout;

public class TagContainer extends RelativeLayout {
    private Context context;
    private int containerHeight;
    private int containerWidth;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        containerHeight = getMeasuredHeight();
        containerWidth = getMeasuredWidth();
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    public int getContainerWidth() {
        return containerWidth;
    }

    public TagContainer(Context context) {
        super(context);
        this.context = context;
        // Click handling is left to the inflated child view, which carries the listener.
        setClickable(false);
    }

}
