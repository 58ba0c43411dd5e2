/*
 * A CardView that forwards its window attach and detach events to a ViewTrackerHolder. The holder
 * is stored through setTrackerHolder. On each attach, if isOpenEx() is true, the view hands itself
 * and its TAG to the holder and then calls the holder's attach hook. Detach calls the holder's
 * detach hook under the same check.
 */
package com.mibelor.bytedancebi.viewtracker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class ExCardView extends CardView implements TrackerViewHandle {

    public static final String TAG = "ExCardView";

    /**
     * Null until the first setTrackerHolder call; after that it is not replaced, only fed new
     * tracker data.
     */
    private ViewTrackerHolder mTrakerHolder;

    public ExCardView(@NonNull Context context) {
        this(context, null);
    }

    public ExCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // Example: setTrackerHolder(a) then setTrackerHolder(b) leaves the field as a and calls
        // a.updateTrackerData(b.getTrackerData()); b itself is not kept.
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
