/*
 * Base for the tabs of the import screen. It stores the context in onAttach, inflates the subclass
 * layout by name, and calls initData once the activity exists, so rootView is ready when
 * subclasses look up views. Click, visibility, pause and resume events are passed to Tracker
 * before the normal Fragment handling.
 */
package com.galtenor.kxqp.gs.ui.folder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 允许被导入的fragment基类
 */
public abstract class BaseImportableFragment extends Fragment implements View.OnClickListener {
    protected Context context;
    protected Activity activity;
    protected View rootView;
    protected final int requestCode = 10010;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is resolved at run time from getLayoutName, which needs the context stored
        // in onAttach.
        int resId = ResourceUtil2.getLayoutId(context, getLayoutName());
        rootView = inflater.inflate(resId, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captures the host activity and then runs initData, after onCreateView has set rootView.
        activity = getActivity();
        initData();
    }

    /**
     * 是否允许让导入界面响应物理返回键
     */
    protected boolean canBackPress() {
        // The host activity checks this in onBackPressed; returning false makes a back press do
        // nothing while this tab is shown.
        return true;
    }

    protected abstract void initData();

    public abstract String getLayoutName();

    public abstract String getTitle();

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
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
}
