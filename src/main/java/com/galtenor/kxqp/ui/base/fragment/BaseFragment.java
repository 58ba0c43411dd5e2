/*
 * Base for fragments that take their layout from getLayoutId and fill it through hooks.
 * onCreateView runs beforeInflate and inflates the layout into rootView. onViewCreated then calls
 * initView followed by initData, so initData can rely on the views that initView set up. onAttach
 * stores the host activity and its contexts before any of these run. The pause, resume and
 * visibility callbacks report to the Tracker before handing on to the framework.
 */
package com.galtenor.kxqp.ui.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;

public abstract class BaseFragment extends Fragment {

    protected static final String TAG = BaseFragment.class.getName();

    /**
     * Set in onAttach from getActivity(). context is the same object and appContext is its
     * application context, so all three are null before attach.
     */
    protected FragmentActivity activity;

    protected Context context, appContext;

    protected View rootView;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        this.context = this.activity;
        this.appContext = this.context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.beforeInflate();
        // attachToRoot is false because the framework adds the returned view to the container
        // itself. rootView is what subclasses search in initView.
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initView();
        this.initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Empty hook that runs before inflation, for subclasses that must set something up first.
     */
    protected void beforeInflate() {
    }

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 得到当前界面的布局文件id
     */
    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        com.bytedance.applog.tracker.Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        com.bytedance.applog.tracker.Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        com.bytedance.applog.tracker.Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
