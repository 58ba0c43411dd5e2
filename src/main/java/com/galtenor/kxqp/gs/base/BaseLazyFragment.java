/*
 * Base fragment that inflates its layout once, creates a presenter and turns visibility changes
 * into onVisible and onInvisible calls. Those calls start and stop exposure timing on
 * exposureHelper and post focus events on trackRxBus. In mode 2, the default, visibility comes
 * from setUserVisibleHint or dispatchVisible; in mode 1 it comes from onHiddenChanged and
 * onResume. presenter.initData runs at most once per instance, guarded by dataInited, from
 * onViewCreated or onVisible. Clicks pass a 300 ms double-click check before reaching
 * clickListener.singleClick.
 */
package com.galtenor.kxqp.gs.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.app.util.resource.ViewUtils;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.timing.Stopwatch;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.galtenor.kxqp.gs.callback2.ClickListener;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseLazyFragment<P extends BasePresenter> extends LifecycleFragment
        implements View.OnClickListener, ClickListener {
    protected static final String TAG = BaseLazyFragment.class.getName();

    protected Context context;
    protected Context appContext;
    /**
     * Set once presenter.initData has run, and never reset in this class, so data loads only once
     * per instance.
     */
    protected boolean dataInited = false;
    protected boolean visible = false;
    /**
     * Makes initViews run once per instance, even if onCreateView runs again after onDestroyView.
     */
    private boolean viewCreated = false;
    protected View rootView;
    protected P presenter;
    protected FragmentActivity activity;
    protected ClickListener clickListener;
    /**
     * Timestamps of the last two clicks used by onClick; slot 0 starts at 0, so the very first
     * click is always accepted.
     */
    private long[] clickTimes = new long[2];
    /**
     * True from onCreateView until onDestroyView; while it is false, mode 2 visibility calls are
     * ignored.
     */
    private boolean created = false;
    /**
     * True between onExposure and onExposureEnd; onResume and onPause read it to avoid starting or
     * ending exposure twice.
     */
    protected boolean exposed = false;
    protected Stopwatch exposureHelper = new Stopwatch();
    protected ViewTrackerRxBus trackRxBus = new ViewTrackerRxBus();
    /**
     * In mode 1, only the first onResume after view creation dispatches visibility; onDestroyView
     * resets it.
     */
    private boolean resumed = false;
    /**
     * True between onResume and onPause; in mode 1, hidden changes are dispatched only while it is
     * true.
     */
    private boolean resumeFlag = false;
    /**
     * 1：使用{@link Fragment#onHiddenChanged(boolean)}与{@link Fragment#onResume()}结合判断
     * 2：使用{@link Fragment#setUserVisibleHint(boolean)}与{@link Fragment#getUserVisibleHint()}结合判断
     */
    private int lazyMode = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment's own getActivity is used and the parameter is ignored.
        this.activity = getActivity();
        context = this.activity;
        appContext = this.activity.getApplicationContext();
    }

    /**
     * Viewpager 调用setCurrentPage会触发
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (lazyMode == 2) {
            // A hint that arrives before onCreateView dispatches nothing; onViewCreated later
            // catches up by checking getUserVisibleHint.
            if (isVisibleToUser && created) {
                visible = true;
                onVisible();
            } else {
                if (!isVisibleToUser && created) {
                    visible = false;
                    onInvisible();
                }
            }
        }
    }

    //方式1时根据hidden状态分发可见性
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("LazyLoadFragment", "zch onHiddenChanged hidden:" + hidden);
        super.onHiddenChanged(hidden);
        if (lazyMode == 1) {
            if (!hidden && resumeFlag) {
                visible = true;
                onVisible();
            } else if (hidden && resumeFlag) {
                visible = false;
                onInvisible();
            }
        }
    }

    //供外部分发可见性，仅方式2时生效
    public void dispatchVisible(boolean visible) {
        // Acts only when the value differs from the current visible flag, so repeating the same
        // value is a no-op, unlike setUserVisibleHint.
        if (lazyMode == 2) {
            if (visible) {
                if (visible != this.visible && created) {
                    this.visible = true;
                    onVisible();
                }
            } else {
                if (visible != this.visible && created) {
                    this.visible = false;
                    onInvisible();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // resumeFlag is set before the checks below so that they see the fragment as resumed.
        resumeFlag = true;
        super.onResume();
        // In mode 1, the first resume takes visibility from isHidden. Later resumes, and every
        // resume in mode 2, only restart exposure when the fragment is visible but onPause ended
        // it.
        if (lazyMode == 1 && !resumed) {
            resumed = true;
            boolean hidden = isHidden();
            if (!hidden && resumeFlag) {
                visible = true;
                onVisible();
            } else if (hidden && resumeFlag) {
                visible = false;
                onInvisible();
            }
        } else {
            if (visible && !exposed) {
                onExposure();
            }
        }
    }

    @Override
    public void onPause() {
        resumeFlag = false;
        super.onPause();
        // Pausing ends exposure timing while the fragment stays visible; onResume starts it again.
        if (visible && exposed) {
            onExposureEnd();
        }
    }

    public abstract P createPresenter();

    public <T extends View> T findViewByName(String id) {
        if (rootView == null) {
            return null;
        }
        // The id name is resolved to an id through ResourceUtil2; returns null before rootView
        // exists.
        return rootView.findViewById(ResourceUtil2.getId(context, id));
    }

    public <T extends View> T findViewByName(String name, View parent) {
        return ViewUtils.findView(name, parent);
    }

    /** Finds a view by its id name and tags it with the click code singleClick reads. */
    public <T extends View> T findViewAndSetTag(String name, int tag) {
        T view = findViewByName(name);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    public <T extends View> T findViewById2(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // created is set before onPreCreate, so visibility calls made during setup are already
        // accepted.
        created = true;
        onPreCreate();

        int layoutId = getLayoutId();
        // An already inflated rootView is reused, so the same view is returned after
        // onDestroyView.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, container, false);
        }

        if (!viewCreated) {
            initViews(inflater);
            viewCreated = true;
        }
        return rootView;
    }

    protected void onPreCreate() {

    }

    public void initViews(LayoutInflater inflater) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();

        // The presenter is created once and kept; if createPresenter returns null, no data is
        // loaded here or in onVisible.
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null && !dataInited) {
            dataInited = true;
            presenter.initData();
        }
        clickListener = this;

        // Catches up on a visible hint that arrived before the view existed.
        if (lazyMode == 2 && getUserVisibleHint()) {
            visible = true;
            onVisible();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Exposure starts even when rootView is null or visible is false; data loads only when
        // both checks pass.
        onExposure();
        if (rootView == null || !visible) {
            return;
        }
        if (presenter != null && !dataInited) {
            dataInited = true;
            presenter.initData();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        onExposureEnd();
    }

    public boolean isDataReloadable() {
        return false;
    }

    @Override
    public void singleClick(View view) {

    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        // Example: clicks at 1000 and 1250 differ by 250, which is under 300, so a toast is shown
        // and singleClick is not called.
        if ((clickTimes[clickTimes.length - 1] - clickTimes[0]) < 300) {
            Toast.makeText(view.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
        } else {
            if (clickListener != null) {
                clickListener.singleClick(view);
            }
        }
    }

    protected abstract void setupView();

    protected abstract int getLayoutId();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this reset, visibility calls are ignored until the next onCreateView, and mode 1
        // dispatches again on the next first resume.
        created = false;
        resumed = false;
        isDataReloadable();
        LogUtil2.i(TAG, "onDestroyView: -----------------");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil2.i(TAG, "onStop: ----------------");
    }

    public void onExposure() {
        exposed = true;
        exposureHelper.start();
        LogUtil2.d("BaseLazyFragment", "zch exposure exposure:" + exposed);
        trackRxBus.post(new ViewTrackerHolder.ViewTrackFocus(exposed));
    }

    public void onExposureEnd() {
        exposed = false;
        exposureHelper.stop();
        LogUtil2.d("BaseLazyFragment", "zch exposure exposure:" + exposed);
        trackRxBus.post(new ViewTrackerHolder.ViewTrackFocus(exposed));
    }

    /**
     * Each callback reads the mode when it runs. A value other than 1 or 2 turns off automatic
     * dispatch, and onResume then only restarts exposure.
     */
    public void setLazyMode(int lazyMode) {
        this.lazyMode = lazyMode;
    }

    public boolean isExposed() {
        return exposed;
    }

    public ViewTrackerRxBus getTrackRxBus() {
        return trackRxBus;
    }

    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    public PageDes getPageDes() {
        return mPageDes;
    }
}
