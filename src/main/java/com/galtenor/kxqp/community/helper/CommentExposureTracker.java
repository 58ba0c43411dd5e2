/*
 * Prepares AppComment items for exposure tracking: each call stamps the comment with the held page
 * descriptor and its list position, then passes the item view, the held tracking switch, bus and
 * disposables, and the comment to one of two CommunityTrackHelper.ViewExposureTracker bind
 * methods.
 */
package com.galtenor.kxqp.community.helper;

import android.view.View;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.galtenor.kxqp.community.model.entity.AppComment;

import io.reactivex.disposables.CompositeDisposable;

public class CommentExposureTracker {
    private boolean exposeEnabled;
    private PageDes pageDes;
    private ViewTrackerRxBus trackerBus;
    private CompositeDisposable disposables;

    public CommentExposureTracker(PageDes pageDes,
                                  boolean exposeEnabled,
                                  ViewTrackerRxBus trackerBus,
                                  CompositeDisposable disposables) {
        this.pageDes = pageDes;
        this.exposeEnabled = exposeEnabled;
        this.trackerBus = trackerBus;
        this.disposables = disposables;
    }

    /**
     * Replaces all four values at once, so later expose calls on the same instance use the new
     * page and tracking objects.
     */
    public void setup(PageDes pageDes,
                      boolean exposeEnabled,
                      ViewTrackerRxBus trackerBus,
                      CompositeDisposable disposables) {
        this.pageDes = pageDes;
        this.exposeEnabled = exposeEnabled;
        this.trackerBus = trackerBus;
        this.disposables = disposables;
    }

    public void exposeComment(View itemView, AppComment comment, int position) {
        // Runs before binding so the comment already carries pageDes and position when it is
        // handed to the bind method.
        comment.setupExposure(pageDes, position);

        CommunityTrackHelper.ViewExposureTracker.bindReviewExposure(itemView, exposeEnabled, trackerBus, disposables,
                comment);
    }

    /**
     * Same steps as exposeComment, but binds through bindCommentExposure instead of
     * bindReviewExposure.
     */
    public void exposeCommentHidden(View itemView, AppComment comment, int position) {
        comment.setupExposure(pageDes, position);

        CommunityTrackHelper.ViewExposureTracker.bindCommentExposure(itemView, exposeEnabled, trackerBus, disposables,
                comment);
    }

}
