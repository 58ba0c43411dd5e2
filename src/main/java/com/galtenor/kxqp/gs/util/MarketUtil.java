package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.zero.support.core.AppContext;

/** The in-app store's side of a package. */
public class MarketUtil {

    /** The state of the store's download of pkg (DownManager's downloadState); -1 when it has none. */
    public static int getState(String pkg) {
        DownManager manager = DownManager.getInstance(AppContext.getApplication());
        return manager.hasDownloading(pkg) ? manager.getDownloadState(pkg) : -1;
    }
}
