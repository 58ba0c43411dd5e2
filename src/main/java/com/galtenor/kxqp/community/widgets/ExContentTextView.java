/*
 * Content text view that passes its window attach and detach events to an optional
 * ViewTrackerHolder. The first holder given to setTrackerHolder is kept, and later calls only copy
 * their tracker data into it. When the holder reports isOpenEx, attaching to a window or calling
 * trackAttachment binds this view and a fixed tag to the holder before notifying it, and detaching
 * notifies it again. Without a holder every hook does nothing.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder;

public class ExContentTextView extends ContentTextView implements TrackerViewHandle {

    /**
     * Null until setTrackerHolder is first called, and not replaced after that.
     */
    private ViewTrackerHolder trackerHolder;

    public ExContentTextView(Context context) {
        this(context, null);
    }

    public ExContentTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExContentTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // View and tag are set on every attach before the holder is notified, so the holder
        // handles the event with this view.
        if (trackerHolder != null && trackerHolder.isOpenEx()) {
            trackerHolder.setView(this);
            trackerHolder.setDE_TAG("ExContentTextView");
            trackerHolder.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (trackerHolder != null && trackerHolder.isOpenEx()) {
            trackerHolder.onDetachedFromWindow();
        }
    }

    @Override
    public void updateDataTracker(ViewTrackerHolder.TrackerData params) {
        if (trackerHolder != null) {
            trackerHolder.updateTrackerData(params);
        }
    }

    @Override
    public void setTrackerHolder(ViewTrackerHolder trackerHolder) {
        // Keeps the existing holder instance and copies only the new holder's data into it.
        if (this.trackerHolder != null) {
            this.trackerHolder.updateTrackerData(trackerHolder.getTrackerData());
        } else {
            this.trackerHolder = trackerHolder;
        }
    }

    @Override
    public ViewTrackerHolder getTrakerHolder() {
        return trackerHolder;
    }

    /**
     * Repeats the attach steps on demand, so a caller can report an attached view again without a
     * detach and re-attach.
     */
    public void trackAttachment() {
        if (trackerHolder != null && trackerHolder.isOpenEx()) {
            trackerHolder.setView(this);
            trackerHolder.setDE_TAG("ExContentTextView");
            trackerHolder.onAttachedToWindow();
        }
    }
}
