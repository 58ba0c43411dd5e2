package com.galtenor.kxqp.gs.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-down-to-refresh container: pulling the content down shows the spinner and calls the
 * OnRefreshListener; setRefreshing(false) hides the spinner when the reload is done.
 */
public class PullToRefreshView extends SwipeRefreshLayout {
    /** Whether a pull-up may load the next page; the host clears it when paging is over. */
    public boolean loadMore = true;

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
