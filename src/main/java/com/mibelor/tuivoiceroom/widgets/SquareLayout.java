/*
 * Keeps this ConstraintLayout square by measuring its height with the same measure spec as its
 * width.
 */
package com.mibelor.tuivoiceroom.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SquareLayout extends ConstraintLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed twice. A view given exactly 300 px of width is therefore also
        // measured exactly 300 px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
