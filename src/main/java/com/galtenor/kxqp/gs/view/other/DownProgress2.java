/*
 * A DownProgress whose percentage text is measured at a fixed 26dp width, with the bar measured
 * across the remaining width. Both children are measured first. Then the original specs go to the
 * LinearLayout measure pass. When the height is exact, the text size is also set from that height.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

// 进度文字固定宽度，进度条占用剩余宽度
public class DownProgress2 extends DownProgress {

    public DownProgress2(Context context) {
        super(context);
    }

    public DownProgress2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownProgress2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = MeasureSpec.getMode(heightMeasureSpec);

        //进度文字
        int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec((int) (26 * density), MeasureSpec.EXACTLY);
        int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        progressText.measure(widthMeasureSpec1, heightMeasureSpec1);

        //进度条
        int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(widthSize - progressText.getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightMeasureSpec2;
        // If the height is not exact, the bar is capped at 6dp. If it is exact, the bar fills that
        // height and the text size becomes the height minus 2dp in pixels: 48px at density 3 gives
        // 42px text. The text size is reset on every exact measure.
        if (height != MeasureSpec.EXACTLY) {
            heightMeasureSpec2 = MeasureSpec.makeMeasureSpec((int) (6 * density), MeasureSpec.AT_MOST);
        } else {
            heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightSize - SwipeResourceUtil.dip2px(getContext(), 2));
        }
        progressBar.measure(widthMeasureSpec2, heightMeasureSpec2);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
