package com.galtenor.kxqp.gs.discover.bbs.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;

/**
 * The build's BaseLazyFragment under the names the forum pages were written with: mContext, mActivity,
 * mPresenter; findView / findViewIn (by id name, in the page or in a given view) and their tagged forms (the
 * view gets the Integer tag singleClick switches on); initViews() once the page's view is made; reload(),
 * which a pull-down (onRefresh) runs.
 */
public abstract class LazyViewFragment<P extends BasePresenter> extends BaseLazyFragment<P> {

    protected Context mContext;
    protected FragmentActivity mActivity;
    protected P mPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = context;
        mActivity = this.activity;
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        initViews();
    }

    /** Finds the page's views; runs once, when the page's view is made. */
    protected void initViews() {
    }

    @Override
    protected void setupView() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = presenter;
    }

    @Override
    public void onVisible() {
        // The base may report the page visible while it is still creating the presenter.
        mPresenter = presenter;
        super.onVisible();
    }

    protected <T extends View> T findView(String name) {
        return findViewByName(name);
    }

    protected <T extends View> T findViewIn(String name, View parent) {
        return findViewByName(name, parent);
    }

    protected <T extends View> T findTaggedView(String name, int tag) {
        T view = findView(name);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    protected <T extends View> T findTaggedViewIn(String name, int tag, View parent) {
        T view = findViewIn(name, parent);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    /** Loads the page's data again from the start. */
    public void reload() {
    }

    /** A pull-down reloads the page. */
    public void onRefresh() {
        reload();
    }
}
