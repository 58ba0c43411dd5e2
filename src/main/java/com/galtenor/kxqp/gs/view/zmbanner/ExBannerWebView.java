/*
 * Adds view tracking to a banner web view by forwarding attach and detach events to a
 * ViewTrackerHolder. Forwarding happens only once a holder is set and its isOpenEx returns true.
 * The first holder passed to setTrackerHolder is kept, and later holders only supply their tracker
 * data to it.
 */
package com.galtenor.kxqp.gs.view.zmbanner;

import android.content.Context;
import android.util.AttributeSet;

import com.galtenor.kxqp.gs.ui.component.banner.BannerWebView;
import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder;

public class ExBannerWebView extends BannerWebView implements TrackerViewHandle {
    private ViewTrackerHolder trackerHolder;

    public ExBannerWebView(Context context) {
        super(context);
    }

    public ExBannerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On attach, the holder first receives this view and a tag, then its own
        // onAttachedToWindow runs.
        if (trackerHolder != null && trackerHolder.isOpenEx()) {
            trackerHolder.setView(this);
            trackerHolder.setDE_TAG("ExBannerWebView");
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
    public void updateDataTracker(ViewTrackerHolder.TrackerData trackerData) {
        // Without a holder the data is dropped, not kept for later.
        if (trackerHolder != null)
            trackerHolder.updateTrackerData(trackerData);
    }

    @Override
    public void setTrackerHolder(ViewTrackerHolder trackerHolder) {
        // Keeps the existing holder and copies the new one's data into it, so the holder object
        // never changes once set.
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
