package com.galtenor.kxqp.gs.newappstore.mvp.contract;

import com.galtenor.kxqp.gs.newappstore.Bean.SelectableBean;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;

import java.util.List;

/**
 * Receives a page of the discover tab on the main thread: selected tells whether the request
 * succeeded, value holds the page's categories.
 */
public interface StoreDataCallback {
    void onDataLoaded(SelectableBean<List<StoreLayoutMap.CategoryModel>> result);

    /** Drops what the page shows. */
    void clear();
}
