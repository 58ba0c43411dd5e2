/*
 * Frame layout whose height is a fixed share of the width the parent offers, with both passed on
 * as EXACTLY. The parent's height spec is ignored.
 */
package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galtenor.kxqp.gs.util.GSUtil;

public class BannerLayout extends FrameLayout {


    public BannerLayout(Context context) {
        super(context);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // The short ratio applies when GSUtil.useShortBanner is true. At width 1000 this gives a
        // height of 538 (538.89 truncated), against 600 otherwise.
        float heightRatio = GSUtil.useShortBanner(getContext()) ? 0.5388889f : 0.6f;
        int height = MeasureSpec.makeMeasureSpec((int)(heightRatio / 1f * size), MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }


}
