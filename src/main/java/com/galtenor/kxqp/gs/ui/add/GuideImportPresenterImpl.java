package com.galtenor.kxqp.gs.ui.add;

import android.content.Context;

/**
 * The import guide's presenter. The page gets its games from the intent or from
 * GuideImportManager and imports through the manager, so there is nothing to load here.
 */
public class GuideImportPresenterImpl implements GuideImportContract.GuideImportPresenter {
    private final Context context;
    private final GuideImportContract.GuideImportView view;

    public GuideImportPresenterImpl(Context context, GuideImportContract.GuideImportView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void initData() {
    }
}
