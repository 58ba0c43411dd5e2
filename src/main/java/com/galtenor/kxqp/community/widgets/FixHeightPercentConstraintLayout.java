/*
 * Constraint layout whose height is forced to a fixed fraction of the height its parent offers,
 * regardless of content. The fraction comes from the height_percent attribute, defaults to 1, is
 * clamped to the range 0 to 1 at construction, and is applied in every measure pass.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibelor.ggspace.main.R;

public class FixHeightPercentConstraintLayout extends ConstraintLayout {

    private final float heightPercent;

    public FixHeightPercentConstraintLayout(@NonNull Context context) {
        this(context, null);
    }

    public FixHeightPercentConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixHeightPercentConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixHeightPercentConstraintLayout);
        float percent = typedArray.getFloat(R.styleable.FixHeightPercentConstraintLayout_height_percent, 1f);
        // Clamping example: 1.5 becomes 1, and -0.2 becomes 0.
        heightPercent = Math.max(Math.min(1f, percent), 0f);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's size is used whatever its mode, and the result is passed as EXACTLY, so
        // content cannot change it. For example, 800 px offered at 0.6 gives 480 px.
        int suggestHeight = Math.round(MeasureSpec.getSize(heightMeasureSpec) * heightPercent);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(suggestHeight, MeasureSpec.EXACTLY));
    }
}
