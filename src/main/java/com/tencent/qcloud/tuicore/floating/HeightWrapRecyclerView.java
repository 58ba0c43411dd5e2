/*
 * RecyclerView that ignores the parent's height limit and always measures as tall as its content
 * needs.
 */
package com.tencent.qcloud.tuicore.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

public class HeightWrapRecyclerView extends RecyclerView {

    public HeightWrapRecyclerView(Context context) {
        super(context);
    }

    public HeightWrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightWrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 is large enough for any real content yet fits in the MeasureSpec
        // size bits without touching the mode bits, so AT_MOST with it lets the content set the
        // height.
        heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
        Log.e("Ant", "onMeasure: " + getMeasuredHeight());
    }
}
