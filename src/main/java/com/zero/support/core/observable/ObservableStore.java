package com.zero.support.core.observable;

import com.zero.support.core.AppContext;

/**
 * App-wide observable states, each made on first use.
 */
public class ObservableStore {
    private Connectivity connectivity;

    public synchronized Connectivity connectivity() {
        if (connectivity == null) {
            connectivity = new Connectivity(AppContext.getApplication());
        }
        return connectivity;
    }
}
