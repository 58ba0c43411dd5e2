/*
 * RecyclerView whose measured height can be capped, either as a fraction of screen height or as a
 * pixel value. A stored cap of 0 means no limit.
 */
package com.tencent.qcloud.tuicore.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.util.ScreenUtil;

public class HeightPercentRecyclerView extends RecyclerView {

    private int maxHeight;

    public HeightPercentRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HeightPercentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeightPercentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupMaxPercent(float percent) {
        // Only fractions strictly between 0 and 1 set a cap, and anything else clears it. For
        // example, 0.5 on a 2000 px screen gives a cap of 1000.
        if (percent > 0 && percent < 1) {
            this.maxHeight = (int) (ScreenUtil.getScreenHeight(getContext()) * percent);
        } else {
            this.maxHeight = 0;
        }
    }

    public void setupMaxHeight(int maxHeight) {
        // Negative values clamp to 0, which clears the cap. Neither setter requests a layout, so
        // the new cap applies at the next measure pass.
        this.maxHeight = Math.max(0, maxHeight);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight != 0) {
            int measureMode = MeasureSpec.getMode(heightSpec);
            // The parent's mode is kept and only its size is lowered. For example, AT_MOST 1500
            // with a maxHeight of 1000 becomes AT_MOST 1000.
            heightSpec = MeasureSpec.makeMeasureSpec(Math.min(maxHeight, MeasureSpec.getSize(heightSpec)), measureMode);
        }
        super.onMeasure(widthSpec, heightSpec);
        Log.e("Ant", "root onMeasure: maxHeight=" + maxHeight + " measureHeight=" + getMeasuredHeight());
    }
}
