package com.galtenor.kxqp.gs.ui.gfamily;

/**
 * The screen shows fixed content only, so there is no data to load.
 */
public class GFamilyPresenterImpl implements GFamilyContract.GFamilyPresenter {

    private final GFamilyContract.GFamilyView view;

    public GFamilyPresenterImpl(GFamilyContract.GFamilyView view) {
        this.view = view;
    }

    @Override
    public void initData() {
    }
}
