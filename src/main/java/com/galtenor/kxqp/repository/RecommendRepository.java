package com.galtenor.kxqp.repository;

import android.content.Context;

import com.galtenor.kxqp.bitmap.ui.RxBus;

/**
 * The "guess you like" recommendations. Process-wide singleton like the other repositories.
 */
public class RecommendRepository {

    private static volatile RecommendRepository instance;

    public static RecommendRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (RecommendRepository.class) {
                if (instance == null) {
                    instance = new RecommendRepository();
                }
            }
        }
        return instance;
    }

    private RecommendRepository() {
    }

    /**
     * Marks the recommendations stale after new list data arrived: the repository is posted on the
     * app's RxBus, so the parts showing recommendations reload them.
     */
    public void refresh() {
        RxBus.getInstance().post(this);
    }
}
