/*
 * An ImageView whose window attach and detach are reported to a ViewTrackerHolder when that holder
 * is present and isOpenEx() is true. setTrackerHolder installs the first holder and merges the
 * TrackerData of any later one into it. updateDataTracker passes data straight to the installed
 * holder, and getTrakerHolder exposes it.
 */
package com.mibelor.bytedancebi.viewtracker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExImageView extends ImageView implements TrackerViewHandle {
    public static final String TAG = "ExImageView";

    private ViewTrackerHolder mTrakerHolder;

    public ExImageView(Context context) {
        this(context, null);
    }

    public ExImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setView and the holder's attach call happen only here, so a holder set while the image
        // is already attached gets neither until the next attach.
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
            mTrakerHolder.updateTrackerData(trackerHolder.getTrackerData());
        } else {
            mTrakerHolder = trackerHolder;
        }
    }

    @Override
    public ViewTrackerHolder getTrakerHolder() {
        // Null until setTrackerHolder has run.
        return mTrakerHolder;
    }
}
