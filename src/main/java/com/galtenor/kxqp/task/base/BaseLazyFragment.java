/*
 * Fragment base that defers data loading until its view exists and the user can see it: lazyLoad
 * calls initData only when rootView is set and isVisibleToUser is true. lazyLoad is called from
 * both setUserVisibleHint and onActivityCreated, so whichever arrives once both conditions hold
 * does the load; initData can run again on each later visible hint while the view exists.
 * onCreateView inflates getLayoutId, creates and attaches the presenter once, and runs
 * onFirstInflate once per instance. onDestroyView clears rootView, so visibility changes
 * afterwards load nothing. Clicks are tracked and throttled to 300 ms as in the activity base.
 */
package com.galtenor.kxqp.task.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.callback2.ClickListener;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.task.callback.TaskCallback;

/**
 * 懒加载Fragment基类
 */
public abstract class BaseLazyFragment<P extends BasePresenter, D> extends Fragment implements View.OnClickListener,
        ClickListener, TaskCallback<D> {

    protected static final String TAG = BaseLazyFragment.class.getName();
    protected View rootView;
    protected FragmentActivity activity;  //BaseLazyFragment持有activity引用
    protected Context context;
    protected Context appContext;
    protected ClickListener clickListener;
    protected boolean isVisibleToUser = false;
    private boolean initialized = false;
    protected P presenter;
    /**
     * Same two-slot click window as in BaseActivity: a click within 300 ms of the previous one is
     * dropped.
     */
    private long[] clickTimes = new long[2];

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads getActivity rather than the parameter, and sets context and appContext so they are
        // available before onCreateView.
        this.activity = getActivity();
        this.context = this.activity;
        this.appContext = this.activity.getApplicationContext();
    }

    /**
     * 可见时触发懒加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);  //字节跳动 AppLog 埋点
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super has stored it. The invisible branch calls onInvisible
        // even when no view has been created yet.
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            lazyLoad();
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        beforeInflate();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The presenter is created only when it is null, so a view recreated after onDestroyView
        // keeps the existing presenter. attachView is called without a null check, so
        // createPresenter must return a presenter here.
        if (presenter == null) {
            presenter = createPresenter();
            presenter.attachView(this);
        }

        // initialized is not reset in onDestroyView, so onFirstInflate runs once per fragment
        // instance even when the view is rebuilt.
        if (!initialized) {
            onFirstInflate(inflater);
            initialized = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Set after initViews; clicks that arrive before this point pass the throttle but reach no
        // listener.
        clickListener = this;
    }

    /**
     * 能保证执行时Activity已经创建完毕
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the visible hint arrived before the view existed. That earlier
        // lazyLoad did nothing, so this call performs the load.
        lazyLoad();
    }

    /**
     * 视图已创建且可见时加载数据
     */
    public void lazyLoad() {
        // Both guards are needed: the hint can be true before onCreateView runs, and the view can
        // exist while the fragment is hidden.
        if (rootView != null) {
            if (isVisibleToUser) {
                initData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);  //上报点击事件
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if ((clickTimes[1] - clickTimes[0]) < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
        } else {
            if (clickListener != null) {
                clickListener.singleClick(v);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView null, lazyLoad skips until onCreateView runs again.
        rootView = null;
        isLoadOnResume();
        LogUtil2.i(TAG, "onDestroyView: -----------------");
    }


    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();
        LogUtil2.i(TAG, "onStop: ----------------");
    }

    /**
     * 只会执行一次，且在initView之前调用。
     */
    public void onFirstInflate(LayoutInflater inflater) {

    }

    /**
     * 不可见时调用
     */
    protected void onInvisible() {

    }

    /**
     * 在onCreateView执行最前执行的一段代码
     */
    protected void beforeInflate() {

    }

    /**
     * 在onViewCreated中调用
     */
    protected abstract void initViews();

    /**
     * Finds a view of the inflated layout by its resource name. Usable once onCreateView has
     * inflated rootView; the unchecked cast fails at the caller's assignment for a wrong type.
     */
    public <V extends View> V findView(String resName) {
        return (V) ViewFinder.getInstance(context).findViewByName(resName, rootView);
    }

    /**
     * 视图已创建且可见时调用
     */
    protected abstract void initData();


    /**
     * 返回布局资源id
     */
    protected abstract int getLayoutId();


    /**
     * 创建presenter
     */
    public abstract P createPresenter();

    public boolean isLoadOnResume() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hidden, pause and resume changes are forwarded to Tracker, as the visibility hint and
        // clicks are.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

}
