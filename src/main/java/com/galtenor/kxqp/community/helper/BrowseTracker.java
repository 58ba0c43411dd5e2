package com.galtenor.kxqp.community.helper;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.util.DurationUtil;

/**
 * Page browse events of the store's recommend list: how long it was shown and how far it was read.
 */
public class BrowseTracker {

    /** The recommend list was shown for elapsedMs with loadedCount items loaded. */
    public static void track(long elapsedMs, int loadedCount) {
        BiEventBrowsePage event = new BiEventBrowsePage();
        event.pageview_duration = String.valueOf(DurationUtil.formatDuration(elapsedMs));
        event.pageview_page = String.valueOf(loadedCount);
        BiUploadHelper.getInstance().reportBrowsePage(event);
    }

    /** A browse of the page the description names, with the duration as already formatted. */
    public static void trackBrowse(String duration, PageDes des) {
        BiEventBrowsePage event = new BiEventBrowsePage();
        if (des != null) {
            event.current_page = des.firstPage;
            event.expose_banner_area = des.secondArea;
        }
        event.pageview_duration = duration;
        BiUploadHelper.getInstance().reportBrowsePage(event);
    }
}
