package com.galtenor.kxqp.gs.appstore.recommend.presenter;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.recommend.contract.BaseView;
import com.galtenor.kxqp.gs.appstore.recommend.contract.RecommendDataListener;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppItem;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

/**
 * Loads the full app list of one store row (AppListDetailFragment) page by page, and keeps a row
 * adapter's loader (CommonAppListDetailAdapter).
 */
public class ItemHelper extends RecommendDataLoader {

    public ItemHelper(Context context) {
        super(context);
    }

    /**
     * Page page (from 0) of the apps of the row (type, id, version), handed to the
     * RecommendDataListener.RecommendDataCallback view as a List of AppItem (empty on an empty
     * page); a failed request goes to its onError. title names the row only.
     */
    public void loadAppList(final int page, final String type, final int id, final int version, final String title) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<AppItem> items = fetchAppPage(page, type, id, version);
                BaseView target = view;
                if (!(target instanceof RecommendDataListener.RecommendDataCallback)) {
                    return;
                }
                if (items == null) {
                    target.onError("request failed: " + title);
                } else {
                    ((RecommendDataListener.RecommendDataCallback) target).onDataLoaded(items);
                }
            }
        });
    }
}
