/*
 * Frame layout that fixes its height at a set fraction of the offered width, passing both on as
 * EXACTLY and ignoring the parent's height spec.
 */
package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerTopLayout extends FrameLayout {


    public BannerTopLayout(Context context) {
        super(context);
    }

    public BannerTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // The int cast truncates: width 1000 gives 200.00002, so 200 px. Dividing by 1f leaves the
        // ratio unchanged.
        int height = MeasureSpec.makeMeasureSpec((int)(0.20000002f / 1f * size), MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }


}
