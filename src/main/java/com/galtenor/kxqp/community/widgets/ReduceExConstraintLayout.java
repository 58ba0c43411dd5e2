/*
 * A ConstraintLayout, built on ExConstraintLayout, that measures itself as if its parent offered
 * reduce_width pixels less width than it actually does.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mibelor.bytedancebi.viewtracker.ExConstraintLayout;
import com.mibelor.ggspace.main.R;

public class ReduceExConstraintLayout extends ExConstraintLayout {
    private int reduceWidth;

    public ReduceExConstraintLayout(Context context) {
        this(context, null);
    }

    public ReduceExConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReduceExConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.
                obtainStyledAttributes(attrs, R.styleable.ReduceExConstraintLayout);
        // Defaults to 0 when the attribute is absent, and then onMeasure passes the width spec
        // through unchanged.
        reduceWidth = a.getDimensionPixelSize(R.styleable
                .ReduceExConstraintLayout_reduce_width, 0);
        // The TypedArray has to be recycled once its values have been read.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量宽度减去 reduce_width
        if (reduceWidth != 0) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            // Only the size shrinks and the mode is kept: EXACTLY 1080 with a reduce_width of 120
            // becomes EXACTLY 960.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize
                    (widthMeasureSpec) - reduceWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
