/*
 * A VideoView whose measurement can switch between the platform's own sizing and simply taking the
 * size its parent offers.
 */
package com.galtenor.kxqp.avds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 用于处理VideoView的onMeasure
 */

public class AdVideoView extends VideoView {

    private boolean mCustomSize = true;

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * videoView宽高控制
     * @param customSize
     */
    public void setCustomSize(boolean customSize) {
        this.mCustomSize = customSize;
    }

    /**
     * mCustomSize is true by default, and then getDefaultSize(0, spec) takes the spec size for
     * EXACTLY and AT_MOST and 0 for UNSPECIFIED. So a 1080x600 slot gives a 1080x600 view whatever
     * the video's shape. Passing false restores VideoView's aspect-ratio measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mCustomSize) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }
}
