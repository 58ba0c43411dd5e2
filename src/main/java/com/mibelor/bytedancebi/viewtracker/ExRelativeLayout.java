/*
 * A RelativeLayout that forwards window attach and detach to a ViewTrackerHolder, identifying
 * itself with its TAG. The holder field is filled by the first setTrackerHolder call and stays
 * fixed. updateDataTracker and later setTrackerHolder calls both end in updateTrackerData on that
 * holder. Attach and detach touch the holder only when isOpenEx() is true.
 */
package com.mibelor.bytedancebi.viewtracker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ExRelativeLayout extends RelativeLayout implements TrackerViewHandle {


    public static final String TAG = "ExRelativeLayout";

    private ViewTrackerHolder mTrakerHolder;

    public ExRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    public ExRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        // Calling super first keeps the RelativeLayout's own attach work ahead of the tracking
        // code.
        super.onAttachedToWindow();
        if (mTrakerHolder != null && mTrakerHolder.isOpenEx()) {
            mTrakerHolder.setView(this);
            mTrakerHolder.setDE_TAG(TAG);
            mTrakerHolder.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTrakerHolder != null && mTrakerHolder.isOpenEx()) {
            mTrakerHolder.onDetachedFromWindow();
        }
    }

    @Override
    public void updateDataTracker(ViewTrackerHolder.TrackerData data) {
        if (mTrakerHolder != null) {
            mTrakerHolder.updateTrackerData(data);
        }
    }

    @Override
    public void setTrackerHolder(ViewTrackerHolder trackerHolder) {
        // Example: with holder h already set, setTrackerHolder(k) runs
        // h.updateTrackerData(k.getTrackerData()) and the field still holds h.
        if (mTrakerHolder != null) {
            mTrakerHolder.updateTrackerData(trackerHolder.getTrackerData());
        } else {
            mTrakerHolder = trackerHolder;
        }
    }

    @Override
    public ViewTrackerHolder getTrakerHolder() {
        // Returns the first holder installed, or null.
        return mTrakerHolder;
    }
}
