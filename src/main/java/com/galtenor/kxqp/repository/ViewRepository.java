/*
 * Keeps a process-wide cache of layouts inflated ahead of time on a background pool, so a screen
 * can take a ready-made view instead of building it when needed. inflateAll queues inflateAllView,
 * which inflates five layouts one after another through inflate. While a layout is being built,
 * its one-shot latch sits in mViewLatchMap; once built, the view sits in mViewNameMap. getView
 * waits briefly on that latch, then hands the view out once and drops it from the cache.
 * waitInflateFinish lets a caller block for up to two seconds while the whole batch finishes.
 */
package com.galtenor.kxqp.repository;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ViewRepository {
    private static final String TAG = "ViewRepository";
    public static final String VIEW_ACTIVITY_MAIN = "activity_main";
    public static final String VIEW_FRAGMENT_HOME_V2 = "fragment_home_v2";
    public static final String VIEW_FRAGMENT_DOMESTIC = "domestic_and_overseas_store_fragment";
    public static final String VIEW_FRAGMENT_RANKING_GROUP = "ranking_group_fragment";
    public static final String VIEW_FRAGMENT_FLOW = "flow_fragment";
    /**
     * Latch per layout name, present only while inflate is building that name; getView waits on
     * it.
     */
    private final Map<String, CountDownLatch> mViewLatchMap;
    /**
     * Finished views by layout name; an entry lives only until getView hands it out.
     */
    private final Map<String, View> mViewNameMap;
    private final Context mContext;

    private static volatile ViewRepository sInstance;
    /**
     * Non-null only while inflateAllView runs; waitInflateFinish copies it to a local because it
     * may be cleared at any moment.
     */
    private volatile CountDownLatch mInflateLatch;

    /**
     * Double-checked locking: the volatile instance field keeps the unsynchronized first check
     * correct across threads. Only the first caller's context is stored; later contexts are
     * ignored.
     */
    public static ViewRepository getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ViewRepository.class) {
                if (sInstance == null) {
                    sInstance = new ViewRepository(context);
                }
            }
        }
        return sInstance;
    }

    private ViewRepository(Context context) {
        LogUtil2.d(TAG, String.format("ViewRepository/ViewRepository:" +
                "thread(%s) classloader(%s)", Thread.currentThread().getName(), this.getClass().getClassLoader()));
        mContext = context;
        mViewLatchMap = new ConcurrentHashMap<>();
        mViewNameMap = new ConcurrentHashMap<>();
    }

    /**
     * Skips a name that is in progress or already cached, so repeated batches never build the same
     * layout twice. The latch is registered before the slow getLayout call so that a concurrent
     * getView sees the work and waits. It is released right after the view is stored. On failure
     * both entries are dropped, so a later batch retries the name.
     */
    private void inflate(String viewName) {
        if (mViewLatchMap.containsKey(viewName)) {
            Log.e(TAG, viewName + " is inflating.");
            return;
        }
        if (mViewNameMap.containsKey(viewName)) {
            Log.e(TAG, viewName + " is inflated.");
            return;
        }
        try {
            CountDownLatch latch = new CountDownLatch(1);
            mViewLatchMap.put(viewName, latch);
            View view = SwipeResourceUtil.getLayout(mContext, viewName);
            mViewNameMap.put(viewName, view);
            latch.countDown();
            mViewLatchMap.remove(viewName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "ViewRepository/inflate:" + e);
            mViewLatchMap.remove(viewName);
            mViewNameMap.remove(viewName);
        }
    }

    private void decodeBitmap(String imageName) {
        LogUtil2.d(TAG, String.format("ViewRepository/decodeBitmap:" +
                "thread(%s) imageName(%s)", Thread.currentThread().getName(), imageName));
        SwipeResourceUtil.getDrawable(mContext, imageName);
    }

    /**
     * Returns null when the name was never inflated, was already taken, or is still being built
     * after the wait.
     */
    public View getView(String viewName) {
        CountDownLatch countDownLatch = mViewLatchMap.get(viewName);
        Log.e(TAG, "getView: " + viewName + " - " + countDownLatch);
        if (countDownLatch != null) {
            Log.d(TAG, "ViewRepository/getView:waiting...");
            try {
                // The wait is capped at 500 ms; if it times out, the code falls through and finds
                // no view, so the caller gets null and must build its own.
                boolean await = countDownLatch.await(500, TimeUnit.MILLISECONDS);
                if (!await) {
                    Log.e(TAG, "getView: timeout." + viewName);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "ViewRepository/getView:" + e);
            }
        }
        View view = mViewNameMap.get(viewName);
        if (view != null) {
            // Removing both entries makes each hand-out one-time: a second call for the same name
            // returns null until another batch inflates it again.
            mViewLatchMap.remove(viewName);
            mViewNameMap.remove(viewName);
            return view;
        }
        return null;
    }

    public void inflateAll() {
        ThreadPool.inflate(new Runnable() {
            @Override
            public void run() {
                inflateAllView();
            }
        });
    }

    private void inflateAllView() {
        // Guards against overlapping batches; a second call that arrives mid-batch returns at once
        // and inflates nothing.
        if (mInflateLatch != null) {
            Log.e(TAG, "in inflating...");
            return;
        }
        // Set before any inflation starts so that waitInflateFinish, if called meanwhile, finds a
        // latch to wait on.
        mInflateLatch = new CountDownLatch(1);
        inflate(VIEW_ACTIVITY_MAIN);
        inflate(getMainFragmentLayoutName());
        inflate(VIEW_FRAGMENT_DOMESTIC);
        inflate(VIEW_FRAGMENT_RANKING_GROUP);
        inflate(VIEW_FRAGMENT_FLOW);
        // Counting down before clearing wakes the current waiters; once the field is null, later
        // waitInflateFinish calls return immediately.
        mInflateLatch.countDown();
        mInflateLatch = null;
    }

    public void waitInflateFinish() {
        CountDownLatch inflateLatch = mInflateLatch;
        if (inflateLatch != null) {
            try {
                // Waits at most 2000 ms. The await result is only logged, so callers cannot tell a
                // finished batch from a timeout.
                boolean await = inflateLatch.await(2000, TimeUnit.MILLISECONDS);
                Log.e(TAG, "waitInflateFinish: " + await);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the caller's thread. The decoded drawables are discarded, so these calls matter only
     * for their side effects inside SwipeResourceUtil.
     */
    public void decodeAll() {
        decodeBitmap("start_pager");
        decodeBitmap("banner0");
        decodeBitmap("bg_mine_top_new_store");
    }

    /**
     * Always returns the home_v2 layout name, which is the second layout inflateAllView builds.
     */
    public String getMainFragmentLayoutName() {
        String viewFragmentHomeV2 = VIEW_FRAGMENT_HOME_V2;
        return viewFragmentHomeV2;
    }
}
