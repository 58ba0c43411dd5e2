/*
 * Measures as a normal ConstraintLayout but first shrinks the offered width by a fixed pixel
 * amount from the reduce_width attribute, so children lay out in a narrower width than the parent
 * provides.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibelor.ggspace.main.R;

/**
 * 扩展的约束布局
 */
public class ReduceConstraintLayout extends ConstraintLayout {

    private int reduceWidth;

    public ReduceConstraintLayout(@NonNull Context context) {
        this(context, null);
    }

    public ReduceConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReduceConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ReduceExConstraintLayout);
        reduceWidth = ta.getDimensionPixelSize(R.styleable.ReduceExConstraintLayout_reduce_width, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (reduceWidth != 0 ) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            // The mode is kept and only the size shrinks, e.g. an EXACTLY 1080 px spec with
            // reduce_width 48 px becomes EXACTLY 1032 px; a value of 0 leaves the spec untouched.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - reduceWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
