package com.mibelor.bytedancebi.viewtracker;

/**
 * A view that carries a {@link ViewTrackerHolder} and reports its exposure through it.
 */
public interface TrackerViewHandle {
    void updateDataTracker(ViewTrackerHolder.TrackerData data);

    void setTrackerHolder(ViewTrackerHolder trackerHolder);

    ViewTrackerHolder getTrakerHolder();
}
