package com.galtenor.kxqp.task.callback;

import java.util.List;

/**
 * Callbacks of the rank lists.
 */
public interface RankLoadCallback {

    /** A rank list page receives the rows of one loaded page. */
    interface RankLoadListener {
        void showRankList(List list);
    }
}
