/*
 * Base fragment that tracks whether its page is visible, runs loadData on becoming visible, and
 * starts or stops exposure timing. visibleType picks the signal that drives visibility:
 * setUserVisibleHint for ViewPager (the default), onHiddenChanged for show()/hide(), or
 * onResume/onPause for ViewPager2. A parent can also push its own visibility through
 * parentDispatchVisibleToFirstTopChildPage. Each change goes through onVisible or onInvisible,
 * which flip isVisible, start or stop exposure and call into mComponentMgr. exposure and
 * disExposure post the state on mViewTrackerRxBus and run the Stopwatch.
 */
package com.galtenor.kxqp.task.store.common;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.timing.Stopwatch;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.galtenor.kxqp.gs.base.LifecycleFragment;
import com.galtenor.kxqp.gs.ui.component.CardManager;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.util.LogUtil2;

public abstract class LazyLoadFragment extends LifecycleFragment {
    public static final int ADD_SHOW_VISIBLE_TYPE = 1;//通过onHiddenChanged判断显示隐藏，针对show()/hide()
    public static final int VIEWPAGER_FRAGMENT_VISIBLE_TYPE = 2;//实现setUserVisibleHint，针对viewpage加fragment
    public static final int VIEWPAGER_FRAGMENT_VISIBLE_TYPE2 = 3;//onResume和onPause来判断显示隐藏，针对viewpage2加fragment2
    protected boolean isViewCreated = false;//判断View是否已经初始化，在onCreateView中置为true
    /**
     * Starts true and is reset to true whenever the view is created. Each guarded load stores
     * loadData's result here, so once it returns false, later visibility changes stop loading
     * until the view is recreated.
     */
    private boolean isLoadAgainWhenVisiable = true;//判断可见时是否再次加载数据
    protected boolean isVisible = false;
    /**
     * True between exposure() and disExposure(); onResume and onPause check it so exposure is not
     * started or stopped twice.
     */
    protected boolean exposure = false;
    protected ViewTrackerRxBus mViewTrackerRxBus = new ViewTrackerRxBus();
    /**
     * Set by the first onResume in show/hide mode and cleared in onDestroyView, so the initial
     * hidden state is read once per view.
     */
    private boolean hiddenChangeFirst = false;//onResume中是否已首次处理过隐藏状态
    /**
     * True from onResume until onPause; onHiddenChanged ignores events while it is false.
     */
    private boolean isResume = false;//生命周期是否到了onResume
    /**
     * Defaults to ViewPager mode; onActivityCreated, onResume and onPause all branch on it.
     */
    private int visibleType = VIEWPAGER_FRAGMENT_VISIBLE_TYPE;
    /**
     * 父级页面是否可见
     */
    boolean mParentVisible = true;

    protected Stopwatch mPageBrowseHandle = new Stopwatch(); //统计时长工具类
    protected CardManager mComponentMgr = new CardManager(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Resetting the load flag here means a recreated view loads again on its next visible
        // event.
        isViewCreated = true;
        isLoadAgainWhenVisiable = true;
        View view = createView(inflater, container, savedInstanceState);
        mComponentMgr.startCards();
        return view;
    }

