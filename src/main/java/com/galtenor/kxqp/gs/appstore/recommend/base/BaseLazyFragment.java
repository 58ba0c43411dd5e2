/*
 * Base fragment that puts off data loading until its view exists and it is marked visible to the
 * user, and that filters out fast repeated clicks. onCreateView inflates getLayoutId, creates and
 * attaches the presenter once and runs initViews only the first time. onViewCreated then calls
 * initView and routes clicks to singleClick. lazyLoad is reached from both setUserVisibleHint and
 * onActivityCreated but calls loadData only when rootView is set and visible is true, so whichever
 * of the two comes last starts the load.
 */
package com.galtenor.kxqp.gs.appstore.recommend.base;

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
import com.galtenor.kxqp.gs.appstore.recommend.contract.BaseView;
import com.galtenor.user.account.SingleClickListener;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 懒加载的Fragment基类
 */
public abstract class BaseLazyFragment<P extends BasePresenter, D> extends Fragment implements View.OnClickListener, BaseView<D>, SingleClickListener {
    protected static final String TAG = BaseLazyFragment.class.getName();
    /**
     * Mirrors the last user-visible hint; lazyLoad refuses to load while it is false.
     */
    protected boolean visible = false;
    /**
     * Set after the first onCreateView so initViews runs once per fragment instance, even if the
     * view is destroyed and inflated again.
     */
    private boolean viewInitialized = false;
    /**
     * Created in onCreateView only while null and detached in onDestroy; stays null if
     * createPresenter returns null.
     */
    protected P presenter;
    /**
     * 连续快速点击的容错
     */
    private long[] clickTimes = new long[2];
    /**
     * 是否阻塞点击事件，默认不阻塞
     */
    public boolean isEventBlocked() {
        return false;
    }
    /**
     * Receives clicks that pass the fast-click filter; null until onViewCreated, so earlier clicks
     * go nowhere.
     */
    protected SingleClickListener clickListener;
    protected Context context;
    protected Context appContext;
    protected FragmentActivity activity;
    protected View rootView;

    /**
     * 强制子类实现
     */
    protected abstract void initView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fields come from getActivity, so context and activity are the same object, while
        // appContext is the longer-lived application context.
        this.activity = getActivity();
        this.context = this.activity;
        this.appContext = this.activity.getApplicationContext();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this,isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the framework so visible matches what was stored; showing tries
        // a load, hiding calls onInvisible.
        if (getUserVisibleHint()) {
            visible = true;
            lazyLoad();
        } else {
            visible = false;
            onInvisible();
        }
    }

    public <T extends View> T findViewByName(String name) {
        // Resolves the id by resource name at runtime; returns null before onCreateView, after
        // onDestroyView, or when the layout has no view with that id.
        return rootView == null ? null : rootView.findViewById(ResourceUtil2.getId(
                context, name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        onBeforeCreateView();
        // Subclasses that resolve getLayoutId through context rely on onAttach having run first.
        rootView = inflater.inflate(getLayoutId(), container, false);

        if (presenter == null) {
            presenter = createPresenter();
            if (presenter != null) {
                presenter.attachView(this);
            }
        }
        if (!viewInitialized) {
            initViews(inflater);
            viewInitialized = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        clickListener = this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Second trigger for lazyLoad, for a fragment that was marked visible before its view
        // existed, when the first call returned early on a null rootView.
        lazyLoad();
    }

    protected void onInvisible() {

    }

    /**
     * 在onCreateView加载布局前调用
     */
    protected void onBeforeCreateView() {

    }

    /**
     * 初始化控件，只执行一次
     * @param inflater
     */
    public void initViews(LayoutInflater inflater) {
    }

    /**
     * 加载数据
     */
    public void lazyLoad() {
        // Both guards must pass: no view means nothing to fill, and a hidden page waits for its
        // visible hint.
        if (rootView == null) {
            return;
        }
        if (!visible) {
            return;
        }
        loadData();
    }

    /**
     * 页面加载数据
     */
    protected abstract void loadData();

    public abstract P createPresenter();

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * 页面布局资源id
     */
    protected abstract int getLayoutId();


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        //快速点击容错
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (clickTimes[clickTimes.length - 1] - clickTimes[0] < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        } else if (clickListener != null) {
            clickListener.singleClick(v);
        }
    }

    @Override
    public void singleClick(View v) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this,hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so lazyLoad and findViewByName stop using the old view; presenter and
        // viewInitialized are kept for the next view.
        rootView = null;
        isEventBlocked();
        LogUtil2.i(TAG, "onDestroyView: -----------------");
    }


    @Override
    public void onDestroy() {
        // Detaches before super.onDestroy so the presenter stops calling back into this fragment.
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
