/*
 * Base fragment that inflates a data-binding layout, sets up a presenter and filters rapid
 * repeated clicks before passing them on to singleClick. onViewCreated runs a fixed order:
 * initView, then createPresenter if none exists, then initData on first use only, then
 * onPresenterReady, then loadData. Lifecycle and visibility callbacks are also forwarded to the
 * applog Tracker. Subclasses supply the layout id, view setup and presenter.
 */
package com.galtenor.user.account.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.user.account.SingleClickListener;

/**
 * 带有presenter和databinding的基础fragment
 *
 */
public abstract class BaseLazyFragment<P extends BasePresenter> extends Fragment implements View.OnClickListener, SingleClickListener {
    /**
     * 记录className
     */
    protected static final String className = BaseLazyFragment.class.getName();


    public PageDes pageDes;

    /**
     * 页面上下文
     */
    protected Context context;
    /**
     * 根view
     */
    protected View rootView;
    /**
     * 自定义binding
     */
    protected ViewDataBinding binding;
    /**
     * 获取当前activity
     */
    protected FragmentActivity activity;
    /**
     * 记录是否初始化
     */
    private boolean dataInitialized = false;

    /**
     * Set to true in onAttach and false in onDetach, and read through isAttached.
     */
    private boolean attached = false;

    /**
     * Holds the previous and latest click times in milliseconds. Each click shifts index 1 into
     * index 0 before recording the new time.
     */
    private long[] clickTimes = new long[2];

    protected SingleClickListener clickListener;

    protected P presenter;

    public BaseLazyFragment() {
        pageDes = new PageDes();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields take the host from getActivity rather than from the parameter, so they hold
        // the same object.
        context = this.activity = getActivity();
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    // 创建fragment
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        prepareInflate();
        // Passes false for attach because the fragment manager adds the returned root view itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        rootView = binding.getRoot();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initView();
        // The presenter survives view recreation, and dataInitialized keeps initData to one call
        // per fragment instance. If createPresenter returns null, initData never runs, but
        // onPresenterReady and loadData still do.
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null && !dataInitialized) {
            dataInitialized = true;
            presenter.initData();
        }
        // This is reassigned every time the view is created, so a listener set earlier is
        // overwritten. Set a different one in onPresenterReady or later.
        clickListener = this;
        onPresenterReady();
        loadData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        //防快速点击双击操作
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // A first click always passes, because index 0 starts at 0. Clicks at 1000 and 1250 ms
        // differ by 250, so the second shows a toast and is dropped. A dropped click still updates
        // the stored times, so clicks every 200 ms keep being blocked.
        if (clickTimes[1] - clickTimes[0] < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        }
        if (clickListener != null) {
            clickListener.singleClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isBindingReleasedOnDestroy();
    }

    public boolean isBindingReleasedOnDestroy() {
        return false;
    }

    @Override
    public void singleClick(View v) {

    }

    /**
     * 专门调用在inflate之前的一些准备工作
     */
    protected void prepareInflate() {

    }

    /**
     * 初始化的时候调用，给view 传递数据
     */
    protected abstract void initView();

    /**
     * presenter 准备好了后调用
     */
    protected void onPresenterReady() {

    }

    /**
     * 设置layoutid
     */
    protected abstract int getLayoutId();

    /**
     * 初始化presenter
     */
    public abstract P createPresenter();

    /*
     *初始化数据
     */
    public void loadData() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Tracker is notified before the superclass call here and in onPause, onResume and
        // setUserVisibleHint.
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean isAttached() {
        return attached;
    }
}
