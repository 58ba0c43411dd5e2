/*
 * Frame layout whose height is aspectRatio times the width the parent offers, with both measured
 * as EXACTLY. The parent's height spec has no effect.
 */
package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StoreBannerLayout extends FrameLayout {
    /**
     * Public and writable. A new value is read only at the next measure pass, because nothing here
     * requests a layout.
     */
    public float aspectRatio;
    public StoreBannerLayout(Context context) {
        super(context);
        // Every constructor path sets this same ratio; the two-argument constructor reaches it
        // through the three-argument one.
        aspectRatio = 0.39444444f;
    }

    public StoreBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        aspectRatio = 0.39444444f;
    }

    public StoreBannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // Width 1000 gives 394.44, which truncates to 394 px.
        int height = MeasureSpec.makeMeasureSpec((int)(aspectRatio * size), MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }


}
