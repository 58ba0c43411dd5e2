/*
 * A LinearLayout that acts as a host for a ViewTrackerHolder, relaying its onAttachedToWindow and
 * onDetachedFromWindow to it. Nothing happens for a view with no holder, or whose holder reports
 * isOpenEx() false. On attach the holder first receives this view and the TAG, then its attach
 * callback. Data updates pass through updateDataTracker or, once a holder is installed, through
 * later setTrackerHolder calls.
 */
package com.mibelor.bytedancebi.viewtracker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ExLinearLayout extends LinearLayout implements TrackerViewHandle {

    public static final String TAG = "ExLinearLayout";

    /**
     * Set once by setTrackerHolder and then kept; no method here clears it.
     */
    private ViewTrackerHolder mTrakerHolder;

    public ExLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    public ExLinearLayout(@NonNull Context context,
                          @Nullable AttributeSet attrs) {
        // All shorter constructors funnel into the three-argument one with defStyleAttr 0, so
        // setup added there runs for them too.
        this(context, attrs, 0);
    }

    public ExLinearLayout(@NonNull Context context,
                          @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExLinearLayout(@NonNull Context context,
                          @Nullable AttributeSet attrs,
                          int defStyleAttr,
                          int defStyleRes) {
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
            // A second holder is read for its data and then dropped.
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
