/*
 * Constraint layout whose height is capped at a fraction of the screen height. The constructor
 * computes the cap once from max_percent and the screen size. onMeasure lowers the offered height
 * to the cap and keeps the parent's measure mode.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;

/**
 * 支持最大高度占比的constraintLayout
 */
public class HeightPercentConstraintLayout extends ConstraintLayout {

    /**
     * Cap in pixels. It stays 0, meaning no cap, unless max_percent is strictly between 0 and 1.
     */
    private int maxHeight;

    public HeightPercentConstraintLayout(Context context) {
        this(context, null);
    }

    public HeightPercentConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeightPercentConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.HeightPercentConstraintLayout);
        float maxPercent = t.getFloat(R.styleable.HeightPercentConstraintLayout_max_percent, 1);
        t.recycle();
        if(maxPercent > 0 && maxPercent < 1) {
            Point point = DensityUtil.getScreenSize(context);
            // Example: a screen height of 2000 at 0.4 gives 800; the cast drops any fraction.
            maxHeight = (int) (point.y * maxPercent);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight != 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // Only the size is lowered and the mode is kept. Under EXACTLY the cap sets the
            // height, and under AT_MOST the content can still be shorter; an offer of 1200 with a
            // cap of 800 becomes 800.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)), mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