    /**
     * viewpage中的fragment通过此方法切换可见状态，视图创建后才处理
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (visibleType == VIEWPAGER_FRAGMENT_VISIBLE_TYPE) {
            // Hints that arrive before the view exists are ignored here; onActivityCreated covers
            // a page that is already visible at start.
            if (isVisibleToUser && isViewCreated) {
                isVisible = true;
                onVisible();
                // onVisible runs before loadData here, so exposure starts before loading;
                // onActivityCreated uses the opposite order.
                if (isLoadAgainWhenVisiable) {
                    isLoadAgainWhenVisiable = loadData();
                }
            } else if (!isVisibleToUser && isViewCreated) {
                isVisible = false;
                onInvisible();
            }
        }
    }

    //使用show()和hide()控制显示隐藏时触发，仅在onResume之后处理
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("LazyLoadFragment", "zch onHiddenChanged hidden:" + hidden);
        super.onHiddenChanged(hidden);
        if (visibleType == ADD_SHOW_VISIBLE_TYPE) {
            // A hide() or show() before onResume is ignored here; the first onResume reads
            // isHidden() instead.
            if (!hidden && isResume) {
                isVisible = true;
                onVisible();
                if (isLoadAgainWhenVisiable) {
                    isLoadAgainWhenVisiable = loadData();
                }
            } else if (hidden && isResume) {
                isVisible = false;
                onInvisible();
            }
        }
    }

    //由父级页面分发可见状态，记录到mParentVisible并同步当前页面的可见状态
    public void parentDispatchVisibleToFirstTopChildPage(boolean isVisibleToUser) {
        // State changes only when the view exists and visibility actually differs, so repeated
        // calls with the same value do nothing. This path never calls loadData and does not check
        // visibleType.
        this.mParentVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (!isVisible && isViewCreated) {
                isVisible = true;
                onVisible();
            }
        } else {
            if (isVisible && isViewCreated) {
                isVisible = false;
                onInvisible();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handles the page that is current at first attach in ViewPager mode, but only if the
        // parent is also visible. It loads without checking the load flag, then marks the page
        // visible.
        if (visibleType == VIEWPAGER_FRAGMENT_VISIBLE_TYPE && getUserVisibleHint() && mParentVisible) {
            isVisible = true;
            Log.d("LazyLoadFragment", "zch onActivityCreated isVisible:" + isVisible);
            isLoadAgainWhenVisiable = loadData();
            onVisible();
        }
    }

    /*
    创建页面视图
    */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes later hints wait for a new view, and lets the next onResume re-read
        // the hidden state.
        isViewCreated = false;
        hiddenChangeFirst = false;
        mComponentMgr.destroyCards();
    }

    /**
     * 页面可见时调用
     */
    @Override
    public void onVisible() {
        super.onVisible();
        // Every visibility path ends here or in onInvisible, which keeps isVisible and exposure in
        // step.
        isVisible = true;
        exposure();
        mComponentMgr.pauseCards();
    }


    /**
     * 页面不可见时调用
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        isVisible = false;
        disExposure();
        mComponentMgr.resumeCards();
    }

    /**
     * 按visibleType处理可见状态；其余情况下若可见但未曝光，则补充曝光
     */
    @Override
    public void onResume() {
        // Set before super.onResume and before the branches below, which read it.
        isResume = true;
        super.onResume();
        mComponentMgr.stopCards();
        // Only the first matching branch runs. ViewPager2 mode drives visibility from resume, and
        // show/hide mode reads isHidden() once per view. Any other case, including later resumes
        // in show/hide mode, only restarts exposure if the page is still marked visible.
        if (visibleType == VIEWPAGER_FRAGMENT_VISIBLE_TYPE2) {
            if (!isVisible && isViewCreated && mParentVisible) {
                isVisible = true;
                onVisible();
                if (isLoadAgainWhenVisiable) {
                    isLoadAgainWhenVisiable = loadData();
                }
            }
        } else if (visibleType == ADD_SHOW_VISIBLE_TYPE && !hiddenChangeFirst) {
            hiddenChangeFirst = true;
            boolean hidden = isHidden();
            if (!hidden && isResume) {
                isVisible = true;
                isLoadAgainWhenVisiable = loadData();
                onVisible();
            } else if (hidden && isResume) {
                isVisible = false;
                onInvisible();
            }
        } else if (isVisible && !exposure) {
            exposure();
        }
    }

    @Override
    public void onPause() {
        // Outside ViewPager2 mode, a pause keeps isVisible true and only stops exposure, which the
        // next onResume restarts.
        isResume = false;
        super.onPause();
        mComponentMgr.releaseCards();
        if (visibleType == VIEWPAGER_FRAGMENT_VISIBLE_TYPE2) {
            if (isVisible && isViewCreated) {
                isVisible = false;
                onInvisible();
            }
        } else if (isVisible && exposure && mParentVisible) {
            disExposure();
        }
    }

    /**
     * Called on each visible transition and on resume. It starts the Stopwatch for browse timing
     * and posts a focus flag of true on the bus for child views.
     */
    public void exposure() {
        exposure = true;
        mPageBrowseHandle.start();
        LogUtil2.d("LazyLoadFragment", "zch exposure exposure:" + exposure);
        //通知子控件曝光状态
        mViewTrackerRxBus.post(new ViewTrackerHolder.ViewTrackFocus(exposure));
    }

    public void disExposure() {
        exposure = false;
        mPageBrowseHandle.stop();
        LogUtil2.d("LazyLoadFragment", "zch disExposure exposure:" + exposure);
        //通知子控件曝光状态
        mViewTrackerRxBus.post(new ViewTrackerHolder.ViewTrackFocus(exposure));
    }

    /**
     * 应进行数据加载操作，若返回false，则以后可见时不会再加载
     *
     * @return 为true时下次可见时再次加载
     */
    protected abstract boolean loadData();

    public PageDes getPageDes() {
        return mPageDes;
    }

    public boolean isExposure() {
        return exposure;
    }

    public ViewTrackerRxBus getViewTrackerRxBus() {
        return mViewTrackerRxBus;
    }

    /**
     * Call before the fragment reaches onActivityCreated, since a later change does not replay the
     * start-up branch.
     */
    public void setVisibleType(int visibleType) {
        this.visibleType = visibleType;
    }

    /**
     * True when mComponentMgr.findCard returns a card for key.
     */
    public boolean hasComponent(String key) {
        return getComponent(key) != null;
    }

    public ComponentCard getComponent(String key) {
        ComponentCard card = mComponentMgr.findCard(key);
        return card;
    }
}
