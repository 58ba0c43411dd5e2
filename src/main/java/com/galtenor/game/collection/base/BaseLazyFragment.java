/*
 * Keeps one inflated layout for the fragment's lifetime. Each time a view is created it runs
 * initView and loadData, while the presenter is created and started at most once and is released
 * in onDestroy.
 */
package com.galtenor.game.collection.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the collection pages: inflates getLayoutId, runs initView, creates the
 * presenter once and starts it, then loadData.
 */
public abstract class BaseLazyFragment<P extends BasePresenter> extends Fragment {
    protected Context context;
    protected View rootView;
    protected P presenter;
    /**
     * Never reset, so presenter.start runs only once per fragment instance even when the view is
     * recreated.
     */
    private boolean started = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned again after view recreation, so initView may run on an
        // already set-up view.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null && !started) {
            started = true;
            presenter.start();
        }
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if createPresenter returned null or no view was ever created.
        if (presenter != null) {
            presenter.release();
        }
    }

    protected void loadData() {
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    public abstract P createPresenter();
}
