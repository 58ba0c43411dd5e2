/*
 * Sizes a search bar from its own width. Each measure pass forces an exact height of width × 0.6 /
 * 3 minus the notch status height, then pads top and bottom equally, then calls the inherited
 * updateLayout.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.util.AttributeSet;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public class AutoAdjustSearchBar extends SearchBar {

    private int notchHeight = 0;
    private int minPadding = 0;

    public AutoAdjustSearchBar(Context context) {
        super(context);
    }

    public AutoAdjustSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdjustSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Both values are looked up lazily and cached, but a lookup that returns 0 is repeated on
        // the next measure.
        if (notchHeight == 0) {
            notchHeight = SwipeResourceUtil.getNotchStatusHeight(getContext());
        }
        if (minPadding == 0) {
            minPadding = DensityUtil.dip2px(getContext(), 30);
        }
        // For example, width 1080 gives 1080 × 0.6 / 3 = 216. With a notch height of 80 the result
        // is 136.
        int height = (int) (width * 0.6f * 0.33333334f) - notchHeight;
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);

        // Only the space above minPadding is split into padding. Height 136 and minPadding 90
        // (30dp at density 3) give 46, so 23px goes on top and 23px on the bottom. An odd
        // remainder loses one pixel to integer division.
        int paddingV = 0;
        if (minPadding < height) {
            paddingV = height - minPadding;
        }
        setPadding(getPaddingLeft(), paddingV / 2, getPaddingRight(), paddingV / 2);

        updateLayout();
    }


}
