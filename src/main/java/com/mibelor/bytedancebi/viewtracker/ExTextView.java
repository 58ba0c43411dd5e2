/*
 * A TextView that reports to a ViewTrackerHolder from its own window lifecycle and from two public
 * methods that repeat the same attach and detach steps on demand. Passing null to setTrackerHolder
 * clears the holder, and a non-null holder fills an empty field. Otherwise the new holder's
 * TrackerData is merged into the existing one.
 */
package com.mibelor.bytedancebi.viewtracker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExTextView extends TextView implements TrackerViewHandle {
    public static final String TAG = "ExTextView";

    private ViewTrackerHolder mTrakerHolder;

    /**
     * Calls TextView's one-argument constructor directly instead of chaining to the two-argument
     * one with a null AttributeSet.
     */
    public ExTextView(Context context) {
        super(context);
    }

    public ExTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        if (null == mTrakerHolder || null == trackerHolder) {
            mTrakerHolder = trackerHolder;
        } else {
            mTrakerHolder.updateTrackerData(trackerHolder.getTrackerData());
        }
    }

    @Override
    public ViewTrackerHolder getTrakerHolder() {
        return mTrakerHolder;
    }

    /**
     * Runs the same steps as onAttachedToWindow without waiting for the view to attach, for
     * example right after a holder is set on a view that is already attached.
     */
    public void manualAttachTrackHandler() {
        if (mTrakerHolder != null && mTrakerHolder.isOpenEx()) {
            mTrakerHolder.setView(this);
            mTrakerHolder.setDE_TAG(TAG);
            mTrakerHolder.onAttachedToWindow();
        }
    }

    public void manualDetachedTrackHandler() {
        if (mTrakerHolder != null && mTrakerHolder.isOpenEx()) {
            mTrakerHolder.onDetachedFromWindow();
        }
    }
}
