/*
 * Abstract SupportViewModel that also acts as a SwipeRefreshLayout refresh listener. It holds an
 * ObservableBoolean for binding a loading indicator and an anonymous ResourceLoader, and leaves
 * onRefresh to subclasses.
 */
package com.zero.support.app;

import androidx.databinding.ObservableBoolean;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class ResourceViewModel<Param, Result> extends SupportViewModel implements SwipeRefreshLayout.OnRefreshListener {
    private final ObservableBoolean loading = new ObservableBoolean();
    private final ResourceLoader<Param, Result> loader = new ResourceLoader<Param, Result>() {

    };

    @Override
    protected void onAttach(SupportActivity activity) {
        super.onAttach(activity);
    }
}
