/*
 * Scroll view whose height is capped at a fraction of the screen height. The cap is computed once
 * in the constructor from max_percent and applied to the offered height in each measure pass.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class HeightPercentScrollView extends ScrollView {

    /**
     * Pixel cap, or 0 for no cap when max_percent is not strictly between 0 and 1.
     */
    private int maxHeight;

    public HeightPercentScrollView(Context context) {
        this(context, null);
    }

    public HeightPercentScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeightPercentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.HeightPercentScrollView);
        float maxPercent = t.getFloat(R.styleable.HeightPercentScrollView_max_percent, 1);
        t.recycle();
        if(maxPercent > 0 && maxPercent < 1) {
            Point point = DensityUtil.getScreenSize(context);
            // Example: a 1600 px tall screen at 0.5 gives 800.
            maxHeight = (int) (point.y * maxPercent);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight != 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // The smaller of the cap and the offered size replaces the size. The mode passes
            // through unchanged, so an EXACTLY parent still fixes the height, now at the capped
            // value.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)), mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
