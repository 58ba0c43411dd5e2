/*
 * A CardView that forwards its window attach and detach events to an injected ViewTrackerHolder.
 * Those events are forwarded only when a holder is set and its isOpenEx() returns true. The first
 * holder passed to setTrackerHolder is kept; later ones only pass their tracker data to it.
 */
package com.galtenor.kxqp.gs.ui.component.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder;

public class TrackCardView extends CardView implements TrackerViewHandle {
    private ViewTrackerHolder trackerHolder;

    public TrackCardView(@NonNull Context context) {
        this(context, null);
    }

    public TrackCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (trackerHolder != null && trackerHolder.isOpenEx()) {
            // Binds this view and its tag to the holder on every attach, before forwarding the
            // event.
            trackerHolder.setView(this);
            trackerHolder.setDE_TAG("CardFrameLayout");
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
    public void updateDataTracker(ViewTrackerHolder.TrackerData dataTracker) {
        // Does nothing until a holder has been set.
        if (trackerHolder != null) {
            trackerHolder.updateTrackerData(dataTracker);
        }
    }

    @Override
    public void setTrackerHolder(ViewTrackerHolder trackerHolder) {
        // After the first holder is stored, a later holder is never kept; only its tracker data is
        // copied into the existing one.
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
}
