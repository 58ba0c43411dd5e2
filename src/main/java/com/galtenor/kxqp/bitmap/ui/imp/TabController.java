package com.galtenor.kxqp.bitmap.ui.imp;

import com.galtenor.kxqp.gs.appstore.recommend.base.BasePresenter;

/**
 * The presenter a category tab page may give itself (CategoryFragment.createTabController); the base
 * CategoryFragment has none.
 */
public interface TabController extends BasePresenter {
}
