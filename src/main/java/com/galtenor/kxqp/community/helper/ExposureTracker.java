/*
 * Builds BI exposure events from IContentExposure items and either binds them to list item views
 * for view-tracked exposure or uploads them immediately. The four fields, set in the constructor
 * or replaced by setup, supply the page descriptor and the tracking switch, bus and disposables
 * used by trackExposure; reportExposure is static and uses none of them.
 */
package com.galtenor.kxqp.community.helper;

import android.view.View;

import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.galtenor.kxqp.community.model.entity.IContentExposure;

import io.reactivex.disposables.CompositeDisposable;

public class ExposureTracker {
    /**
     * Forwarded to ViewTrackerUtil.bindData together with trackerBus and disposables.
     */
    private boolean exposeEnabled;
    /**
     * Given to each item's setupExposure with its position before the page getters are read.
     */
    private PageDes pageDes;
    private ViewTrackerRxBus trackerBus;
    private CompositeDisposable disposables;

    public ExposureTracker(PageDes pageDes,
                                   boolean exposeEnabled,
                                   ViewTrackerRxBus trackerBus,
                                   CompositeDisposable disposables) {
        this.pageDes = pageDes;
        this.exposeEnabled = exposeEnabled;
        this.trackerBus = trackerBus;
        this.disposables = disposables;
    }

    /**
     * Replaces all four values at once, so one instance can be rebound to another page without
     * being recreated.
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

    /**
     * Null content is ignored. setupExposure runs first so the getters below reflect pageDes and
     * position. Only views implementing TrackerViewHandle get tracker data bound; other views
     * get setupExposure alone.
     */
    public void trackExposure(View itemView, IContentExposure content, int position) {
        if (content == null) {
            return;
        }
        content.setupExposure(pageDes, position);
        if (itemView instanceof TrackerViewHandle) {
            // The package name fills both game_packagename and the "game" items entry.
            BiEventContent biEventContent = new BiEventContent();
            biEventContent.content_type = content.getContentType();
            biEventContent.current_page = content.getPageName();
            biEventContent.expose_banner_area = content.getPageArea();
            biEventContent.setPositionWithSpecilOp(content.getPageAreaPosition());
            biEventContent.game_packagename = content.getAppPackageName();
            biEventContent.game_update_time = content.getAppUpdateTime();
            biEventContent.game_version = content.getAppVersion();
            biEventContent.set__items("game", content.getAppPackageName());
            biEventContent.content_id = content.getContentId();

            // exposeEnabled, trackerBus and disposables come from this tracker; the other literal
            // arguments are the same on every call.
            ViewTrackerUtil.getInstance().bindData(itemView,
                    biEventContent,
                    true,
                    exposeEnabled,
                    trackerBus,
                    disposables,
                    0,
                    true);
        }
    }

    /**
     * Builds the same event as trackExposure, so a field change must be made in both places. There
     * is no null check and no setupExposure call here: the getters are read in whatever state the
     * content already holds, and the event is uploaded at once through uploadContentClickEvent
     * instead of being bound to a view.
     */
    public static void reportExposure(IContentExposure content) {
        BiEventContent biEventContent = new BiEventContent();
        biEventContent.content_type = content.getContentType();
        biEventContent.current_page = content.getPageName();
        biEventContent.expose_banner_area = content.getPageArea();
        biEventContent.setPositionWithSpecilOp(content.getPageAreaPosition());
        biEventContent.game_packagename = content.getAppPackageName();
        biEventContent.game_update_time = content.getAppUpdateTime();
        biEventContent.game_version = content.getAppVersion();
        biEventContent.set__items("game", content.getAppPackageName());
        biEventContent.content_id = content.getContentId();

        BiEventUploader.getInstance().uploadContentClickEvent(biEventContent);
    }
}
