/*
 * Activity base for pages with an immersive status bar. It inflates its content from a layout name
 * and finds views by resource name through ViewFinder. It fixes isStatusBarEnabled to true and
 * shouldAnimateFinish to false, and turns BaseActivity's initViews and onPresenterReady steps into
 * the initLoadingDialog, bindViews and loadData hooks.
 */
package com.galtenor.kxqp.task.base;

import android.content.Intent;
import android.view.View;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

/**
 * 沉浸式状态栏的Activity基类，按布局名加载内容
 */

public abstract class SteepBaseActivity<P extends BasePresenter, D> extends BaseActivity<P, D> {

    private ViewFinder viewFinder;
    private View rootView;

    protected abstract String getLayoutName();

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public boolean shouldAnimateFinish() {
        return false;
    }


    @Override
    protected void initViews() {
        super.initViews();
        // viewFinder is assigned before the hooks run, because bindViews implementations use
        // findView.
        viewFinder = ViewFinder.getInstance(context);
        initLoadingDialog();
        bindViews();
    }

    /**
     * Hooks of the pages that find their views by name: initLoadingDialog and bindViews run once
     * the content view and viewFinder are there; loadData runs once the presenter is attached.
     */
    protected void initLoadingDialog() {
    }

    protected void bindViews() {
    }

    protected void loadData() {
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        loadData();
    }

    @Override
    protected abstract void initData();


    protected void startActivity(Class activity) {
        startActivity(new Intent(this, activity));
        // Called right after startActivity so the slide pair applies to this launch.
        applyTransitionAnim();
    }


    public <V extends View> V findView(String resName) {
        return (V) viewFinder.findViewByName(resName, rootView);
    }

    @Override
    protected View createContentView() {
        // rootView is kept for findView, which therefore works only after onCreate has called this
        // method.
        rootView = ResourceUtil2.inflateLayout(context, getLayoutName());
        return rootView;
    }

    @Override
    public void singleClick(View view) {

    }
}
