/*
 * Reuses all of the list fragment's loading, paging and refresh behaviour, but inflates a grid
 * layout resource instead.
 */
package com.galtenor.kxqp.task.base;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public abstract class BaseGridListFragment<P extends BasePresenter, T extends List> extends BaseListFragment<P, T> {
    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_base_grid_list");
    }
}
