/*
 * Binds exposure tracking to views that implement TrackerViewHandle, through one shared instance.
 * On the first bind it builds a ViewTrackerHolder, hands it to the view and subscribes the
 * holder's customer to the bus's ViewTrackFocus events, adding the subscription to the caller's
 * CompositeDisposable. Later binds on the same view pass a fresh TrackerData to the view's
 * updateDataTracker. Views that do not implement TrackerViewHandle are ignored.
 */
package com.mibelor.bytedancebi.viewtracker;

import android.view.View;

import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.util.LogUtil2;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder.TrackerData;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder.ViewTrackerCustomer;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ViewTrackerUtil {
    public static final String TAG = "ViewTrackerUtil";

    private ViewTrackerUtil() {
    }

    /**
     * The nested holder class is first loaded and initialised here, so the instance is created
     * lazily and only once.
     */
    public static ViewTrackerUtil getInstance() {
        return ViewTrackerUtil.ViewTrackerUtilHoler.instance;
    }

    private static class ViewTrackerUtilHoler {
        static ViewTrackerUtil instance = new ViewTrackerUtil();
    }

    public void bindData(View view, BiEventContent biEventContent, boolean openEx, boolean startVisible, ViewTrackerRxBus viewTrackerRxBus, CompositeDisposable compositeDisposable, int coverY, boolean upload) {

        // Passes a reallyWidth of 0 for callers that do not supply one.
        this.bindData(view, biEventContent, openEx, startVisible, viewTrackerRxBus, compositeDisposable, coverY, upload, 0);
    }


    public void bindData(View view, BiEventContent biEventContent, boolean openEx, boolean startVisible, ViewTrackerRxBus viewTrackerRxBus, CompositeDisposable compositeDisposable, int coverY, boolean upload, int reallyWidth) {
        if (view instanceof TrackerViewHandle) {
            LogUtil2.logDebug(TAG, "setData bi biEventContent:" + biEventContent);
            TrackerViewHandle trackerViewHandle = (TrackerViewHandle) view;
            TrackerData trackerData = new TrackerData();
            trackerData.mBiEventContent = biEventContent;
            trackerData.upload = upload;
            // A holder is created only once per view; after that, bindData only updates the
            // content.
            if (trackerViewHandle.getTrakerHolder() == null) {
                ViewTrackerCustomer viewTrackerCustomer = new ViewTrackerCustomer();
                // The later viewTrackerCustomer call replaces the earlier one, so the holder is
                // linked to the same customer that is subscribed below.
                ViewTrackerHolder viewTrackerHolder = new ViewTrackerHolder.Builder()
                        .viewTrackerCustomer(new ViewTrackerCustomer()).trackerData(trackerData)
                        .pageVisible(startVisible)
                        .viewTrackerCustomer(viewTrackerCustomer)
                        .openEx(openEx)
                        .coverTopY(coverY)
                        .reallyWidth(reallyWidth)
                        .build();
                trackerViewHandle.setTrackerHolder(viewTrackerHolder);
                if (viewTrackerRxBus != null) {
                    // With no bus, no focus events arrive and pageVisible keeps the startVisible
                    // value. With no composite, the caller cannot dispose this subscription
                    // through it.
                    Disposable disposable = viewTrackerRxBus.toObservable(ViewTrackerHolder.ViewTrackFocus.class).subscribe(viewTrackerCustomer);
                    if (compositeDisposable != null) {
                        compositeDisposable.add(disposable);
                    }
                }
            } else {
                trackerViewHandle.updateDataTracker(trackerData);
            }
        }
    }

}
