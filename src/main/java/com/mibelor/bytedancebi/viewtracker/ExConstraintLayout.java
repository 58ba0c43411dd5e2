/*
 * A ConstraintLayout that lets a ViewTrackerHolder follow its window lifecycle. Callers set the
 * holder through setTrackerHolder and can push new TrackerData through updateDataTracker. The
 * attach and detach overrides call the holder only when one is set and its isOpenEx() returns
 * true.
 */
package com.mibelor.bytedancebi.viewtracker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class ExConstraintLayout extends ConstraintLayout implements TrackerViewHandle {

    /**
     * Private here, unlike the public TAG of the sibling views; it reaches the holder only through
     * setDE_TAG.
     */
    private static final String TAG = "ExConstraintLayout";


    private ViewTrackerHolder mTrackerHolder;

    public ExConstraintLayout(@NonNull Context context) {
        this(context, null);
    }

    public ExConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTrackerHolder != null && mTrackerHolder.isOpenEx()) {
            // The view and tag are passed before the holder's attach call, so both are already set
            // when that call runs.
            mTrackerHolder.setView(this);
            mTrackerHolder.setDE_TAG(TAG);
            mTrackerHolder.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTrackerHolder != null && mTrackerHolder.isOpenEx()) {
            mTrackerHolder.onDetachedFromWindow();
        }
    }

    @Override
    public void updateDataTracker(ViewTrackerHolder.TrackerData data) {
        // Without a holder, the data is dropped rather than stored for later.
        if (mTrackerHolder != null) {
            mTrackerHolder.updateTrackerData(data);
        }
    }

    @Override
    public void setTrackerHolder(ViewTrackerHolder trackerHolder) {
        if (mTrackerHolder != null) {
            mTrackerHolder.updateTrackerData(trackerHolder.getTrackerData());
        } else {
            mTrackerHolder = trackerHolder;
        }
    }

    @Override
    public ViewTrackerHolder getTrakerHolder() {
        return mTrackerHolder;
    }
}
