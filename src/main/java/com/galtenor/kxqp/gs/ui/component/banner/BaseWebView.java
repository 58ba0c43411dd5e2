/*
 * A WebView that passes its attach and detach events to a view-tracking holder, but only when a
 * holder is set and reports isOpenEx. On attach, it binds itself as the holder's view and sets the
 * tag first. The first holder given is kept for the life of the view.
 */
package com.galtenor.kxqp.gs.ui.component.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder;

public class BaseWebView extends WebView implements TrackerViewHandle {

    private ViewTrackerHolder trackerHolder;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (trackerHolder != null && trackerHolder.isOpenEx()) {
            trackerHolder.setView(this);
            trackerHolder.setDE_TAG("BannerWebView");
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
        if (trackerHolder != null) {
            trackerHolder.updateTrackerData(trackerData);
        }
    }

    @Override
    public void setTrackerHolder(ViewTrackerHolder trackerHolder) {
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
