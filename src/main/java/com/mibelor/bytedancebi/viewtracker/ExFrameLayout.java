/*
 * A FrameLayout carrying a single ViewTrackerHolder that it notifies when the view joins and
 * leaves a window. The first holder given to setTrackerHolder is kept and is not replaced. Later
 * holders only contribute their TrackerData to it, and updateDataTracker does the same with data
 * passed directly. Attach registers the view and its TAG with the holder before calling the
 * holder's own attach method.
 */
package com.mibelor.bytedancebi.viewtracker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ExFrameLayout extends FrameLayout implements TrackerViewHandle {

    public static final String TAG = "ExFrameLayout";

    private ViewTrackerHolder mTrakerHolder;

    public ExFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ExFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors end here with defStyleAttr 0; the four-argument form
     * goes straight to FrameLayout.
     */
    public ExFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTrakerHolder != null && mTrakerHolder.isOpenEx()) {
            mTrakerHolder.setView(this);
            mTrakerHolder.setDE_TAG(TAG);
            mTrakerHolder.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The superclass runs first, then the holder, gated by the same isOpenEx() check as
        // attach.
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
        if (mTrakerHolder != null) {
            mTrakerHolder.updateTrackerData(trackerHolder.getTrackerData());
        } else {
            mTrakerHolder = trackerHolder;
        }
    }

    @Override
    public ViewTrackerHolder getTrakerHolder() {
        return mTrakerHolder;
    }
}
